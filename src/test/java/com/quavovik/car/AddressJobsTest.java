/*
 * Drives the address book screens in Robolectric against the test backend that AppTestCase starts
 * and resets. Each test logs in or launches a screen, acts on its views with clicks, item clicks
 * or synthetic touch streams, and then polls with waitUntil until the backend's answer shows up as
 * a list, toast or activity state. openBook reaches the book through the home drawer and waits for
 * exactly two saved rows, so every test that uses it starts from that list. What the server kept
 * is then checked by building a fresh book or by the rows reloaded after a result. Tests whose
 * screens start looper threads end by waiting for those threads to leave their loops.
 */
package com.quavovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quavovik.car.ui.AddressBookActivity;
import com.quavovik.car.ui.AddressDetailActivity;
import com.quavovik.car.ui.ManualLocaltionActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The address book: saved addresses, swipe delete, detail, and adding a place found by keyword. */
public class AddressJobsTest extends AppTestCase {

	/** From the home drawer, as a logged-in learner does. */
	private AddressBookActivity openBook() {
		// The session is stored through SettingUtil before the app starts, so it is already there
		// when the home and book screens run.
		login("13800138000");
		HomeActivity home = startApp();
		home.ll_address.performClick(); // the drawer entry (the map page has its own ll_address)
		// next keeps reading intents recorded for home until one names the book's class, then
		// builds and sets up that activity from it.
		AddressBookActivity book = next(home, AddressBookActivity.class);
		// Two rows are what the backend holds after reset. Waiting on the child count as well
		// means the rows are laid out, so callers can use getChildAt.
		waitRows((ListView) book.findViewById(R.id.listView), 2);
		return book;
	}

