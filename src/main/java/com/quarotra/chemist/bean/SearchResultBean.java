/*
 * Holds a search response: two hint strings and a list of SearchResultTopBean groups. Getters
 * return fields unchanged, so groupLists is null until set, unlike the lazily created lists of
 * HighSearchBean.
 */
package com.quarotra.chemist.bean;

import java.util.ArrayList;

public class SearchResultBean {
	
	private String hintWords;
	private String hint4shows;
	private ArrayList<SearchResultTopBean> groupLists;
	
	public String getHintWords() {
		return hintWords;
	}
	public void setHintWords(String hintWords) {
		this.hintWords = hintWords;
	}
	public String getHint4shows() {
		return hint4shows;
	}
	public void setHint4shows(String hint4shows) {
		this.hint4shows = hint4shows;
	}
	public ArrayList<SearchResultTopBean> getGroupLists() {
		return groupLists;
	}
	public void setGroupLists(ArrayList<SearchResultTopBean> groupLists) {
		this.groupLists = groupLists;
	}
}
