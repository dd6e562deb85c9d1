// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route): the answer of a walking
// search, with its one route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {

	private final List<WalkingRouteLine> routeLines;

	WalkingRouteResult(List<WalkingRouteLine> routeLines) {
		this.error = ERRORNO.NO_ERROR;
		this.routeLines = routeLines;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return routeLines;
	}
}
