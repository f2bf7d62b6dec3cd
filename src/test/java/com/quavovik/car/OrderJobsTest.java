/*
 * Drives the learner's coach-order screens through Robolectric against the test backend: the paged
 * order list, the detail for each order status, and the cancel, pay, rate, complain and QR-code
 * flows reached from it. Most tests call login first, open a detail through the detail helper,
 * then wait for asynchronous answers with conditions built by rows, shows and toast instead of
 * asserting at once. The status text in txt_click is the sign that a detail load or reload has
 * finished. The actions helper turns the visibility of the ACTIONS views into a 0/1 string, so
 * each status's buttons are compared in one assertion. backend.answerOnce replaces the answer to
 * one named request, which the error and missing-field tests use.
 */
package com.quavovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavovik.car.ui.AddressDetailActivity;
import com.quavovik.car.ui.DrivingOrderActivity;
import com.quavovik.car.ui.EvaluationCoachActivity;
import com.quavovik.car.ui.MyOrderListActivity;
import com.quavovik.car.ui.OrderComplaintActivity;
import com.quavovik.car.ui.OrderDetailActivity;
import com.quavovik.car.ui.PayActivity;
import com.quavovik.car.ui.QrCodeActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The learner's coach orders: list, detail per status, cancel, pay, rate, complain, QR code. */
public class OrderJobsTest extends AppTestCase {

	@Test
	public void myOrdersListsRowsReloadsAppendsAndOpensDetail() throws Exception {
		login("13800138000");
		HomeActivity home = startApp();
		home.ll_order.performClick();
		MyOrderListActivity a = next(home, MyOrderListActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.lv_order);
		// The row texts are joined by texts, so the contains checks find the coach, subject,
		// status, price and time anywhere in the list.
		rows(list, 6);
		String shown = texts(list);
		assertTrue(shown, shown.contains("王建国") && shown.contains("C1/科目二") && shown.contains("等待支付"));
		assertTrue(shown, shown.contains("¥240.00元/2小时") && shown.contains("预约时间") && shown.contains("09:00-11:00"));
		// pages of 3: pull down reloads the first page, pull up at the end appends the next
		java.lang.reflect.Field limit = MyOrderListActivity.class.getDeclaredField("limit");
		limit.setAccessible(true);
		limit.setInt(a, 3);
		View pull = a.findViewById(R.id.refresh_view);
		// A downward drag from y 100 to 400 with the list at its top is the pull to reload, which
		// replaces the six rows with a first page of three.
		drag(pull, 100, 400);
		rows(list, 3);
		// Scrolling to the last of the three rows and running the main looper lays the list out at
		// its end, which the upward drag needs to count as a pull for more; 3 plus the next page
		// of 3 gives 6.
		list.setSelection(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		drag(pull, 400, 100);
		rows(list, 6);
		// The list goes back to the top so that child 0 is the first order, whose click starts the
		// detail with oid as the String "1".
		list.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("oid"));
		waitForWorkers(MyOrderListActivity.class);
	}

