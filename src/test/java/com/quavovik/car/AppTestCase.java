package com.quavovik.car;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovik.car.backend.Backend;
import com.quavovik.car.util.SettingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app in Robolectric against the server's replacement, started once and reset for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Backend backend;

	@Before
	public void startBackend() {
		backend = Backend.start();
		// Clears what earlier tests left on the server, so each test starts from the seed data.
		backend.reset();
		// The app reads its server root from this property, so it must be set before any screen is
		// built.
		System.setProperty("car.server", backend.root());
	}

	/** Idles the main looper, letting worker threads and delayed posts run, until the condition holds. */
	protected void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// Each round advances the paused main looper by 100 ms, so delayed posts fall due.
				// A long wait can move the app's clock by many seconds.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// Gives real time to worker threads, which the looper's clock does not drive.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition fails the test with the description attached.
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until no thread is parked in a Looper.loop() that code of the owner class started. */
	protected void waitForWorkers(final Class<?> owner) {
		waitUntil(owner.getSimpleName() + "'s worker threads to end", new Callable<Boolean>() {
			public Boolean call() {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					// The frame after Looper.loop is its caller. startsWith also matches the
					// owner's nested classes, such as Owner$Thread.
					for (int i = 0; i + 1 < stack.length; i++) {
						if (stack[i].getClassName().equals("android.os.Looper") && stack[i].getMethodName().equals("loop")
								&& stack[i + 1].getClassName().startsWith(owner.getName())) {
							return false;
						}
					}
				}
				return true;
			}
		});
	}

	/** Takes the device's network away, as NetUtils.isConnect sees it. */
	protected static void goOffline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees itself offline for the rest of the test.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** Logs the learner in on the server and stores the session as the login screen does. */
	protected void login(String mobile) {
		String token = backend.login(mobile);
		SettingUtil.setMobile(mobile);
		SettingUtil.setToken(token);
	}

	/** Waits for the activity to start one of the given class and launches it. */
	protected <T extends Activity> T next(Activity from, final Class<T> type) {
		final org.robolectric.shadows.ShadowActivity shadow = shadowOf(from);
		final Intent[] found = new Intent[1];
		waitUntil(type.getSimpleName() + " to start", new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadow.getNextStartedActivity();
				// Started intents that are for another class, or have no component, are drained
				// and dropped.
				while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()))) {
					i = shadow.getNextStartedActivity();
				}
				found[0] = i;
				return i != null;
			}
		});
		// Built with the found intent, so the new screen gets its extras.
		ActivityController<T> controller = Robolectric.buildActivity(type, found[0]).setup();
		return controller.get();
	}

	/** Launches the launcher activity as a new user does and runs until Home lists the nearby services. */
	protected HomeActivity startApp() {
		Activity splash = Robolectric.buildActivity(com.quavovik.car.ui.FristActivity.class).setup().get();
		final HomeActivity home = next(splash, HomeActivity.class);
		final ListView list = (ListView) home.findViewById(R.id.lv_frag_coach);
		waitUntil("the services list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		home.findViewById(R.id.ll_coach).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The texts of the visible TextViews under the view, one per line. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view's whole subtree is skipped, whether it is INVISIBLE or GONE.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so the result has no blank lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	protected static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero size, which a window not yet laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
