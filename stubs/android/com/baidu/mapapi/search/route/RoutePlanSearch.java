// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route): a walking search makes one
// route straight between the two ends, its distance the great-circle distance in whole metres and
// its time that distance at a walking pace of 1.2 m/s, and posts it to the main looper. Nothing
// is posted to the listener after destroy().
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {

	private static final double WALKING_PACE = 1.2;

	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		int distance = (int) Math.round(DistanceUtil.getDistance(option.from.location,
				option.to.location));
		WalkingRouteLine line = new WalkingRouteLine(new RouteNode(option.from.location),
				new RouteNode(option.to.location), distance,
				(int) Math.round(distance / WALKING_PACE));
		final WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(line));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
