// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map of a MapView. It draws nothing;
// it keeps what the app gives it in public fields, so the screen's state can be read.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	/** Markers and lines on the map, in the order they were added. */
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	public boolean myLocationEnabled;
	public MyLocationData locationData;
	/** The last status the map was set or moved to. */
	public MapStatusUpdate mapStatus;
	public OnMarkerDragListener markerDragListener;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.getOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public interface OnMarkerDragListener {

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}
}
