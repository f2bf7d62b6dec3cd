/*
 * Collects a registrant's name, phone number and sex for a driving-school sign-up and submits them
 * to the server. onCreate copies the school id, fee, province and name from the launching Intent
 * into fields, then init binds the views and fills in the summary text. Tapping either sex row
 * sets intsex and swaps the two icons. The confirm button checks both text fields, shows a
 * progress dialog and starts a worker thread running getData. getData posts the form with the
 * saved token and dismisses the dialog; a zero code clears the activity stack through
 * Myapplication and opens DrivingOrderActivity, and any other code shows the server's message.
 */
package com.quavovik.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfrimInfoActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "ConfrimInfoActivity";
	//后退，title,
		LinearLayout ll_back;
		TextView title;
		TextView txt_drname;
		TextView txt_address;
		TextView txt_price;
		EditText edit_name;
		EditText edit_phonenum;
		String code;
		/**
		 * School id from the Intent extra "did", or -1 when the extra is absent; it is sent as is
		 * in the request.
		 */
		int did;
		LinearLayout ll_man ,ll_woman; 
		ImageView icon_man,icon_woman;
		TextView txt_determine;
		/**
		 * Sex code sent as "sex": 1 for the man row and 2 for the woman row. It starts at 1 before
		 * any row is tapped.
		 */
		int intsex = 1;
		double price = 0;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_layout_confriminfo);
			did = getIntent().getIntExtra("did", -1);
			price = getIntent().getDoubleExtra("price", 0);
			province= getIntent().getStringExtra("province");
			nameStr = getIntent().getStringExtra("name");
			init();
			
		}
		@Override
		protected void onResume() {
			super.onResume();
			// onPageStart here and onPageEnd in onPause use the same page name, so together they
			// mark the time this screen is in the foreground.
			StatService.onPageStart(this, "确认信息");
		}
		@Override
		protected void onPause() {
			super.onPause();
			StatService.onPageEnd(this, "确认信息");
		}
		private void init() {
			ll_back = (LinearLayout) findViewById(R.id.ll_back);
			title = (TextView) findViewById(R.id.title);
			txt_drname = (TextView) findViewById(R.id.txt_drname);
			txt_address = (TextView) findViewById(R.id.txt_address);
			txt_price = (TextView) findViewById(R.id.txt_price);
			edit_name = (android.widget.EditText) findViewById(R.id.edit_name);
			edit_phonenum = (android.widget.EditText) findViewById(R.id.edit_phonenum);
			txt_drname.setText(nameStr);
			// Formats to two decimals with a leading zero, so a price of 12.5 reads 12.50 and a
			// missing price of 0 reads 0.00.
			String string = "报名费:\u00a5"+ new DecimalFormat("0.00").format(price)+"元";
			SpannableString ss= new SpannableString(string);
			// Greys characters 0 to 3, the label before the colon, and leaves the amount in the
			// view's own colour.
			ss.setSpan(new ForegroundColorSpan(0xffaaaaaa), 0, 3,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			txt_price.setText(ss);
			txt_address.setText("考试地:"+province);
			ll_man = (LinearLayout) findViewById(R.id.ll_man);
			ll_woman = (LinearLayout) findViewById(R.id.ll_woman);
			icon_man = (ImageView) findViewById(R.id.icon_man);
			icon_woman = (ImageView) findViewById(R.id.icon_woman);
			txt_determine = (TextView) findViewById(R.id.txt_determine);
			title.setText("确认信息");
			ll_back.setOnClickListener(this);
			ll_man.setOnClickListener(this);
			ll_woman.setOnClickListener(this);
			txt_determine.setOnClickListener(this);
		}
		/**
		 * Both are assigned from the Intent in onCreate before init runs, so declaring them after
		 * init does not affect their order.
		 */
		String nameStr = null;
		String province = null;
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_back:
				finish();
				overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
				break;
			case R.id.ll_man:
				// The icons change only in this case and the ll_woman case. Until a row is tapped
				// they show whatever the layout sets.
				intsex = 1;
				icon_man.setImageResource(R.drawable.icon_determine);
				icon_woman.setImageResource(R.drawable.icon_default_detemint);
				break;
			case R.id.ll_woman:
				intsex = 2;
				icon_man.setImageResource(R.drawable.icon_default_detemint);
				icon_woman.setImageResource(R.drawable.icon_determine);
				break;
			case R.id.txt_determine:
				// The name is checked first, so with both fields empty only the name message
				// appears. The text is not trimmed, so a single space counts as filled in.
				if(edit_name.getText().toString() == null || edit_name.getText().toString().equals("")){
					Toast.makeText(this, "抱歉，您的姓名未填", Toast.LENGTH_SHORT).show();
					break;
				}else if(edit_phonenum.getText().toString() == null || edit_phonenum.getText().toString().equals("")){
					Toast.makeText(this, "抱歉，您的手机号码未填", Toast.LENGTH_SHORT).show();
					break;
				}
				CustomProgress.getInstance(this);
				CustomProgress.show(this, true, null);
				// The network call blocks, so it runs off the UI thread.
				new Thread(){
					public void run() {
						getData();
					}
				}.start();
				break;
			default:
				break;
			}
			
		}
		/**
		 * Runs on the worker thread started from onClick and reads the EditTexts and intsex as
		 * they are at that moment.
		 */
		private void getData() {
			HashMap<String, Object> paramMap = new HashMap<String,Object>();
			paramMap.put("did", did);
			paramMap.put("name", edit_name.getText().toString());
			paramMap.put("mobile", edit_phonenum.getText().toString());
			paramMap.put("sex", intsex);
			String result =  getHttpData(HttpConnection.BaseUrl+HttpConnection.DVSchoolApply, paramMap, SettingUtil.getToken());
			// The dialog is dismissed before anything else in both branches, so a JSON parse
			// failure leaves no dialog open and shows no message.
			if(result !=null){
				CustomProgress.DisMiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int codeInt = jsonObject.optInt("code");
					String codeMsg= jsonObject.optString("codeMsg");
					// Only code 0 leads on to the order screen. Any other code shows codeMsg,
					// which optString returns as "" when the response has no such key.
					if(codeInt == 0){
						new Myapplication().clearActivity();
						Intent intent = new Intent(this,DrivingOrderActivity.class);
						startActivity(intent);
					}else{
						HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				CustomProgress.DisMiss();
				HandlerUtil.showToast(this, "抱歉，您当前的网络有点问题", Toast.LENGTH_SHORT);
			}
			
		}

}
