package com.quarotra.chemist.bean;

/**
 * The date picked in ChooseBirthDayDialog; month and day are not zero-padded.
 */
public class DateBean {

	private String year;
	private String month;
	private String day;

	public DateBean(String year, String month, String day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
	public String getYear() {
		return year;
	}
	public String getMonth() {
		return month;
	}
	public String getDay() {
		return day;
	}
}
