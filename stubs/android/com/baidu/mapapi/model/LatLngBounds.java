// Stand-in for the Baidu map SDK (com.baidu.mapapi.model): the area between two corners, which the
// route overlay asks the map to show.
package com.baidu.mapapi.model;

public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
