// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker image, kept as the id of its
// drawable, as nothing is drawn.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Only an id is held, so there is no bitmap to free. */
	public void recycle() {
	}
}
