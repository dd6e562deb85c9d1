/*
 * Holds one nearby pharmacy's name, phone, address, coordinates and distance through plain getter
 * and setter pairs. The fixed serialVersionUID keeps Java-serialized copies readable as long as
 * the fields stay the same.
 */
package com.quarotra.chemist.bean;

import java.io.Serializable;

/**
 * A pharmacy found nearby; distance is in metres.
 */
public class DrugstoneBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String phone;
	private String address;
	/**
	 * The setters store the coordinates and the distance exactly as given; nothing checks their
	 * range or sign.
	 */
	private double latitude;
	private double longtude;
	private double distance;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongtude() {
		return longtude;
	}
	public void setLongtude(double longtude) {
		this.longtude = longtude;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
}
