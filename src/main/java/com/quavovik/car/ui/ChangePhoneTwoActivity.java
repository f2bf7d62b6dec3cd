/*
 * Second step of changing the phone number: the user enters the new number and a code sent to it.
 * old_uniqid and old_verify arrive as extras from the first step. Tapping txt_code checks that the
 * new number is not empty and requests a code for it on a worker thread, keeping the returned
 * uniqid. It also starts the same one-second MyThread and handler countdown as the first step.
 * Tapping ll_determine sends the old and new pairs together; on code 0 the app clears the session,
 * broadcasts to HomeActivity and opens the login screen.
 */
package com.quavovik.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.HomeActivity;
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
 * 更改手机号
 */
public class ChangePhoneTwoActivity extends BaseActivity implements View.OnClickListener{

	private static String TAG = ChangePhoneTwoActivity.class.getSimpleName();
	
	EditText edit_phone;
	EditText edit_code;
	LinearLayout ll_back,ll_determine;
	TextView txt_code;
	TextView txt_cutdown;
	
	/**
	 * Token for the code sent to the new number; stays null until getCode succeeds.
	 */
	String uniqid;
	String old_uniqid;
	String old_verify;
	/**
	 * Seconds left in the countdown; the handler decides where it stops.
	 */
	int i = 60;
	
	MyThread myThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_change_phone_last);
		Myapplication.registerActivity(this);
		// Proof of the old number from ChangePhoneActivity; both are sent again alongside the
		// new-number pair in getModify.
		old_uniqid = getIntent().getStringExtra("old_uniqid");
		old_verify = getIntent().getStringExtra("old_verify");
		
		myThread = new MyThread();
		
		init();
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_determine = (LinearLayout) findViewById(R.id.ll_determine);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_code = (EditText) findViewById(R.id.edit_code);
		txt_code = (TextView) findViewById(R.id.txt_code);
		txt_cutdown = (TextView) findViewById(R.id.txt_cutdown);
		ll_back.setOnClickListener(this);
		ll_determine.setOnClickListener(this);
		txt_code.setOnClickListener(this);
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_determine:
			// Both fields must be non-empty before the request; the phone is checked first, so at
			// most one toast shows per tap.
			if (edit_phone.getText() == null || edit_phone.getText().toString().equals("")) {
				Toast.makeText(this, "当前手机号码输入不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (edit_code.getText() == null || edit_code.getText().toString().equals("")) {
					Toast.makeText(this, "当前验证码输入不能为空", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(){
						@Override
						public void run() {
							getModify();
						}
					}.start();
				}
			}
			break;
		case R.id.txt_code:
			if (edit_phone.getText() == null || edit_phone.getText().toString().equals("")) {
				Toast.makeText(this, "当请手机号码输入不能为空", Toast.LENGTH_SHORT).show();
			} else {
					if (NetUtils.isConnect(this)) {
						// The code request and the countdown both start whether or not the send
						// later succeeds; the button stays hidden until the countdown ends.
						new Thread(){
							@Override
							public void run() {
								getCode();
							}
						}.start();
						 
						if (myThread == null) {
							myThread = new MyThread();
							myThread.start();
						} else {
							if (!myThread.isAlive()) {
								myThread.start();
							}
						}
						flag = true;
						txt_code.setVisibility(View.GONE);
					} else {
						Toast.makeText(this, "抱歉，当前网络有点问题", Toast.LENGTH_SHORT).show();
					}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on a worker thread and reads both text fields there. Sends five values: the old code
	 * and token from the first step, plus the new number, its typed code and uniqid.
	 */
	protected void getModify() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("old_uniqid", old_uniqid);
		paramMap.put("old_verify", old_verify);
		paramMap.put("new_mobile", edit_phone.getText().toString());
		paramMap.put("verify", edit_code.getText().toString());
		paramMap.put("uniqid", uniqid);
		String resultStr = getHttpData(HttpConnection.BaseUrl+HttpConnection.UserEditMobile2, paramMap,SettingUtil.getToken());
		if (resultStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
				if (code == 0) {
					// 退出登录
					new Myapplication().clearActivity();
					// After a successful change the stored preferences are cleared with commit,
					// the alias is set to logout_identifier, and a HomeActivity.UP_DATE_VIEW
					// broadcast goes out before the login screen opens.
					SettingUtil.preferences.edit().clear().commit();
					Myapplication.setAlias(this, "logout_identifier");
					
					Intent mintent = new Intent(HomeActivity.UP_DATE_VIEW);
					sendBroadcast(mintent);
					Intent intent = new Intent(this,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Requests a code for the typed new number; uniqid is stored only on code 0, while the
	 * server's codeMsg is toasted either way.
	 */
	protected void getCode() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("mobile", edit_phone.getText().toString());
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

	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				i = i - msg.arg1;
				// Unlike the first step, the test is i > 0: from 60 the display shows 59s down to
				// 1s, and the tick that brings i to 0 ends the countdown, so it lasts 60 ticks.
				if (i > 0) {
					txt_cutdown.setText(i+"s后可重新获取");
				} else {
					flag = false;
					txt_code.setVisibility(View.VISIBLE);
					txt_cutdown.setText("60s后可重新获取");
					// Interrupting cuts the current sleep short and flag false ends the loop;
					// nulling lets the next tap create a new thread.
					if (myThread != null) {
						myThread.interrupt();
						myThread = null;
					}
					i = 60;
				}
				break;
	
			default:
				break;
			}
		};
	};
	
	/**
	 * Loop flag for MyThread, read on that thread and written on the main thread.
	 */
	boolean flag = true;
	class MyThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Posts a what=-1 tick with arg1=1 each second until flag is false.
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
}
