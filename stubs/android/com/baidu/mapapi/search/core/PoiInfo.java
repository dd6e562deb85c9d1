// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.core): one place found, from the
// pharmacy data; phoneNum is "" when the place has no phone.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String address;
	public String phoneNum;
	public LatLng location;
}
