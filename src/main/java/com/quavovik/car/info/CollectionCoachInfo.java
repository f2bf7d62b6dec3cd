/*
 * Plain bean for one coach in the user's collection: cid, name, num, idea, mobile, grade, sex,
 * year and avatar. Each is held and returned exactly as given, with no validation.
 */
package com.quavovik.car.info;

/**
 * 收藏的教练. num and grade are kept as strings.
 */
public class CollectionCoachInfo {
	private int cid;
	private String name;
	/**
	 * num is kept as a String, as is grade, so comparing or sorting either numerically needs
	 * parsing first.
	 */
	private String num;
	private String idea;
	private String mobile;
	private String grade;
	/**
	 * sex holds whatever int the setter receives; no value range is enforced.
	 */
	private int sex;
	private int year;
	private String avatar;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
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

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
