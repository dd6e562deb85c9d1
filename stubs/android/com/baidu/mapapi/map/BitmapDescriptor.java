// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker image; nothing is drawn, so it
// holds nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	/** Nothing is held, so there is no bitmap to free. */
	public void recycle() {
	}
}
