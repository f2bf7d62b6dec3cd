/*
 * Lets the user grade and comment on the order named by the oid extra. Submit rejects empty text,
 * then a thread posts oid, a grade and the comment with the stored token. The reply's codeMsg is
 * always toasted, and a code of 0 sets result 2 and closes the screen.
 */
package com.quavovik.car.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
 * 
 * @ClassName: EvaluationCoachActivity
 * @Description: 评价教练
 * 
 */
public class EvaluationCoachActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout ll_back,ll_detemine;
	EditText edit_evaluation;
	private static String TAG = "EvaluationCoachActivity";
	RatingBar rating;
	/**
	 * Read as a string extra and sent to the server unchanged.
	 */
	String oid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oid = getIntent().getStringExtra("oid");
		setContentView(R.layout.layout_activity_evaluation_coach);
		init();
	}

	private void init() {
		edit_evaluation = (EditText) findViewById(R.id.edit_evaluation);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_detemine = (LinearLayout) findViewById(R.id.ll_detemine);
		rating = (RatingBar) findViewById(R.id.rating);
		ll_back.setOnClickListener(this);
		ll_detemine.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "评价教练");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "评价教练");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_detemine:
			// Only an empty box is rejected; text made only of spaces is still submitted.
			if(edit_evaluation.getText() == null || edit_evaluation.getText().toString().equals("")){
				Toast.makeText(this, "输入框不能为空", Toast.LENGTH_SHORT).show();
			}else{
				Log.e(TAG, "星星的个数*2" + rating.getRating()*2);
				// The request blocks, so it runs on its own thread; getData then reads the rating
				// and text from that thread.
				new Thread(){
					public void run() {
						getData();
					}
				}.start();
			}
			break;
		}
	}

	private void getData() {
		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put("oid", oid);
		// The grade is the star rating doubled and truncated, e.g. 3.5 stars gives 7 and 0 stars
		// gives 0.
		paramMap.put("grade", (int)(rating.getRating()*2));
		paramMap.put("comment", edit_evaluation.getText().toString());
		Log.e(TAG, "paramMap:" + paramMap);
		String resultStr = getHttpData(HttpConnection.BaseUrl
				+ HttpConnection.OrderComment, paramMap,
				SettingUtil.getToken());
		Log.e(TAG, "评价内容:" + resultStr);
		// A null reply does nothing, and the screen stays open for another try.
		if (resultStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				HandlerUtil.showToast(EvaluationCoachActivity.this, codeMsg,
						Toast.LENGTH_SHORT);
				if(code == 0){
					// Result code 2 tells the starting activity that the comment was accepted.
					setResult(2);
					finish();
					overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
