package com.quavovik.car.util;

import android.os.Environment;
import android.os.SystemClock;

public class Util {
	private static final long DOUBLE_CLICK_MS = 500;
	/**
	 * -1 means no click yet; elapsedRealtime is never negative and ignores wall-clock changes.
	 */
	private static long lastClickTime = -1;

	/**
	 * True when the last accepted click was less than 500 ms ago; the click should then be
	 * ignored.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		if (lastClickTime >= 0 && now - lastClickTime < DOUBLE_CLICK_MS) {
			return true;
		}
		// A rejected click leaves the time unchanged. Example: taps at 1000, 1300 and 1600 ms are
		// accepted, rejected and accepted.
		lastClickTime = now;
		return false;
	}

	/** Great-circle distance in metres between two points given in degrees (haversine). */
	public static double getDistanceFromXtoY(double lat1, double lon1, double lat2, double lon2) {
		// Mean Earth radius in metres.
		double r = 6371000.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** True when external storage is mounted. */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
