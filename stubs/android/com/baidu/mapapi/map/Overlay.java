// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): something on the map; remove() takes it
// off the map's list again.
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap map;

	public void remove() {
		map.overlays.remove(this);
	}
}
