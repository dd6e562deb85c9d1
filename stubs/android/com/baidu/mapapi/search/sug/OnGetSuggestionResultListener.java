// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.sug): the listener of
// SuggestionSearch.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
