package com.quarotra.chemist.bean;

/**
 * A drug in a person's drug box; price and num are text.
 */
public class DrugboxDrugBean {

	private int drugId;
	private String tradeName;
	private String price;
	private String num;
	private String drugImgPath;

	public int getDrugId() {
		return drugId;
	}
	public String getTradeName() {
		return tradeName;
	}
	public String getPrice() {
		return price;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getDrugImgPath() {
		return drugImgPath;
	}
}
