// Stand-in for the Baidu location SDK (com.baidu.location): there is no device to locate, so the
// place is the one the system properties baidu.location.lat and baidu.location.lng name (bd09ll,
// like the pharmacy data of the search stand-in), by default a point in Hangzhou with pharmacies
// around it. start() posts that one fix to the main looper; none is given after stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	/** The set place is the one fix, so the options change nothing here. */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		final BDLocation location = new BDLocation(
				Double.parseDouble(System.getProperty("baidu.location.lat", "30.278")),
				Double.parseDouble(System.getProperty("baidu.location.lng", "120.17")));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
