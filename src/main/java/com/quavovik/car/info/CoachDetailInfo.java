/*
 * Holds a coach's detail fields, all package-private with no accessors.
 */
package com.quavovik.car.info;

public class CoachDetailInfo {
	String cid;
	String name;
	String avatar;
	int year;
	String natives;
	String grade;
	String mobile;
	String idea;
	String num;

}
