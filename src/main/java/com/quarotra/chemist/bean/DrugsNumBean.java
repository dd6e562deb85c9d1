/*
 * Holds a single total count, kept as a String, with its getter and setter.
 */
package com.quarotra.chemist.bean;

public class DrugsNumBean {
	private String allNum;

	public String getAllNum() {
		return allNum;
	}

	public void setAllNum(String allNum) {
		this.allNum = allNum;
	}
}
