// Stand-in for the Baidu location SDK (com.baidu.location): one fix, the place LocationClient is
// set to. The set place is exact, so its radius (accuracy) is 0.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 0;
	}
}
