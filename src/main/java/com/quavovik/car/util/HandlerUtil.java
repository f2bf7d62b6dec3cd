package com.quavovik.car.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quavovik.car.view.PullToRefreshLayout;

/**
 * Closes the header or footer of a PullToRefreshLayout, or shows a Toast, on the main thread;
 * callable from any thread.
 */
public class HandlerUtil {
	/**
	 * Bound to the main looper, so every post runs on the UI thread. A call from the main thread
	 * still runs later, not inline.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The posted Runnable holds the layout until the main thread runs it.
	 */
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

	/** Shows the Toast on the main thread, so a worker thread needs no Looper of its own for it. */
	public static void showToast(final Context context, final CharSequence text, final int duration) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
