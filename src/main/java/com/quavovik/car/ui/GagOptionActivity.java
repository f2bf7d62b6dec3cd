/*
 * Feedback screen where the user types an opinion and the confirm button submits it. A non-empty
 * text is sent with the saved token on a worker thread to the feedback endpoint. The server's
 * codeMsg is shown for every parsed reply, and only code 0 closes the screen with the slide-back
 * animation. The back button closes it without sending anything.
 */
package com.quavovik.car.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 吐槽界面
 *
 */
public class GagOptionActivity extends BaseActivity implements OnClickListener {
	
	LinearLayout ll_back;
	LinearLayout ll_determine;
	TextView title;
	EditText edit_opinion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activtiy_gag_opinion);
		init();
	}
	
	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_determine = (LinearLayout) findViewById(R.id.ll_determine);
		edit_opinion = (EditText) findViewById(R.id.edit_opinion);
		title = (TextView) findViewById(R.id.title);
		title.setText("吐槽");
		edit_opinion.setHint("我们会虚心接受的");
		ll_back.setOnClickListener(this);
		ll_determine.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		 StatService.onPageStart(this, "吐槽");
	}
	@Override
	protected void onPause() {
		super.onPause();
		 StatService.onPageEnd(this, "吐槽");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_determine:
			// Only an empty string is rejected; text made only of spaces passes and is sent.
			if (edit_opinion != null && !"".equals(edit_opinion.getText().toString())) {
				// The post blocks on the network, so it runs off the main thread.
				new Thread(){
					public void run() {
						getData();
					}
				}.start();
			}else {
				Toast.makeText(this, "当前的评论不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
	}
	
	protected void getData() {
		HashMap<String, Object>paramMap = new HashMap<String, Object>();
		paramMap.put("content", edit_opinion.getText().toString());
		// SettingUtil.getToken() tells the server which logged-in user the feedback belongs to.
		String resultStr = getHttpData(HttpConnection.BaseUrl+HttpConnection.HandleFeedback, paramMap, SettingUtil.getToken());
		if (resultStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				// The message is shown for both success and failure codes.
				HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
				if (code == 0) {
					// On any non-zero code the screen stays open with the text kept, so the user
					// can retry; a null result shows nothing at all.
					finish();
					overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	
	
	
}
