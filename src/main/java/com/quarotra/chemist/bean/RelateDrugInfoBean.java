/*
 * Read-only holder of one medication record: one person, one date string, one disease and one
 * comment, but a list of trade names, so one record can cover several drugs.
 */
package com.quarotra.chemist.bean;

import java.util.List;

/**
 * A medication record of a family member; report may hold HTML.
 */
public class RelateDrugInfoBean {

	private String personName;
	private String tradeDateStr;
	private List<String> tradeNames;
	private String disease;
	private String report;
	private String comment;

	public String getPersonName() {
		return personName;
	}
	public String getTradeDateStr() {
		return tradeDateStr;
	}
	public List<String> getTradeNames() {
		return tradeNames;
	}
	public String getDisease() {
		return disease;
	}
	public String getReport() {
		return report;
	}
	public String getComment() {
		return comment;
	}
}
