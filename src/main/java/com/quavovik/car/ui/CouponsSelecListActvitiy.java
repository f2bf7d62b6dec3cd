/*
 * Shows a paged, pull-to-refresh list of coupons for the "sid" passed in the launching intent, and
 * lets the user switch each coupon on or off. getData checks connectivity and starts a worker
 * thread that runs getCoupons, which posts the parsed page to handler with what -1. The handler
 * builds a new adapter when isFristLoad is set and appends to the existing one otherwise, so
 * offset and isFristLoad are state shared between the refresh callbacks, the worker and the
 * handler. Tapping ll_determine returns result code 2 only when exactly one selected coupon has a
 * nonzero money total, and leaves the chosen coupon in Myapplication.CouponsjsonArray.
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
import com.quavovik.car.adapter.CouponsSelectListAdapter;
import com.quavovik.car.info.CouponListInfo;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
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

public class CouponsSelecListActvitiy extends BaseActivity implements View.OnClickListener {
	private static String TAG = "CouponsSelecListActvitiy";
	LinearLayout ll_back, ll_determine;
	PullableListView lv_select_coupons;
	CouponsSelectListAdapter selectListAdapter;
	TextView txt_no_mesage;
	int offset = 0;
	PullToRefreshLayout refresh_view;
	/**
	 * limit is the page size sent to the server, and load-more advances offset by it.
	 */
	int limit = 10, sid;
	/**
	 * While true, the next page delivered to handler replaces the list instead of being appended
	 * to it.
	 */
	boolean isFristLoad = true;
	RelativeLayout rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons_select_list);
		// If the extra is absent, sid is -1 and is still sent to the server as "-1".
		sid = getIntent().getIntExtra("sid", -1);
		init();
		getData();
	}

	/**
	 * The returned flag only says whether a fetch thread was started, not whether it succeeded,
	 * and the refresh callbacks report success or failure from it right away.
	 */
	private boolean getData() {
		boolean b = NetUtils.isConnect(CouponsSelecListActvitiy.this);
		if (b) {

			new Thread() {
				@Override
				public void run() {
					getCoupons();
				}

			}.start();
		}
		return b;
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
	 * This runs on a worker thread.
	 */
	protected void getCoupons() {
		// offset and sid are read when the thread runs, so after two load-mores the request
		// carries offset 20 with limit 10.
		String result;
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sid", sid + "");
		paramMap.put("offset", offset + "");
		paramMap.put("limit", limit + "");
		result = getHttpData(HttpConnection.BaseUrl + HttpConnection.CouponLists, paramMap, SettingUtil.getToken());
		if (result != null) {
			try {
				// The dismiss happens before parsing, so the progress indicator closes even when
				// the body is not valid JSON.
				CustomProgress.DisMiss();
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				List<CouponListInfo> infos = new ArrayList<CouponListInfo>();
				if (code == 0) {
					JSONArray array = jsonObject.optJSONArray("data");
					// A missing "data" array produces an empty list, which the handler treats like
					// a page with no coupons.
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						CouponListInfo info = new CouponListInfo();
						info.setCoid(object.optString("coid"));
						info.setKey(object.optString("key"));
						info.setMoney(object.optInt("money"));
						info.setValidity(object.optInt("validity"));
						info.setCoach_name(object.optString("coach_name"));
						info.setIs_dated(object.optInt("is_dated"));
						// Every coupon starts unselected, so a reload clears any earlier choices.
						info.setSelect(false);
						infos.add(info);

					}
					Message msg = new Message();
					msg.what = -1;
					msg.obj = infos;
					handler.sendMessage(msg);
				} else {
					// The server message is shown, and an empty list is still posted so that on a
					// first load the handler shows txt_no_mesage.
					HandlerUtil.showToast(CouponsSelecListActvitiy.this, codeMsg, Toast.LENGTH_SHORT);
					Message msg = new Message();
					msg.what = -1;
					msg.obj = infos;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				// On a parse failure no message is posted, so the list and isFristLoad stay as
				// they were.
				e.printStackTrace();
			}

		} else {
			// With no response the handler is not called, so isFristLoad keeps its value until a
			// later reply arrives.
			CustomProgress.DisMiss();
			HandlerUtil.showToast(CouponsSelecListActvitiy.this, "抱歉，当前网络有点问题", Toast.LENGTH_SHORT);
		}
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_determine = (LinearLayout) findViewById(R.id.ll_determine);
		txt_no_mesage = (TextView) findViewById(R.id.txt_no_mesage);
		rl = (RelativeLayout) findViewById(R.id.rl);
		lv_select_coupons = (PullableListView) findViewById(R.id.lv_select_coupons);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		lv_select_coupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// Several coupons can be on at once here, because the one-coupon limit is checked
				// only when ll_determine is pressed.
				if (selectListAdapter.getItem().get(i).isSelect() == false) {
					selectListAdapter.getItem().get(i).setSelect(true);
				} else {
					selectListAdapter.getItem().get(i).setSelect(false);
				}
				selectListAdapter.notifyDataSetChanged();
			}
		});
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// Resetting both fields makes the reply replace the list from the first page.
				offset = 0;
				isFristLoad = true;
				boolean b = getData();
				if (b) {
					HandlerUtil.onRefreshsuccess(pullToRefreshLayout);
				} else {
					HandlerUtil.onRefreshfail(pullToRefreshLayout);
				}
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// Pages are requested at offsets 0, 10, 20 and so on.
				offset += limit;
				boolean b = getData();
				if (b) {
					HandlerUtil.onLoadSuccess(pullToRefreshLayout);
				} else {
					HandlerUtil.onLoadFail(pullToRefreshLayout);
				}
			}
		});
		ll_back.setOnClickListener(this);
		ll_determine.setOnClickListener(this);

	}

	/**
	 * The handler is bound to the looper of the thread that constructs the activity, so the
	 * worker's results touch the views on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					List<CouponListInfo> infos = (List<CouponListInfo>) msg.obj;
					if (infos.size() != 0) {
						if (isFristLoad) {
							txt_no_mesage.setVisibility(View.GONE);
							isFristLoad = false;
							selectListAdapter = new CouponsSelectListAdapter(CouponsSelecListActvitiy.this, infos);
							lv_select_coupons.setAdapter(selectListAdapter);
						} else {
							selectListAdapter.addItem(infos);
							selectListAdapter.notifyDataSetChanged();
						}
					} else {
						if (isFristLoad) {
							isFristLoad = false;
							txt_no_mesage.setVisibility(View.VISIBLE);
							// On a first load that comes back empty, an existing non-empty adapter
							// is swapped for an empty one, which clears stale rows after a
							// refresh. If there is no adapter, nothing is attached. An empty later
							// page changes nothing.
							if (selectListAdapter == null || selectListAdapter.getCount() == 0) {
							} else {
								selectListAdapter = new CouponsSelectListAdapter(CouponsSelecListActvitiy.this, infos);
								lv_select_coupons.setAdapter(selectListAdapter);
							}
						}
					}
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
				break;
			case R.id.ll_determine:
				// With nothing listed, the screen closes without setting a result.
				if (selectListAdapter == null || selectListAdapter.getCount() == 0) {
					finish();
				} else {
					JSONArray array = new JSONArray();
					// This sums the money of every selected coupon, and array collects each
					// coupon's coid and key.
					double totalprice = 0;
					int i = 0;
					for (i = 0; i < selectListAdapter.getItem().size(); i++) {
						if (selectListAdapter.getItem().get(i).isSelect()) {
							JSONObject object = new JSONObject();
							try {
								object.put("coid", selectListAdapter.getItem().get(i).getCoid());
								object.put("key", selectListAdapter.getItem().get(i).getKey());
								array.put(object);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							totalprice += selectListAdapter.getItem().get(i).getMoney();
						}
					}
					// With one coupon of money 20 selected, the screen returns price 20.0 and num
					// 1. With two selected, a toast is shown and the screen stays open. With none
					// selected, or one worth 0, it stays open silently.
					if (totalprice == 0 || array.length() >= 2) {
						if (array.length() > 1) {
							Toast.makeText(CouponsSelecListActvitiy.this, "抱歉，您当前只能选择一张优惠券!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putDouble("price", totalprice);
						bundle.putInt("num", array.length());
						intent.putExtras(bundle);
						// Only the price and the count travel in the intent, and the coupon
						// identifiers are passed through this static field.
						Myapplication.CouponsjsonArray = array;
						setResult(2, intent);
						finish();
						overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
					}
				}
				break;
		}
	}

}
