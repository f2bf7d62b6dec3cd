/*
 * Shows a list of gifts. onCreate records the screen size, wires the back button and starts a
 * background thread that posts to the gift-list endpoint with the saved token. getData parses the
 * JSON reply into GifListInfo objects and hands them to the main thread through handler as message
 * -1. The handler then builds a GiftListAdapter sized by the screen width and lets taps toggle
 * each gift's selected flag.
 */
package com.quavovik.car.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.GiftListAdapter;
import com.quavovik.car.info.GifListInfo;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpClientUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.SettingUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTwoActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "RecommendTwoActivity";
	RelativeLayout back;
	GridView grid_gift;
	GiftListAdapter giftListAdapter;
	int width,hight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_two);
		// The screen size is read before init, and width is later passed to GiftListAdapter, for
		// example 1080 on a display 1080 pixels wide.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		hight = dm.heightPixels;
		init();
		// The network call runs off the main thread because Android forbids blocking network I/O
		// there, and its result comes back through handler.
		new Thread(){
			public void run() {
				getData();
			}
		}.start();
	}
	
	// 统计分析
			@Override
			protected void onResume() {
				super.onResume();
				StatService.onPageStart(this, "推荐给好友");
			}
			
			
			@Override
			protected void onPause() {
				super.onPause();
				StatService.onPageEnd(this, "推荐给好友");
			}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch grid_gift.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// -1 is the only code getData sends, and a null list leaves the grid without an
			// adapter.
			case -1:
				List<GifListInfo> list = (List<GifListInfo>) msg.obj;
				if(list!=null){
					giftListAdapter = new GiftListAdapter(RecommendTwoActivity.this, list,width);
					grid_gift.setAdapter(giftListAdapter);	
					
					grid_gift.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// A tap flips that item's select flag, and notifyDataSetChanged
							// redraws the grid so the change shows.
							if(giftListAdapter.getItem().get(position).isSelect()){
								giftListAdapter.getItem().get(position).setSelect(false);
							}
							else{
								giftListAdapter.getItem().get(position).setSelect(true);
							}
							giftListAdapter.notifyDataSetChanged();
						}
					});	
				}
				break;
			}
		}
	};
	
	protected void getData() {
		String url = HttpConnection.BaseUrl + HttpConnection.GiftLists;

		// No body is sent, only the saved token; a null reply skips parsing and sends no message,
		// so the grid stays empty.
		String resultStr = HttpClientUtil.postData(url,null, SettingUtil.getToken(), RecommendTwoActivity.this);

		try {
			if (resultStr != null) {
				JSONObject jsonObject = new JSONObject(resultStr);

				int code = jsonObject.optInt("code");
				String codemsg = jsonObject.optString("codeMsg");
				// The server's codeMsg is shown before the code is checked, so it appears on
				// success and on failure.
				HandlerUtil.showToast(this, codemsg, Toast.LENGTH_SHORT);
				// Only code 0 counts as success, and any other code sends nothing to handler.
				if (code == 0) {
					List<GifListInfo> infos = new ArrayList<GifListInfo>();
					JSONArray array = jsonObject.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						GifListInfo info = new GifListInfo();
						// gid arrives as a number and is stored as its string, so 12 becomes "12";
						// missing fields take the opt* defaults.
						info.setGid(String.valueOf(object.optInt("gid")));
						info.setName(object.optString("name"));
						info.setImg(object.optString("img"));
						info.setMoney(object.optInt("money"));
						info.setNum(object.optInt("num"));
						// Every gift starts unselected, so the first tap selects it.
						info.setSelect(false);
						infos.add(info);
					}

					Message msg = new Message();
					msg.what = -1;
					msg.obj = infos;
					handler.sendMessage(msg);
				}
			}

		} catch (JSONException e) {

			// A malformed reply is only logged, and no message reaches handler.
			e.printStackTrace();
		}
	}
		
		private void init() {
			back = (RelativeLayout) findViewById(R.id.back);
			grid_gift = (GridView) findViewById(R.id.grid_gift);
					
			back.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){			
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			}
		}
}
