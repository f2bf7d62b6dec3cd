/*
 * Lists the user's coupons in pages fetched from the server, with pull-to-refresh and load-more.
 * getData checks connectivity and starts a thread running getCoupons, which posts sid, offset and
 * limit, turns each "data" entry into a CouponListInfo, and sends the list to handler as message
 * -1. The handler runs on the UI thread and uses isFristload to choose between building a new
 * adapter and appending to the current one. It shows the empty-list text when the first page is
 * empty. Refresh resets offset and isFristload, and load-more advances offset by limit.
 */
package com.quavovik.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.CouponsListAdapter;
import com.quavovik.car.info.CouponListInfo;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.NetUtils;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.view.PullToRefreshLayout;
import com.quavovik.car.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表
 */
public class CouponsActivity extends BaseActivity implements View.OnClickListener{
	private static String TAG = "CouponsActivity";
	
	PullToRefreshLayout refresh_view;

	PullableListView lv_coupons;
	LinearLayout ll_back;
	
	LinearLayout ll_click_rules; // 使用规则
	CouponsListAdapter couponsListAdapter;
	TextView txt_no_mesage;
	TextView txt_available; // 可用优惠券
	TextView txt_history; // 历史优惠券
	
	boolean isFristload = true; // 是否为首次加载
	View line1;
	View line2;
	int type = 1;
	/**
	 * Sent as "sid" in every request and left at 0 by this class.
	 */
	int sid = 0;
	int offset = 0;		//偏移值
	int limit = 10;		//请求条数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_coupons);
		init();
		getData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "优惠券");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "优惠券");
	}

	/**
	 * Returns false and makes no request when NetUtils reports no connection. A true result means
	 * only that the worker thread was started, not that the fetch succeeded.
	 */
	private boolean getData() {
		boolean isConnect = NetUtils.isConnect(this);
		if (isConnect) {
			new Thread() {
				public void run() {
					getCoupons();
				}
			}.start();
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Runs on the worker thread. All three paging values are sent as strings.
	 */
	protected void getCoupons() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sid", String.valueOf(sid));
		paramMap.put("offset", String.valueOf(offset));
		paramMap.put("limit", String.valueOf(limit));
		String resultData = getHttpData(HttpConnection.BaseUrl + HttpConnection.CouponLists, paramMap, SettingUtil.getToken());
		try {
			// When the response is null no message is sent, so the handler and the list stay as
			// they were.
			if (resultData != null) {
				JSONObject jsonObject = new JSONObject(resultData);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				List<CouponListInfo> list = new ArrayList<CouponListInfo>();
				if (code == 0) {
					JSONArray jsonArray = jsonObject.optJSONArray("data");
					// The null check turns a missing or non-array "data" into an empty list.
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						JSONObject itemjsonObject = jsonArray.optJSONObject(i);
						CouponListInfo couponListInfo = new CouponListInfo();
						// coid arrives as a number and is stored as a string. Through the opt
						// getters, missing numeric fields become 0 and missing string fields
						// become "".
						couponListInfo.setCoid(String.valueOf(itemjsonObject.optInt("coid")));
						couponListInfo.setKey(itemjsonObject.optString("key"));
						couponListInfo.setMoney(itemjsonObject.optInt("money"));
						couponListInfo.setValidity(itemjsonObject.optInt("validity"));
						couponListInfo.setCoach_name(itemjsonObject.optString("coach_name"));
						couponListInfo.setIs_dated(itemjsonObject.optInt("is_dated"));
						couponListInfo.setStatues(itemjsonObject.optInt("status"));
						list.add(couponListInfo);
					}

					Message msg = new Message();
					msg.what = -1;
					msg.obj = list;
					handler.sendMessage(msg);
				} else {
					// On a non-zero code the server's message is shown, and an empty list is still
					// sent, so the handler treats it like an empty page.
					HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
					Message msg = new Message();
					msg.what = -1;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Built on the main thread during field setup, so handleMessage runs there and can update the
	 * views that getCoupons, on its worker thread, leaves alone.
	 */
	@SuppressWarnings("unchecked")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case -1:
				List<CouponListInfo> list  = (List<CouponListInfo>) msg.obj;
				// An empty page after the first load, with isFristload false, changes nothing.
				if(list.size() == 0){
					if(isFristload){
						isFristload = false;
						txt_no_mesage.setVisibility(View.VISIBLE);
						// After a refresh, an existing non-empty adapter is replaced by one over
						// the empty list, which clears the old rows. With no adapter, or an empty
						// one, there is nothing to clear.
						if(couponsListAdapter == null || couponsListAdapter.getCount() == 0){
							return;
						}else{	
							couponsListAdapter = new CouponsListAdapter(CouponsActivity.this, list);
							lv_coupons.setAdapter(couponsListAdapter);
						}
						
					}
				}else{
					// Example: a first page of 10 builds the adapter. A load-more at offset 10
					// that returns 4 items then appends them, giving 14 rows.
					if(isFristload){
						txt_no_mesage.setVisibility(View.GONE);
						isFristload = false;
						couponsListAdapter = new CouponsListAdapter(CouponsActivity.this, list);
						lv_coupons.setAdapter(couponsListAdapter);
					}else{
						couponsListAdapter.addItem(list);
						couponsListAdapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	private void init() {
		lv_coupons = (PullableListView) findViewById(R.id.lv_coupons);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_click_rules = (LinearLayout)findViewById(R.id.ll_click_rules);
		txt_no_mesage = (TextView) findViewById(R.id.txt_no_mesage);
		txt_available = (TextView) findViewById(R.id.txt_available);
		txt_history = (TextView) findViewById(R.id.txt_history);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Resetting offset and isFristload together makes the handler replace the adapter
				// with page one instead of appending to it.
				offset = 0;
				isFristload = true;
				boolean flag = getData();
				if (flag) {
					// Called at once, based only on whether getData started a request, before the
					// worker thread has any result.
					HandlerUtil.onRefreshsuccess(pullToRefreshLayout);
				} else {
					HandlerUtil.onRefreshfail(pullToRefreshLayout);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// With limit 10, successive load-mores request offsets 10, 20, 30 and so on.
				offset += limit;
				boolean flag = getData();
				if (flag) {
					HandlerUtil.onLoadSuccess(pullToRefreshLayout);
				} else {
					HandlerUtil.onLoadFail(pullToRefreshLayout);
				}
			}
		});

		ll_back.setOnClickListener(this);
		ll_click_rules.setOnClickListener(this);
		txt_available.setOnClickListener(this);
		txt_history.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_click_rules:
			Intent intent = new Intent(this,CouponsRulesActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			break;
		case R.id.txt_available:
			// Switching tabs only recolours the labels and underlines. No new request is made and
			// the list keeps its rows.
			txt_available.setTextColor(getResources().getColor(R.color.blue));
			txt_history.setTextColor(getResources().getColor(R.color.shallow_silver));
			line1.setBackgroundResource(R.color.blue);
			line2.setBackgroundResource(R.color.line);
			break;
		case R.id.txt_history:
			txt_available.setTextColor(getResources().getColor(R.color.shallow_silver));
			txt_history.setTextColor(getResources().getColor(R.color.blue));
			line1.setBackgroundResource(R.color.line);
			line2.setBackgroundResource(R.color.blue);
			break;
		default:
			break;
		}
		
	}
}
