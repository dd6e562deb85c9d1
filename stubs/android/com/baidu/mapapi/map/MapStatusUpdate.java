// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): where the map is asked to look, either a
// centre with a zoom level or an area to show whole (then target is null).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

	public final LatLng target;
	public final float zoom;
	public final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
