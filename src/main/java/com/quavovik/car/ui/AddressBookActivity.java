/*
 * Shows the signed-in user's saved addresses in a swipeable list, where a row can be opened,
 * deleted, or a new address added. On create, a worker thread posts offset and limit with the
 * stored token to the address-list endpoint. It parses each entry into an AddressListInfo and
 * hands the list to the main-thread handler as a what=-1 message. The handler either builds a new
 * adapter or appends to the current one, chosen by isFristLoad. Swiping a row reveals one delete
 * item that drops the row locally and sends its said to the delete endpoint on another thread.
 */
package com.quavovik.car.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.fragment.AddressListAdapter;
import com.quavovik.car.info.AddressListInfo;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.SettingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户地址簿
 */
@SuppressLint("HandlerLeak")
public class AddressBookActivity extends BaseActivity implements View.OnClickListener{

	private static String TAG = AddressBookActivity.class.getSimpleName();

	LinearLayout ll_add;
	// 返回按钮
	LinearLayout ll_back;
	SwipeMenuListView listView;

	AddressListAdapter addressListAdapter;
	/**
	 * Paging window sent with each list request; the shown code never changes either value, so
	 * every request asks for entries 0 to 19.
	 */
	int offset = 0;
	int limit = 20;
	/**
	 * True until the handler installs an adapter; onActivityResult sets it back to true so a
	 * reload replaces the list rather than appending to it.
	 */
	boolean isFristLoad = true;
	/**
	 * said of the row last deleted, written on the main thread by the menu listener and read by
	 * addressDelete on the worker thread that getDelete starts.
	 */
	int said;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_address);
		init();
		getData();
	}
	/**
	 * getHttpData returns the response body directly, so the request is kept off the UI thread.
	 */
	private void getData() {
		new Thread(){
			@Override
			public void run() {
				getAddressData();
			}
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "我的地址");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "我的地址");
	}
	
	/**
	 * Runs on a worker thread. A null response is dropped silently; a nonzero code shows codeMsg
	 * as a toast and posts nothing, so the list stays as it was.
	 */
	protected void getAddressData() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("offset",offset+"");
		paramMap.put("limit", limit+"");
		String resultStr = getHttpData(HttpConnection.BaseUrl+HttpConnection.AddressLists, paramMap,SettingUtil.getToken());
		try {
			if (resultStr != null) {
				JSONObject jsonObject = new JSONObject(resultStr);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				if (code == 0) {
					ArrayList<AddressListInfo> list = new ArrayList<AddressListInfo>();
					JSONArray array = jsonObject.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						AddressListInfo info = new AddressListInfo();
						JSONObject object = array.optJSONObject(i);
						info.setAddress(object.optString("address"));
						// optDouble yields NaN for a missing coordinate, and optInt yields 0 for a
						// missing said.
						info.setLatitude(object.optDouble("latitude"));
						info.setLongitude(object.optDouble("longitude"));
						info.setSaid(object.optInt("said"));
						list.add(info);
					}
					// The list crosses to the main thread through the handler, because views and
					// the adapter may only be touched there.
					Message msg = new Message();
					msg.what = -1;
					msg.obj = list;
					handler.sendMessage(msg);
				} else {
					HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Main-thread receiver for loaded pages; only what=-1 is handled.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				List<AddressListInfo> list = (List<AddressListInfo>) msg.obj;
					if (list != null) {
					// The first load sets a new adapter on listView; any later load adds the new
					// entries to the existing adapter and refreshes it.
					if (isFristLoad) {
						isFristLoad = false;
						addressListAdapter = new AddressListAdapter(
								AddressBookActivity.this, list);
						listView.setAdapter(addressListAdapter);
					} else {
						addressListAdapter.addItem(list);
						addressListAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		};
	};
	
	private void init() {
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		// step 1. create a MenuCreator
			SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						AddressBookActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(60));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					// said is read before the row is removed, since remove shifts later rows down
					// and position would then point at the next entry.
					said = addressListAdapter.getItem().get(position).getSaid();
					addressListAdapter.getItem().remove(position);
					addressListAdapter.notifyDataSetChanged();
					// The row is already gone from the screen when the request is sent; the
					// outcome is shown only as the server's codeMsg toast and the row is not
					// restored.
					getDelete();
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped entry's latitude, longitude and address as the lat, lon and
				// address extras.
				Intent intent = new Intent(AddressBookActivity.this
						, AddressDetailActivity.class);
				intent.putExtra("lat",
						addressListAdapter.getItem().get(position)
								.getLatitude());
				intent.putExtra("lon",
						addressListAdapter.getItem().get(position)
								.getLongitude());
				intent.putExtra("address",
						addressListAdapter.getItem().get(position)
								.getAddress());
				startActivity(intent);
			}
		});
		ll_back.setOnClickListener(this);
		ll_add.setOnClickListener(this);
	}
	protected void getDelete() {
		new Thread(){
			public void run() {
				addressDelete();
			};
		}.start();
	}
		/**
		 * Sends the said stored by the menu listener and toasts whatever codeMsg the server
		 * returns, without checking code.
		 */
		protected void addressDelete() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("said", said);
		String result = getHttpData(HttpConnection.BaseUrl+HttpConnection.AddressDelete, paramMap,SettingUtil.getToken());
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String codeMsg = jsonObject.optString("codeMsg");
				HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Converts density-independent pixels to pixels for the current screen; for example 60dp at
	 * density 2.0 gives 120px, truncated by the int cast.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_add:
			Intent intent = new Intent(this,ManualLocaltionActivity.class);
			// Request code 5 is matched in onActivityResult.
			startActivityForResult(intent, 5);
			
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 5 with result 5 reloads: isFristLoad is set so the handler builds a fresh
		// adapter instead of appending the whole list again.
		switch (requestCode) {
		case 5:
			switch (resultCode) {
			case 5:
				isFristLoad = true;
				getData();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

}
