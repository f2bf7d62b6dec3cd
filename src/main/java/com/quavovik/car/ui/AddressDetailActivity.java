/*
 * Shows one address on a Baidu map screen. init reads the latitude, longitude and address text
 * from the launching Intent and puts the text in a TextView. It then drops a green pin at that
 * point and centers the map on it. The MapView's resume, pause and destroy calls are forwarded
 * from the matching activity callbacks, alongside page start and end events for StatService. The
 * back button finishes the screen with a slide animation.
 */
package com.quavovik.car.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;

/**
 * 地址详情: shows an address and its point on the map. Extras "lat", "lon" (double) and
 * "address" (String).
 */
public class AddressDetailActivity extends BaseActivity implements View.OnClickListener {
	LinearLayout ll_back;
	TextView title, txt_address;
	MapView mMapView;
	BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_detail);
		init();
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		title = (TextView) findViewById(R.id.title);
		txt_address = (TextView) findViewById(R.id.txt_address);
		mMapView = (MapView) findViewById(R.id.bmapView);
		title.setText("地址详情");
		ll_back.setOnClickListener(this);

		// Missing extras default to 0, so the pin lands at latitude 0, longitude 0 instead of
		// failing.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lon = getIntent().getDoubleExtra("lon", 0);
		String address = getIntent().getStringExtra("address");
		txt_address.setText(address == null ? "" : address);

		mBaiduMap = mMapView.getMap();
		LatLng ll = new LatLng(lat, lon);
		mBaiduMap.addOverlay(new MarkerOptions().position(ll)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_green)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		StatService.onPageStart(this, "地址详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		StatService.onPageEnd(this, "地址详情");
	}

	@Override
	protected void onDestroy() {
		// The map is torn down before super.onDestroy, while the activity is still alive.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			// This is called right after finish so that the exit uses these slide animations.
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;

		default:
			break;
		}
	}
}
