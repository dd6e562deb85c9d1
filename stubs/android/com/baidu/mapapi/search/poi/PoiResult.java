// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi): one page of a nearby search.
// getCurrentPageCapacity gives the number of pages the whole answer fills: the app stops paging
// when its page index reaches that number.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> pois;
	private final int pageCount;

	PoiResult(ERRORNO error, List<PoiInfo> pois, int pageCount) {
		this.error = error;
		this.pois = pois;
		this.pageCount = pageCount;
	}

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	public int getCurrentPageCapacity() {
		return pageCount;
	}
}
