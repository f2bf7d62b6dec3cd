package com.quavovik.car.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats Unix timestamps in seconds, in the device time zone. */
public class DateFormatUtil {

	/** e.g. "2016-05-20" (orders, comments, messages). */
	public static String formatYMD(int seconds) {
		return format("yyyy-MM-dd", seconds);
	}

	/** e.g. "2016年05月20日" (coupon validity, chosen appointment date). */
	public static String format_YMD(int seconds) {
		return format("yyyy年MM月dd日", seconds);
	}

	/** e.g. "05月20日" (the date row of the time picker). */
	public static String formatMD(int seconds) {
		return format("MM月dd日", seconds);
	}

	private static String format(String pattern, int seconds) {
		// A new SimpleDateFormat per call, since instances are not thread-safe. The 1000L makes
		// the product a long, so 1,500,000,000 seconds does not overflow.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
	}
}
