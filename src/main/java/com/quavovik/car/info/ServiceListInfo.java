/*
 * Serializable bean for one practice service and the coach offering it. It holds the service id
 * and number, type, address, price and coordinates, seven per-weekday ints, the ints start, end
 * and minute, and course and explain. These are followed by the coach's name, num, grade, idea,
 * mobile and avatar. Every field is a primitive or a String, so default Java serialization carries
 * a whole record in an Intent extra without custom code.
 */
package com.quavovik.car.info;

import java.io.Serializable;

/**
 * 一条服务 (教练的练车服务) with its coach; passed between screens as a Serializable extra.
 */
public class ServiceListInfo implements Serializable {
	/**
	 * An explicit id keeps deserialization from depending on a hash computed from the class shape.
	 * Change it when the fields change in an incompatible way.
	 */
	private static final long serialVersionUID = 1L;

	private int sid;
	private String servicenumber;
	private int type;
	private String address;
	private double price;
	private int cid;
	/**
	 * latitude and longitude are doubles that default to 0.0, like the coordinates in
	 * AddressListInfo and the lat and lon extras AddressDetailActivity reads.
	 */
	private double latitude;
	private double longitude;
	/**
	 * There is one int per weekday, Monday through Sunday by name. The bean gives them no meaning
	 * and enforces no range.
	 */
	private int mon;
	private int tue;
	private int wed;
	private int thu;
	private int fri;
	private int sat;
	private int sun;
	/**
	 * start, end and minute are plain ints; nothing here checks that start comes before end.
	 */
	private int start;
	private int end;
	private int minute;
	private int course;
	private String explain;
	private String name;
	private String num;
	/**
	 * grade, like num, is a String here, so any numeric use needs parsing.
	 */
	private String grade;
	private String idea;
	private String mobile;
	private String avatar;

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getServicenumber() {
		return servicenumber;
	}

	public void setServicenumber(String servicenumber) {
		this.servicenumber = servicenumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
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

	public int getMon() {
		return mon;
	}

	public void setMon(int mon) {
		this.mon = mon;
	}

	public int getTue() {
		return tue;
	}

	public void setTue(int tue) {
		this.tue = tue;
	}

	public int getWed() {
		return wed;
	}

	public void setWed(int wed) {
		this.wed = wed;
	}

	public int getThu() {
		return thu;
	}

	public void setThu(int thu) {
		this.thu = thu;
	}

	public int getFri() {
		return fri;
	}

	public void setFri(int fri) {
		this.fri = fri;
	}

	public int getSat() {
		return sat;
	}

	public void setSat(int sat) {
		this.sat = sat;
	}

	public int getSun() {
		return sun;
	}

	public void setSun(int sun) {
		this.sun = sun;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getCourse() {
		return course;
	}

	public void setCourse(int course) {
		this.course = course;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getIdea() {
		return idea;
	}

	public void setIdea(String idea) {
		this.idea = idea;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
