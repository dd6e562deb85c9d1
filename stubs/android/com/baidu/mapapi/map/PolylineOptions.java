// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the points of a line to add (the route
// overlay draws its route with one).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {

	private List<LatLng> points;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	@Override
	Overlay getOverlay() {
		return new Polyline(points);
	}
}
