/*
 * Plain bean for one gift item: the id gid (a String), name, image path, money and num, plus a
 * local isSelect flag.
 */
package com.quavovik.car.info;

/**
 * 一件礼品 (推荐有礼). img is a path relative to HttpConnection.ImageUrl.
 */
public class GifListInfo {
	private String gid;
	private String name;
	private String img;
	private int money;
	private int num;
	/**
	 * The flag uses the accessor pair isSelect and setSelect, and it starts false until a caller
	 * sets it.
	 */
	private boolean isSelect;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
