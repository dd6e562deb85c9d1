// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route): the answer of a transit
// search, which the app never asks for.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
