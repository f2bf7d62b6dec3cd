/*
 * Shows the cities of one province, chosen by the caller through the "provinces" extra, and
 * returns the tapped city to the caller. `init` wires the views, shows a progress dialog and
 * starts the first load. `getData` runs `getCityList` on a worker thread, which fetches the list,
 * dismisses the dialog and posts the parsed strings to `handler`. The handler then installs a new
 * adapter on the UI thread. A tap on a row ends the activity with result code 1, carrying both the
 * city and the province.
 */
package com.quavovik.car.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.ProvincesAdapter;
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

public class CityActivity extends BaseActivity {	
	LinearLayout ll_back;
	TextView title;
	PullToRefreshLayout refresh_view;
	PullableListView lv_city;
	ProvincesAdapter adapter;
	String province;
	private static final String TAG = "CityActivity";
	/**
	 * Runs on the main thread and only handles what == -1, posted by `getCityList`. A non-empty
	 * list replaces the adapter. An empty list leaves the current adapter and rows unchanged, so a
	 * failed reload does not clear a list that is already shown.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				List<String> proList= (List<String>) msg.obj;
				if (proList.size()!=0) {
					adapter =new ProvincesAdapter(CityActivity.this,proList);					
					lv_city.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_city);
		// This value is sent to the server as the "province" parameter and is echoed back
		// unchanged in the result intent.
		province=getIntent().getStringExtra("provinces");
		init();
	};
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "选择出发城市");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "选择出发城市");
	}
	private void init() {
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		title=(TextView) findViewById(R.id.title);
		title.setText("选择出发城市");
		refresh_view=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		lv_city=(PullableListView) findViewById(R.id.lv_city);
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down and pull-up both reload the same full list. The returned flag only
				// reports whether the network was connected and the worker was started, not
				// whether the request succeeded, so the layout is marked done before the data
				// arrives.
				boolean b =getData();	
				if (b) {
					HandlerUtil.onRefreshsuccess(pullToRefreshLayout);
				}else {
					HandlerUtil.onRefreshfail(pullToRefreshLayout);
				}		
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				boolean b =getData();
				if (b) {
					HandlerUtil.onRefreshsuccess(pullToRefreshLayout);
				}else {
					HandlerUtil.onRefreshfail(pullToRefreshLayout);
				}		
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// `adapter` is set only after a non-empty list arrives, so rows exist to be
				// clicked only once it is assigned.
				intent.putExtra("city",adapter.getItem().get(position));
				intent.putExtra("province", province);
				setResult(1, intent);
				finish();
			}
		});
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Cancelling the dialog only dismisses it; the worker thread started below keeps running.
		CustomProgress.show(this, true, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				
			}
		});
		getData();
	}
	
	/**
	 * Returns false without starting any request when offline. In that case the progress dialog
	 * shown by `init` is not dismissed here.
	 */
	private boolean getData() {
		boolean b=NetUtils.isConnect(this);
		if (b) {
			new Thread(){
				public void run() {
					getCityList();
				}
			}.start();
		}
		return b;
	}
	protected void getCityList() {
		String url=HttpConnection.BaseUrl+HttpConnection.DVSchoolCitys;
		HashMap<String, Object> paramMap=new HashMap<String, Object>();
		paramMap.put("province", province);
		String result=getHttpData(url, paramMap, SettingUtil.getToken());
		// The dialog is dismissed right after the HTTP call returns, before parsing, so it also
		// closes on a null result or a JSON error.
		CustomProgress.DisMiss();
		if (result!=null) {
			try {
				JSONObject jsonObject =new JSONObject(result);
				int code=jsonObject.optInt("code");
				List<String> provinces=new ArrayList<String>();
				if (code==0) {
					JSONArray array=jsonObject.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						provinces.add(array.optString(i));
					}
					Message msg=handler.obtainMessage();
					msg.what=-1;
					msg.obj=provinces;
					handler.sendMessage(msg);
				}else {
					Message msg=handler.obtainMessage();
					msg.what=-1;
					msg.obj=provinces;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
