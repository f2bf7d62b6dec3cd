/*
 * Wraps one SharedPreferences file with static getters and setters per key, all going through one
 * shared field that stays null until init runs. Before init, getters return null (the gender
 * getter returns "0") and setters drop the value. Writes use commit, so each setter blocks until
 * the value is written.
 */
package com.quavovik.car.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's data and the company config, kept in the SharedPreferences file
 * "car_setting". Myapplication.onCreate calls init.
 */
public class SettingUtil {
	public static final String PREFS_NAME = "car_setting";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_UID = "uid";
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_NAME = "name";
	public static final String KEY_SEX = "sex";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_COM_MOBILE = "com_mobile";
	public static final String KEY_COM_QQ = "com_qq";
	public static final String KEY_COM_EMAIL = "com_email";
	public static final String KEY_COM_WEBSITE = "com_website";
	public static final String KEY_COM_ADDRESS = "com_address";
	public static final String KEY_COM_COOPERATION = "com_cooperation";
	public static final String KEY_COM_HAS_INVITEGIFT = "com_has_invitegift";

	/**
	 * Public and mutable, so assigning it elsewhere redirects every getter and setter in this
	 * class.
	 */
	public static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		// A missing key and an uninitialized preferences field both give null.
		return preferences == null ? null : preferences.getString(key, null);
	}

	private static void put(String key, String value) {
		if (preferences != null) {
			// commit writes synchronously on the calling thread, and putting a null string removes
			// the key.
			preferences.edit().putString(key, value).commit();
		}
	}

	/** The login token; null when logged out. */
	public static String getToken() {
		return get(KEY_TOKEN);
	}

	public static void setToken(String token) {
		put(KEY_TOKEN, token);
	}

	public static void setID(String uid) {
		put(KEY_UID, uid);
	}

	public static String getMobile() {
		return get(KEY_MOBILE);
	}

	public static void setMobile(String mobile) {
		put(KEY_MOBILE, mobile);
	}

	public static String getName() {
		return get(KEY_NAME);
	}

	public static void setName(String name) {
		put(KEY_NAME, name);
	}

	/** "1" male, "2" female, "0" unknown; never null. */
	public static String getSettingGender() {
		String sex = get(KEY_SEX);
		// An empty or missing value both give "0"; any other stored text is returned unchanged.
		return sex == null || sex.equals("") ? "0" : sex;
	}

	public static void setSettingGender(String sex) {
		put(KEY_SEX, sex);
	}

	/** The avatar path relative to HttpConnection.ImageUrl; null when there is none. */
	public static String getAvatar() {
		String avatar = get(KEY_AVATAR);
		// Unlike the other getters, an empty stored string is turned into null here.
		return avatar == null || avatar.equals("") ? null : avatar;
	}

	public static void setAvatar(String avatar) {
		put(KEY_AVATAR, avatar);
	}

	public static void setComMobile(String value) {
		put(KEY_COM_MOBILE, value);
	}

	public static void setComQQ(String value) {
		put(KEY_COM_QQ, value);
	}

	public static void setComEmail(String value) {
		put(KEY_COM_EMAIL, value);
	}

	public static void setComWebSite(String value) {
		put(KEY_COM_WEBSITE, value);
	}

	public static void setComAddress(String value) {
		put(KEY_COM_ADDRESS, value);
	}

	public static void setComCooPeration(String value) {
		put(KEY_COM_COOPERATION, value);
	}

	/**
	 * The only int entry in this file, so it must be read with getInt; reading it with getString
	 * would throw ClassCastException.
	 */
	public static void setComHasInvitrgift(int value) {
		if (preferences != null) {
			preferences.edit().putInt(KEY_COM_HAS_INVITEGIFT, value).commit();
		}
	}
}
