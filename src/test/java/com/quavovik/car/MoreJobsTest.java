/*
 * Drives the coupon list, the More screen and its rows, the Recommend share buttons and the gift
 * grid in Robolectric against the test backend. server reaches the backend's private store and
 * then a named field of it by reflection. Tests use it to add coupons, change the version record
 * or read the feedback that was sent. Screens are launched directly or reached through next.
 * Counts are awaited with waitCount and toasts with waitToast. Intents started from main-thread
 * posts are read through started, which idles the looper first.
 */
package com.quavovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quavovik.car.backend.Backend;
import com.quavovik.car.info.CouponListInfo;
import com.quavovik.car.ui.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Coupons, the More screens, Recommend shares and the invitation gifts. */
public class MoreJobsTest extends AppTestCase {

	/** A field of the server replacement's store, e.g. "coupons" or "version". */
	@SuppressWarnings("unchecked")
	private <T> T server(String name) throws Exception {
		// Reads Backend's private store object, then the field called name on it. The cast follows
		// the caller's type, so a mismatch fails where the value is used.
		Field f = Backend.class.getDeclaredField("store");
		f.setAccessible(true);
		Object store = f.get(backend);
		Field g = store.getClass().getDeclaredField(name);
		g.setAccessible(true);
		return (T) g.get(store);
	}

