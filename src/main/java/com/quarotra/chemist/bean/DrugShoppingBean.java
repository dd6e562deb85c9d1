/*
 * A write-only holder: five String setters and no getters, one per shopping-car row field, with
 * price and count kept as text.
 */
package com.quarotra.chemist.bean;

/**
 * A row of the local shopping_car_table.
 */
public class DrugShoppingBean {

	private String drugID;
	private String drugName;
	private String drugPrice;
	private String drugCount;
	private String imgPath;

	public void setDrugID(String drugID) {
		this.drugID = drugID;
	}
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	public void setDrugPrice(String drugPrice) {
		this.drugPrice = drugPrice;
	}
	public void setDrugCount(String drugCount) {
		this.drugCount = drugCount;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
