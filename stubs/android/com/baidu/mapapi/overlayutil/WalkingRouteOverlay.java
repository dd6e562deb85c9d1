// Stand-in for the Baidu map SDK's overlay helpers (com.baidu.mapapi.overlayutil): puts a walking
// route on a BaiduMap as a line between its two ends, with a marker at each end whose image
// getStartMarker / getTerminalMarker give (none when they give null). Nothing is drawn, so
// zoomToSpan has no view to move.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WalkingRouteOverlay {

	private final BaiduMap baiduMap;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private WalkingRouteLine routeLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(WalkingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	public void addToMap() {
		removeFromMap();
		LatLng start = routeLine.getStarting().getLocation();
		LatLng end = routeLine.getTerminal().getLocation();
		overlays.add(baiduMap.addOverlay(new PolylineOptions().points(Arrays.asList(start, end))));
		if (getStartMarker() != null) {
			overlays.add(baiduMap.addOverlay(new MarkerOptions().position(start).icon(getStartMarker())));
		}
		if (getTerminalMarker() != null) {
			overlays.add(baiduMap.addOverlay(new MarkerOptions().position(end).icon(getTerminalMarker())));
		}
	}

	public void removeFromMap() {
		for (Overlay overlay : overlays) {
			overlay.remove();
		}
		overlays.clear();
	}

	public void zoomToSpan() {
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}
}
