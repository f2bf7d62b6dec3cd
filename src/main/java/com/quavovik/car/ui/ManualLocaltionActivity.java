/*
 * Lets the user search points of interest in the current city and save a chosen one to the server
 * as an address. On creation a location client starts periodic fixes; the first fix stores lat/lon
 * and triggers a reverse geocode, whose answer fills the current-location row. Each edit in the
 * search box sends a city keyword search, and the reply replaces the result list. Tapping a result
 * copies its coordinates and text into shared fields, then posts them on a background thread. The
 * handler shows or hides the result list and cancel button, and onDestroy releases the location
 * client and the three search objects.
 */
package com.quavovik.car.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.PoiAdapter;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.SettingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualLocaltionActivity extends BaseActivity implements View.OnClickListener, OnGetPoiSearchResultListener, OnGetSuggestionResultListener,
		OnGetGeoCoderResultListener {
	LinearLayout ll_back;
	TextView title;
	EditText edit_cancel;
	PoiAdapter poiAdapter;
	ListView poilistview;
	/**
	 * Text sent as the address field: the chosen POI's address followed by its name. It is written
	 * on the UI thread and read by the background upload.
	 */
	String address;
	double latitude;
	double longitude;
	/**
	 * Set false on the first location callback, so the repeating fixes trigger only one reverse
	 * geocode.
	 */
	boolean isFirstLoc = true;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	GeoCoder mSearch = null;//地理编码查询接口
	TextView txt_address;//当前位置的地址显示
	LinearLayout ll_local;//当前位置
	TextView txt_cancel;
	String addressStr;
	/**
	 * Current-position coordinates passed to the address detail screen; both stay 0.0 until the
	 * first fix arrives.
	 */
	double lat = 0.0;
	double lon = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_local);
		init();
		initcontrol();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//百度移动统计
		StatService.onPageStart(this, "手动定位");
	}

	@Override
	protected void onPause() {
		super.onPause();
		//百度移动统计
		StatService.onPageEnd(this, "手动定位");
	}

	@Override
	protected void onDestroy() {
		// All four objects are created in initcontrol, so this teardown depends on onCreate having
		// run it.
		mLocClient.stop();
		mSearch.destroy();
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	private void initcontrol() {
		edit_cancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the search box shows the result list and cancel button through
				// handler message -3. Returning false lets the EditText still handle focus and
				// cursor.
				handler.sendEmptyMessage(-3);
				return false;
			}
		});
		mLocClient = new LocationClient(this); // 声明LocationClient类实例并配置定位参数
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开GPS
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
		// 1000 ms is at the periodic threshold, so fixes keep arriving every second until stop()
		// in onDestroy.
		option.setScanSpan(1000); // 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
		mLocClient.setLocOption(option);
		mLocClient.start();

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		edit_cancel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Without a city name from the application class no search is sent, so typing
				// yields no results. With one, every keystroke sends a new search and the latest
				// reply replaces the list.
				if (Myapplication.cityname != null) {
					mPoiSearch.searchInCity(new PoiCitySearchOption().city(Myapplication.cityname).keyword(edit_cancel.getText().toString()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		poilistview = (ListView) findViewById(R.id.poilistview);
		edit_cancel = (EditText) findViewById(R.id.edit_cancel);
		txt_address = (TextView) findViewById(R.id.txt_address);
		ll_local = (LinearLayout) findViewById(R.id.ll_local);
		title = (TextView) findViewById(R.id.title);
		title.setText("手动定位");
		ll_local.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		txt_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
				break;
			case R.id.txt_cancel: //取消
				handler.sendEmptyMessage(-4);
				break;
			case R.id.ll_local://当前位置-查看完整地址信息
				// addressStr is null and lat/lon are 0.0 if no reverse geocode has succeeded yet.
				Intent intent = new Intent(ManualLocaltionActivity.this, AddressDetailActivity.class);
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				intent.putExtra("address", addressStr);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	// dp、sp 转换为 px
	private int dp2px(int dp) {
		// Converts density-independent pixels to pixels for the current screen; for example 60 dp
		// at density 2.0 gives 120, and the cast truncates any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult suggestionResult) {
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Null and not-found results show a toast. Other error codes fail both checks and leave
		// the current list unchanged.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(ManualLocaltionActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> list = result.getAllPoi();
			List<PoiInfo> allList = new ArrayList<PoiInfo>();
			// Drops POIs without coordinates, because the click handler reads location.latitude
			// and location.longitude from every listed item.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).location != null) {
					allList.add(list.get(i));
				}
			}
			poiAdapter = new PoiAdapter(ManualLocaltionActivity.this, allList);
			poilistview.setAdapter(poiAdapter);
			poilistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Checks the position against the adapter's count before indexing into its
					// list.
					if (position >= 0 && position < poiAdapter.getCount()) {
						latitude = poiAdapter.getItem().get(position).location.latitude;
						longitude = poiAdapter.getItem().get(position).location.longitude;
						// Joined without a separator: address "12 Main St" and name "Garage" give
						// "12 Main StGarage".
						address = poiAdapter.getItem().get(position).address + poiAdapter.getItem().get(position).name;
						getAddAddress();
					}
				}
			});
		}
	}

	protected void getAddAddress() {
		// The upload blocks on the network, so each tap starts a new thread for it; two quick taps
		// start two uploads.
		new Thread() {
			public void run() {
				addAddress();
			};
		}.start();
	}

	/**
	 * Runs on a background thread. The network call blocks here.
	 */
	protected void addAddress() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Coordinates are sent as decimal strings built by string concatenation.
		paramMap.put("longitude", longitude + "");
		paramMap.put("latitude", latitude + "");
		paramMap.put("address", address);
		// A null response skips all handling below; the token from SettingUtil goes with the
		// request.
		String result = getHttpData(HttpConnection.BaseUrl + HttpConnection.AddressAdd, paramMap, SettingUtil.getToken());
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// optInt returns 0 when "code" is missing, which takes the same path as a success
				// code of 0.
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				HandlerUtil.showToast(ManualLocaltionActivity.this, codeMsg, Toast.LENGTH_SHORT);
				if (code == 0) {
					// When the server reports code 0, result code 5 goes back to the caller and
					// the screen closes with the same slide animation as the back button.
					setResult(5);
					finish();
					overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Any error code, not only not-found, shows the apology toast and keeps the previous
		// address text.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ManualLocaltionActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		// Kept for the address detail screen; the label shows the same text with a prefix.
		addressStr = result.getAddress();
		txt_address.setText("当前位置:" + result.getAddress());
	}

	/**
	 * 定位监听，首次定位时记录经纬度并反向地理编码获取当前地址
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				lat = location.getLatitude();
				lon = location.getLongitude();
				// The answer arrives in onGetReverseGeoCodeResult, which sets addressStr and the
				// label.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message -3 comes from touching the search box and -4 from the cancel text; other
			// codes do nothing.
			switch (msg.what) {
				case -3: //搜索结果集
					poilistview.setVisibility(View.VISIBLE);
					txt_cancel.setVisibility(View.VISIBLE);
					break;
				case -4: //取消，恢复原状
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(ManualLocaltionActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					txt_cancel.setVisibility(View.GONE);
					poilistview.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};
}
