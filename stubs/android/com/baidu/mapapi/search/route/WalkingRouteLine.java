// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route): a walking route, straight
// from one end to the other: its distance in metres and its time in seconds.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

public class WalkingRouteLine {

	private final RouteNode starting;
	private final RouteNode terminal;
	private final int distance;
	private final int duration;

	WalkingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
		this.starting = starting;
		this.terminal = terminal;
		this.distance = distance;
		this.duration = duration;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}
}
