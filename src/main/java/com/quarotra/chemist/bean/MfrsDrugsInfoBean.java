/*
 * Read-only holder of one manufacturer's drug entry: with only getters and no constructor, its
 * fields are set only by code that writes private fields, such as reflection, and otherwise stay
 * null.
 */
package com.quarotra.chemist.bean;

/**
 * A drug of one manufacturer in the manufacturers list; price is text.
 */
public class MfrsDrugsInfoBean {

	private String drugId;
	private String tradeName;
	private String packages;
	private String price;
	private String mader;
	private String drugImgPath;
	private String drugForm;

	public String getDrugId() {
		return drugId;
	}
	public String getTradeName() {
		return tradeName;
	}
	public String getPackages() {
		return packages;
	}
	public String getPrice() {
		return price;
	}
	public String getMader() {
		return mader;
	}
	public String getDrugImgPath() {
		return drugImgPath;
	}
	public String getDrugForm() {
		return drugForm;
	}
}
