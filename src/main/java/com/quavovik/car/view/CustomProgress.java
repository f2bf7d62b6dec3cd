package com.quavovik.car.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One app-wide modal loading dialog. show() works on its own; DisMiss() may be called from any
 * thread and when nothing is showing.
 */
public class CustomProgress extends Dialog {
	/**
	 * At most one dialog app-wide; every change happens under the class lock.
	 */
	private static CustomProgress customProgress;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The context the dialog was made for. */
	private Context owner;
	/** The context the dialog was made for. */
	public CustomProgress(Context context) {
		super(context);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int pad = dp(context, 20);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(dp(context, 8));
		layout.setBackgroundDrawable(bg);
		layout.addView(new ProgressBar(context));
		TextView message = new TextView(context);
		message.setText("加载中...");
		message.setTextColor(Color.WHITE);
		message.setPadding(0, dp(context, 8), 0, 0);
		layout.addView(message);
		setContentView(layout);
		if (getWindow() != null) {
			// A transparent window lets only the rounded dark panel show.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	private static int dp(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Creates the dialog for this context (closing one left from another screen).
	 */
	public static synchronized CustomProgress getInstance(Context context) {
		// Compared by identity: the same context reuses the dialog, and any other context replaces
		// it.
		if (customProgress != null && customProgress.owner == context) {
			return customProgress;
		}
		// The old dialog belongs to another window, so it is closed before being dropped.
		dismiss(customProgress);
		customProgress = new CustomProgress(context);
		customProgress.owner = context;
		return customProgress;
	}

	/**
	 * Shows the loading dialog on this context. Must be called on the main thread.
	 */
	public static synchronized CustomProgress show(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// Showing on a finishing activity would fail, so null is returned instead; callers must
		// handle null.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}
		CustomProgress dialog = getInstance(context);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		// On a dialog already showing, only the cancel settings are updated.
		if (!dialog.isShowing()) {
			try {
				dialog.show();
			} catch (RuntimeException e) {
				// the window of the context is gone
				customProgress = null;
				return null;
			}
		}
		return dialog;
	}

	/**
	 * Closes the dialog if one shows. Safe from worker threads and when nothing is showing.
	 */
	public static synchronized void DisMiss() {
		final CustomProgress dialog = customProgress;
		if (dialog == null) {
			return;
		}
		// Cleared before the dismiss runs, so a show() arriving in between builds a new dialog
		// rather than getting one about to close.
		customProgress = null;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismiss(dialog);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dismiss(dialog);
				}
			});
		}
	}

	private static void dismiss(CustomProgress dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// the activity is already gone
			}
		}
	}
}
