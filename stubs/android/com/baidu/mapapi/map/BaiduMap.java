// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map of a MapView. It draws nothing;
// it keeps the overlays and the location the app gives it in public fields, so the screen's state
// can be read.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	/** Markers and lines on the map, in the order they were added. */
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	public MyLocationData locationData;

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.getOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public interface OnMarkerDragListener {

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}
}
