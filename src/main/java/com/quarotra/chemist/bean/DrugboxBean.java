/*
 * A read-only holder for one person's drug box: id, name, item count and fee as text, plus lists
 * of ids, warnings (shown by DrugWarningAdapter) and drugs.
 */
package com.quarotra.chemist.bean;

import java.util.ArrayList;

/**
 * The drug box of one person: the drugs, their warnings and the totals.
 */
public class DrugboxBean {

	private String personId;
	private String personName;
	/**
	 * Counts and fees are strings and must be parsed before arithmetic.
	 */
	private String allNum;
	private String totalFee;
	private ArrayList<Integer> idList;
	private ArrayList<DrugWarningBean> objectList;
	private ArrayList<DrugboxDrugBean> cartDetailUps;

	public String getPersonId() {
		return personId;
	}
	public String getPersonName() {
		return personName;
	}
	public String getAllNum() {
		return allNum;
	}
	public String getTotalFee() {
		return totalFee;
	}
	/**
	 * Each list getter returns the stored list itself, or null if it was never set.
	 */
	public ArrayList<Integer> getIdList() {
		return idList;
	}
	public ArrayList<DrugWarningBean> getObjectList() {
		return objectList;
	}
	public ArrayList<DrugboxDrugBean> getCartDetailUps() {
		return cartDetailUps;
	}
}
