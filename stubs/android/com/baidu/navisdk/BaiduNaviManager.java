// Stand-in for the Baidu navigation SDK (com.baidu.navisdk): there is no navigation engine.
// initEngine posts the listener's engineInitSuccess to the main looper; launchNavigator posts
// onJumpToNavigator with a Bundle of the two ends (names, coordinates) and the great-circle
// distance between them in metres, which BNavigator turns into the navigation's view.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class BaiduNaviManager {

	static final String START_NAME = "start_name";
	static final String START_LAT = "start_lat";
	static final String START_LNG = "start_lng";
	static final String END_NAME = "end_name";
	static final String END_LAT = "end_lat";
	static final String END_LNG = "end_lng";
	static final String DISTANCE = "distance";

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public void initEngine(Activity activity, String sdcardDir,
			final BNaviEngineManager.NaviEngineInitListener initListener,
			LBSAuthManagerListener authListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				initListener.engineInitSuccess();
			}
		});
	}

	public void launchNavigator(Activity activity, BNaviPoint startPoint, BNaviPoint endPoint,
			int mode, boolean isRealNavi, int strategy, final OnStartNavigationListener listener) {
		final Bundle bundle = new Bundle();
		bundle.putString(START_NAME, startPoint.getName());
		bundle.putDouble(START_LAT, startPoint.getLatitude());
		bundle.putDouble(START_LNG, startPoint.getLongitude());
		bundle.putString(END_NAME, endPoint.getName());
		bundle.putDouble(END_LAT, endPoint.getLatitude());
		bundle.putDouble(END_LNG, endPoint.getLongitude());
		bundle.putInt(DISTANCE, (int) Math.round(DistanceUtil.getDistance(
				new LatLng(startPoint.getLatitude(), startPoint.getLongitude()),
				new LatLng(endPoint.getLatitude(), endPoint.getLongitude()))));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onJumpToNavigator(bundle);
			}
		});
	}

	public interface OnStartNavigationListener {

		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}
}
