/*
 * Carries one coupon's fields through plain getter and setter pairs, with no checks on any value.
 * It also has an isSelect flag that callers toggle to mark a coupon as chosen; the flag starts
 * false and is independent of the coupon data.
 */
package com.quavovik.car.info;

public class CouponListInfo {
	String coid;
	String key;
	String coach_name;
	int is_dated;
	int statues;
	int money;
	int validity;
	/**
	 * Its accessors are named isSelect and setSelect, so a framework expecting an isIsSelect-style
	 * bean name will not match them.
	 */
	boolean isSelect;

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getStatues() {
		return statues;
	}

	public void setStatues(int statues) {
		this.statues = statues;
	}

	public String getCoid() {
		return coid;
	}

	public void setCoid(String coid) {
		this.coid = coid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getValidity() {
		return validity;
	}

	public void setValidity(int validity) {
		this.validity = validity;
	}

	public String getCoach_name() {
		return coach_name;
	}

	public void setCoach_name(String coach_name) {
		this.coach_name = coach_name;
	}

	public int getIs_dated() {
		return is_dated;
	}

	public void setIs_dated(int is_dated) {
		this.is_dated = is_dated;
	}
}
