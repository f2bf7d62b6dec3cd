/*
 * Shows the detail of one registration entry, identified by the did extra, and leads the user to
 * sign up for it. onCreate binds the views, then a thread runs getData; when the DVSchoolInfo
 * reply has code 0, getData posts the whole JSON object to handler with what 0. The handler fills
 * the text views, sets the full-state badge, builds the tag chips and renders the explain HTML in
 * the WebView. It also downloads the cover image on a separate thread. The sign-up click relies on
 * isfullapply, price, province and nameStr, which the handler sets. It rejects full entries, sends
 * users without a token to login, and otherwise opens the confirmation screen with those values.
 */
package com.quavovik.car.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpClientUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.view.CustomProgress;
import com.quavovik.car.view.FlowLayout;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DrivingRegistrationsDetailActivity
 * @Description: 报名考试详情
 * 
 */
public class DrivingRegistrationsDetailActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout ll_back,ll_signup;
	ScrollView scrollview;
	ImageView img_driving, img_full;
	WebView webview;
	TextView title, name, txt_name, txt_price, txt_num,text_limit;
	FlowLayout flowlayout;
	String explainUrl;
	/**
	 * Set to -1 when the extra is missing; the value is sent to the server unchanged.
	 */
	int did;
	/**
	 * Stays false until the details arrive, so a tap on sign-up before loading finishes is not
	 * blocked as full.
	 */
	boolean isfullapply;
	private static final String TAG = "DrivingRegistrationsDetailActivity";
	/**
	 * These three are filled by the handler and forwarded on sign-up; until then they hold 0, null
	 * and null.
	 */
	double price = 0;
	String province = null;
	String nameStr = null;
	private String[] mRandomColors = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Myapplication.registerActivity(this);
		setContentView(R.layout.activity_layout_registration_detail);
		did = getIntent().getIntExtra("did", -1);
		init();
		CustomProgress.getInstance(DrivingRegistrationsDetailActivity.this);
		CustomProgress.show(DrivingRegistrationsDetailActivity.this,true,null);
		// The blocking request runs off the main thread; any result reaches the views only through
		// handler.
		new Thread(){
    		public void run() {
    			getData();
    		}
    	}.start();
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

	/**
	 * 查询报名考试学校详情
	 */
	protected void getData() {
		HashMap<String, Object> paramMap = new HashMap<>();
		// did is the only parameter, and an empty token is passed.
		paramMap.put("did", did);
		String result = getHttpData(HttpConnection.BaseUrl
				+ HttpConnection.DVSchoolInfo, paramMap, "");
		if (result != null) {
			// A null result has already dismissed the spinner in getHttpData.
			CustomProgress.DisMiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				// Only a code-0 reply is displayed; any other code shows codeMsg as a toast and
				// leaves the screen empty.
				if (code == 0) {
					Message msg = new Message();
					msg.obj = jsonObject;
					msg.what = 0;
					handler.sendMessage(msg);
				}else{
					HandlerUtil.showToast(DrivingRegistrationsDetailActivity.this, codeMsg,
							Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final JSONObject jsonObject = (JSONObject) msg.obj;
				// Without a data object the whole message is ignored and nothing on screen
				// changes.
				if(jsonObject != null && jsonObject.optJSONObject("data") != null){
					final JSONObject object = jsonObject.optJSONObject("data");
					// With no coverpic, img_driving is left as it was.
					if(object.optString("coverpic") == null || object.optString("coverpic").equals("")){
						
					}else{
						// The bitmap is fetched on its own thread and applied through
						// img_driving.post on the UI thread. A null bitmap leaves the view
						// unchanged.
						new Thread(){
							public void run() {
								final Bitmap bitmap = HttpClientUtil.getBitmap(HttpConnection.ImageUrl+ object.optString("coverpic"));
								img_driving.post(new Runnable() {
									@Override
									public void run() {
										if(bitmap != null){
											img_driving.setImageBitmap(bitmap);
										}
									}
								});
							};
						}.start();
					}
					// Kept for the sign-up extras. For example, price 3500 is shown as
					// "¥3500.00元/人" because the pattern always gives two decimals.
					price = object.optDouble("price");
					province = object.optString("province");
					nameStr = object.optString("name");
					name.setText(object.optString("name"));
					txt_name.setText(object.optString("name"));
					txt_price.setText("¥"
							+ new DecimalFormat("0.00").format(price)
							+ "元/人");
					txt_num.setText("已有" + object.optInt("applynum")
							+ "人报名");
					text_limit.setText("限制" + object.optInt("maxapplynum") + "人");
					isfullapply = object.optBoolean("isfullapply");
					// A full entry shows the badge and the grey button background; onClick then
					// rejects sign-up.
					if (isfullapply) {
						img_full.setVisibility(View.VISIBLE);
						ll_signup.setBackgroundResource(R.drawable.map_right_sliver_half_rectangular);
					} else {
						img_full.setVisibility(View.GONE);
						ll_signup.setBackgroundResource(R.drawable.map_right_orange_half_rectangular);
					}
					
					// Each tag becomes a colored TextView inserted at index i.
					JSONArray array = object.optJSONArray("tags");
					// array.get(i)+"" turns any JSON value into text, so numeric tags also show.
					// Each tag gets an independent color from the text_random_colors resource
					// array, and its padding and margins are in pixels.
					for (int i = 0; array != null && i < array.length(); i++) {
						 TextView mTag = new TextView(DrivingRegistrationsDetailActivity.this);
						 try {
							mTag.setText(array.get(i)+"");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						 mTag.setGravity(Gravity.CENTER);
						 mRandomColors = getResources().getStringArray(R.array.text_random_colors);
						 int color = Color.parseColor(mRandomColors[Myapplication.random(mRandomColors.length)]);
						 mTag.setBackgroundColor(color);
						 mTag.setPadding(20, 10, 20, 10);
						 mTag.setTextSize(14);
						 mTag.setTextColor(Color.WHITE);
						 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						 params.setMargins(8, 10, 8, 10);
						 flowlayout.addView(mTag,i,params);
					}
					// The explain field holds HTML markup rather than a URL. It is loaded with a
					// null base URL as text/html in UTF-8.
					explainUrl = object.optString("explain");
					webview.post(new Runnable() {
						@Override
						public void run() {
							webview.loadDataWithBaseURL(null, explainUrl, "text/html", "utf-8",null);
						}
					});
				}
				break;
			}
		};
	};

	/**
	 * 
	 * @Title: init
	 * @Description: 初始化布局
	 * @return: void
	 */
	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		title = (TextView) findViewById(R.id.title);
		title.setText("报名考试");
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		img_driving = (ImageView) findViewById(R.id.img_driving);
		name = (TextView) findViewById(R.id.name);
		txt_name = (TextView) findViewById(R.id.txt_name);
		flowlayout = (FlowLayout) findViewById(R.id.flowlayout);
		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_num = (TextView) findViewById(R.id.txt_num);
		ll_signup = (LinearLayout) findViewById(R.id.ll_signup);
		img_full = (ImageView) findViewById(R.id.img_full);
		webview = (WebView) findViewById(R.id.webview);
		text_limit = (TextView) findViewById(R.id.text_limit);
		// 启用js功能
		webview.getSettings().setJavaScriptEnabled(true);
		// 关闭Zoom支持
		webview.getSettings().setSupportZoom(false);
		// 不显示Zoom缩放按钮
		webview.getSettings().setBuiltInZoomControls(false);
		// 自适应屏幕大小
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setDefaultFontSize(18);
		// 自适应屏幕
		webview.getSettings().setUseWideViewPort(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 根据手机屏幕来自适应网页
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		// Installing a WebViewClient makes links open inside this WebView instead of being handed
		// to another app.
		webview.setWebViewClient(new MyWebViewClient());
		ll_back.setOnClickListener(this);
		ll_signup.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			WebSettings webSettings = view.getSettings();
			webSettings.setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			WebSettings webSettings = view.getSettings();
			webSettings.setJavaScriptEnabled(true);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left,R.anim.move_out_right);
			break;
		case R.id.ll_signup:
			// The check uses the value the handler set; before the details load it is false.
			if (isfullapply) {
				Toast.makeText(this, "抱歉,当前报名人数已满", Toast.LENGTH_SHORT).show();
			} else {
				// 当用户已经登录过后，进行报名界面，否则先进行登录
				if (SettingUtil.getToken() == null
						|| SettingUtil.getToken().equals("")) {
					// The login screen is started without a result, so after logging in the user
					// has to tap sign-up again.
					Intent intent = new Intent(DrivingRegistrationsDetailActivity.this,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.move_in_right,R.anim.move_out_left);
				} else {
					Intent intent = new Intent(
							DrivingRegistrationsDetailActivity.this,
							ConfrimInfoActivity.class);
					// did, price, province and name are the values the handler captured. The
					// extras are null or 0 if sign-up happens before loading finishes.
					intent.putExtra("did", did);
					intent.putExtra("price", price);
					// 考试的省
					intent.putExtra("province", province);
					// 考试的名字
					intent.putExtra("name", nameStr);
					startActivity(intent);
					overridePendingTransition(R.anim.move_in_right,R.anim.move_out_left);
				}
			}
			break;
		}
	}
}
