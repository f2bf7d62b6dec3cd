package com.quavovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quavovik.car.fragment.ContentFragment;
import com.quavovik.car.info.ServiceListInfo;
import com.quavovik.car.ui.AddContentLocalActivity;
import com.quavovik.car.ui.FristActivity;
import com.quavovik.car.ui.ServiceDetailActivity;
import com.quavovik.car.util.Util;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs: splash, map and list of services, subjects, search centre, drawer, messages, exit. */
public class HomeJobsTest extends AppTestCase {

	@Before
	public void freshClicks() throws Exception {
		// Util's debounce keeps the last click time of an earlier test, which may lie ahead of this test's fresh clock
		java.lang.reflect.Field f = Util.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		// A time of -1 lies behind this test's clock.
		f.setLong(null, -1);
	}

	/**
	 * Moves the paused main looper's clock by ms and runs whatever falls due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The class name of the next activity started, or null. */
	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Short names are relative to the package, such as ".HomeActivity" or ".ui.LoginActivity".
		return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName();
	}

	/** Waits for worker threads without moving the main looper's clock. */
	private static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Fails by assertion after ten seconds of wall time.
		while (!done.call()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The update dialog, once the splash has filled it from the update check. */
	private Dialog awaitDialog() {
		// A non-empty version text marks the dialog as filled, not merely shown.
		waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message_tip) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tip)).length() > 0);
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a button of a dialog and waits until it has closed. */
	private static void click(final Dialog dialog, int id) throws Exception {
		dialog.findViewById(id).performClick();
		// Uses await rather than waitUntil, so the splash's delayed start of Home does not run
		// early.
		await(() -> !dialog.isShowing());
	}

	private HomeActivity home() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitUntil("3 markers", new Callable<Boolean>() {
			public Boolean call() {
				return markers(home).size() == 3;
			}
		});
		return home;
	}

	private static List<View> markers(Activity home) {
		ViewGroup map = (ViewGroup) home.findViewById(R.id.bmapView);
		List<View> l = new ArrayList<View>();
		for (int i = 0; i < map.getChildCount(); i++) {
			// Only map children tagged with a Marker count.
			if (map.getChildAt(i).getTag() instanceof Marker) {
				l.add(map.getChildAt(i));
			}
		}
		return l;
	}

	private static int sid(View marker) {
		return ((ServiceListInfo) ((Marker) marker.getTag()).getExtraInfo().getSerializable("info")).getSid();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static LatLng centre(Activity home) {
		return ((MapView) home.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
	}

	/** Clicks and waits for the list to show a fresh first page of the subject, 科目二 or 科目三. */
	private void subject(final Activity home, int id, final String tag) {
		final ListView list = (ListView) home.findViewById(R.id.lv_frag_coach);
		final Object old = list.getAdapter();
		home.findViewById(id).performClick();
		idle(600);
		waitUntil(tag, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != old && texts(list).contains(tag) && markers(home).size() > 0;
			}
		});
	}

	/** Drags the list's pull layout by dy pixels, pulling up from the list's end. */
	private static void pull(Activity home, float dy) {
		ListView list = (ListView) home.findViewById(R.id.lv_frag_coach);
		for (int i = 0; i < 20; i++) { // scrolls to the list's start or end first
			list.scrollListBy(dy > 0 ? -200 : 200);
		}
		View layout = home.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		// Pulling down starts near the top at y 100. Pulling up starts low at y 900, so the drag
		// stays inside the layout.
		float y = dy > 0 ? 100 : 900;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten equal moves: for dy 600 each is 60 px, ending at y 700.
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	@Test
	public void splashWithNewerVersionShowsTheUpdateAndConfirmOpensTheDownload() throws Exception {
		// Version code 2 makes the dialog appear.
		backend.setVersion(2, "2.0", "修复了若干问题");
		Activity splash = Robolectric.buildActivity(FristActivity.class).setup().get();
		Dialog dialog = awaitDialog();
		assertEquals("修复了若干问题", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals("2.0", ((TextView) dialog.findViewById(R.id.message_tip)).getText().toString());
		click(dialog, R.id.confirm);
		Intent view = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/download/car.apk", view.getDataString());
	}

	@Test
	public void splashUpdateCancelGoesHomeAfterOneAndAHalfSeconds() throws Exception {
		backend.setVersion(2, "2.0", "修复了若干问题");
		Activity splash = Robolectric.buildActivity(FristActivity.class).setup().get();
		click(awaitDialog(), R.id.cancel);
		// Cancel starts the 1.5 s delay: nothing has started at 1400 ms, and Home starts at 1500
		// ms.
		idle(1400);
		assertNull(started(splash));
		idle(100);
		assertEquals(".HomeActivity", started(splash));
	}

	@Test
	public void splashWithTheSameVersionGoesHomeAfterOneAndAHalfSeconds() throws Exception {
		Activity splash = Robolectric.buildActivity(FristActivity.class).setup().get();
		// Waits, without moving the clock, until the delayed start is posted, so the 1.5 s count
		// begins here.
		await(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
		idle(1400);
		assertNull(started(splash));
		assertNull(ShadowDialog.getLatestDialog());
		idle(100);
		assertEquals(".HomeActivity", started(splash));
	}

	@Test
	public void splashGoesHomeWhenTheUpdateCheckRefusesOrFails() throws Exception {
		// A refusal shows the server's codeMsg and still goes on to Home.
		backend.answerOnce("HandleUpdate", 200, "{\"code\":1,\"codeMsg\":\"系统维护中\"}");
		Activity refused = Robolectric.buildActivity(FristActivity.class).setup().get();
		waitUntil("Home after a refusal", () -> ".HomeActivity".equals(started(refused)));
		assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());
		backend.answerOnce("HandleUpdate", 200, "<html>busy</html>");
		Activity garbled = Robolectric.buildActivity(FristActivity.class).setup().get();
		waitUntil("Home after a garbled answer", () -> ".HomeActivity".equals(started(garbled)));
		// Offline stays in force for the rest of this test.
		goOffline();
		Activity offline = Robolectric.buildActivity(FristActivity.class).setup().get();
		waitUntil("Home when offline", () -> ".HomeActivity".equals(started(offline)));
	}

	@Test
	public void mapCentresOnTheFixShowsTheAddressAndMarkersOpenTheirService() {
		HomeActivity home = home();
		waitUntil("the address", () -> text(home, R.id.text_address).contains("北京市东城区东长安街"));
		// The map centres on the fix.
		assertEquals(39.908722, centre(home).latitude, 1e-6);
		assertEquals(116.397499, centre(home).longitude, 1e-6);
		List<Integer> sids = new ArrayList<Integer>();
		for (View m : markers(home)) {
			sids.add(sid(m));
		}
		assertTrue(sids.toString(), sids.containsAll(java.util.Arrays.asList(1, 3, 5)));
		View marker = markers(home).get(0);
		marker.performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(sid(marker), i.getIntExtra("sid", -1));
	}

	@Test
	public void listRowsShowTheServiceAndPullReloadsOrAppends() {
		HomeActivity home = startApp();
		final ListView list = (ListView) home.findViewById(R.id.lv_frag_coach);
		assertEquals(3, list.getAdapter().getCount());
		String row = texts(list.getChildAt(0));
		for (String s : new String[] { "王建国", "¥120.00元/小时", "8:00-18:00", "C1", "公里", "已服务:326次",
				"练习地址:北京市东城区东单北大街", "科目二" }) {
			assertTrue(row, row.contains(s));
		}
		// The second row is service 3.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("sid", -1));
		final Object first = list.getAdapter();
		// Pulling down reloads page 1 with a new adapter.
		pull(home, 600);
		waitUntil("page 1 again", () -> list.getAdapter() != first && list.getAdapter().getCount() == 3);
		pull(home, -600);
		idle(2000);
		// the seed has 3 services a subject: the next page of 10 adds none and shows no "no records"
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.GONE, home.findViewById(R.id.txt_no_message).getVisibility());
		waitForWorkers(ContentFragment.class);
	}

	@Test
	public void subjectTabsReloadTheListAndMarkersFromTheFirstPage() {
		HomeActivity home = startApp();
		subject(home, R.id.ll_pro_three, "科目三");
		assertEquals("张伟", text(home, R.id.txt_coach_name));
		subject(home, R.id.ll_pro_two, "科目二");
		// after a load-more, the other tab pair still starts the new subject at its first page
		pull(home, -600);
		// Lets the load-more finish before the other tab is clicked.
		loaded();
		subject(home, R.id.rl_project_three, "科目三");
		assertEquals(3, ((ListView) home.findViewById(R.id.lv_frag_coach)).getAdapter().getCount());
		pull(home, -600);
		loaded();
		subject(home, R.id.rl_project_two, "科目二");
		assertEquals(3, ((ListView) home.findViewById(R.id.lv_frag_coach)).getAdapter().getCount());
		waitUntil("3 markers", () -> markers(home).size() == 3);
	}

	/** Waits until the list's request thread has ended, then lets its page reach the list. */
	private void loaded() {
		// Any thread whose class ends in $GetSerThread is a request still running.
		waitUntil("the page", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("$GetSerThread")));
		idle(1000);
	}

	@Test
	public void aCoachWithoutGradeOrAvatarIsShownAndAnEmptyPageClearsTheMarkers() {
		HomeActivity home = startApp();
		// This coach has an empty grade and no avatar.
		backend.answerOnce("AcquireService", 200, "{\"code\":0,\"data\":[{\"sid\":9,\"type\":3,\"price\":90,"
				+ "\"latitude\":39.91,\"longitude\":116.4,\"coach\":{\"cid\":1,\"name\":\"新教练\",\"grade\":\"\"}}]}");
		subject(home, R.id.ll_pro_three, "新教练");
		assertEquals(1, markers(home).size());
		// The next request returns an empty page.
		backend.answerOnce("AcquireService", 200, "{\"code\":0,\"data\":[]}");
		// subject() is not used here, since it waits for markers.
		home.findViewById(R.id.ll_pro_two).performClick();
		waitUntil("no records", () -> home.findViewById(R.id.txt_no_message).getVisibility() == View.VISIBLE);
		// An empty page must also clear the markers.
		assertEquals(0, markers(home).size());
	}

	/** Opens the search centre from Home, lets the action pick a place there and hands the result back. */
	private AddContentLocalActivity search(HomeActivity home) {
		home.findViewById(R.id.ic_serchar).performClick();
		// Home starts the search centre for a result.
		ShadowActivity.IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(AddContentLocalActivity.class.getName(), req.intent.getComponent().getClassName());
		return Robolectric.buildActivity(AddContentLocalActivity.class, req.intent).setup().get();
	}

	private void back(HomeActivity home, Activity picked, final double lat) {
		assertTrue(picked.isFinishing());
		// The result is passed back by hand, then the map is awaited to move to the picked
		// latitude.
		shadowOf(home).receiveResult(new Intent(home, AddContentLocalActivity.class), shadowOf(picked).getResultCode(),
				shadowOf(picked).getResultIntent());
		waitUntil("the map around the pick", () -> Math.abs(centre(home).latitude - lat) < 1e-6);
	}

	@Test
	public void searchCentreCurrentLocationAndRelocate() {
		final HomeActivity home = home();
		final AddContentLocalActivity acl = search(home);
		waitUntil("the current place", () -> text(acl, R.id.text_address).startsWith("当前位置:"));
		acl.findViewById(R.id.ll_address).performClick();
		back(home, acl, 39.908722);
		assertTrue(text(home, R.id.text_address).startsWith("当前位置:"));
		// Relocate shows 重新定位 at once, then the fix's address when it arrives.
		home.findViewById(R.id.ic_local).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("重新定位", text(home, R.id.text_address));
		waitUntil("the fix's address", () -> text(home, R.id.text_address).equals("北京市东城区东长安街"));
	}

	@Test
	public void searchCentreSavedAddressRecentresAndReloads() {
		login("13800138000");
		final HomeActivity home = home();
		final AddContentLocalActivity acl = search(home);
		final ListView saved = (ListView) acl.findViewById(R.id.listView);
		waitUntil("the saved addresses", () -> saved.getAdapter() != null && saved.getAdapter().getCount() == 2);
		// Picks the second saved address, at 39.9087, 116.4610.
		shadowOf(saved).performItemClick(1);
		back(home, acl, 39.9087);
		assertEquals(116.4610, centre(home).longitude, 1e-6);
		assertEquals("北京市朝阳区建国路88号", text(home, R.id.text_address));
		// the reload lists the services nearest the picked point first: 张伟's 科目二 is in 丰台, so 王建国's comes first
		waitUntil("markers and the green pin", () -> markers(home).size() == 4);
		waitForWorkers(AddContentLocalActivity.class);
	}

	@Test
	public void searchCentreSwipeDeletesASavedAddressAndClosingStopsLocating() throws Exception {
		login("13800138000");
		ActivityController<AddContentLocalActivity> c = Robolectric.buildActivity(AddContentLocalActivity.class).setup();
		final SwipeMenuListView saved = (SwipeMenuListView) c.get().findViewById(R.id.listView);
		waitUntil("the saved addresses", () -> saved.getAdapter() != null && saved.getChildCount() == 2);
		// Opens the first row's menu directly rather than by a swipe.
		saved.smoothOpenMenu(0);
		((ViewGroup) ((ViewGroup) saved.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		waitUntil("the delete toast", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The delete's worker ends before the screen is destroyed.
		waitForWorkers(AddContentLocalActivity.class);
		c.pause().stop().destroy();
		final int[] fixes = new int[1];
		Field f = AddContentLocalActivity.class.getDeclaredField("mLocClient");
		f.setAccessible(true);
		((LocationClient) f.get(c.get())).registerLocationListener(location -> fixes[0]++);
		// Runs three seconds of looper time, during which a client still running would report
		// fixes.
		idle(3000);
		assertEquals(0, fixes[0]);
	}

	@Test
	public void searchCentreKeywordResultInTheLocatedCity() {
		final HomeActivity home = home();
		// The keyword search uses the located city, so the city must be known first.
		waitUntil("the city", () -> "北京市".equals(com.quavovik.car.util.Myapplication.cityname));
		final AddContentLocalActivity acl = search(home);
		((EditText) acl.findViewById(R.id.edit_poi)).setText("故宫");
		final ListView pois = (ListView) acl.findViewById(R.id.poilistview);
		waitUntil("the POI", () -> pois.getAdapter() != null && pois.getAdapter().getCount() == 1);
		shadowOf(pois).performItemClick(0);
		back(home, acl, 39.916345);
		assertEquals("北京市东城区景山前街4号故宫博物院", text(home, R.id.text_address));
	}

	@Test
	public void messageHintShowsTheLatestMessageAndOpensMessages() {
		// A static flag outlives a test, so every test that depends on it sets it.
		com.quavovik.car.util.Myapplication.isgetMsg = true;
		login("13800138000");
		final HomeActivity home = home();
		waitUntil("the red dot", () -> home.findViewById(R.id.txt_red_icon).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.rl_clock).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_order).getVisibility());
		assertEquals("教练已确认您的预约订单。", text(home, R.id.text_message));
		home.findViewById(R.id.ll_order).performClick();
		assertEquals(".ui.MessageActivity", started(home));
	}

	@Test
	public void messageHintWithoutAMessageSaysThereIsNone() {
		com.quavovik.car.util.Myapplication.isgetMsg = false;
		login("13800138000");
		HomeActivity home = home();
		home.findViewById(R.id.rl_clock).performClick();
		assertEquals("当前没有最新的消息", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Kept in the same order as the screens in the logged-in drawer test.
	 */
	private static final int[] LOGIN_ENTRIES = { R.id.ll_mess, R.id.ll_usercentent, R.id.ll_order, R.id.ll_address,
			R.id.ll_coupons, R.id.ll_driving, R.id.ll_collection };

	@Test
	public void drawerLoggedOutAsksToLogInExceptShareAndMore() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.ll_menu).performClick();
		// A small canvas is enough, since only the drawing of frames matters.
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) { // the drawer slides in as frames are drawn
			idle(50);
			home.getWindow().getDecorView().draw(canvas);
		}
		assertTrue(home.drawerLayout.isDrawerOpen(home.ll_menu));
		assertEquals("登录", text(home, R.id.text_name));
		assertEquals(View.GONE, home.findViewById(R.id.rl).getVisibility());
		for (int id : LOGIN_ENTRIES) {
			// Searched inside the drawer, since the map page has its own ll_address.
			home.ll_menu.findViewById(id).performClick();
			assertEquals(".ui.LoginActivity", started(home));
		}
		home.findViewById(R.id.ll_share).performClick();
		assertEquals(".ui.RecommendActivity", started(home));
		home.findViewById(R.id.ll_more).performClick();
		assertEquals(".ui.MoreActivity", started(home));
	}

	@Test
	public void drawerLoggedInShowsTheUserAndOpensEachScreen() {
		com.quavovik.car.util.Myapplication.isgetMsg = true;
		login("13800138000");
		// Set before Home is built, so the drawer loads this avatar.
		com.quavovik.car.util.SettingUtil.setAvatar("avatar/u1.png");
		final HomeActivity home = home();
		assertEquals("13800138000", text(home, R.id.text_name));
		// The badge and its count come later, from the server.
		waitUntil("the badge", () -> "3".equals(text(home, R.id.txt_num)) && home.findViewById(R.id.rl).getVisibility() == View.VISIBLE);
		// A BitmapDrawable shows that the avatar image was loaded.
		assertTrue(((android.widget.ImageView) home.findViewById(R.id.img_user)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		com.quavovik.car.util.SettingUtil.setName("张三");
		// Home refreshes its drawer on this broadcast.
		home.sendBroadcast(new Intent(HomeActivity.UP_DATE_VIEW));
		waitUntil("the name", () -> text(home, R.id.text_name).equals("张三"));
		String[] screens = { ".ui.MessageActivity", ".ui.UserPersonalInformationActivity", ".ui.MyOrderListActivity",
				".ui.AddressBookActivity", ".ui.CouponsActivity", ".ui.DrivingOrderActivity", ".ui.MyCollectionActivity" };
		for (int k = 0; k < LOGIN_ENTRIES.length; k++) {
			home.ll_menu.findViewById(LOGIN_ENTRIES[k]).performClick();
			assertEquals(screens[k], started(home));
		}
	}

	@Test
	public void drawerCallAsksBeforeDialling() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.txt_call).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否确认拨打4008001234", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Nothing is dialled before the confirm.
		assertNull(shadowOf(home).getNextStartedActivity());
		dialog.findViewById(R.id.confirm).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() { // the app ends the process with System.exit
			public void checkPermission(java.security.Permission p) {
				// Only exits are blocked; every other permission passes.
				if (p.getName().startsWith("exitVM")) {
					throw new SecurityException("exit");
				}
			}
		});
		boolean exited = false;
		try {
			// The first press only warns.
			home.dispatchKeyEvent(back);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			Thread.sleep(2100); // the app times the presses with the wall clock
			// Clears the first toast, so the next assert sees a new one.
			ShadowToast.reset();
			// More than two seconds later, this press counts as a first one again.
			home.dispatchKeyEvent(back);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(home.isFinishing());
			// A third press within two seconds calls System.exit, which the security manager turns
			// into a SecurityException.
			home.dispatchKeyEvent(back);
		} catch (SecurityException e) {
			exited = true;
		} finally {
			// Restored even when an assert fails.
			System.setSecurityManager(old);
		}
		// Finishing is checked too, so finish must be called before the exit.
		assertTrue(exited && home.isFinishing());
	}
}
