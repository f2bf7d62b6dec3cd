package com.quavovik.car.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

public class Myapplication extends Application {
	/** Last location fix (ContentFragment) and the point picked on AddContentLocalActivity. */
	public static double lat;
	public static double lon;
	public static double lat_back;
	public static double lon_back;
	/** City of the last reverse geocode, e.g. "北京市". */
	public static String cityname;
	/** Messages are fetched once per process. */
	public static boolean isgetMsg = true;
	/** Set after login or a profile change; HomeActivity then rebuilds its drawer header. */
	public static boolean isUpDateInfo;
	/** Coupons chosen on CouponsSelecListActvitiy for the next order. */
	public static JSONArray CouponsjsonArray;

	/**
	 * Every access is inside synchronized (list) in add and finishAll; any new access must take
	 * the same lock.
	 */
	private static final List<Activity> activityList = new ArrayList<Activity>();
	private static final List<Activity> payActivityList = new ArrayList<Activity>();
	/**
	 * One generator shared by all callers of random(); java.util.Random is thread-safe.
	 */
	private static final Random RANDOM = new Random();

	public static TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
		}
	};

	public Myapplication() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any SettingUtil call; until then its getters return null and its setters
		// write nothing.
		SettingUtil.init(this);
	}

	/** Registers an activity for clearActivity; an activity already listed is not added again. */
	public static void registerActivity(Activity activity) {
		add(activityList, activity);
	}

	/**
	 * The home screen is kept apart from the list: clearActivity leaves it open, so the user
	 * returns to it after logging in again.
	 */
	public static void registerHomeActivity(Activity activity) {
	}

	public static void registerPayActivity(Activity activity) {
		add(payActivityList, activity);
	}

	/** Finishes every activity passed to registerActivity (not the home screen). */
	public void clearActivity() {
		finishAll(activityList);
	}

	/** Finishes every activity passed to registerPayActivity. */
	public void clearPayActivity() {
		finishAll(payActivityList);
	}

	public static void setAlias(Context context, String alias) {
		JPushInterface.setAliasAndTags(context, alias, null, mAliasCallback);
	}

	/** A random int in [0, n). */
	public static int random(int n) {
		// n must be positive; nextInt throws IllegalArgumentException for n <= 0.
		return RANDOM.nextInt(n);
	}

	/**
	 * Entries that are already finishing are dropped first, so the list does not keep closed
	 * screens alive.
	 */
	private static void add(List<Activity> list, Activity activity) {
		synchronized (list) {
			// Walks backwards so removing index i does not shift entries that are still to be
			// checked.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).isFinishing()) {
					list.remove(i);
				}
			}
			if (!list.contains(activity)) {
				list.add(activity);
			}
		}
	}

	private static void finishAll(List<Activity> list) {
		List<Activity> copy;
		synchronized (list) {
			// Copied and cleared under the lock, then finished outside it, so the lock is never
			// held while calling into an activity.
			copy = new ArrayList<Activity>(list);
			list.clear();
		}
		// Callers may be worker threads, so each finish runs on the UI thread.
		for (final Activity activity : copy) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Skips activities that started finishing between the copy and this posted
					// run.
					if (!activity.isFinishing()) {
						activity.finish();
					}
				}
			});
		}
	}
}
