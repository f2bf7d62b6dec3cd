/*
 * Plain bean for one coach order joined with that coach's profile. The order fields are the ids
 * oid, cid and sid as Strings, course, explain, order number, type, address, status, the two
 * amounts, duration, appointment, time text and datetime. These are followed by the coach's name,
 * num, grade, idea, mobile and avatar. Every accessor stores or returns the value unchanged.
 */
package com.quavovik.car.info;

/**
 * 一条教练订单 with its coach. datetime is unix seconds.
 */
public class OrderListInfo {
	/**
	 * The three ids are Strings here, while ServiceListInfo keeps sid and cid as ints. Matching
	 * records across the two therefore needs a conversion.
	 */
	private String oid;
	private String cid;
	private String sid;
	private int course;
	private String explain;
	private String ordernumber;
	private int datetime;
	private int type;
	private String address;
	private int status;
	/**
	 * money and realmoney are separate doubles. Nothing here derives one from the other, so both
	 * must be set from the source.
	 */
	private double money;
	private double realmoney;
	/**
	 * duration and appointment are plain ints, with no unit or range enforced here.
	 */
	private int duration;
	private int appointment;
	/**
	 * timestr is ready-made text, held apart from the int datetime, which counts seconds.
	 */
	private String timestr;
	private String name;
	private String num;
	/**
	 * grade is an int here but a String in ServiceListInfo and CollectionCoachInfo.
	 */
	private int grade;
	private String idea;
	private String mobile;
	private String avatar;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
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

	public String getOrdernumber() {
		return ordernumber;
	}

	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}

	public int getDatetime() {
		return datetime;
	}

	public void setDatetime(int datetime) {
		this.datetime = datetime;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public double getRealmoney() {
		return realmoney;
	}

	public void setRealmoney(double realmoney) {
		this.realmoney = realmoney;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getAppointment() {
		return appointment;
	}

	public void setAppointment(int appointment) {
		this.appointment = appointment;
	}

	public String getTimestr() {
		return timestr;
	}

	public void setTimestr(String timestr) {
		this.timestr = timestr;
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

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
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
