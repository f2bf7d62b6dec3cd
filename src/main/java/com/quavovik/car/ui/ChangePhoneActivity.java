/*
 * First step of changing the phone number: the user proves ownership of the current number with an
 * SMS code. Tapping txt_code sends the stored mobile to the send-code endpoint on a worker thread,
 * keeps the returned uniqid, hides the button and runs MyThread. MyThread posts a tick to the
 * handler every second to drive a 60-second countdown. Tapping ll_next sends the typed code with
 * uniqid to the first edit-mobile endpoint; on code 0 it opens ChangePhoneTwoActivity with both
 * values as old_uniqid and old_verify. flag, i and myThread are shared between the click handler,
 * the ticking thread and the handler.
 */
package com.quavovik.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.NetUtils;
import com.quavovik.car.util.SettingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改手机号(修改手机号验证旧手机号)
 */

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener{

	private static String TAG = ChangePhoneActivity.class.getSimpleName();
	
	EditText edit_code;
	LinearLayout ll_next,ll_back;
	RelativeLayout rl_code;
	TextView txt_text;
	TextView txt_code;
	TextView txt_cutdown;
	
	/**
	 * Token from the last successful send-code response; null until then, and sent as it stands by
	 * getModify.
	 */
	String uniqid;
	/**
	 * Seconds left in the countdown, decremented by the handler and reset to 60 when it runs out.
	 */
	int i= 60;
	
	MyThread myThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Myapplication.registerActivity(this);
		setContentView(R.layout.layout_activity_change_phone_input_code);
		
		// Created but not started here; the first txt_code tap finds it not alive and starts it.
		myThread = new MyThread();
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "修改手机号码");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "修改手机号码");
	}

	/**
	 * Runs on a worker thread. The codeMsg toast is shown whatever the code; uniqid is only taken
	 * when code is 0.
	 */
	private void getCode() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("mobile", SettingUtil.getMobile());
		String resultStr = getHttpData(HttpConnection.BaseUrl+HttpConnection.Sendcode, paramMap,"");
		if (resultStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
				if (code == 0) {
					uniqid = jsonObject.optJSONObject("data").optString("uniqid");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	private void getData() {
		new Thread(){
			@Override
			public void run() {
				getModify();
			}
		}.start();
	}

	/**
	 * Reads edit_code on the worker thread; on code 0 the same typed code and uniqid are handed to
	 * the second step, which sends them again as proof of the old number.
	 */
	protected void getModify() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("verify", edit_code.getText().toString());
		paramMap.put("uniqid", uniqid);
		String resultStr = getHttpData(HttpConnection.BaseUrl+HttpConnection.UserEditMobile1, paramMap,SettingUtil.getToken());
		if (resultStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
				if (code == 0) {
					Intent intent = new Intent(this, ChangePhoneTwoActivity.class);
					intent.putExtra("old_uniqid", uniqid);
					intent.putExtra("old_verify", edit_code.getText().toString());
					startActivity(intent);
					overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	private void init() {
		ll_next = (LinearLayout) findViewById(R.id.ll_next);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		edit_code = (EditText) findViewById(R.id.edit_code);
		txt_code = (TextView) findViewById(R.id.txt_code);
		txt_cutdown = (TextView) findViewById(R.id.txt_cutdown);
		txt_text = (TextView) findViewById(R.id.txt_text);
		txt_text.setText(getString(R.string.change_phone_input_code_annotation1)
				+SettingUtil.getMobile()+getString(R.string.change_phone_input_code_annotation2));
		rl_code = (RelativeLayout) findViewById(R.id.rl_code);
		ll_back.setOnClickListener(this);
		ll_next.setOnClickListener(this);
		txt_code.setOnClickListener(this);
	}

	/**
	 * Loop condition for MyThread; the handler sets it false when the countdown ends so the loop
	 * exits at its next check.
	 */
	boolean flag = true;
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				
				// Example: starting from 60, ticks show 59s down to 0s; the tick after 0 makes i
				// equal -1, which ends the countdown, brings back the button and resets i to 60.
				i = i - msg.arg1;
				if (i >= 0) {
					txt_cutdown.setText(i+"s后可重新获取");
				} else {
					flag = false;
					// Interrupting wakes the thread from its sleep so it sees flag false and
					// exits. Nulling myThread makes the next tap create a fresh thread, since a
					// finished Java Thread cannot be started again.
					if (myThread != null) {
						myThread.interrupt();
						myThread=null;
					}
					txt_cutdown.setText("60s后可重新获取");
					txt_code.setVisibility(View.VISIBLE);
					i = 60;
				}
				break;

			default:
				break;
			}
		};
	};
	
	class MyThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Each pass sleeps one second, then posts what=-1 with arg1=1, the number of seconds
			// to subtract; a caught interrupt just leads back to the flag check.
			while (flag) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = -1;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_next:
			// An empty code is rejected locally before any request is made.
			if (edit_code.getText() == null || "".equals(edit_code.getText().toString())) {
				Toast.makeText(this, "验证码输入不能为空", Toast.LENGTH_SHORT).show();
			} else {
				getData();
			}
			break;
		case R.id.txt_code:
			if (NetUtils.isConnect(this)) {
				// flag is set before the thread starts so its first loop check passes.
				flag = true;
				if (myThread == null) {
					myThread = new MyThread();
					myThread.start();
				} else {
					// Starts the thread built in onCreate if it has not run yet; a live thread
					// means a countdown is already in progress.
					if (!myThread.isAlive()) {
						myThread.start();
					}
				}
				// Hiding the button blocks another send until the handler shows it again at the
				// end of the countdown.
				txt_code.setVisibility(View.GONE);
				
				new Thread(){
					@Override
					public void run() {
						getCode();
					}
				}.start();
			} else {
				Toast.makeText(this, "抱歉，当前网络有点问题", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
}
