/*
 * Base Android activity that registers each instance with Myapplication on creation, reports
 * resume and pause to Baidu StatService, and offers getHttpData for posting a request. getHttpData
 * returns the raw response text only when a connection exists, a response arrives and it parses as
 * JSON. Every failure path dismisses the progress dialog or logs, and returns null.
 */
package com.quavovik.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.ui.LoginActivity;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpClientUtil;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.NetUtils;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.view.CustomProgress;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Myapplication.registerActivity(this);
	}

	/**
	 * Returns the body when its JSON code is anything but 10018, including a missing code, which
	 * optInt reads as 0. For example, {"code":0} returns the text and {"code":10018} returns null.
	 * Callers must handle null, and a Toast or login screen has already been shown by then.
	 */
	public String getHttpData(String url, Map<String, Object> paramMap,String token) {
		String result = null;
		boolean isConnectTrue = NetUtils.isConnect(this);
		if (isConnectTrue) {
			// 发送Http请求至后台
			result = HttpClientUtil.postData(url, paramMap,token);
			if (result == null) {
				CustomProgress.DisMiss();
				HandlerUtil.showToast(this, "抱歉，当前网络有点问题", Toast.LENGTH_SHORT);
				return null;
			} else {
				// 解析JSON数据
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					int code = jsonObject.optInt("code");
					// Code 10018 is a forced logout. It wipes stored preferences, calls
					// clearActivity, sets the alias to logout_identifier, and broadcasts
					// UP_DATE_VIEW so HomeActivity redraws its header as logged out. It then opens
					// the login screen.
					if(code == 10018){
						HandlerUtil.showToast(this, "账号已在其他地方登陆", Toast.LENGTH_SHORT);
						SettingUtil.preferences.edit().clear().commit();
						Myapplication clearapp = new Myapplication();
						clearapp.clearActivity();
						
						Myapplication.setAlias(this, "logout_identifier");
						
						Intent intent = new Intent(HomeActivity.UP_DATE_VIEW);
						this.sendBroadcast(intent);
						Intent mIntent = new Intent(this, LoginActivity.class);
						startActivity(mIntent);
						overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
						return null;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
		} else {
			// No connection: same Toast path as a null response, dismissing any progress dialog
			// first.
			CustomProgress.DisMiss();
			HandlerUtil.showToast(this, "抱歉，当前网络有点问题", Toast.LENGTH_SHORT);
			return null;
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 获取页面的时间
		StatService.onResume(this);
	}

	@Override
	
	protected void onPause() {

		super.onPause();
		// 获取页面的时间
		StatService.onPause(this);
	}

}
