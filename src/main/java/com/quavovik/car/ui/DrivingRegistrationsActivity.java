/*
 * Shows a paged, pull-to-refresh list of registration entries from the DVSchooLists endpoint,
 * optionally filtered by a province and city chosen on another screen. Each fetch goes through
 * getData, which checks connectivity and starts a thread running getDrivingList; that thread
 * parses the reply and posts the list to handler with what -1. The handler either installs a new
 * adapter or appends to the existing one, depending on isFristLoad. Pull-to-refresh and a new city
 * choice reset offset to 0 and set isFristLoad, while load-more only advances offset. Tapping a
 * row opens the detail screen with that row's did.
 */
package com.quavovik.car.ui;

import android.content.Intent;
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
import com.quavovik.car.adapter.DrivingRegistrationAdapter;
import com.quavovik.car.info.DrivingRegistrationsInfo;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.NetUtils;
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
 * 
 * @ClassName: DrivingRegistrationsActivity
 * @Description: 报名考试界面
 * 
 */
public class DrivingRegistrationsActivity extends BaseActivity implements
		View.OnClickListener {

	PullToRefreshLayout refresh_view;
	LinearLayout ll_back;
	LinearLayout ll_go;
	PullableListView lv_driving;
	TextView txt_no_message;
	DrivingRegistrationAdapter registrationAdapter;

	private static String TAG = "DrivingRegistrationsActivity";
	/**
	 * One request code is used for both the detail screen and the city picker; onActivityResult
	 * reacts only to resultCode 1 that comes with data.
	 */
	private static final int CityCodeReques = 1;

	/**
	 * True means the next non-null list replaces the adapter instead of being appended. The
	 * handler clears it after the first delivery.
	 */
	boolean isFristLoad = true;

	/**
	 * Empty (or null) province or city means no filter, because getDrivingList sends the pair only
	 * when both are non-empty.
	 */
	String province = "";
	String city = "";
	/**
	 * Index of the first row to request; load-more adds limit, so after two load-mores offset is
	 * 20.
	 */
	int offset = 0;
	int limit = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_driving);
		// The spinner stays up until getDrivingList dismisses it after the request returns.
		CustomProgress.show(DrivingRegistrationsActivity.this,true,null);
		// Fetching before init works because results arrive through handler on the main thread,
		// which cannot run them until onCreate has returned and the views are bound.
		getData();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "报名考试");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "报名考试");
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_go = (LinearLayout) findViewById(R.id.ll_go);
		lv_driving = (PullableListView) findViewById(R.id.lv_driving);
		txt_no_message = (TextView) findViewById(R.id.txt_no_message);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// Restart at the first page and flag a fresh load, so the handler replaces
						// the rows instead of appending a second copy of page one.
						offset = 0;
						isFristLoad = true;
						// getData reports only whether a fetch was started (network connected), so
						// the refresh indicator is finished before the data arrives.
						boolean b = getData();
						if (b) {
							HandlerUtil.onRefreshsuccess(pullToRefreshLayout);
						} else {
							HandlerUtil.onRefreshfail(pullToRefreshLayout);
						}
					}
					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// Advance to the next page, e.g. offset 0 becomes 10.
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
		ll_go.setOnClickListener(this);
		lv_driving.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DrivingRegistrationsActivity.this,
						DrivingRegistrationsDetailActivity.class);
				// The position indexes the adapter's current item list; the did is read by the
				// detail screen with -1 as its default.
				intent.putExtra("did",
						registrationAdapter.getItem().get(position).getDid());
				startActivityForResult(intent, CityCodeReques);
				overridePendingTransition(R.anim.move_in_right,
						R.anim.move_out_left);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_go:
			// The picker's result (code 1 with city and province extras) refilters the list in
			// onActivityResult.
			Intent intent = new Intent(DrivingRegistrationsActivity.this,SetOutCityActivity.class);
			startActivityForResult(intent, CityCodeReques);
			overridePendingTransition(R.anim.move_in_right,
					R.anim.move_out_left);
			break;
		}
	}

	/**
	 * 
	 * @Title: getData
	 * @Description: 查询驾照报名考试学校
	 * @return: boolean
	 */
	private boolean getData() {
		// With no connection nothing is fetched and false is returned, so the pull indicator
		// reports failure.
		boolean b = NetUtils.isConnect(this);
		if (b) {
			new Thread() {
				public void run() {
					getDrivingList();
				}
			}.start();
			return true;
		}
		return false;
	}
	
	/**
	 * A no-argument Handler created during construction is bound to the main looper, so
	 * handleMessage may touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both the success and the error path in getDrivingList send a list with this code; a
			// JSON parse failure sends nothing.
			case -1:
				@SuppressWarnings("unchecked")
				List<DrivingRegistrationsInfo> list = (List<DrivingRegistrationsInfo>) msg.obj;
				if(list != null){
					if(list.size() != 0){
						// First non-empty page: hide the empty-state text and bind a new adapter,
						// which drops any rows from earlier pages.
						if (isFristLoad) {
							isFristLoad = false;
							txt_no_message.setVisibility(View.GONE);
							registrationAdapter = new DrivingRegistrationAdapter(list,DrivingRegistrationsActivity.this);
							lv_driving.setAdapter(registrationAdapter);
						} else {
							registrationAdapter.addItem(list);
							registrationAdapter.notifyDataSetChanged();
						}
					}else{
						// An empty first page shows the empty-state text and binds an empty
						// adapter so old rows disappear; an empty later page is ignored.
						if(isFristLoad){
							isFristLoad = false;
							txt_no_message.setVisibility(View.VISIBLE);
							registrationAdapter = new DrivingRegistrationAdapter(list,DrivingRegistrationsActivity.this);
							lv_driving.setAdapter(registrationAdapter);
						}
					}
				}
			}
		}
		
	};
	
	/**
	 * 
	 * @Title: getDrivingList
	 * @Description: 查询驾照报名考试学校
	 * @return: void
	 */
	protected void getDrivingList() {
		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put("offset", offset);
		// Both values must be present; a city without a province (or the reverse) gives an
		// unfiltered list.
		if (!(city == null || city.equals("")) && !(province == null || province.equals(""))) {
			paramMap.put("province", province);
			paramMap.put("city", city);
		}
		String result = getHttpData(HttpConnection.BaseUrl + HttpConnection.DVSchooLists, paramMap,"");
		// Dismissed on every path, including a null result or a parse failure below.
		CustomProgress.DisMiss();
		try {
			if (result != null) {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				List<DrivingRegistrationsInfo> infos = new ArrayList<>();
				// Missing fields fall back to the optX defaults: 0 for ints, "" for strings, NaN
				// for price and false for isfullapply.
				if (code == 0) {
					JSONArray jsonArray = jsonObject.optJSONArray("data");
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.optJSONObject(i);
						DrivingRegistrationsInfo info = new DrivingRegistrationsInfo();
						info.setDid(object.optInt("did"));
						info.setName(object.optString("name"));
						info.setPrice(object.optDouble("price"));
						info.setApplynum(object.optInt("applynum"));
						info.setPic(object.optString("coverpic"));
						info.setIsfullapply(object.optBoolean("isfullapply"));
						info.setMaxapplynum(object.optInt("maxapplynum"));
						JSONArray array = object.optJSONArray("tags");
						List<String> taglist = new ArrayList<>();
						// A missing tags array gives an empty tag list, not null.
						for (int j = 0; array != null && j < array.length(); j++) {
							taglist.add(array.optString(j));
						}
						info.setTaglist(taglist);
						infos.add(info);
					}
					Message msg = new Message();
					msg.what = -1;
					msg.obj = infos;
					handler.sendMessage(msg);
				}
				else{
					// An empty list is still sent so that a failed first load shows the
					// empty-state text, then codeMsg is toasted.
					Message msg = new Message();
					msg.what = -1;
					msg.obj = infos;
					handler.sendMessage(msg);
					HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
				}
			}
		} catch (JSONException e) {
			// On malformed JSON no message reaches the handler, so the list keeps its previous
			// contents.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new filter resets paging and forces a fresh load. Missing extras give null values,
		// which getDrivingList treats as no filter.
		if (requestCode == CityCodeReques) {
			switch (resultCode) {
			case 1:
				if(data != null){
					city = data.getStringExtra("city");
					province = data.getStringExtra("province");
					isFristLoad = true;
					offset=0;
					getData();
				}
				break;
			}
		}
	}
}