	private <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * Polls until the latest toast equals the text; an earlier toast with the same text would also
	 * satisfy it.
	 */
	private void waitToast(final String text) {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Counts adapter items, not laid-out children, so rows off screen count too.
	 */
	private void waitCount(final android.widget.AdapterView<?> v, final int n) {
		waitUntil(n + " items", new Callable<Boolean>() {
			public Boolean call() {
				return v.getAdapter() != null && v.getAdapter().getCount() == n;
			}
		});
	}

	/**
	 * Presses at the layout's vertical centre and moves by dy in five equal steps 10 ms apart,
	 * then lifts at y + dy at t+60. For dy = -600 each step is -120; below, a negative dy loads
	 * more and a positive one refreshes.
	 */
	private static void pull(View layout, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = layout.getHeight() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 5; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 5, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/**
	 * The start may be posted to the main looper, so it is run before the recorded intent is read.
	 */
	private Intent started(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Adds coid 5 to 13 with money 105 to 113, each a copy of the first stored coupon, for 13 in
	 * all. Page 1 shows 10, a pull-up at the bottom appends the last 3, and a pull-down at the top
	 * reloads back to 10.
	 */
	@Test
	public void couponsFromTheDrawerPageAppendRefreshAndLinkTheRules() throws Exception {
		List<JSONObject> coupons = server("coupons");
		for (int i = 5; i <= 13; i++) {
			coupons.add(new JSONObject(coupons.get(0).toString()).put("coid", i).put("money", 100 + i));
		}
		login("13800138000");
		HomeActivity home = startApp();
		home.findViewById(R.id.ll_coupons).performClick();
		CouponsActivity c = next(home, CouponsActivity.class);
		ListView lv = (ListView) c.findViewById(R.id.lv_coupons);
		waitCount(lv, 10);
		String shown = texts(lv);
		assertTrue(shown, shown.contains("全场通用劵") && shown.contains("王建国专属劵") && shown.contains("已过期"));
		assertTrue(shown, shown.contains("有效期至:"));
		View refresh = c.findViewById(R.id.refresh_view);
		// Scrolls to the tenth loaded row so the upward pull starts at the end of the list.
		lv.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		pull(refresh, -600);
		waitCount(lv, 13);
		// Item 0 is still the original first coupon, worth 10. Item 12 is the last added, coid 13,
		// worth 100 + 13 = 113.
		assertEquals(10, ((CouponListInfo) lv.getAdapter().getItem(0)).getMoney());
		assertEquals(113, ((CouponListInfo) lv.getAdapter().getItem(12)).getMoney());
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(refresh, 600);
		waitCount(lv, 10);
		c.findViewById(R.id.ll_click_rules).performClick();
		assertEquals(CouponsRulesActivity.class.getName(), started(c).getComponent().getClassName());
		waitForWorkers(CouponsActivity.class);
	}

	@Test
	public void aSuccessWithoutCouponsShowsTheEmptyText() {
		login("13800138000");
		backend.answerOnce("CouponLists", 200, "{\"code\":0}");
		final CouponsActivity c = launch(CouponsActivity.class);
		waitUntil("the empty text", new Callable<Boolean>() {
			public Boolean call() {
				return c.findViewById(R.id.txt_no_mesage).getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * The single-coupon answer is set only after startApp has settled, just before the coupons
	 * screen is opened.
	 */
	@Test
	public void aUsedCouponIsGreyedWithItsBadge() {
		login("13800138000");
		HomeActivity home = startApp();
		backend.answerOnce("CouponLists", 200, "{\"code\":0,\"data\":[{\"coid\":7,\"money\":20,\"validity\":4102444800,"
				+ "\"cid\":0,\"is_dated\":0,\"status\":0}]}");
		home.findViewById(R.id.ll_coupons).performClick();
		ListView lv = (ListView) next(home, CouponsActivity.class).findViewById(R.id.lv_coupons);
		waitCount(lv, 1);
		assertTrue(texts(lv), texts(lv).contains("已使用"));
	}

	@Test
	public void updateCheckSaysCurrentThenShowsTheDialogForANewerVersion() throws Exception {
		MoreActivity m = launch(MoreActivity.class);
		m.findViewById(R.id.ll_click_update).performClick();
		waitToast("当前已是新版本");
		((JSONObject) server("version")).put("ver", 2).put("verchar", "2.0").put("description", "新功能");
		// The stored version is raised to ver 2 before the second tap, so the same check now shows
		// the dialog with the new version text.
		m.findViewById(R.id.ll_click_update).performClick();
		waitUntil("the update dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		String shown = texts(d.getWindow().getDecorView());
		assertTrue(shown, shown.contains("2.0") && shown.contains("新功能"));
		// Confirming must start an ACTION_VIEW intent for the download address taken from the
		// version record.
		d.findViewById(R.id.confirm).performClick();
		Intent i = started(m);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1/download/car.apk", i.getDataString());
		waitForWorkers(MoreActivity.class);
	}

	@Test
	public void feedbackNeedsLoginRefusesEmptyTextAndSendsTheText() throws Exception {
		MoreActivity m = launch(MoreActivity.class);
		m.findViewById(R.id.ll_click_gag).performClick();
		assertEquals(LoginActivity.class.getName(), started(m).getComponent().getClassName());
		login("13800138000");
		m.findViewById(R.id.ll_click_gag).performClick();
		final GagOptionActivity g = next(m, GagOptionActivity.class);
		// Confirming with no text must raise the empty-text toast and leave the screen open.
		g.findViewById(R.id.ll_determine).performClick();
		assertEquals("当前的评论不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) g.findViewById(R.id.edit_opinion)).setText("教练很好");
		g.findViewById(R.id.ll_determine).performClick();
		waitUntil("the screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return g.isFinishing();
			}
		});
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The sent text is read back from the backend's feedbacks list to show it reached the
		// server.
		List<JSONObject> sent = server("feedbacks");
		assertEquals("教练很好", sent.get(0).getString("content"));
		waitForWorkers(GagOptionActivity.class);
	}

	/**
	 * The agreement row opens ServiceSubmission. In About, the call row asks first and then dials,
	 * and the web row opens the site with ACTION_VIEW.
	 */
	@Test
	public void agreementAndAboutCallAndWebRows() {
		MoreActivity m = launch(MoreActivity.class);
		m.findViewById(R.id.ll_click_service_agreement).performClick();
		assertEquals(ServiceSubmission.class.getName(), started(m).getComponent().getClassName());
		m.findViewById(R.id.ll_click_about).performClick();
		AboutActivity a = next(m, AboutActivity.class);
		a.findViewById(R.id.ll_call).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("是否确认拨打4008001234"));
		d.findViewById(R.id.confirm).performClick();
		Intent call = started(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
		a.findViewById(R.id.ll_url).performClick();
		Intent web = started(a);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1:8080/", web.getDataString());
	}

	@Test
	public void recommendSharesRunTheirStandIns() {
		RecommendActivity r = launch(RecommendActivity.class);
		for (int id : new int[] { R.id.ll_weixin, R.id.ll_weixin_friend }) {
			// The toast record is cleared before each click, so a toast left by the first row
			// cannot make the second row pass.
			ShadowToast.reset();
			r.findViewById(id).performClick();
			assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		}
		for (int id : new int[] { R.id.ll_qq, R.id.ll_qq_space }) {
			r.findViewById(id).performClick();
			// A QQ click must leave work queued on the main looper. After that work runs, the
			// screen must still be open.
			assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(r.isFinishing());
		}
	}

	/**
	 * With a session, the gift button opens the second screen, whose grid lists three gifts. Two
	 * taps on item 1 first show and then hide its selection mark.
	 */
	@Test
	public void recommendGiftButtonOpensGiftsInAGridAndATapTogglesTheSelection() {
		login("13800138000");
		RecommendActivity from = launch(RecommendActivity.class);
		from.findViewById(R.id.ll_determine).performClick();
		RecommendTwoActivity r = next(from, RecommendTwoActivity.class);
		final GridView grid = (GridView) r.findViewById(R.id.grid_gift);
		waitCount(grid, 3);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = texts(grid);
		assertTrue(shown, shown.contains("学车代金券") && shown.contains("汽车香薰"));
		// Lists the expected visibility of the mark after the first and second taps.
		for (int visible : new int[] { View.VISIBLE, View.GONE }) {
			grid.performItemClick(grid.getChildAt(1), 1, 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(visible, grid.getChildAt(1).findViewById(R.id.img_select_one).getVisibility());
		}
		waitForWorkers(RecommendTwoActivity.class);
	}
}
