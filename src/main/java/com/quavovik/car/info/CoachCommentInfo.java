/*
 * Plain bean for one comment on a coach: the commenter's uid, name and avatar, a numeric grade,
 * the comment text and its time, with unchecked getters and setters.
 */
package com.quavovik.car.info;

/**
 * 教练的一条评价. datetime is unix seconds.
 */
public class CoachCommentInfo {
	private int uid;
	private String name;
	private int grade;
	private String comment;
	/**
	 * This is an int of seconds, so DateFormatUtil's methods multiply it by 1000L before
	 * formatting.
	 */
	private int datetime;
	private String avatar;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getDatetime() {
		return datetime;
	}

	public void setDatetime(int datetime) {
		this.datetime = datetime;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
