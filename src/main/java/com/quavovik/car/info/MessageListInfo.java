/*
 * Plain bean for one push message as stored locally. GetMsgUtil fills mgid, uid, type, value,
 * message, datetime and type_img from the server JSON, and leaves _id and see at their defaults.
 */
package com.quavovik.car.info;

/**
 * 一条本地保存的推送消息. _id is the SQLite row id, see is 0 (未看) or 1 (已看), datetime is unix seconds.
 */
public class MessageListInfo {
	private int _id;
	private String mgid;
	private String uid;
	private String type;
	private String value;
	private String message;
	private int datetime;
	private String type_img;
	/**
	 * isSee returns this raw int, not a boolean, so callers compare it with 0 or 1. The setter
	 * stores any value unchecked.
	 */
	private int see;

	/**
	 * Every field starts at null or 0, so a newly built message reads as see 0.
	 */
	public MessageListInfo() {
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getMgid() {
		return mgid;
	}

	public void setMgid(String mgid) {
		this.mgid = mgid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getDatetime() {
		return datetime;
	}

	public void setDatetime(int datetime) {
		this.datetime = datetime;
	}

	public String getType_img() {
		return type_img;
	}

	public void setType_img(String type_img) {
		this.type_img = type_img;
	}

	public int isSee() {
		return see;
	}

	public void setSee(int see) {
		this.see = see;
	}
}
