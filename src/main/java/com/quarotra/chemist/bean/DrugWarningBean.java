/*
 * Holds three strings (an affect id, affect sell ids and a result report) with plain getters and
 * setters; nothing is validated or defaulted, so unset fields read as null.
 */
package com.quarotra.chemist.bean;

public class DrugWarningBean {
	
	private String affectId;
	private String affectSellIds;
	private String resultReport;
	
	public String getAffectId() {
		return affectId;
	}
	public void setAffectId(String affectId) {
		this.affectId = affectId;
	}
	public String getAffectSellIds() {
		return affectSellIds;
	}
	public void setAffectSellIds(String affectSellIds) {
		this.affectSellIds = affectSellIds;
	}
	public String getResultReport() {
		return resultReport;
	}
	public void setResultReport(String resultReport) {
		this.resultReport = resultReport;
	}
	
}
