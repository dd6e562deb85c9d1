// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route): a walking search makes one
// route straight between the two ends and posts it to the main looper. Nothing is posted to the
// listener after destroy().
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;

public class RoutePlanSearch {

	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		WalkingRouteLine line = new WalkingRouteLine(new RouteNode(option.from.location),
				new RouteNode(option.to.location));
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
