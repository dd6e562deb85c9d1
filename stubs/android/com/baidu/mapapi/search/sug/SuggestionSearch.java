// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.sug): the app sets a listener but
// never asks for a suggestion, so there is nothing to answer and nothing to free.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
	}

	public void destroy() {
	}
}
