/*
 * Describes one selectable time slot by its time, day and status codes, plus a selection flag that
 * starts false.
 */
package com.quavovik.car.info;

public class TimeIntervalInfo {
	boolean isSelect;
	int time;
	int statue;
	int day;
	

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * Boxes the int field into an Integer, so the result is never null.
	 */
	public Integer getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getStatue() {
		return statue;
	}

	public void setStatue(int statue) {
		this.statue = statue;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
}