	/**
	 * Holds only when an adapter exists, reports n items and the list has n child views. A list
	 * with more items than fit on screen would have fewer children and never meet it.
	 */
	void waitRows(final ListView list, final int n) {
		waitUntil(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n;
			}
		});
	}

	/**
	 * Both saved addresses must be listed, and clicking the second row must start the detail
	 * screen with that row's address and coordinates as extras.
	 */
	@Test
	public void bookListsTheSavedAddressesAndARowOpensItsDetail() {
		AddressBookActivity book = openBook();
		ListView list = (ListView) book.findViewById(R.id.listView);
		String shown = texts(list);
		assertTrue(shown, shown.contains("北京市东城区王府井大街138号") && shown.contains("北京市朝阳区建国路88号"));
		// Position 1 is the second row. Its extras are read from the next intent Robolectric
		// recorded for the book; the detail activity itself is not built.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(book).getNextStartedActivity();
		assertEquals(AddressDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("北京市朝阳区建国路88号", detail.getStringExtra("address"));
		assertEquals(39.9087, detail.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(116.4610, detail.getDoubleExtra("lon", 0), 1e-6);
		// Waits until no looper thread started by the book's code is still running.
		waitForWorkers(AddressBookActivity.class);
	}

	/**
	 * Removes the first row with a synthetic swipe and its menu button. The test then checks the
	 * toast, the one remaining row, and a fresh book that also shows only the other address.
	 */
	@Test
	public void swipingARowAndTappingDeleteRemovesItOnTheServer() throws Exception {
		AddressBookActivity book = openBook();
		SwipeMenuListView list = (SwipeMenuListView) book.findViewById(R.id.listView);
		View row = list.getChildAt(0);
		// y is the vertical centre of the first row, so the whole gesture lands on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		// The finger moves left from x=300 to x=50 in steps of 50. Each event time is t + 300 - x,
		// so the moves fall at t+50 through t+250 and the lift at t+300, in rising order.
		for (int x = 250; x >= 50; x -= 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, y, 0));
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		waitUntil("the delete toast", new Callable<Boolean>() {
			public Boolean call() {
				return "删除成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The delete toast comes first; only then must the list shrink to a single row.
		waitRows(list, 1);
		assertFalse(texts(list).contains("王府井"));
		// A second book is built directly and loads its list again, so its one row shows the
		// server's state, not the first screen's local list.
		AddressBookActivity again = launchBook();
		// texts appends a newline after each visible text, so one address gives the address plus
		// one line break.
		assertEquals("北京市朝阳区建国路88号\n", texts(again.findViewById(R.id.listView)));
		waitForWorkers(AddressBookActivity.class);
	}

	/**
	 * Builds the book without the home drawer and waits for the single row left after the delete.
	 */
	private AddressBookActivity launchBook() {
		AddressBookActivity b = org.robolectric.Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		waitRows((ListView) b.findViewById(R.id.listView), 1);
		return b;
	}

	/**
	 * Adds a place found by keyword and expects result code 5 from the keyword screen and three
	 * rows in the reloaded book.
	 */
	@Test
	public void addingAPlaceFoundByKeywordSavesItAndTheBookReloads() {
		final AddressBookActivity book = openBook();
		book.findViewById(R.id.ll_add).performClick();
		final ManualLocaltionActivity manual = next(book, ManualLocaltionActivity.class);
		// The keyword is typed only after the screen shows its current-location line, so its
		// startup lookup has finished first.
		waitUntil("the geocoded location", new Callable<Boolean>() {
			public Boolean call() {
				return texts(manual.findViewById(R.id.ll_local)).contains("当前位置:北京市东城区东长安街");
			}
		});
		EditText edit = (EditText) manual.findViewById(R.id.edit_cancel);
		long t = SystemClock.uptimeMillis();
		// A down event reaches the field before the text is set, as a user's tap would.
		edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		edit.setText("公园");
		final ListView pois = (ListView) manual.findViewById(R.id.poilistview);
		// Three results are awaited; one named place must appear and another must not.
		waitRows(pois, 3);
		String shown = texts(pois);
		assertTrue(shown, shown.contains("北海公园") && !shown.contains("越秀公园"));
		// The index of the wanted result is found from the adapter's PoiInfo names, not assumed.
		// The assertion above has already required that name to be listed.
		int at = 0;
		while (!((com.baidu.mapapi.search.core.PoiInfo) pois.getAdapter().getItem(at)).name.equals("北海公园")) {
			at++;
		}
		pois.performItemClick(pois.getChildAt(at), at, at);
		waitUntil("the screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return manual.isFinishing();
			}
		});
		shadowOf(Looper.getMainLooper()).idle(); // the toast is posted to the main thread before the screen finishes
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The two activities were built separately, so the result is handed to the book with
		// receiveResult, using the same code 5 and no data. The book then reloads to three rows.
		assertEquals(5, shadowOf(manual).getResultCode());
		shadowOf(book).receiveResult(new Intent(book, ManualLocaltionActivity.class), 5, null);
		ListView list = (ListView) book.findViewById(R.id.listView);
		waitRows(list, 3);
		assertTrue(texts(list), texts(list).contains("北京市西城区文津街1号北海公园"));
		// Waits for the keyword screen's looper threads, which that screen started, to end.
		waitForWorkers(ManualLocaltionActivity.class);
	}

	/**
	 * The screen is destroyed, then a counting listener is put on its location client and the
	 * clock runs for three seconds. No fix may reach it, so the count stays 0.
	 */
	@Test
	public void leavingTheKeywordScreenStopsItsLocationClient() throws Exception {
		ActivityController<ManualLocaltionActivity> c = Robolectric.buildActivity(ManualLocaltionActivity.class).setup();
		final ManualLocaltionActivity manual = c.get();
		waitUntil("the geocoded location", new Callable<Boolean>() {
			public Boolean call() {
				return texts(manual.findViewById(R.id.ll_local)).contains("当前位置:");
			}
		});
		c.pause().stop().destroy();
		// The one-element array lets the anonymous listener increment a counter declared in this
		// method.
		final int[] fixes = new int[1];
		// mLocClient is private to the activity, so it is read by reflection after destroy.
		Field f = ManualLocaltionActivity.class.getDeclaredField("mLocClient");
		f.setAccessible(true);
		((LocationClient) f.get(manual)).registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				fixes[0]++;
			}
		});
		// idleFor moves the main looper's clock forward three seconds and runs every post that
		// falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, fixes[0]);
	}
}
