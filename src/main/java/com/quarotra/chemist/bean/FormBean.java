package com.quarotra.chemist.bean;

/**
 * A dosage form or usage row (table_third).
 */
public class FormBean {

	private String id;
	private String name;
	private String type;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getType() {
		return type;
	}
}
