/*
 * Plain bean for one driving-school registration order. It holds the ids aid and did, a code, and
 * the school's picture, name, province and city. It also holds the applicant's name, sex and
 * mobile, plus the price, a status and the time, all with unchecked getters and setters.
 */
package com.quavovik.car.info;

/**
 * 驾校报名订单. datetime is unix seconds.
 */
public class DrivingOrderInfo {
	private int aid;
	private int did;
	private String code;
	private String dvpic;
	private String dvname;
	private String dvprovince;
	private int sex;
	private String dvcity;
	/**
	 * price is held as a double, so amounts such as 0.1 may not be exact; format it before
	 * display.
	 */
	private double price;
	private String name;
	private String mobile;
	/**
	 * An int code the bean passes through unchanged; this class gives it no meaning and accepts
	 * any value.
	 */
	private int status;
	/**
	 * The time is in seconds, not milliseconds: new Date(datetime * 1000L) gives the instant, as
	 * DateFormatUtil does.
	 */
	private int datetime;

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDvpic() {
		return dvpic;
	}

	public void setDvpic(String dvpic) {
		this.dvpic = dvpic;
	}

	public String getDvname() {
		return dvname;
	}

	public void setDvname(String dvname) {
		this.dvname = dvname;
	}

	public String getDvprovince() {
		return dvprovince;
	}

	public void setDvprovince(String dvprovince) {
		this.dvprovince = dvprovince;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getDvcity() {
		return dvcity;
	}

	public void setDvcity(String dvcity) {
		this.dvcity = dvcity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDatetime() {
		return datetime;
	}

	public void setDatetime(int datetime) {
		this.datetime = datetime;
	}
}
