/*
 * Holds one group of search results: a key, a size kept as a String, and the DrugsInfoBean list.
 * querysize is stored on its own and is never derived from or checked against the list's length.
 */
package com.quarotra.chemist.bean;

import java.util.ArrayList;

public class SearchResultTopBean {
	
	private String groupKey;
	private String querysize;
	private ArrayList<DrugsInfoBean> querylist;
	
	public String getGroupKey() {
		return groupKey;
	}
	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}
	public String getQuerysize() {
		return querysize;
	}
	public void setQuerysize(String querysize) {
		this.querysize = querysize;
	}
	public ArrayList<DrugsInfoBean> getQuerylist() {
		return querylist;
	}
	public void setQuerylist(ArrayList<DrugsInfoBean> querylist) {
		this.querylist = querylist;
	}
	
	
}
