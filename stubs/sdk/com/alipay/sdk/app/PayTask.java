/*
 * Stand-in for the Alipay SDK's PayTask: billing is not available, so pay() answers
 * "user cancelled" (6001) unless a test has called setTestResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String testStatus;
	/** For tests: the order string of the last pay() call. */
	public static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/**
	 * For tests only: the resultStatus the next pay() calls answer; "9000" means paid, null restores
	 * the default unpaid answer (6001, 用户取消).
	 */
	public static void setTestResult(String status) {
		testStatus = status;
	}

	/**
	 * Returns at once; Alipay's pay blocks until payment ends.
	 */
	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		String status = testStatus;
		if (status == null || "6001".equals(status)) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		if ("9000".equals(status)) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={" + status + "};memo={};result={}";
	}
}
