/*
 * Drives the coach, favourite, service, time, coupon and booking screens in Robolectric against
 * the test backend, checking what each shows and which screen it opens. build creates a screen
 * from an intent and writes its private limit field by reflection before setup. A small page size
 * then makes paging visible with only a few records, and loadMore asks for the next page with a
 * synthetic pull-up. Moves between screens go through next. Results of the time and coupon screens
 * are handed back with receiveResult, as the real return would. Edge and failure cases are set up
 * with backend.answerOnce, given a request name, a status and a body.
 */
package com.quavovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavovik.car.ui.AddressDetailActivity;
import com.quavovik.car.ui.CoachDetailActivity;
import com.quavovik.car.ui.CouponsSelecListActvitiy;
import com.quavovik.car.ui.LoginActivity;
import com.quavovik.car.ui.MyCollectionActivity;
import com.quavovik.car.ui.OrderDetailActivity;
import com.quavovik.car.ui.SelectTimeActivity;
import com.quavovik.car.ui.ServiceDetailActivity;
import com.quavovik.car.ui.ServiceListActivity;
import com.quavovik.car.util.Myapplication;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Coach detail, favourites, a coach's services, service detail, time, coupon and booking. */
public class CoachBookingJobsTest extends AppTestCase {

	/**
	 * The coach page is checked in two passes. Logged out, the favourite tap leads to login.
	 * Logged in with a page size of 2, the comments page and the favourite toggles both ways.
	 */
	@Test
	@Config(qualifiers = "h720dp") // a phone tall enough to show a whole comment row under the coach
	public void coachDetailShowsTheCoachPagesCommentsAndSwapsTheFavourite() {
		// The controller is built with cid 2 and limit 2 but set up only on the next line, so the
		// limit is in place before the first load.
		ActivityController<CoachDetailActivity> c = build(CoachDetailActivity.class, "cid", 2, 2);
		CoachDetailActivity a = c.setup().get();
		final TextView name = text(a, R.id.txt_coath_name);
		waitUntil("the coach", () -> name.getText().toString().equals("李秀英"));
		final ImageView avatar = (ImageView) a.findViewById(R.id.img_coath);
		waitUntil("the avatar", () -> avatar.getDrawable() != null);
		String shown = texts(a.getWindow().getDecorView());
		for (String s : new String[] { "5年", "河北省保定市", "188次", "轻松学车，一次通过", "收藏" }) {
			assertTrue(shown, shown.contains(s));
		}
		// The grade shown as a rating must be exactly 4 stars; the delta is 0.
		assertEquals(4f, ((RatingBar) a.findViewById(R.id.rat_goal)).getRating(), 0);
		a.findViewById(R.id.txt_collection).performClick();
		// With no stored session, the favourite tap has to start LoginActivity, or next times out.
		next(a, LoginActivity.class);

		login("13800138000");
		// A new screen for cid 1 is built after login, so it loads with the session.
		a = build(CoachDetailActivity.class, "cid", 1, 2).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		// With limit 2, page 1 holds two comments and loadMore adds the third. The count has to go
		// from 2 to 3, so page 2 is appended, not swapped in.
		waitUntil("page 1 of the comments", () -> count(lv) == 2);
		assertTrue(row(lv, 0), row(lv, 0).contains("王教练很耐心，一次就过了。"));
		loadMore(lv);
		waitUntil("page 2 appended", () -> count(lv) == 3);
		assertTrue(row(lv, 2), row(lv, 2).contains("孙悦"));
		final View fav = a.findViewById(R.id.txt_collection), unfav = a.findViewById(R.id.txt_uncollection);
		// The loaded state for this learner and coach is favoured, so the test waits for the
		// uncollect view before tapping it. Each tap must flip which of the two views is visible
		// and raise its own toast.
		waitUntil("favourite state", () -> unfav.getVisibility() == View.VISIBLE);
		unfav.performClick();
		waitUntil("unfavoured", () -> fav.getVisibility() == View.VISIBLE && unfav.getVisibility() == View.GONE);
		waitUntil("toast", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		fav.performClick();
		waitUntil("favoured", () -> unfav.getVisibility() == View.VISIBLE && fav.getVisibility() == View.GONE);
		waitUntil("toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		waitForWorkers(CoachDetailActivity.class);
	}

	/**
	 * The one comment row given to CoachComment has no avatar field; the test passes once that row
	 * is listed.
	 */
	@Test
	public void aCommentWithoutAvatarIsStillListed() {
		backend.answerOnce("CoachComment", 200, "{\"code\":0,\"data\":[{\"uid\":1,\"name\":\"孙悦\",\"grade\":8,\"comment\":\"好\",\"datetime\":0}]}");
		final ListView lv = (ListView) build(CoachDetailActivity.class, "cid", 1, 10).setup().get().findViewById(R.id.lv);
		waitUntil("the comment", () -> count(lv) == 1);
	}

	/**
	 * After the lifecycle goes through restart and resume, the list must get a new adapter but
	 * still hold three comments. That means page 1 was reloaded, not added a second time.
	 */
	@Test
	public void returningToCoachDetailReloadsPageOneInsteadOfAppendingIt() {
		ActivityController<CoachDetailActivity> c = build(CoachDetailActivity.class, "cid", 1, 10).setup();
		final ListView lv = (ListView) c.get().findViewById(R.id.lv);
		waitUntil("comments", () -> count(lv) == 3);
		// The first adapter object is kept so the wait below can tell when the reload has replaced
		// it.
		final Object first = lv.getAdapter();
		c.pause().stop().restart().start().resume();
		waitUntil("comments reloaded", () -> lv.getAdapter() != first);
		// Runs posts left after the adapter swap, so the count is read after any later change.
		idle();
		assertEquals(3, count(lv));
	}

	/**
	 * With limit 1 each page holds one favourite, so one loadMore takes the count from 1 to 2.
	 */
	@Test
	public void favouritesArePagedAndARowOpensItsCoach() {
		login("13800138000");
		// A null name adds no extra, so the value 0 is unused here.
		MyCollectionActivity a = build(MyCollectionActivity.class, null, 0, 1).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_coach);
		waitUntil("page 1", () -> count(lv) == 1);
		loadMore(lv);
		waitUntil("page 2", () -> count(lv) == 2);
		assertTrue(row(lv, 0), row(lv, 0).contains("王建国") && row(lv, 0).contains("教龄:8年"));
		assertTrue(row(lv, 1), row(lv, 1).contains("张伟") && row(lv, 1).contains("已服务:540次"));
		// A null view still reaches the item listener with position 1. The second favourite's
		// coach has cid 3.
		lv.performItemClick(null, 1, 1);
		assertEquals(3, next(a, CoachDetailActivity.class).getIntent().getIntExtra("cid", -1));
		waitForWorkers(MyCollectionActivity.class);
	}

	/**
	 * The coach's button opens the service list for that coach. Both rows show hours built from
	 * their start and end, and the second row opens the detail for sid 2.
	 */
	@Test
	public void aCoachsServicesListTheirHoursAndOpenTheDetail() {
		CoachDetailActivity coach = build(CoachDetailActivity.class, "cid", 1, 10).setup().get();
		coach.findViewById(R.id.ll_detemine).performClick();
		ServiceListActivity a = next(coach, ServiceListActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.lv_service);
		waitUntil("services", () -> count(lv) == 2);
		String second = row(lv, 1);
		for (String s : new String[] { "¥150.00元/小时", "9:30-17:30", "科目三", "C1", "已服务:326次" }) {
			assertTrue(second, second.contains(s));
		}
		assertTrue(row(lv, 0), row(lv, 0).contains("8:00-18:00"));
		lv.performItemClick(null, 1, 1);
		assertEquals(2, next(a, ServiceDetailActivity.class).getIntent().getIntExtra("sid", -1));
		waitForWorkers(ServiceListActivity.class);
	}

	/**
	 * The coach object in this service lacks avatar and grade. The single row must still be listed
	 * with the coach name. This screen uses its default page size.
	 */
	@Test
	public void aServiceWhoseCoachHasNoAvatarOrGradeIsStillListed() {
		backend.answerOnce("ServiceLists", 200, "{\"code\":0,\"data\":[{\"sid\":1,\"price\":80,\"start\":8,\"end\":18,"
				+ "\"coach\":{\"cid\":1,\"name\":\"王建国\"}}]}");
		final ListView lv = (ListView) Robolectric.buildActivity(ServiceListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ServiceListActivity.class).putExtra("cid", 1)).setup().get()
				.findViewById(R.id.lv_service);
		waitUntil("the service", () -> count(lv) == 1);
		assertTrue(row(lv, 0), row(lv, 0).contains("王建国"));
	}

