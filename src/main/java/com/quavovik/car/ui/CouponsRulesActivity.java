/*
 * Shows the coupon usage-rules page, which loads no data of its own. init sets the title and the
 * back listener, and the resume and pause callbacks report page start and end to StatService under
 * the same page name. Back finishes the activity with the slide-right transition.
 */
package com.quavovik.car.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;

/**
 * 优惠券使用规则
 */
public class CouponsRulesActivity extends BaseActivity implements View.OnClickListener{
	LinearLayout ll_back;
	TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_coupon_rules);
		init();
	}
	
	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		title = (TextView) findViewById(R.id.title);
		title.setText("使用规则");
		ll_back.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "使用规则");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "使用规则");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			// Called after finish so the closing screen slides out to the right, as the back
			// buttons on the other screens do.
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;

		default:
			break;
		}
	}

}
