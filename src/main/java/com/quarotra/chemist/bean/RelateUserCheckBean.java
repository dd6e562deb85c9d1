package com.quarotra.chemist.bean;

/**
 * A family member offered in the pull-down list of the drug check.
 */
public class RelateUserCheckBean {

	private String userName;

	public String getUserName() {
		return userName;
	}
}
