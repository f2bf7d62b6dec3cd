/*
 * Shows the signed-in user's orders as a paged list that can be pulled down to reload or pulled up
 * for the next page. onCreate shows a progress dialog and starts the first fetch. getData runs
 * getOrderData on a new thread, which posts a token-authenticated request with case, offset and
 * limit, builds an OrderListInfo for each order and its coach, and sends the list to the handler
 * with what -1. On the main thread, the handler either builds a new adapter or appends to the
 * current one, depending on isFristload. Pull-down resets offset and isFristload before fetching,
 * while pull-up only advances offset.
 */
package com.quavovik.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.MyOrderListAdapter;
import com.quavovik.car.info.OrderListInfo;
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

/**
 * 我的订单列表
 * 
 */
public class MyOrderListActivity extends BaseActivity implements
		View.OnClickListener {
	Intent intent;// 跳转通过
	LinearLayout ll_back;// 返回按钮
	TextView title;// 标题
	private static String TAG = "MyOrderListActivity";
	MyOrderListAdapter myOrderListAdapter;
	PullToRefreshLayout refresh_view;
	PullableListView Lv_order;
	TextView txt_no_mesage;
	RelativeLayout rl;
	/**
	 * Sent as the "case" request parameter; nothing in this class changes it from 0.
	 */
	int caseInt = 0;
	/**
	 * Start index of the next page. Pull-down resets it to 0 and each pull-up adds limit, so pages
	 * start at 0, 10, 20 with the default limit of 10.
	 */
	int offset = 0;
	int limit = 10;
	/**
	 * Tells the handler to replace the adapter rather than append to it. It starts true, is set
	 * true again on pull-down, and the handler clears it after the first reply.
	 */
	boolean isFristload = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_my_order_list);
		init();
		CustomProgress.getInstance(this);// 加载进度
		// The dialog shown here is dismissed in getOrderData once the HTTP call returns, whether
		// or not it got a result.
		CustomProgress.show(this, true, null);
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "我的订单");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "我的订单");
	}

	/**
	 * 获取数据
	 */
	private boolean getData() {
		NetUtils.isConnect(MyOrderListActivity.this);
		// The request runs on a new thread to keep the network call off the main thread. The
		// method returns true as soon as the thread starts, before any reply, so the refresh
		// listener always reports success.
		new Thread() {
			@Override
			public void run() {
				getOrderData();
			}
		}.start();
		return true;
	}

	/**
	 * 请求数据
	 */
	protected void getOrderData() {
		// All values are sent as strings, so an offset of 10 goes out as "10".
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("case", caseInt + "");
		paramMap.put("offset", offset + "");
		paramMap.put("limit", limit + "");
		String result = getHttpData(HttpConnection.BaseUrl
				+ HttpConnection.OrderLists, paramMap, SettingUtil.getToken());
		// When result is null, nothing further happens and no message is sent, so the list stays
		// as it was.
		CustomProgress.DisMiss();
		try {
			if (result != null) {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				List<OrderListInfo> listInfos = new ArrayList<OrderListInfo>();
				// A code of 0 means success. Any other code shows codeMsg and still sends an empty
				// list, so a first load shows the no-orders text.
				if (code == 0) {
					JSONArray array = jsonObject.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						OrderListInfo info = new OrderListInfo();
						// The numeric ids are stored as strings. optInt gives 0 for a missing key,
						// so a missing oid becomes "0".
						info.setOid(object.optInt("oid") + "");
						info.setCid(object.optInt("cid") + "");
						info.setSid(object.optInt("sid") + "");
						info.setCourse(object.optInt("course"));
						info.setExplain(object.optString("explain"));
						info.setOrdernumber(object.optString("ordernumber"));
						info.setDatetime(object.optInt("datetime"));
						info.setType(object.optInt("type"));
						info.setAddress(object.optString("address"));
						info.setStatus(object.optInt("status"));
						info.setMoney(object.optDouble("money"));
						info.setRealmoney(object.optDouble("realmoney"));
						info.setDuration(object.optInt("duration"));
						info.setAppointment(object.optInt("appointment"));
						info.setTimestr(object.optString("timestr"));
						// 教练信息
						JSONObject coach = object.optJSONObject("coach");
						info.setName(coach.optString("name"));
						info.setNum(coach.optString("num"));
						info.setGrade(coach.optInt("grade"));
						info.setIdea(coach.optString("idea"));
						info.setMobile(coach.optString("mobile"));

						JSONObject avatar = coach.optJSONObject("avatar");
						// The avatar object is optional; without it, the avatar field is simply
						// not set.
						if (avatar != null) info.setAvatar(avatar.optString("normal"));

						listInfos.add(info);
					}
					// Sending the list through the handler moves the view update onto the main
					// thread. The handler is bound to that thread because the field is initialised
					// when the activity is constructed.
					Message msg = new Message();
					msg.what = -1;
					msg.obj = listInfos;
					handler.sendMessage(msg);
				} else {
					HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
					CustomProgress.DisMiss();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = listInfos;
					handler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				List<OrderListInfo> list = (List<OrderListInfo>) msg.obj;
				// A non-empty page hides the empty text. The first load creates the adapter; later
				// loads append through addItem.
				if (list.size() != 0) {
					// 隐藏提示
					txt_no_mesage.setVisibility(View.GONE);
					// 首次加载
					if (isFristload) {
						isFristload = false;
						myOrderListAdapter = new MyOrderListAdapter(
								MyOrderListActivity.this, list);
						Lv_order.setAdapter(myOrderListAdapter);
					} else {
						myOrderListAdapter.addItem(list);
						myOrderListAdapter.notifyDataSetChanged();
					}
				} else {
					// 首次加载
					if (isFristload) {
						isFristload = false;
						txt_no_mesage.setVisibility(View.VISIBLE);
						if (myOrderListAdapter != null
								&& myOrderListAdapter.getCount() != 0) {
							myOrderListAdapter = new MyOrderListAdapter(
									MyOrderListActivity.this, list);
							Lv_order.setAdapter(myOrderListAdapter);
						}
					}
				}
				break;
			}
		};
	};

	/** 初始化 */
	private void init() {
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的订单");
		Lv_order = (PullableListView) findViewById(R.id.lv_order);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		txt_no_mesage = (TextView) findViewById(R.id.txt_no_mesage);
		rl = (RelativeLayout) findViewById(R.id.rl);
		// 下拉上拉加载更多数据
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				offset = 0;
				isFristload = true;
				boolean b = getData();
				if (b) {
					HandlerUtil.onRefreshsuccess(pullToRefreshLayout);
				} else {
					HandlerUtil.onRefreshfail(pullToRefreshLayout);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				offset += limit;
				boolean b = getData();
				if (b) {
					HandlerUtil.onLoadSuccess(pullToRefreshLayout);
				} else {
					HandlerUtil.onLoadFail(pullToRefreshLayout);
				}
			}
		});
		// 设置点击事件
		Lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is checked against the adapter count before the order's oid is
				// passed to the detail screen as the "oid" extra.
				if (position >= 0
						&& position < myOrderListAdapter.getCount()) {
					Intent intent = new Intent(MyOrderListActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("oid", myOrderListAdapter.getItem()
							.get(position).getOid());
					startActivity(intent);
				}
			}
		});
		ll_back.setOnClickListener(this);
	}

	/** 点击事件监听 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		}
	}
}
