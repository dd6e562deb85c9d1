// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.core): what every search answer
// carries, its error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public ERRORNO error;

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
	}
}
