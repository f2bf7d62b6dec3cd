/*
 * Login screen that takes a phone number and an SMS code. Tapping txt_code sends the number to
 * Sendcode on a worker thread and stores the returned uniqid. It also hides txt_code and starts
 * MyThread, which ticks once a second to the main-thread handler; the handler counts i down from
 * 60 in txt_cutdown. When the count passes zero, the handler clears flag, restores txt_code and
 * discards the thread. Login sends the number, code, uniqid, version, location and device data. On
 * code 0 it saves the profile and token through SettingUtil, sets the push alias and finishes.
 */
package com.quavovik.car.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.NetUtils;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.view.CustomProgress;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 *
 */
public class LoginActivity extends BaseActivity implements OnClickListener{
	@SuppressWarnings("unused")
	private static final String TAG = "LoginActivity";
	TextView text_login;
	EditText edit_name;
	EditText edit_code;
	TextView txt_code;
	LinearLayout ll_back;
	TextView txt_ruls;
	TextView title;
	
	//倒计时
	TextView txt_cutdown;
	/**
	 * Set by getData from the Sendcode reply and sent back with the login; it is null if login is
	 * pressed before a code reply arrives.
	 */
	String uniqid;
	/**
	 * Seconds left in the resend countdown; it is reset to 60 when the countdown ends.
	 */
	int i = 60;
	/**
	 * Built on the main thread, so handleMessage runs there and may update views that MyThread
	 * cannot touch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// MyThread always sends arg1 = 1, so i falls by one per tick: 60, 59, … 0 show as
				// text, and the tick after 0 (i = -1) ends the countdown.
				i = i - msg.arg1;
				if (i >= 0) {
					txt_cutdown.setText(i+"s后可重新获取");
				}else {
					// Clearing flag ends MyThread's while loop; the interrupt wakes it if it is
					// sleeping, so it exits without waiting out the second.
					flag = false;
					txt_code.setVisibility(View.VISIBLE);
					i = 60;
					txt_cutdown.setText("60s后可重新获取");
					if (myThread != null) {
						myThread.interrupt();
						// A Thread can be started only once, so the reference is dropped and the
						// next code request builds a new MyThread.
						myThread = null;
					}
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Read by MyThread's loop and written from the main thread; each code request sets it back to
	 * true.
	 */
	boolean flag = true;
	MyThread myThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_login);
		init();
	}
	
	private void init() {
		text_login = (TextView) findViewById(R.id.text_login);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_code = (EditText) findViewById(R.id.edit_code);
		txt_code = (TextView) findViewById(R.id.txt_code);
		txt_cutdown = (TextView) findViewById(R.id.txt_cutdown);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		txt_ruls = (TextView) findViewById(R.id.txt_ruls);
		title = (TextView) findViewById(R.id.title);
		title.setText("登录");
		// The thread is created but not started here; the first code request starts it through the
		// !isAlive() branch.
		myThread =new MyThread();
		ll_back.setOnClickListener(this);
		text_login.setOnClickListener(this);
		txt_code.setOnClickListener(this);
		txt_cutdown.setOnClickListener(this);
		txt_ruls.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "登录");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "登录");
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.txt_code:
			if (edit_name != null && !"".equals(edit_name.getText().toString())) {
				if (NetUtils.isConnect(this)) {
					flag = true;
					if (myThread == null) {
						myThread = new MyThread();
						myThread.start();
					}else if (!myThread.isAlive()) {
						myThread.start();
					}
					// txt_code stays hidden until the countdown ends, which blocks a second
					// request while a thread is ticking.
					txt_code.setVisibility(View.GONE);
					new Thread(){
						public void run() {
							getData();
						}
					}.start();
				}else {
					Toast.makeText(this, "抱歉，当前网络有点问题", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(this, "当前手机号码输入不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.text_login:
			login();
			break;
		case R.id.txt_ruls:
			Intent intent = new Intent(this, ServiceSubmission.class);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			break;
		default:
			break;
		}
		
	}
	
	private void login() {
			if (edit_name.getText().toString() == null || "".equals(edit_name.getText().toString())) {
				Toast.makeText(this, "当前手机号码不能为空", Toast.LENGTH_SHORT).show();
			}else {
				if (edit_code.getText().toString() == null || "".equals(edit_code.getText().toString())) {
					Toast.makeText(this, "当前验证码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					// The progress indicator is shown before the worker starts and is dismissed in
					// getLogin as soon as the request returns.
					CustomProgress.getInstance(this);
					CustomProgress.show(this, true, null);
					new Thread(){
						public void run() {
							getLogin();
						}
					}.start();
				}
			}
	}
	private void getLogin() {
		HashMap<String, Object>paramMap = new HashMap<String,Object>();
		paramMap.put("mobile", edit_name.getText().toString());
		paramMap.put("ver", verCode());
		// Location is sent as the string form of Myapplication.lon and lat.
		paramMap.put("longitude", Myapplication.lon+"");
		paramMap.put("latitude", Myapplication.lat+"");
		paramMap.put("phonemodel", phoneType());
		paramMap.put("phonetype", "1");
		paramMap.put("verify", edit_code.getText().toString());
		// This is the uniqid from the earlier code request, which ties the entered code to that
		// request.
		paramMap.put("uniqid", uniqid);
		paramMap.put("unique", phone());
		
		String reString = getHttpData(HttpConnection.BaseUrl+HttpConnection.Login, paramMap, "");
		// The progress indicator is dismissed whatever the result, before parsing.
		CustomProgress.DisMiss();
		if (reString != null) {
			try {
				JSONObject jsonObject = new JSONObject(reString);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				// The server message is shown for every parsed reply, whether the login succeeded
				// or failed.
				HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
				if (code == 0) {
					JSONObject object = jsonObject.optJSONObject("data");
					SettingUtil.setID(object.optInt("uid")+"");
					SettingUtil.setMobile(object.optString("mobile"));
					SettingUtil.setName(object.optString("name"));
					SettingUtil.setSettingGender(object.optString("sex"));
					SettingUtil.setToken(object.optString("token"));
					JSONObject avatarObject = object.optJSONObject("avatar");
					// Only the "normal" entry of the avatar object is stored.
					SettingUtil.setAvatar(avatarObject.optString("normal"));
					// The push alias is "user_" plus the uid; for example, uid 42 gives "user_42".
					setAlias(LoginActivity.this,"user_"+object.optInt("uid"));
					Myapplication.isUpDateInfo = true;
					finish();
					overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			CustomProgress.DisMiss();
		}
	}
	/**
	 * 极光推送身份登录设置
	 */
	private static void setAlias(Context context, String alias){
		// No tags are set; the outcome goes to Myapplication.mAliasCallback.
		JPushInterface.setAliasAndTags(context, alias, null, Myapplication.mAliasCallback);
	}
	private void getData() {
		HashMap<String, Object>paramMap = new HashMap<String, Object>();
		paramMap.put("mobile", edit_name.getText().toString());
		String resultStr = getHttpData(HttpConnection.BaseUrl+HttpConnection.Sendcode, paramMap, "");
		try {
			if (resultStr != null) {
				JSONObject jsonObject = new JSONObject(resultStr);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				// A failed code request only shows the message; the countdown already started
				// keeps running.
				if (code == 0) {
					JSONObject object = jsonObject.optJSONObject("data");
					uniqid = object.optString("uniqid");
				}else {
					HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
     * 获取手机唯一标识号
     */
    public String  phone() {
       // Reading the device id needs the READ_PHONE_STATE permission; the result is sent as
       // "unique" at login.
       TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
       String  deviceId  = tm.getDeviceId(); 
       return deviceId;
   }
    
    /**
	 * 获取版本号
	 */
	public String verCode() {
        PackageManager pm = getPackageManager();
        String verCode;
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			// versionCode is sent as a string, or "0" if the package lookup fails.
			verCode = info.versionCode+"";
		} catch (NameNotFoundException e) {
			verCode="0";
			e.printStackTrace();
		}
        return verCode;
	}
	/**
	 * 获取手机型号
	 */
	public String phoneType() {
        String phoneModel=Build.MODEL;
        return phoneModel;
	}
	

	/**
	 * Sends one tick message (what = -1, arg1 = 1) per second to handler for as long as flag is
	 * true.
	 */
	class MyThread extends Thread{
		@Override
		public void run() {
			super.run();
			while (flag) {
				try {
					// It sleeps before sending, so the first tick arrives about one second after
					// the request.
					Thread.sleep(1000);
					Message msg=new Message();
					msg.what=-1;
					msg.arg1=1;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
