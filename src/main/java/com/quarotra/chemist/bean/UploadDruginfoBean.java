/*
 * Carries one drug entry for upload: a numeric drug id, a quantity and a total as strings, and a
 * keyword. drugId is a primitive long, so it reads 0 until set.
 */
package com.quarotra.chemist.bean;

import com.google.gson.annotations.SerializedName;

public class UploadDruginfoBean {
	
	private long drugId;
	private String num;
	private String singleTotal;
	
	/**
	 * Gson reads and writes this field under the JSON name "hintWords".
	 */
	@SerializedName("hintWords")
	private String keyword;

	public long getDrugId() {
		return drugId;
	}

	public void setDrugId(long drudId) {
		this.drugId = drudId;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getSingleTotal() {
		return singleTotal;
	}

	public void setSingleTotal(String singleTotal) {
		this.singleTotal = singleTotal;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	
	
}
