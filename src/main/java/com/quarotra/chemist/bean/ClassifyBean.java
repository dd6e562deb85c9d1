/*
 * Adds one classification name string, with its getter and setter, to the fields inherited from
 * PresetDataBean.
 */
package com.quarotra.chemist.bean;

public class ClassifyBean extends PresetDataBean {

	private String classfiyName;

	public String getClassfiyName() {
		return classfiyName;
	}

	public void setClassfiyName(String classfiyName) {
		this.classfiyName = classfiyName;
	}
	
}
