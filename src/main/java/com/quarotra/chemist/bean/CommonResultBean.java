package com.quarotra.chemist.bean;

/**
 * The result envelope of a server answer: flag 1 is success, 0 failure with a remark.
 */
public class CommonResultBean {

	private int flag;
	private String remark;
	private String name;

	public int getFlag() {
		return flag;
	}
	public String getRemark() {
		return remark;
	}
	public String getName() {
		return name;
	}
}
