// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): makes marker images from drawables.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
