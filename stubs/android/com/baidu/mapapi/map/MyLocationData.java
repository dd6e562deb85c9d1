// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the user's place on the location layer,
// of which the latitude is kept.
package com.baidu.mapapi.map;

public class MyLocationData {

	public final double latitude;

	MyLocationData(double latitude) {
		this.latitude = latitude;
	}

	public static class Builder {

		private double latitude;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(latitude);
		}
	}
}
