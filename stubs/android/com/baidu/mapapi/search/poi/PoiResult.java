// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi): one page of a nearby search.
// getCurrentPageCapacity gives the page capacity the search asked for, getTotalPageNum the number
// of pages the whole answer fills.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> pois;
	private final int pageCapacity;
	private final int pageCount;

	PoiResult(ERRORNO error, List<PoiInfo> pois, int pageCapacity, int pageCount) {
		this.error = error;
		this.pois = pois;
		this.pageCapacity = pageCapacity;
		this.pageCount = pageCount;
	}

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	public int getCurrentPageCapacity() {
		return pageCapacity;
	}

	public int getTotalPageNum() {
		return pageCount;
	}
}
