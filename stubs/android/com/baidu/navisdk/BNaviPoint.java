// Stand-in for the Baidu navigation SDK (com.baidu.navisdk): an end of a navigation, longitude
// first. The stand-in draws no map, so the coordinate type is taken and not used.
package com.baidu.navisdk;

public class BNaviPoint {

	private final double longitude;
	private final double latitude;
	private final String name;

	public BNaviPoint(double longitude, double latitude, String name, CoordinateType type) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}

	public enum CoordinateType {
		BD09_MC
	}
}
