package com.quavovik.car.util;

import android.os.Handler;
import android.os.Looper;

import com.quavovik.car.view.PullToRefreshLayout;

/**
 * Closes the header or footer of a PullToRefreshLayout on the main thread; callable from any
 * thread.
 */
public class HandlerUtil {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void onRefreshsuccess(final PullToRefreshLayout layout) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				layout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		});
	}

	public static void onRefreshfail(final PullToRefreshLayout layout) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				layout.refreshFinish(PullToRefreshLayout.FAIL);
			}
		});
	}

	public static void onLoadSuccess(final PullToRefreshLayout layout) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				layout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
	}

	public static void onLoadFail(final PullToRefreshLayout layout) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				layout.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
		});
	}
}
