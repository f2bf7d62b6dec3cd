/*
 * Shows a paged, pull-to-refresh list of the user's driving-school orders, and opens
 * DrivingRegistrationsDetailActivity with the tapped order's did. getData checks connectivity and
 * starts a worker thread that runs getDrivingOrderList, which posts the parsed page to handler
 * with what -1. The handler builds a new adapter when isFristLoad is set and appends to the
 * existing one otherwise. A broadcast with MESSAGE_GET_RECEIVED_ACTION makes the handler (what -2)
 * reset offset and reload from the first page. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.quavovik.car.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.DrivingOrderAdapter;
import com.quavovik.car.info.DrivingOrderInfo;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.NetUtils;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.view.CustomProgress;
import com.quavovik.car.view.PullToRefreshLayout;
import com.quavovik.car.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrivingOrderActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "DrivingOrderActivity";
	TextView title, txt_no_message;
	LinearLayout ll_back;
	DrivingOrderAdapter drivingOrderAdapter;
	PullableListView lv_drivingorder;
	/**
	 * offset grows by 10 on each load-more and is the only paging parameter sent.
	 */
	int offset = 0;
	PullToRefreshLayout refresh_view;
	boolean isFristLoad = true;
	private MessageMSGReceiver msgReceiver;
	/**
	 * Broadcasting an intent with this action makes an open instance reload its list.
	 */
	public static final String MESSAGE_GET_RECEIVED_ACTION = "com.quavovik.car.ui.DrivingOrderActivity.message_get_receiver";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_drivingorder);
		registerMessageReceiver();
		init();
		CustomProgress.getInstance(this);
		// The progress indicator shown here is dismissed in getDrivingOrderList once a response
		// parses.
		CustomProgress.show(this, true, null);
		getData();
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		title = (TextView) findViewById(R.id.title);
		title.setText("驾校订单");
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		lv_drivingorder = (PullableListView) findViewById(R.id.lv_drivingorder);
		lv_drivingorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				Intent intent = new Intent(DrivingOrderActivity.this, DrivingRegistrationsDetailActivity.class);
				// Position i indexes the adapter's accumulated list, which includes appended
				// pages.
				intent.putExtra("did", drivingOrderAdapter.getItem().get(i).getDid());
				startActivity(intent);
			}
		});
		txt_no_message = (TextView) findViewById(R.id.txt_no_message);
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// Resetting both fields makes the reply replace the list, starting from offset 0.
				isFristLoad = true;
				offset = 0;
				boolean b = getData();
				if (b) {
					HandlerUtil.onRefreshsuccess(pullToRefreshLayout);
				} else {
					HandlerUtil.onRefreshfail(pullToRefreshLayout);
				}
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// The second page is requested with offset 10, the third with offset 20.
				offset += 10;
				boolean b = getData();
				if (b) {
					HandlerUtil.onLoadSuccess(pullToRefreshLayout);
				} else {
					HandlerUtil.onLoadFail(pullToRefreshLayout);
				}
			}
		});
		ll_back.setOnClickListener(this);
	}

	public void registerMessageReceiver() {
		msgReceiver = new MessageMSGReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_GET_RECEIVED_ACTION);
		registerReceiver(msgReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check guards the unregister call.
		if (null != msgReceiver) {
			unregisterReceiver(msgReceiver);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "驾校订单");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "驾校订单");
	}
	public class MessageMSGReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_GET_RECEIVED_ACTION.equals(intent.getAction())) {
				// The actual reset and reload is done by handler case -2.
				handler.sendEmptyMessage(-2);
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					List<DrivingOrderInfo> infos = (List<DrivingOrderInfo>) msg.obj;
					// An empty page on a later load is ignored, so the existing rows stay.
					if (infos != null) {
						if (infos.size() != 0) {
							if (isFristLoad) {
								isFristLoad = false;
								txt_no_message.setVisibility(View.GONE);
								drivingOrderAdapter = new DrivingOrderAdapter(infos, DrivingOrderActivity.this);
								lv_drivingorder.setAdapter(drivingOrderAdapter);
							} else {
								drivingOrderAdapter.addItem(infos);
								drivingOrderAdapter.notifyDataSetChanged();
							}
						} else {
							if (isFristLoad) {
								isFristLoad = false;
								txt_no_message.setVisibility(View.VISIBLE);
								// On a first load with no orders, an empty adapter replaces the
								// old one, so rows from before a refresh disappear.
								drivingOrderAdapter = new DrivingOrderAdapter(infos, DrivingOrderActivity.this);
								lv_drivingorder.setAdapter(drivingOrderAdapter);
							}
						}
					}
					break;
				case -2:
					// This is the same reset as a pull-down refresh, but it gives no feedback on
					// the refresh layout.
					isFristLoad = true;
					offset = 0;
					getData();
					break;
			}
		}
	};

	private boolean getData() {
		boolean b = NetUtils.isConnect(DrivingOrderActivity.this);
		if (b) {

			new Thread() {
				@Override
				public void run() {
					getDrivingOrderList();
				}
			}.start();
		}
		return b;
	}

	/**
	 * Worker-thread fetch.
	 */
	protected void getDrivingOrderList() {
		String result;
		HashMap<String, Object> paramMap = new HashMap<>();
		// offset is put as an Integer here, unlike the string values used for the coupon list.
		paramMap.put("offset", offset);
		result = getHttpData(HttpConnection.BaseUrl + HttpConnection.DVSchoolOrderLists, paramMap, SettingUtil.getToken());
		// A null result has already been reported by getHttpData.
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				// The progress indicator closes only after the body parses as JSON, before the
				// code is checked.
				CustomProgress.DisMiss();
				List<DrivingOrderInfo> infos = new ArrayList<>();
				if (code == 0) {
					JSONArray array = jsonObject.optJSONArray("data");
					for (int i = 0; array != null && i < array.length(); i++) {
						DrivingOrderInfo info = new DrivingOrderInfo();
						JSONObject object = array.optJSONObject(i);
						info.setAid(object.optInt("aid"));
						info.setDid(object.optInt("did"));
						info.setCode(object.optString("code"));
						info.setDvpic(object.optString("dvpic"));
						info.setDvname(object.optString("dvname"));
						info.setDvprovince(object.optString("dvprovince"));
						info.setSex(object.optInt("sex"));
						info.setDvcity(object.optString("dvcity"));
						// optDouble yields NaN when "price" is missing.
						info.setPrice(object.optDouble("price"));
						info.setName(object.optString("name"));
						info.setMobile(object.optString("mobile"));
						info.setStatus(object.optInt("status"));
						info.setDatetime(object.optInt("datetime"));
						infos.add(info);
					}
					Message msg = new Message();
					msg.what = -1;
					msg.obj = infos;
					handler.sendMessage(msg);
				} else {
					// An empty list is still posted, so on a first load the handler shows
					// txt_no_message.
					HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
					Message msg = new Message();
					msg.what = -1;
					msg.obj = infos;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				// On a parse failure nothing is posted, so the current list and isFristLoad remain
				// unchanged.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_back:
				// Finishing and then overriding the transition plays the slide-out animation when
				// the screen closes.
				finish();
				overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
				break;
		}
	}
}