	@Test
	public void anUnreadableAnswerClosesTheProgressOfTheOrderListAndTheDetail() {
		login("13800138000");
		// The next OrderLists request gets status 200 with a body that is not JSON, and the list
		// must still close its progress dialog, as checked by progressShows.
		backend.answerOnce("OrderLists", 200, "oops");
		Robolectric.buildActivity(MyOrderListActivity.class).setup();
		waitUntil("the list's progress to close", new Callable<Boolean>() {
			public Boolean call() {
				return !progressShows();
			}
		});
		// The detail gets the same check: one unreadable OrderDetail answer, after which its
		// progress must go away.
		backend.answerOnce("OrderDetail", 200, "oops");
		Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("oid", "1")).setup();
		waitUntil("the detail's progress to close", new Callable<Boolean>() {
			public Boolean call() {
				return !progressShows();
			}
		});
	}

	@Test
	public void anOrderWhoseCoachHasNoAvatarIsListedAndShown() {
		login("13800138000");
		// The coach object has only a name and no avatar, so both the row and the detail must
		// render without one; for oid 1, status 0 shows as 等待支付.
		backend.answerOnce("OrderLists", 200, "{\"code\":0,\"data\":[{\"oid\":1,\"status\":0,\"coach\":{\"name\":\"王建国\"}}]}");
		ListView list = (ListView) Robolectric.buildActivity(MyOrderListActivity.class).setup().get().findViewById(R.id.lv_order);
		rows(list, 1);
		assertTrue(texts(list), texts(list).contains("王建国"));
		backend.answerOnce("OrderDetail", 200, "{\"code\":0,\"data\":{\"oid\":1,\"status\":0,\"coach\":{\"name\":\"王建国\"}}}");
		detail(1, "等待支付");
	}

	@Test
	public void detailShowsTheFactsAndTheActionsOfEachStatus() {
		login("13800138000");
		// Each case holds an oid, the expected status text and the expected actions string in
		// ACTIONS order. For oid 1, "11100000" means txt_pay, txt_cancel and text_tip are visible.
		// For oid 4, "00001100" means only txt_evaluation and txt_complaints are visible.
		String[][] cases = { { "1", "等待支付", "11100000" }, { "2", "已支付,等待教练确认", "01000000" }, { "3", "已确认", "00010000" },
				{ "4", "已完成", "00001100" }, { "5", "已评价", "00000110" }, { "6", "已取消", "00000101" } };
		for (String[] c : cases) {
			OrderDetailActivity d = detail(Integer.parseInt(c[0]), c[1]);
			assertEquals(c[1], c[2], actions(d));
			String shown = texts(d.getWindow().getDecorView());
			// Beyond the actions, the waiting order must show its facts, the reviewed order its
			// review text and the cancelled order its reason.
			if (c[0].equals("1")) {
				assertTrue(shown, shown.contains("C1/科目二") && shown.contains("王建国") && shown.contains("¥240.00元")
						&& shown.contains("培训时间:2小时") && shown.contains("练习地址:北京市东城区东单北大街"));
			} else if (c[0].equals("5")) {
				assertTrue(shown, shown.contains("张教练讲解到位，收获很大。"));
			} else if (c[0].equals("6")) {
				assertTrue(shown, shown.contains("临时有事"));
			}
		}
	}

	@Test
	public void detailOpensTheAddressAndCallsTheCoachAfterAsking() {
		login("13800138000");
		OrderDetailActivity d = detail(1, "等待支付");
		d.findViewById(R.id.ll_address).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(AddressDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("北京市东城区东单北大街", i.getStringExtra("address"));
		// Only loose bounds are checked on the coordinates handed to the address screen.
		assertTrue(i.getDoubleExtra("lat", 0) > 39 && i.getDoubleExtra("lon", 0) > 116);
		d.findViewById(R.id.img_call).performClick();
		// The call is not placed at once. A dialog asks first, and only its confirm button starts
		// ACTION_CALL.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否确认拨打电话给教练", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.confirm).performClick();
		i = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		// The number must be tel: followed by an 11-digit mobile number starting with 1.
		assertTrue(i.getDataString(), i.getDataString().matches("tel:1\\d{10}"));
	}

	@Test
	public void cancelSendsTheReasonAndTheDetailReloadsCancelled() {
		login("13800138000");
		OrderDetailActivity d = detail(2, "已支付,等待教练确认");
		// Cancelling a paid order opens a dialog with a reason field. After confirming, the detail
		// reloads as cancelled: the typed reason appears in txt_statut_msg, and 00000101 means
		// only txt_complaints and ll_state_msg are visible.
		d.findViewById(R.id.txt_cancel).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.edit_cancel)).setText("教练时间冲突");
		ask.findViewById(R.id.confirm).performClick();
		toast("订单已取消");
		shows(d, "已取消");
		assertEquals("00000101", actions(d));
		assertEquals("教练时间冲突", ((TextView) d.findViewById(R.id.txt_statut_msg)).getText().toString());
		waitForWorkers(OrderDetailActivity.class);
	}

	@Test
	public void payHandsTheServersParamsToWeChatOrAlipayAndOnlyAPaidAlipayClosesAndReloads() {
		login("13800138000");
		// Both SDK entry points record their last request in static fields. Clearing them first
		// lets the waits below tell this test's requests from earlier ones.
		WXAPIFactory.lastReq = null;
		PayTask.lastOrderInfo = null;
		OrderDetailActivity d = detail(1, "等待支付");
		d.findViewById(R.id.txt_pay).performClick();
		final PayActivity pay = next(d, PayActivity.class);
		String page = texts(pay.getWindow().getDecorView());
		// The pay page shows the amount and an order number starting with QV.
		assertTrue(page, page.contains("应付费用:240.00元") && page.contains("订单号:QV"));
		// With no method picked, confirming hands the server's parameters to the WeChat request.
		// The check expects a prepay id starting with wx, the Sign=WXPay package and a
		// 32-character sign.
		pay.findViewById(R.id.txt_determine).performClick();
		waitUntil("the WeChat request", new Callable<Boolean>() {
			public Boolean call() {
				return WXAPIFactory.lastReq != null;
			}
		});
		PayReq req = (PayReq) WXAPIFactory.lastReq;
		assertTrue(req.prepayId, req.prepayId.startsWith("wx") && "Sign=WXPay".equals(req.packageValue) && req.sign.length() == 32);
		// Choosing Alipay and confirming passes a signed order string to PayTask.
		pay.findViewById(R.id.ll_click_zifubao).performClick();
		pay.findViewById(R.id.txt_determine).performClick();
		waitUntil("the Alipay order", new Callable<Boolean>() {
			public Boolean call() {
				return PayTask.lastOrderInfo != null;
			}
		});
		assertTrue(PayTask.lastOrderInfo, PayTask.lastOrderInfo.contains("biz_content=") && PayTask.lastOrderInfo.contains("&sign="));
		// Without a test result set, the Alipay call does not report payment. After a second of
		// main-looper time, no success dialog shows and the pay screen stays open, and a fresh
		// detail of oid 1 still waits for payment.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(!successShows() && !pay.isFinishing());
		detail(1, "等待支付");
		// With the test result set, the next Alipay attempt leads to the success dialog. The
		// finally block clears the result so later tests see the default again.
		PayTask.setTestResult("9000");
		try {
			pay.findViewById(R.id.txt_determine).performClick();
			waitUntil("the success dialog", new Callable<Boolean>() {
				public Boolean call() {
					return successShows();
				}
			});
		} finally {
			PayTask.setTestResult(null);
		}
		Dialog ok = ShadowDialog.getLatestDialog();
		assertEquals("支付成功", ((TextView) ok.findViewById(R.id.message)).getText().toString());
		// A school-orders list is opened and its adapter remembered, so that a new adapter later
		// proves the success also reloads those orders.
		final ListView schools = (ListView) Robolectric.buildActivity(DrivingOrderActivity.class).setup().get()
				.findViewById(R.id.lv_drivingorder);
		rows(schools, 1);
		final Object shown = schools.getAdapter();
		((TextView) d.findViewById(R.id.txt_click)).setText("");
		ok.findViewById(R.id.confirm).performClick();
		assertTrue(pay.isFinishing());
		shows(d, "等待支付");
		waitUntil("the school orders to reload", new Callable<Boolean>() {
			public Boolean call() {
				return schools.getAdapter() != shown;
			}
		});
	}

	@Test
	public void rateSendsStarsAndTextAndTheDetailShowsTheReview() {
		login("13800138000");
		OrderDetailActivity d = detail(4, "已完成");
		d.findViewById(R.id.txt_evaluation).performClick();
		EvaluationCoachActivity e = next(d, EvaluationCoachActivity.class);
		// Submitting with empty text is refused with a toast before anything is sent.
		e.findViewById(R.id.ll_detemine).performClick();
		assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());
		((RatingBar) e.findViewById(R.id.rating)).setRating(4.5f);
		((EditText) e.findViewById(R.id.edit_evaluation)).setText("耐心细致");
		e.findViewById(R.id.ll_detemine).performClick();
		toast("评价成功");
		assertTrue(e.isFinishing());
		// The rating screen finishes with result code 2, and receiveResult hands that to the
		// detail. The detail then reloads as reviewed, with the stars and text just sent.
		assertEquals(2, shadowOf(e).getResultCode());
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, 2, null);
		shows(d, "已评价");
		assertEquals("00000110", actions(d));
		assertEquals("耐心细致", ((TextView) d.findViewById(R.id.txt_comments)).getText().toString());
		assertEquals(4.5f, ((RatingBar) d.findViewById(R.id.mratbar)).getRating(), 0.01);
		waitForWorkers(EvaluationCoachActivity.class);
	}

	@Test
	public void complainSendsTheTextAndCloses() {
		login("13800138000");
		OrderDetailActivity d = detail(5, "已评价");
		d.findViewById(R.id.txt_complaints).performClick();
		OrderComplaintActivity c = next(d, OrderComplaintActivity.class);
		// An empty complaint is refused with a toast. With text, it is sent and the screen closes.
		c.findViewById(R.id.ll_determine).performClick();
		assertEquals("当前的评论不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.edit_opinion)).setText("教练迟到半小时");
		c.findViewById(R.id.ll_determine).performClick();
		toast("投诉已提交");
		assertTrue(c.isFinishing());
		waitForWorkers(OrderComplaintActivity.class);
	}

	@Test
	public void qrCodeShowsTheOrdersCodeAndSavesItAsPng() throws Exception {
		login("13800138000");
		OrderDetailActivity d = detail(3, "已确认");
		d.findViewById(R.id.ll_qrcode).performClick();
		QrCodeActivity q = next(d, QrCodeActivity.class);
		// The QR image is decoded with ZXing from its raw ARGB pixels, so the test checks the
		// encoded text rather than the picture.
		Bitmap b = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.image_qr_code)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		// The text is QVORDER: followed by the order code: QV, eight digits and 000003 for this
		// order.
		assertTrue(code, code.matches("QVORDER:QV\\d{8}000003"));
		// Saving needs mounted external storage. The file must be the only entry under wula/img
		// and must begin with the four-byte PNG signature, read as ISO-8859-1.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		q.findViewById(R.id.ll_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "wula/img").listFiles();
		assertEquals(1, saved.length);
		byte[] head = new byte[4];
		new java.io.FileInputStream(saved[0]).read(head);
		assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
	}

	/**
	 * This is true only while the latest dialog is the app's CustomProgress and still on screen.
	 * It is false when no dialog was ever shown, because instanceof is false for null.
	 */
	private static boolean progressShows() {
		Dialog g = ShadowDialog.getLatestDialog();
		return g instanceof com.quavovik.car.view.CustomProgress && g.isShowing();
	}

	/**
	 * The success dialog is recognised as the latest dialog that is still showing and has a
	 * confirm button.
	 */
	private static boolean successShows() {
		Dialog g = ShadowDialog.getLatestDialog();
		return g != null && g.isShowing() && g.findViewById(R.id.confirm) != null;
	}

	private void rows(final ListView list, final int n) {
		waitUntil(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first answer arrives, so it is checked before the
				// count must equal n exactly.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	/**
	 * The order here sets the positions in the string built by actions.
	 */
	private static final int[] ACTIONS = { R.id.txt_pay, R.id.txt_cancel, R.id.text_tip, R.id.ll_qrcode,
			R.id.txt_evaluation, R.id.txt_complaints, R.id.ll_evaluation, R.id.ll_state_msg };

	/** Opens the order's detail as the list row does and waits for it to show the given status text. */
	private OrderDetailActivity detail(int oid, final String status) {
		// oid goes in as a String extra, the same form the list row sends.
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("oid", oid + "")).setup().get();
		shows(d, status);
		return d;
	}

	private void shows(final Activity d, final String status) {
		// txt_click carries the status text, so its change is the sign that the detail loaded.
		final TextView click = (TextView) d.findViewById(R.id.txt_click);
		waitUntil("status " + status, new Callable<Boolean>() {
			public Boolean call() {
				return status.equals(click.getText().toString());
			}
		});
	}

	/** Which of the actions the detail shows, as a string of 0/1 in ACTIONS order. */
	private static String actions(Activity d) {
		StringBuilder sb = new StringBuilder();
		for (int id : ACTIONS) {
			sb.append(d.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
		}
		return sb.toString();
	}

	private void toast(final String text) {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Drags a finger over the view from y0 to y1, as a pull gesture. */
	private static void drag(View v, float y0, float y1) {
		// All events share the down time t. Ten moves 10 ms apart cover the distance in equal
		// tenths, so 100 to 400 steps through 130, 160 and on to 400, and the lift comes at 120
		// ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y1, 0));
	}
}
