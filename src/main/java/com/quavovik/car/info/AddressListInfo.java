/*
 * Plain bean for one saved address: its text, a latitude and longitude pair, and the id said. All
 * are read and written through getters and setters with no checks.
 */
package com.quavovik.car.info;

/**
 * 常用地址; said is the saved-address id.
 */
public class AddressListInfo {
	private String address;
	private double latitude;
	private double longitude;
	private int said;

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

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getSaid() {
		return said;
	}

	public void setSaid(int said) {
		this.said = said;
	}
}
