/*
 * Shows locally stored messages in a swipeable list, lets the user delete one or all of them, and
 * opens the screen each message refers to. Messages are read through SQLMessManagement. After
 * every deletion the table is queried again and a new adapter replaces the old one, so
 * messageListAdapter always holds the latest query. A tap marks the message seen, both in the
 * database and in the adapter's row, then routes on the message type string. A broadcast receiver
 * and a handler that reloads the list on message -1 are declared alongside.
 */
package com.quavovik.car.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.MessageListAdapter;
import com.quavovik.car.info.MessageListInfo;
import com.quavovik.car.util.SQLMessManagement;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
	SwipeMenuListView swiprMenuListView;
	MessageListAdapter messageListAdapter;
	/** 消息广播 */
	private MessageMSGReceiver msgReceiver;
	public final static String MESSAGE_GET_RECEIVED_ACTION = "com.quavovik.car.ui.MessageActivity.message_get_receiver";
	/**
	 * Database helper used by the initial load, item taps and the handler reload; the delete paths
	 * create their own instances.
	 */
	SQLMessManagement management;
	private static final String TAG = "MessageActivity";
	LinearLayout ll_back;
	LinearLayout ll_delete;
	/**
	 * Holds the latest confirm dialog so its button listeners can dismiss it.
	 */
	Dialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_message);
		init();
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
		swiprMenuListView = (SwipeMenuListView) findViewById(R.id.swiprMenuListView);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(MessageActivity.this);
				// set item background
				deleteItem.setBackground(R.color.shallow_orange);
				// set item width
				deleteItem.setWidth(dp2px(60));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// The creator adds exactly one swipe item per row, so index 0 in the click listener is the
		// delete action.
		swiprMenuListView.setMenuCreator(creator);
		// listener item click event
		swiprMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
					case 0:
						// delete
						int _id = messageListAdapter.getItem().get(position).get_id();
						SQLMessManagement management = new SQLMessManagement(MessageActivity.this);
						int i = management.DeleteData(_id);
						if (i > 0) {
							Toast.makeText(MessageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							// Re-reads the whole table instead of removing the row in memory, so
							// the list matches the database after deletion.
							List<MessageListInfo> list = management.queryData();
							messageListAdapter = new MessageListAdapter(MessageActivity.this, list);
							swiprMenuListView.setAdapter(messageListAdapter);
						} else {
							Toast.makeText(MessageActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
						break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
		management = new SQLMessManagement(this);
		List<MessageListInfo> list = management.queryData();
		messageListAdapter = new MessageListAdapter(this, list);
		swiprMenuListView.setAdapter(messageListAdapter);
		swiprMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageListInfo info = messageListAdapter.getItem().get(position);
				// Marks the message read in the database by mgid and sets the in-memory row to 1,
				// so it redraws without a query.
				management.updateOneDate(info.getMgid());
				messageListAdapter.getItem().get(position).setSee(1);
				messageListAdapter.notifyDataSetChanged();
				// user_info, service_list, address_list, coupon_list, service_add and text have
				// empty branches, and unmatched types take no branch; a tap on these only marks
				// the message read.
				if (info.getType().equals("user_info")) {
				} else if (info.getType().equals("coach_info")) {//教练详情
					Intent intent = new Intent(MessageActivity.this, CoachDetailActivity.class);
					// getValue must hold a decimal integer here and for service_info, because
					// Integer.valueOf throws NumberFormatException otherwise.
					intent.putExtra("cid", Integer.valueOf(info.getValue()));
					startActivity(intent);
				} else if (info.getType().equals("order_info")) {//订单信息
					Intent intent = new Intent(MessageActivity.this, OrderDetailActivity.class);
					// Order screens receive the value as a String extra, not a number.
					intent.putExtra("oid", info.getValue());
					startActivity(intent);
				} else if (info.getType().equals("order_list")) {//订单列表
					Intent intent = new Intent(MessageActivity.this, MyOrderListActivity.class);
					intent.putExtra("oid", info.getValue());
					startActivity(intent);
				} else if (info.getType().equals("service_list")) {//服务列表

				} else if (info.getType().equals("service_info")) {//服务详情
					Intent intent = new Intent(MessageActivity.this, ServiceDetailActivity.class);
					intent.putExtra("sid", Integer.valueOf(info.getValue()));
					startActivity(intent);
				} else if (info.getType().equals("address_list")) {//常用地址列表

				} else if (info.getType().equals("coupon_list")) {//优惠券列表

				} else if (info.getType().equals("feedback")) {//意见反馈
					Intent intent = new Intent(MessageActivity.this, GagOptionActivity.class);
					startActivity(intent);
				} else if (info.getType().equals("service_agreement")) {//服务协议
					Intent intent = new Intent(MessageActivity.this, ServiceSubmission.class);
					startActivity(intent);
				} else if (info.getType().equals("invite")) {//邀请好友

					Intent intent = new Intent(MessageActivity.this, RecommendActivity.class);
					startActivity(intent);
				} else if (info.getType().equals("service_add")) {
					//不做跳转
				} else if (info.getType().equals("website")) {//跳转第三方网页
					// The value is used as a raw URI. If no app can handle it, nothing opens.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getValue()));
					// The catch stops the missing-handler case from crashing the screen; it only
					// prints the stack trace.
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (info.getType().equals("text")) {
					/** 文本消息 */
				} else if (info.getType().equals("school_order")) {// 驾校订单列表
					Intent intent = new Intent(MessageActivity.this, DrivingOrderActivity.class);
					startActivity(intent);
				}
			}
		});
		//读取数据库中消息列表的未读消息
		management.getMessageCount();
		ll_back.setOnClickListener(this);
		ll_delete.setOnClickListener(this);
	}

	public void registerMessageReceiver() {
		msgReceiver = new MessageMSGReceiver();
		IntentFilter filter = new IntentFilter();
		// SYSTEM_HIGH_PRIORITY places this receiver ahead of normal-priority receivers for ordered
		// broadcasts of this action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_GET_RECEIVED_ACTION);
		registerReceiver(msgReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows from the adapter's current list; the database is not queried again here.
		messageListAdapter.notifyDataSetChanged();
		//百度移动统计
		StatService.onPageStart(this, "我的消息");
	}

	@Override
	protected void onPause() {
		super.onPause();
		//百度移动统计
		StatService.onPageEnd(this, "我的消息");
	}

	// dp、sp 转换为 px
	private int dp2px(int dp) {
		// For example 60 dp at density 3.0 gives 180 px; the cast truncates any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
				break;
			case R.id.ll_delete:
				getDialog();
				break;
			default:
				break;
		}
	}

	private void getDialog() {
		dialog = new Dialog(this, R.style.dialog);
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Width is 80% of the display width, for example 1080 px gives 864 px; height wraps the
		// content. The dialog is shown before its window is sized and its content set.
		dialog.getWindow().setLayout((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8), LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.layout_dialog_view);

		TextView message = (TextView) dialog.findViewById(R.id.message);
		TextView mCancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView mConfirm = (TextView) dialog.findViewById(R.id.confirm);
		message.setText("是否删除所有数据");
		mConfirm.setText("确认");

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With an empty list only a toast appears and nothing is deleted.
				if (messageListAdapter.getCount() != 0) {
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < messageListAdapter.getCount(); i++) {
						// Collects each row's uid for DeleteAll; the table is then re-read, so any
						// row still in the database stays visible.
						list.add(messageListAdapter.getItem().get(i).getUid());
					}
					SQLMessManagement management = new SQLMessManagement(MessageActivity.this);
					management.DeleteAll(list);
					List<MessageListInfo> listinfos = management.queryData();
					messageListAdapter = new MessageListAdapter(MessageActivity.this, listinfos);
					swiprMenuListView.setAdapter(messageListAdapter);
				} else {
					Toast.makeText(MessageActivity.this, "当前的消息为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// msgReceiver exists only if registerMessageReceiver ran, so the null check skips
		// unregistering a receiver that was never registered.
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
	}

	/**
	 * 消息广播接收器
	 */

	public class MessageMSGReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_GET_RECEIVED_ACTION.equals(intent.getAction())) {
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					// Message -1 reloads the list from the database and replaces the adapter, as
					// the delete paths do.
					List<MessageListInfo> list = management.queryData();
					messageListAdapter = new MessageListAdapter(MessageActivity.this, list);
					swiprMenuListView.setAdapter(messageListAdapter);
					break;
			}
		}
	};
}
