/*
 * Drives the exam sign-up screens against the test backend: the school list paged by ten, the
 * departure-city picker that filters it, a school's detail, the confirmation form and the
 * school-orders list. Tests start screens either from the home screen or directly with
 * Robolectric, then wait on list counts, texts or toasts through the small helpers defined here.
 * Results from finished screens are handed back by hand with back, child before parent. The
 * departure-city test sets the car.location system property, which homeAgain clears after each
 * test.
 */
package com.quavovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovik.car.ui.CityActivity;
import com.quavovik.car.ui.ConfrimInfoActivity;
import com.quavovik.car.ui.DrivingOrderActivity;
import com.quavovik.car.ui.DrivingRegistrationsActivity;
import com.quavovik.car.ui.DrivingRegistrationsDetailActivity;
import com.quavovik.car.ui.LoginActivity;
import com.quavovik.car.ui.PayActivity;
import com.quavovik.car.ui.SetOutCityActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Exam sign-up: the paged school list, the departure-city filter, a school's detail, applying and the school orders. */
public class SchoolJobsTest extends AppTestCase {

	@After
	public void homeAgain() {
		// The property is cleared so that later tests are not located in the city set by the
		// filter test.
		System.clearProperty("car.location");
	}

	private void waitCount(final ListView list, final int n) {
		waitUntil(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// Laid-out children are also required exactly when n is above zero. The comparison
				// reads (childCount > 0) == (n > 0), so for n 0 the list must have no child views,
				// and for n 10 it needs at least one.
				return list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() > 0 == n > 0;
			}
		});
	}

	private void waitText(final View v, final String text) {
		waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return texts(v).contains(text);
			}
		});
	}

	private void waitToast(final String text) {
		waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Drags a finger dy pixels down (or up when negative) over the view and lifts it. */
	private static void pull(View v, int dy) {
		// Running the main looper first lets pending layout and posted work finish, so the gesture
		// meets a settled list.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 200, makes four moves 20 ms apart in quarter steps and lifts
		// at 100 ms. For dy -400 it passes 100, 0 and -100 to end at -200, an upward drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, 200 + dy * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
	}

	private static ListView schools(Activity a) {
		return (ListView) a.findViewById(R.id.lv_driving);
	}

	/** Returns the result the finished screen set to the screen that started it, as Android does. */
	private static void back(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		// The request intent is built new for the finished screen's class, and the result code and
		// intent come from that screen's shadow.
		shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private DrivingRegistrationsDetailActivity detail(int did) {
		final DrivingRegistrationsDetailActivity d = Robolectric.buildActivity(DrivingRegistrationsDetailActivity.class,
				new Intent().putExtra("did", did)).setup().get();
		// The detail counts as loaded once the name field is not empty.
		waitUntil("the school", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) d.findViewById(R.id.name)).getText().length() > 0;
			}
		});
		return d;
	}

	@Test
	public void schoolsArePagedByTenPullUpAppendsAndPullDownReloads() {
		HomeActivity home = startApp();
		home.findViewById(R.id.rl_signup).performClick();
		DrivingRegistrationsActivity dra = next(home, DrivingRegistrationsActivity.class);
		final ListView list = schools(dra);
		waitCount(list, 10);
		final View first = list.getChildAt(0);
		String row = texts(first);
		// The first row carries the first school with all its tags. img_full is hidden on that row
		// and shown on the second.
		for (String s : new String[] { "北京东方时尚驾校", "¥5800.00元", "已有120人报名", "限制300人", "班车接送", "计时培训" }) {
			assertTrue(row, row.contains(s));
		}
		assertEquals(View.GONE, first.findViewById(R.id.img_full).getVisibility());
		assertTrue(texts(list.getChildAt(1)).contains("北京海淀驾校"));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img_full).getVisibility());
		// The cover image arrives after the row, so the test waits for a drawable.
		waitUntil("the cover", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) first.findViewById(R.id.img_driver)).getDrawable() != null;
			}
		});
		View refresh = dra.findViewById(R.id.refresh_view);
		// At the last of the ten rows, an upward pull asks for the next page, which adds two
		// schools for 12 in all, and the twelfth is checked by name. At the top, a downward pull
		// reloads only the first ten.
		list.setSelection(9);
		pull(refresh, -400);
		waitCount(list, 12);
		assertEquals("深圳福田驾校", ((com.quavovik.car.info.DrivingRegistrationsInfo) list.getAdapter().getItem(11)).getName());
		list.setSelection(0);
		pull(refresh, 400);
		waitCount(list, 10);
		waitForWorkers(DrivingRegistrationsActivity.class);
	}

	@Test
	public void aSuccessWithoutSchoolsOrTagsShowsTheEmptyTextOrAnUntaggedRow() {
		// A success answer without a data list must give zero rows and the empty text. The next
		// answer has a school without tags, which must still render a row.
		backend.answerOnce("DVSchooLists", 200, "{\"code\":0}");
		DrivingRegistrationsActivity none = Robolectric.buildActivity(DrivingRegistrationsActivity.class).setup().get();
		waitCount(schools(none), 0);
		assertEquals(View.VISIBLE, none.findViewById(R.id.txt_no_message).getVisibility());
		backend.answerOnce("DVSchooLists", 200, "{\"code\":0,\"data\":[{\"did\":1,\"name\":\"无标签驾校\",\"price\":5800,\"coverpic\":\"school/1.png\"}]}");
		DrivingRegistrationsActivity untagged = Robolectric.buildActivity(DrivingRegistrationsActivity.class).setup().get();
		waitCount(schools(untagged), 1);
		assertTrue(texts(schools(untagged)).contains("无标签驾校"));
	}

	@Test
	public void departureCityFiltersTheSchoolsAndTheEmptyTextComesAndGoes() {
		DrivingRegistrationsActivity dra = Robolectric.buildActivity(DrivingRegistrationsActivity.class).setup().get();
		waitCount(schools(dra), 10);
		View empty = dra.findViewById(R.id.txt_no_message);
		// located in Tianjin, a city without schools
		System.setProperty("car.location", "39.1366,117.2106");
		// The located city row appears once the position resolves. Picking it goes straight back
		// to the list, which reloads with no schools.
		dra.findViewById(R.id.ll_go).performClick();
		SetOutCityActivity located = next(dra, SetOutCityActivity.class);
		waitText(located.findViewById(R.id.ll_city), "天津市天津市");
		located.findViewById(R.id.ll_city).performClick();
		back(located, dra);
		waitCount(schools(dra), 0);
		assertEquals(View.VISIBLE, empty.getVisibility());

		// Picking by hand, the third province opens its cities and the second city is chosen.
		// Results then go back from the city screen to the province screen and on to the list.
		dra.findViewById(R.id.ll_go).performClick();
		SetOutCityActivity out = next(dra, SetOutCityActivity.class);
		ListView provinces = (ListView) out.findViewById(R.id.lv_city);
		waitCount(provinces, 3);
		assertEquals("北京市\n上海市\n广东省\n", texts(provinces));
		provinces.performItemClick(provinces.getChildAt(2), 2, 2);
		CityActivity cities = next(out, CityActivity.class);
		ListView lv = (ListView) cities.findViewById(R.id.lv_city);
		waitCount(lv, 2);
		assertEquals("广州市\n深圳市\n", texts(lv));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		back(cities, out);
		back(out, dra);
		// That city has two schools, so the empty text hides again.
		waitCount(schools(dra), 2);
		assertEquals(View.GONE, empty.getVisibility());
		String shown = texts(schools(dra));
		assertTrue(shown, shown.contains("深圳鹏城驾校") && shown.contains("深圳福田驾校"));
		waitForWorkers(SetOutCityActivity.class);
		waitForWorkers(CityActivity.class);
	}

	@Test
	public void aSchoolShowsItsDetailAndSignUpOpensTheConfirmation() {
		login("13800138000");
		DrivingRegistrationsActivity dra = Robolectric.buildActivity(DrivingRegistrationsActivity.class).setup().get();
		ListView list = schools(dra);
		waitCount(list, 10);
		list.performItemClick(list.getChildAt(0), 0, 0);
		final DrivingRegistrationsDetailActivity d = next(dra, DrivingRegistrationsDetailActivity.class);
		waitText(d.getWindow().getDecorView(), "北京东方时尚驾校");
		String shown = texts(d.getWindow().getDecorView());
		for (String s : new String[] { "¥5800.00元/人", "已有120人报名", "限制300人", "班车接送", "计时培训" }) {
			assertTrue(shown, shown.contains(s));
		}
		assertEquals(View.GONE, d.findViewById(R.id.img_full).getVisibility());
		// The description is loaded into the WebView as data, so the check reads the last
		// loadDataWithBaseURL payload.
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("大兴区训练基地"));
		waitUntil("the cover", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) d.findViewById(R.id.img_driving)).getDrawable() != null;
			}
		});
		// For a logged-in user, sign-up starts the confirmation with did as an int, price as a
		// double and the school's province and name.
		d.findViewById(R.id.ll_signup).performClick();
		Intent confirm = shadowOf(d).getNextStartedActivity();
		assertEquals(ConfrimInfoActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(1, confirm.getIntExtra("did", -1));
		assertEquals(5800, confirm.getDoubleExtra("price", 0), 0.001);
		assertEquals("北京市", confirm.getStringExtra("province"));
		assertEquals("北京东方时尚驾校", confirm.getStringExtra("name"));
		waitForWorkers(DrivingRegistrationsDetailActivity.class);
	}

	@Test
	public void aSchoolWithoutDataOrTagsDoesNotCrashTheDetail() {
		// The detail must not crash on an answer without data; the only sign of the answer is that
		// the latest dialog stops showing. A school without tags must then leave the flowlayout
		// empty.
		backend.answerOnce("DVSchoolInfo", 200, "{\"code\":0}");
		Robolectric.buildActivity(DrivingRegistrationsDetailActivity.class, new Intent().putExtra("did", 1)).setup();
		waitUntil("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		backend.answerOnce("DVSchoolInfo", 200, "{\"code\":0,\"data\":{\"did\":1,\"name\":\"无标签驾校\",\"price\":5800,\"coverpic\":\"school/1.png\"}}");
		DrivingRegistrationsDetailActivity d = detail(1);
		assertTrue(texts(d.getWindow().getDecorView()).contains("¥5800.00元/人"));
		assertEquals(0, ((ViewGroup) d.findViewById(R.id.flowlayout)).getChildCount());
	}

	@Test
	public void signUpIsRefusedWhenFullAndAsksALoggedOutUserToLogIn() {
		// School 2 is full, so its badge shows and sign-up only toasts, starting nothing. School 1
		// is open, but no login was done, so sign-up starts LoginActivity.
		DrivingRegistrationsDetailActivity full = detail(2);
		assertEquals(View.VISIBLE, full.findViewById(R.id.img_full).getVisibility());
		full.findViewById(R.id.ll_signup).performClick();
		assertEquals("抱歉,当前报名人数已满", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(full).getNextStartedActivity());
		DrivingRegistrationsDetailActivity open = detail(1);
		open.findViewById(R.id.ll_signup).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void confirmingSendsNameMobileAndSexAndOpensTheNewOrder() {
		login("13800138000");
		DrivingRegistrationsDetailActivity d = detail(1);
		d.findViewById(R.id.ll_signup).performClick();
		final ConfrimInfoActivity c = next(d, ConfrimInfoActivity.class);
		String shown = texts(c.getWindow().getDecorView());
		assertTrue(shown, shown.contains("北京东方时尚驾校") && shown.contains("考试地:北京市") && shown.contains("报名费:¥5800.00元"));
		View submit = c.findViewById(R.id.txt_determine);
		// Each empty field is refused in turn, the name first and then the mobile number. With
		// both filled and the woman option chosen, submit opens the school orders.
		submit.performClick();
		assertEquals("抱歉，您的姓名未填", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.edit_name)).setText("李四");
		submit.performClick();
		assertEquals("抱歉，您的手机号码未填", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.edit_phonenum)).setText("13900139000");
		c.findViewById(R.id.ll_woman).performClick();
		submit.performClick();
		DrivingOrderActivity orders = next(c, DrivingOrderActivity.class);
		// Both the confirmation and the detail screen must close. The orders list then holds two
		// rows, the first being the new order with the sex chosen above.
		waitUntil("the screens to close", new Callable<Boolean>() {
			public Boolean call() {
				return c.isFinishing();
			}
		});
		assertTrue(d.isFinishing());
		ListView list = (ListView) orders.findViewById(R.id.lv_drivingorder);
		waitCount(list, 2);
		String row = texts(list.getChildAt(0));
		for (String s : new String[] { "北京东方时尚驾校", "考试地:北京市-北京市", "报名人:李四     女", "联系电话:13900139000", "¥5800.00", "未支付" }) {
			assertTrue(row, row.contains(s));
		}
		waitForWorkers(ConfrimInfoActivity.class);
	}

	@Test
	public void schoolOrdersListTheirRowsPayOpensPayAndARowOpensTheSchool() {
		// the seed order was made 3 days and an hour before the reset
		String date = com.quavovik.car.util.DateFormatUtil.formatYMD((int) (System.currentTimeMillis() / 1000 - 3 * 86400 - 3600));
		login("13800138000");
		HomeActivity home = startApp();
		home.ll_driving.performClick();
		DrivingOrderActivity orders = next(home, DrivingOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.lv_drivingorder);
		waitCount(list, 1);
		View row = list.getChildAt(0);
		String shown = texts(row);
		for (String s : new String[] { "订单号:DV", date, "上海浦东驾校", "考试地:上海市-上海市", "报名人:张三     男",
				"联系电话:13800138000", "¥6500.00", "未支付" }) {
			assertTrue(shown, shown.contains(s));
		}
		// The row's pay button starts PayActivity with aid as a String, price as a double and a
		// code starting with DV. Clicking the row itself opens the school with did 7.
		row.findViewById(R.id.txt_pay).performClick();
		Intent pay = shadowOf(orders).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1", pay.getStringExtra("aid"));
		assertEquals(6500, pay.getDoubleExtra("price", 0), 0.001);
		assertTrue(pay.getStringExtra("code").startsWith("DV"));
		list.performItemClick(row, 0, 0);
		Intent school = shadowOf(orders).getNextStartedActivity();
		assertEquals(DrivingRegistrationsDetailActivity.class.getName(), school.getComponent().getClassName());
		assertEquals(7, school.getIntExtra("did", -1));
		waitForWorkers(DrivingOrderActivity.class);
	}

	@Test
	public void aSuccessWithoutSchoolOrdersShowsTheEmptyText() {
		login("13800138000");
		// A success answer without orders must leave the list empty and show the empty text.
		backend.answerOnce("DVSchoolOrderLists", 200, "{\"code\":0}");
		DrivingOrderActivity orders = Robolectric.buildActivity(DrivingOrderActivity.class).setup().get();
		waitCount((ListView) orders.findViewById(R.id.lv_drivingorder), 0);
		assertEquals(View.VISIBLE, orders.findViewById(R.id.txt_no_message).getVisibility());
	}
}
