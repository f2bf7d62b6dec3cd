/*
 * Shows a static contact page whose title and analytics page name share one label. The back row
 * closes the screen with a slide animation. The URL row opens the displayed link text in whatever
 * viewer the system picks. The phone row opens a confirmation dialog that calls the displayed
 * number. Both actions read their targets from the layout's text views, so changing that text
 * changes what is opened or dialled.
 */
package com.quavovik.car.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;

public class AboutActivity extends BaseActivity implements OnClickListener{

	LinearLayout ll_back;
	TextView title;
	LinearLayout ll_call;
	LinearLayout ll_url;
	TextView text_Url;
	
	TextView phone_number;
	TextView qq_number;
	TextView text_email;
	TextView text_address;
	TextView text_cooperation;
	/**
	 * Holds the dialog built by the latest tap on the call row so both button listeners can
	 * dismiss it; each tap builds a new one.
	 */
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_about);
		init();
	}

	/**
	 * Must run after setContentView, because every lookup searches the inflated layout; the three
	 * clickable rows all route to this activity's onClick.
	 */
	private void init() {
		phone_number=(TextView) findViewById(R.id.phone_number);
		qq_number=(TextView) findViewById(R.id.qq_number);
		text_email=(TextView) findViewById(R.id.text_email);
		text_Url=(TextView) findViewById(R.id.text_Url);
		text_address=(TextView) findViewById(R.id.text_address);
		text_cooperation=(TextView) findViewById(R.id.text_cooperation);
		
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		title=(TextView) findViewById(R.id.title);
		ll_call=(LinearLayout) findViewById(R.id.ll_call);
		ll_url=(LinearLayout) findViewById(R.id.ll_url);
		title.setText("关于我们");
		
		ll_back.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		ll_url.setOnClickListener(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Page start and end are matched by name, so this string must stay identical to the one in
        // onPause.
        StatService.onPageStart(this, "关于我们");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "关于我们");
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_call:
			getDialog();break;
		case R.id.ll_url:
			// The link text is parsed exactly as shown, so it needs a scheme for a browser to
			// match the intent.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text_Url.getText().toString()));  
	        intent.addCategory(Intent.CATEGORY_DEFAULT);  
	        startActivity(intent);  
	        break;
		}
	}

	private void getDialog() {
		dialog=new Dialog(this, R.style.dialog);
		dialog.show();
		// The window is sized after show(); width is 80% of the display, e.g. a 1080 px wide
		// screen gives an 864 px dialog.
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout((int)(getWindowManager().getDefaultDisplay().getWidth()*0.8), LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.layout_dialog_view);
		TextView message=(TextView)dialog.findViewById(R.id.message);
		TextView mCancel=(TextView)dialog.findViewById(R.id.cancel);
		TextView mConfirm=(TextView)dialog.findViewById(R.id.confirm);
		message.setText("是否确认拨打"+phone_number.getText().toString());
		mConfirm.setText("确认");
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		mConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_CALL places the call directly without the dialer screen and needs the
				// CALL_PHONE permission; this confirm button is the only prompt before dialling.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone_number.getText().toString()));
				startActivity(intent);
			}
		});
	}
	
}
