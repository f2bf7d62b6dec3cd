/*
 * Holds the server root, read once when the class loads, the two base addresses built from it, and
 * a flat set of endpoint name constants. The value of each endpoint constant is the same text as
 * its field name.
 */
package com.quavovik.car.util;

/**
 * Backend addresses. A request goes to BaseUrl + endpoint name; images are fetched from
 * ImageUrl + the relative path the server returns. The server root comes from the system
 * property "car.server".
 */
public class HttpConnection {
	/**
	 * ROOT is read once when the class is initialized, so setting the property later does not
	 * change it. The default ends in a slash, so appending "api/" and "images/" gives well-formed
	 * paths. A property value without a trailing slash is joined directly, e.g. a root ending in
	 * ":8080" gives ":8080api/".
	 */
	private static final String ROOT = System.getProperty("car.server", "http://127.0.0.1:8080/");
	/**
	 * These two fields are not final and are computed once from ROOT, so reassigning one does not
	 * update the other.
	 */
	public static String BaseUrl = ROOT + "api/";
	public static String ImageUrl = ROOT + "images/";

	/**
	 * Only the string value, not the field name, decides the endpoint text, so renaming a field
	 * leaves requests unchanged while editing a string changes them.
	 */
	public static final String AcquireService = "AcquireService";
	public static final String AddressAdd = "AddressAdd";
	public static final String AddressDelete = "AddressDelete";
	public static final String AddressLists = "AddressLists";
	public static final String CoachComment = "CoachComment";
	public static final String CoachFav = "CoachFav";
	public static final String CoachFavLists = "CoachFavLists";
	public static final String CoachInfo = "CoachInfo";
	public static final String CoachUnfav = "CoachUnfav";
	public static final String CouponLists = "CouponLists";
	public static final String DVSchooLists = "DVSchooLists";
	public static final String DVSchoolApply = "DVSchoolApply";
	public static final String DVSchoolCitys = "DVSchoolCitys";
	public static final String DVSchoolInfo = "DVSchoolInfo";
	public static final String DVSchoolOrderLists = "DVSchoolOrderLists";
	public static final String DVSchoolPayparam = "DVSchoolPayparam";
	public static final String DVSchoolProvinces = "DVSchoolProvinces";
	public static final String GiftLists = "GiftLists";
	public static final String HandleCommonConf = "HandleCommonConf";
	public static final String HandleFeedback = "HandleFeedback";
	public static final String HandleUpdate = "HandleUpdate";
	public static final String HandleUpload = "HandleUpload";
	public static final String Login = "Login";
	public static final String OrderAppointment = "OrderAppointment";
	public static final String OrderCancel = "OrderCancel";
	public static final String OrderComment = "OrderComment";
	public static final String OrderComplaint = "OrderComplaint";
	public static final String OrderCreate = "OrderCreate";
	public static final String OrderDetail = "OrderDetail";
	public static final String OrderLists = "OrderLists";
	public static final String OrderPayparam = "OrderPayparam";
	public static final String OrderTimeInterval = "OrderTimeInterval";
	public static final String Sendcode = "Sendcode";
	public static final String ServiceInfo = "ServiceInfo";
	public static final String ServiceLists = "ServiceLists";
	public static final String UserEditInfo = "UserEditInfo";
	public static final String UserEditMobile1 = "UserEditMobile1";
	public static final String UserEditMobile2 = "UserEditMobile2";
	public static final String UserInfo = "UserInfo";
	public static final String UserLogout = "UserLogout";
	public static final String MessageLists = "MessageLists";
}
