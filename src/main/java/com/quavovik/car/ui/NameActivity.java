/*
 * Lets the user edit their name and save it to the server. The field is prefilled with the stored
 * name. On confirm, a non-empty value starts a background thread that posts it with the user
 * token. On a success code, the name is stored locally, Myapplication.isUpDateInfo is set, result
 * code 6 is returned and the screen closes; any other code shows the server's codeMsg.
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
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.view.CustomProgress;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NameActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEdit_name;// 姓名
	private TextView mTxt_detetime;// 确定按钮
	LinearLayout ll_back;// 返回按钮
	TextView title;// 标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_name);
		init();
	}

	private void init() {
		mEdit_name = (EditText) findViewById(R.id.edit_name);
		mTxt_detetime = (TextView) findViewById(R.id.txt_detetime);
		//返回
		title = (TextView) findViewById(R.id.title);
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		
		title.setText("修改姓名");
		
		// Prefilled from the locally stored name, so the field opens on the current value.
		mEdit_name.setText(SettingUtil.getName());
		mTxt_detetime.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "修改姓名");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "修改姓名");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_detetime:// 确定
			// Only an exactly empty string is rejected; a name made only of spaces is sent as
			// typed.
			if (mEdit_name.getText() != null
					&& !mEdit_name.getText().toString().equals("")) {
				getModifyData();
			} else {
				Toast.makeText(this,"姓名输入框不能为空",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_back://返回按钮
			finish();
			overridePendingTransition(R.anim.move_in_left,
					R.anim.move_out_right);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取数据
	 */
	protected void getModifyData() {
		CustomProgress.getInstance(this);// 加载进度条
		// This dialog is dismissed in getData as soon as the HTTP call returns, before the reply
		// is parsed.
		CustomProgress.show(this, true, null);
		// 请求数据
		new Thread() {
			@Override
			public void run() {
				getData();
			}
		}.start();

	}

	/**
	 * 请求数据
	 */
	protected void getData() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// The name is read once here and reused for both the request and the local store, so the
		// saved value matches what was sent.
		String name = mEdit_name.getText().toString();
		paramMap.put("name", name);
		String resultStr = getHttpData(HttpConnection.BaseUrl
				+ HttpConnection.UserEditInfo, paramMap, SettingUtil.getToken());
		CustomProgress.DisMiss();
		if (resultStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				if (code == 0) {
					// The flag and result code 6 are set before finish(), so both are in place
					// when the calling screen resumes.
					Myapplication.isUpDateInfo = true;
					SettingUtil.setName(name);
					setResult(6);
					finish();
					overridePendingTransition(R.anim.move_in_left,
							R.anim.move_out_right);
				} else {
					HandlerUtil.showToast(this,codeMsg,Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
