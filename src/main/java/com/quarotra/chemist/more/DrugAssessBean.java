/*
 * Holds one drug evaluation as five values: drugName, drugMader and drugAsser as strings, starNum
 * as an int and assessNum as a string. Each has a plain getter and setter that stores its argument
 * without checks.
 */
package com.quarotra.chemist.more;

/**
 * 药品评价bean
 * 
 */
public class DrugAssessBean {
	private String drugName;
	private String drugMader;
	private String drugAsser;
	/**
	 * Any int is accepted; no range is enforced.
	 */
	private int starNum;
	private String assessNum;

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getDrugMader() {
		return drugMader;
	}

	public void setDrugMader(String drugMader) {
		this.drugMader = drugMader;
	}

	public String getDrugAsser() {
		return drugAsser;
	}

	public void setDrugAsser(String drugAsser) {
		this.drugAsser = drugAsser;
	}

	public int getStarNum() {
		return starNum;
	}

	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}

	public String getAssessNum() {
		return assessNum;
	}

	public void setAssessNum(String assessNum) {
		this.assessNum = assessNum;
	}
}
