package com.quavovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quavovik.car.info.MessageListInfo;
import com.quavovik.car.ui.*;
import com.quavovik.car.util.DateFormatUtil;
import com.quavovik.car.util.GetMsgUtil;
import com.quavovik.car.util.HttpClientUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.SQLMessManagement;
import com.quavovik.car.util.SettingUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages: fetched after login, listed with date and unread mark, opened by type, deleted. */
public class MessageJobsTest extends AppTestCase {

	private MessageActivity open() {
		return Robolectric.buildActivity(MessageActivity.class).setup().get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.swiprMenuListView);
	}

	private void waitCount(final ListView lv, final int n) {
		waitUntil(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		});
	}

	/** Starts the app as a new start does, so Home fetches, and opens the messages once the badge counts 3 unread. */
	private MessageActivity startAndOpenMessages() {
		// This marks a new start, so Home fetches the messages. The badge wait below depends on
		// that fetch.
		Myapplication.isgetMsg = true;
		final HomeActivity home = startApp();
		final TextView num = (TextView) home.findViewById(R.id.txt_num);
		final View badge = home.findViewById(R.id.rl);
		waitUntil("the unread badge", new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE && "3".equals(num.getText().toString());
			}
		});
		home.findViewById(R.id.ll_mess).performClick();
		MessageActivity m = next(home, MessageActivity.class);
		// The fetch yields three messages, matching the badge count.
		waitCount(list(m), 3);
		return m;
	}

	@Test
	public void homeFetchesMessagesCountsUnreadAndListsThemWithDate() {
		login("13800138000");
		ListView lv = list(startAndOpenMessages());
		String shown = texts(lv);
		assertTrue(shown, shown.contains("教练已确认您的预约订单。"));
		MessageListInfo first = (MessageListInfo) lv.getAdapter().getItem(0);
		// The expected date comes from the same formatter applied to the first item's own time,
		// not from a fixed string.
		assertTrue(shown, shown.contains(DateFormatUtil.formatYMD(first.getDatetime())));
		// mess_icon1 is the unread mark, and a freshly fetched message starts unread.
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.mess_icon1).getVisibility());
	}

	/** Stores the i-th message of the learner, newest first, with its type as its text. */
	private static void insert(SQLMessManagement store, int i, String type, String value) {
		MessageListInfo info = new MessageListInfo();
		info.setMgid("" + (i + 10));
		info.setUid("1");
		info.setType(type);
		info.setValue(value);
		// The text is the type, so a failing row names itself.
		info.setMessage(type);
		// Times fall by one per index, so newest first puts case i on row i: i=0 gets 1700000000,
		// i=8 gets 1699999992.
		info.setDatetime(1700000000 - i);
		store.insertMessage(info);
	}

	@Test
	public void tappingAMessageMarksItReadAndOpensWhatItsTypeNames() {
		String[][] cases = { { "coach_info", "1", CoachDetailActivity.class.getName() },
				{ "order_info", "3", OrderDetailActivity.class.getName() },
				{ "order_list", "", MyOrderListActivity.class.getName() },
				{ "service_info", "2", ServiceDetailActivity.class.getName() },
				{ "feedback", "", GagOptionActivity.class.getName() },
				{ "service_agreement", "", ServiceSubmission.class.getName() },
				{ "invite", "", RecommendActivity.class.getName() },
				{ "website", "http://www.quavovik.example/", null },
				{ "school_order", "", DrivingOrderActivity.class.getName() } };
		SQLMessManagement store = new SQLMessManagement(RuntimeEnvironment.getApplication());
		for (int i = 0; i < cases.length; i++) {
			insert(store, i, cases[i][0], cases[i][1]);
		}
		MessageActivity m = open();
		ListView lv = list(m);
		for (int i = 0; i < cases.length; i++) {
			// Position and id are both the case index, and no row view is passed.
			lv.performItemClick(null, i, i);
			// This runs what the click posted, so the started intent is recorded before it is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(m).getNextStartedActivity();
			// The website case names no screen, so its value is opened as a URL with ACTION_VIEW.
			if (cases[i][2] == null) {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(cases[i][1], started.getDataString());
			} else {
				assertEquals(cases[i][0], cases[i][2], started.getComponent().getClassName());
			}
			// Only coach, order and service carry an id: cid and sid as ints parsed from "1" and
			// "2", oid as the string "3".
			if (i == 0) {
				assertEquals(1, started.getIntExtra("cid", -1));
			} else if (i == 1) {
				assertEquals("3", started.getStringExtra("oid"));
			} else if (i == 3) {
				assertEquals(2, started.getIntExtra("sid", -1));
			}
			assertEquals(1, ((MessageListInfo) lv.getAdapter().getItem(i)).isSee());
		}
		// Once every row has been tapped, the store counts no unread message.
		assertEquals(0, store.getMessageCount());
	}

	@Test
	public void aWebsiteMessageNoAppCanOpenLeavesTheListOpen() {
		// With activity checks on, starting an intent that nothing resolves throws
		// ActivityNotFoundException. The list must survive both taps.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The second value is not a URL at all.
		String[] values = { "http://www.quavovik.example/", "优惠活动" };
		SQLMessManagement store = new SQLMessManagement(RuntimeEnvironment.getApplication());
		for (int i = 0; i < values.length; i++) {
			insert(store, i, "website", values[i]);
		}
		MessageActivity m = open();
		ListView lv = list(m);
		for (int i = 0; i < values.length; i++) {
			lv.performItemClick(null, i, i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, ((MessageListInfo) lv.getAdapter().getItem(i)).isSee());
		}
		assertFalse(m.isFinishing());
	}

	@Test
	public void swipeDeletesOneForGoodAndDeleteAllEmptiesTheList() throws Exception {
		login("13800138000");
		// Messages are fetched directly, without Home, so the list fills from the store.
		new GetMsgUtil(RuntimeEnvironment.getApplication()).getMessage();
		MessageActivity m = open();
		SwipeMenuListView lv = (SwipeMenuListView) list(m);
		waitCount(lv, 3);
		// A row holds its content at child 0 and its opened menu at child 1. The click that
		// follows hits the menu's first button, delete.
		lv.smoothOpenMenu(0);
		((ViewGroup) ((ViewGroup) lv.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		waitCount(list(m), 2);
		// The deleted row is gone from the store too, not only from the list.
		assertEquals(2, new SQLMessManagement(m).queryData().size());
		Map<String, Object> apply = new HashMap<String, Object>();
		apply.put("did", 1);
		apply.put("name", "张三");
		apply.put("mobile", "13800138000");
		// Applying to a school makes the server add one more message for this learner.
		HttpClientUtil.postData(HttpConnection.BaseUrl + HttpConnection.DVSchoolApply, apply, SettingUtil.getToken());
		// On refetch, the two kept messages plus the new one give 3. The deleted one must not come
		// back, which the next check tests by its text.
		m = startAndOpenMessages();
		String shown = texts(list(m));
		assertTrue(shown, shown.contains("您已成功报名北京东方时尚驾校") && !shown.contains("教练已确认您的预约订单。"));
		// The second round runs on an already empty list. It still asks, and the latest toast
		// after it is the empty message.
		for (int round = 0; round < 2; round++) {
			m.findViewById(R.id.ll_delete).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(texts(d.getWindow().getDecorView()).contains("是否删除所有数据"));
			d.findViewById(R.id.confirm).performClick();
			waitCount(list(m), 0);
		}
		assertEquals("当前的消息为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new SQLMessManagement(m).queryData().size());
	}
}
