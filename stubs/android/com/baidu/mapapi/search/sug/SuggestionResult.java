// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.sug): the answer of a suggestion
// search, which the app never asks for, so none is made.
package com.baidu.mapapi.search.sug;

import java.util.List;

public class SuggestionResult {

	private List<?> suggestions;

	public List<?> getAllSuggestions() {
		return suggestions;
	}
}
