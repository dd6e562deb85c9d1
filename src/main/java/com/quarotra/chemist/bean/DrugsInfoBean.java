package com.quarotra.chemist.bean;

/**
 * A drug in the search result list. type "0" is western medicine, "1" Chinese patent medicine; drugName may hold HTML.
 */
public class DrugsInfoBean {

	private String drugId;
	private String type;
	private String usageId;
	private String drugName;
	private String indication;

	public String getDrugId() {
		return drugId;
	}
	public String getType() {
		return type;
	}
	public String getUsageId() {
		return usageId;
	}
	public String getDrugName() {
		return drugName;
	}
	public String getIndication() {
		return indication;
	}
}