	/**
	 * Checks the service detail's fields, then that the address row passes the coordinates and
	 * text to the map screen and the coach row passes cid 1.
	 */
	@Test
	public void serviceDetailShowsTheServiceAndOpensItsAddressAndCoach() {
		ServiceDetailActivity a = detail(2);
		String shown = texts(a.getWindow().getDecorView());
		for (String s : new String[] { "北京市东城区东直门南大街", "服务价格:￥150.00元/小时", "科目三", "C1", "性别:男", "教龄:8年",
				"已服务:326次", "王建国", "服务理念:耐心细致，安全第一", "9:30-17:30", "科目三道路训练，含模拟考试路线。" }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		a.findViewById(R.id.ll_address).performClick();
		AddressDetailActivity map = next(a, AddressDetailActivity.class);
		// Coordinates are compared within 1e-9, which is tight enough that only the stored values
		// pass.
		assertEquals(39.9352, map.getIntent().getDoubleExtra("lat", 0), 1e-9);
		assertEquals(116.4340, map.getIntent().getDoubleExtra("lon", 0), 1e-9);
		assertEquals("北京市东城区东直门南大街", text(map, R.id.txt_address).getText().toString());
		a.findViewById(R.id.ll_coach).performClick();
		assertEquals(1, next(a, CoachDetailActivity.class).getIntent().getIntExtra("cid", -1));
		waitForWorkers(ServiceDetailActivity.class);
	}

	/**
	 * Position p in tomorrow's grid is the hour 8+p; position 1 shows 09:00-10:00, so position 3
	 * is 11:00. Taps at 3 then 5 are refused as not consecutive. Then 4, 5 and 6 fill 11 to 14,
	 * and 7 is refused as a fifth hour. The detail shows 11:00~15:00, the end being one past the
	 * last hour, and 4 hours cost 480.00, so 120.00 an hour.
	 */
	@Test
	public void timePicksUpToFourConsecutiveFreeHoursAndTheDetailShowsRangeAndCost() {
		ServiceDetailActivity a = detail(1);
		a.findViewById(R.id.ll_selecr).performClick();
		SelectTimeActivity t = next(a, SelectTimeActivity.class);
		AdapterView<?> dates = (AdapterView<?>) t.findViewById(R.id.horizontalListview);
		assertTrue(texts(dates.getAdapter().getView(0, null, dates)).contains("今天"));
		assertTrue(texts(dates.getAdapter().getView(1, null, dates)).contains("明天"));
		pickTomorrow(t);
		AdapterView<?> grid = (AdapterView<?>) t.findViewById(R.id.grid_time);
		assertTrue(texts(grid.getAdapter().getView(1, null, grid)).contains("09:00-10:00\n不可约"));
		tap(grid, 3);
		tap(grid, 5);
		assertEquals("请选择连续的时间", ShadowToast.getTextOfLatestToast());
		tap(grid, 4);
		tap(grid, 5);
		tap(grid, 6);
		tap(grid, 7);
		assertEquals("一天最多预约4个小时", ShadowToast.getTextOfLatestToast());
		t.findViewById(R.id.ll_determine).performClick();
		returnResult(a, t);
		assertEquals(Arrays.asList("11", "12", "13", "14"), shadowOf(t).getResultIntent().getStringArrayListExtra("list"));
		// Tomorrow's date is formatted the same way the detail writes it, so the strings match on
		// any run date.
		String tomorrow = java.time.LocalDate.now().plusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
		assertEquals(tomorrow + "  11:00~15:00   4小时", text(a, R.id.txt_book_time).getText().toString());
		assertEquals("480.00元", text(a, R.id.txt_cost).getText().toString());
		waitForWorkers(SelectTimeActivity.class);
	}

	/**
	 * Answers the hours request with a body that is not JSON, and later the booking request too.
	 * Each failure must close the CustomProgress dialog. After the failed load, taps at 3 and 4
	 * must give exactly 11 and 12, with no hour left over from the tap made before it.
	 */
	@Test
	public void failedHourAndBookingRequestsCloseTheProgressAndLeaveNoStaleHour() {
		login("13800138000");
		ServiceDetailActivity a = detail(1);
		a.findViewById(R.id.ll_selecr).performClick();
		SelectTimeActivity t = next(a, SelectTimeActivity.class);
		pickTomorrow(t);
		AdapterView<?> grid = (AdapterView<?>) t.findViewById(R.id.grid_time);
		tap(grid, 3);
		backend.answerOnce("OrderAppointment", 200, "oops");
		((AdapterView<?>) t.findViewById(R.id.horizontalListview)).performItemClick(null, 1, 1);
		waitUntil("the hours' progress to close", () -> !progressShows());
		tap(grid, 3);
		tap(grid, 4);
		t.findViewById(R.id.ll_determine).performClick();
		returnResult(a, t);
		assertEquals(Arrays.asList("11", "12"), shadowOf(t).getResultIntent().getStringArrayListExtra("list"));
		backend.answerOnce("OrderCreate", 200, "oops");
		a.findViewById(R.id.txt_determine).performClick();
		waitUntil("the booking's progress to close", () -> !progressShows());
	}

	/**
	 * With limit 2, page 1 lists two coupons. The second is ticked and must stay ticked after
	 * loadMore adds a third. Ticking row 0 as well is refused with the one-coupon toast; unticking
	 * it lets the confirm return code 2.
	 */
	@Test
	public void aTickedCouponOfThisServiceSurvivesLoadMoreAndLowersTheTotal() {
		ServiceDetailActivity a = detail(1);
		a.findViewById(R.id.ll_coupons).performClick();
		next(a, LoginActivity.class);
		login("13800138000");
		// Positions 3 and 4 are hours 11 and 12, two hours at 120.00 each.
		pickTime(a, 3, 4);
		a.findViewById(R.id.ll_coupons).performClick();
		// The coupon screen is built from the intent the detail recorded, so it gets the same sid
		// 1 extra.
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(1, sent.getIntExtra("sid", -1));
		CouponsSelecListActvitiy c = build(CouponsSelecListActvitiy.class, sent, 2).setup().get();
		final ListView lv = (ListView) c.findViewById(R.id.lv_select_coupons);
		waitUntil("page 1", () -> count(lv) == 2);
		lv.performItemClick(null, 1, 1);
		loadMore(lv);
		waitUntil("page 2", () -> count(lv) == 3);
		String all = row(lv, 0) + row(lv, 1) + row(lv, 2);
		// The three rows must include the coach's own coupon and an expired one, and nothing
		// naming 张伟.
		assertTrue(all, all.contains("王建国专属劵") && all.contains("已过期") && !all.contains("张伟"));
		lv.performItemClick(null, 0, 0);
		c.findViewById(R.id.ll_determine).performClick();
		assertEquals("抱歉，您当前只能选择一张优惠券!", ShadowToast.getTextOfLatestToast());
		lv.performItemClick(null, 0, 0);
		c.findViewById(R.id.ll_determine).performClick();
		assertEquals(2, shadowOf(c).getResultCode());
		shadowOf(a).receiveResult(sent, 2, shadowOf(c).getResultIntent());
		assertEquals("1次   20.0元", text(a, R.id.txt_coupons).getText().toString());
		// Two hours at 120.00 less the 20.0 coupon gives 220.00.
		assertEquals("220.00元", text(a, R.id.txt_cost).getText().toString());
		// The chosen coupon is kept in the static Myapplication.CouponsjsonArray, with coid as the
		// string "2".
		assertTrue(Myapplication.CouponsjsonArray.toString().contains("\"coid\":\"2\""));
		waitForWorkers(CouponsSelecListActvitiy.class);
	}

	/**
	 * A success with no data field must show the empty text, not an empty list.
	 */
	@Test
	public void aSuccessWithoutCouponsToPickShowsTheEmptyText() {
		login("13800138000");
		backend.answerOnce("CouponLists", 200, "{\"code\":0}");
		CouponsSelecListActvitiy c = build(CouponsSelecListActvitiy.class, "sid", 1, 10).setup().get();
		View empty = c.findViewById(R.id.txt_no_mesage);
		waitUntil("the empty text", () -> empty.getVisibility() == View.VISIBLE);
	}

	/**
	 * Booking with no time gives a toast. With time but no session it opens login. After login it
	 * creates order 7, opens it and finishes the detail. A fresh time screen then marks 11:00 and
	 * 12:00 as taken, and tapping position 3 selects nothing, so confirming shows the no-time
	 * toast.
	 */
	@Test
	public void bookingCreatesTheOrderOpensItAndTheHoursAreTaken() {
		ServiceDetailActivity a = detail(1);
		a.findViewById(R.id.txt_determine).performClick();
		assertEquals("您当前未选择时间，请选择", ShadowToast.getTextOfLatestToast());
		pickTime(a, 3, 4);
		a.findViewById(R.id.txt_determine).performClick();
		next(a, LoginActivity.class);
		login("13800138000");
		a.findViewById(R.id.txt_determine).performClick();
		OrderDetailActivity o = next(a, OrderDetailActivity.class);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		assertEquals("7", o.getIntent().getStringExtra("oid"));
		assertTrue(a.isFinishing());
		a = detail(1);
		a.findViewById(R.id.ll_selecr).performClick();
		SelectTimeActivity t = next(a, SelectTimeActivity.class);
		pickTomorrow(t);
		AdapterView<?> grid = (AdapterView<?>) t.findViewById(R.id.grid_time);
		assertTrue(texts(grid.getAdapter().getView(3, null, grid)).contains("11:00-12:00\n不可约"));
		assertTrue(texts(grid.getAdapter().getView(4, null, grid)).contains("12:00-13:00\n不可约"));
		tap(grid, 3);
		t.findViewById(R.id.ll_determine).performClick();
		assertEquals("当前未选择时间", ShadowToast.getTextOfLatestToast());
		waitForWorkers(ServiceDetailActivity.class);
	}

	// ---- helpers

	/** Builds the screen with an int extra (when name is given) and its page size set to limit. */
	private <T extends Activity> ActivityController<T> build(Class<T> type, String name, int value, int limit) {
		// The extra is put only when a name is given, and always as an int.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
		if (name != null) {
			i.putExtra(name, value);
		}
		return build(type, i, limit);
	}

	/**
	 * limit is a private field of the screen. It is set on the instance Robolectric has created
	 * but not yet set up, so the first load already uses it. A screen without that field fails the
	 * test with an AssertionError.
	 */
	private <T extends Activity> ActivityController<T> build(Class<T> type, Intent i, int limit) {
		ActivityController<T> c = Robolectric.buildActivity(type, i);
		try {
			java.lang.reflect.Field f = type.getDeclaredField("limit");
			f.setAccessible(true);
			f.setInt(c.get(), limit);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return c;
	}

	/**
	 * A non-empty coach name is taken as the sign that the service has loaded.
	 */
	private ServiceDetailActivity detail(int sid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class).putExtra("sid", sid);
		ServiceDetailActivity a = Robolectric.buildActivity(ServiceDetailActivity.class, i).setup().get();
		final TextView coach = text(a, R.id.txt_coach);
		waitUntil("the service", () -> coach.getText().length() > 0);
		return a;
	}

	/** Taps 明天 on the date strip once the first free date's hours are shown, and waits for its hours. */
	private void pickTomorrow(SelectTimeActivity t) {
		final AdapterView<?> grid = (AdapterView<?>) t.findViewById(R.id.grid_time);
		waitUntil("the first free date's hours", () -> grid.getAdapter() != null);
		final Object before = grid.getAdapter();
		AdapterView<?> dates = (AdapterView<?>) t.findViewById(R.id.horizontalListview);
		dates.performItemClick(null, 1, 1);
		waitUntil("tomorrow's hours", () -> grid.getAdapter() != before);
	}

	/** Picks tomorrow's hours at these grid positions on the time screen and returns them to the detail. */
	private void pickTime(ServiceDetailActivity a, int... positions) {
		a.findViewById(R.id.ll_selecr).performClick();
		SelectTimeActivity t = next(a, SelectTimeActivity.class);
		pickTomorrow(t);
		for (int p : positions) {
			tap((AdapterView<?>) t.findViewById(R.id.grid_time), p);
		}
		t.findViewById(R.id.ll_determine).performClick();
		returnResult(a, t);
	}

	/**
	 * The time screen must have finished. Its result code and intent are then delivered to the
	 * detail with receiveResult, since Robolectric only records them on the finished activity.
	 */
	private static void returnResult(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/**
	 * With a null view, the listener gets position and id both set to position.
	 */
	private static void tap(AdapterView<?> v, int position) {
		v.performItemClick(null, position, position);
	}

	/** Scrolls the list to its end, drags its pull-to-refresh layout up past the threshold and lets go. */
	private void loadMore(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		idle();
		View layout = (View) lv.getParent();
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500 - 40 * i, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	private void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Returns -1 while there is no adapter, so a wait for any real count keeps polling until the
	 * first load.
	 */
	private static int count(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	/**
	 * Counts only when the latest dialog is a CustomProgress that is still showing; any other
	 * latest dialog reads as closed.
	 */
	private static boolean progressShows() {
		android.app.Dialog g = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return g instanceof com.quavovik.car.view.CustomProgress && g.isShowing();
	}

	/**
	 * Builds a fresh row view from the adapter, so rows that are not laid out on screen can be
	 * read too.
	 */
	private static String row(ListView lv, int i) {
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	private static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}
}
