/*
 * Plain bean for one hour slot in an appointment picker. It pairs a display time and an hour with
 * status, selection and index ints.
 */
package com.quavovik.car.info;

/**
 * 一个可预约的小时段. statue is the server status, isSelect 0/1 the user's pick, id the row index.
 */
public class OrderTimeAppointmentInfo {
	private String time;
	private int statue;
	private int hour;
	/**
	 * This is an int, not a boolean: a pick is recorded with setIsSelect(1) and cleared with
	 * setIsSelect(0).
	 */
	private int isSelect;
	private int id;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getStatue() {
		return statue;
	}

	public void setStatue(int statue) {
		this.statue = statue;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(int isSelect) {
		this.isSelect = isSelect;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
