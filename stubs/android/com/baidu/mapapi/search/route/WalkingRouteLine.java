// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route): a walking route, straight
// from one end to the other.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

public class WalkingRouteLine {

	private final RouteNode starting;
	private final RouteNode terminal;

	WalkingRouteLine(RouteNode starting, RouteNode terminal) {
		this.starting = starting;
		this.terminal = terminal;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}
}
