/*
 * Plain bean for one school open for registration: its id, name, price, cover picture, current and
 * maximum applicant counts, a full flag and a list of tag strings.
 */
package com.quavovik.car.info;

import java.util.List;

/**
 * 一所可报名的驾校. pic is the cover picture path relative to HttpConnection.ImageUrl.
 */
public class DrivingRegistrationsInfo {
	private int did;
	private String name;
	private double price;
	private int applynum;
	private String pic;
	/**
	 * This flag is stored apart from applynum and maxapplynum; nothing here keeps it in step with
	 * the two counts.
	 */
	private boolean isfullapply;
	private int maxapplynum;
	/**
	 * The list reference is stored and returned as is, so edits through either side show in both.
	 * It stays null until set.
	 */
	private List<String> taglist;

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getApplynum() {
		return applynum;
	}

	public void setApplynum(int applynum) {
		this.applynum = applynum;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public boolean getIsfullapply() {
		return isfullapply;
	}

	public void setIsfullapply(boolean isfullapply) {
		this.isfullapply = isfullapply;
	}

	public int getMaxapplynum() {
		return maxapplynum;
	}

	public void setMaxapplynum(int maxapplynum) {
		this.maxapplynum = maxapplynum;
	}

	public List<String> getTaglist() {
		return taglist;
	}

	public void setTaglist(List<String> taglist) {
		this.taglist = taglist;
	}
}
