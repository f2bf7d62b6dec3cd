/*
 * Sends a complaint about one order, whose id arrives as the "oid" intent extra. Once the text
 * field is checked as non-empty, a background thread posts oid and content with the user token.
 * The server's codeMsg is shown for every parsed reply, and the screen closes only when code is 0.
 * A null reply shows a network error toast instead.
 */
package com.quavovik.car.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.SettingUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单投诉界面
 * 
 */

public class OrderComplaintActivity extends BaseActivity implements
		View.OnClickListener {
	LinearLayout ll_back;// 返回按钮
	TextView title;// 标题
	EditText edit_opinion;// 意见
	LinearLayout ll_determine;// 确定按钮
	String oid;// 订单
	private static String TAG = "OrderComplaintActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_complaint);
		// Read once at creation and reused for every submit; it is null if the caller did not
		// supply the extra.
		oid = getIntent().getStringExtra("oid");//订单
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "投诉订单");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "投诉订单");
	}

	private void init() {
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_determine = (LinearLayout) this.findViewById(R.id.ll_determine);
		edit_opinion = (EditText) this.findViewById(R.id.edit_opinion);
		title = (TextView) findViewById(R.id.title);
		title.setText("投诉订单");

		// 设置点击事件
		ll_back.setOnClickListener(this);
		ll_determine.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:// 返回
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_determine:// 点击确定
			// Only an empty string is blocked; text made only of whitespace is sent as typed.
			if(edit_opinion == null || "".equals(edit_opinion.getText().toString())){
				Toast.makeText(OrderComplaintActivity.this,"当前的评论不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}else{
				// The request runs on a new thread with no progress dialog, and each tap that
				// passes the check starts its own thread.
				new Thread(){
					public void run() {
						getData();
					};
				}.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求数据
	 */
	protected void getData() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("oid", oid);
		paramMap.put("content", edit_opinion.getText().toString());
		String resultStr = getHttpData(HttpConnection.BaseUrl
				+ HttpConnection.OrderComplaint, paramMap, SettingUtil.getToken());
		if (resultStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				// The toast is shown before the code is checked, so the user sees codeMsg on
				// success as well as on failure.
				HandlerUtil.showToast(OrderComplaintActivity.this,codeMsg,Toast.LENGTH_SHORT);
				// Only a code of 0 closes the screen; any other code leaves the text in place so
				// it can be sent again.
				if (code == 0) {
					finish();
					overridePendingTransition(R.anim.move_in_left,
							R.anim.move_out_right);
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// 目前网速不稳定
			HandlerUtil.showToast(OrderComplaintActivity.this,"抱歉，当前网络有点问题", Toast.LENGTH_SHORT);
		}
	}
}
