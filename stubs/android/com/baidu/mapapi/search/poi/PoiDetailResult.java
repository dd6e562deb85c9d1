// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi): the answer of a detail search,
// which the app never asks for, so none is made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
