/*
 * Shows one booked training order, fetched from the server by the id in the launching intent, and
 * lets the user act on it according to its status. Each load runs getData on a new worker thread.
 * getData parses the JSON reply and, when the code is 0, posts every view update to the UI thread
 * through ll_all.post. Loads start from onResume, from pull-to-refresh, and from handler message
 * -1, which the broadcast receiver, a successful cancel and evaluation result code 2 all send. The
 * last successful load fills mobile, address, lat/lon, qrcode, totalPrice and servicenum, which
 * onClick later reads to start calls and other screens.
 */
package com.quavovik.car.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.util.DateFormatUtil;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.util.imageFetcher.ImageFetcher;
import com.quavovik.car.view.CircularImage;
import com.quavovik.car.view.CustomProgress;
import com.quavovik.car.view.PullToRefreshLayout;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements OnClickListener{
	
	
	/**
	 * Request code for EvaluationCoachActivity; onActivityResult reloads the order only for this
	 * code combined with result code 2.
	 */
	private static final int EVALUATION_REQUERTCODE=1;
	
	/**
	 * Broadcast action; any broadcast with it that arrives while the receiver is registered
	 * triggers a reload through handler message -1.
	 */
	public static final String MESSAGE_ODRER_DETAIL="com.quavovik.car.ui.OrderDetailActivity";

	LinearLayout ll_back;
	TextView title, txt_order_project, txt_order_id, txt_place_time,
			txt_click, txt_usename, txt_sex, txt_practice, txt_contemt,
			txt_book_time, txt_training_time, txt_cost, txt_service_instructions,
			txt_year, txt_practice_address,txt_comments;
	TextView txt_cancel, txt_pay;
	LinearLayout ll_all,ll_qrcode,ll_evaluation;
	/**
	 * mobile stays null until the first successful load, and the call dialog checks for that
	 * before dialling.
	 */
	String mobile = null, address, qrcode;
	TextView txt_complaints,text_tip,txt_use_name,time,txt_evaluation;
	ImageView img_call;
	/**
	 * Order id taken from the "oid" intent extra; it is sent with every request and forwarded to
	 * the pay, QR code, evaluation and complaint screens.
	 */
	String oid;
	RatingBar ratbar,mratbar;
	PullToRefreshLayout refresh_view;
	Dialog dialog;
	CircularImage image,img_circular_avatar;
	LinearLayout ll_address,ll_state_msg;
	/**
	 * Filled from "money" and "ordernumber" and handed to PayActivity as "price" and "code"; both
	 * stay 0 or null until a load succeeds.
	 */
	double totalPrice;
	String servicenum;
	TextView txt_statut_msg;
	EditText editText;
	RelativeLayout rl_broder;
	/**
	 * Set from "longitude"/"latitude" via optDouble, which yields NaN when the key is absent, and
	 * passed to AddressDetailActivity.
	 */
	double lon,lat;
	private static String TAG=OrderDetailActivity.class.getSimpleName();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		oid = getIntent().getStringExtra("oid");
		// Registered here and unregistered in onDestroy, so reload broadcasts are heard for the
		// whole lifetime of the activity.
		registerMessageReceiver();
		
		// init must run after setContentView, because it looks up views that getData later posts
		// to, including ll_all.
		init();

		// The progress shown here is dismissed in getData once the request has returned.
		CustomProgress.getInstance(this);
		CustomProgress.show(this, true, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "订单详情");
		// Reloading on every resume means returning from the pay, QR code or complaint screens
		// shows the current status; the request runs off the main thread because getData blocks on
		// the network.
		new Thread() {
			public void run() {
				getData();
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "订单详情");
	}

	/**
	 * Blocking request, always called from a worker thread. It sends oid with the stored token
	 * and, only when the reply parses with code 0, applies its "data" object on the UI thread. A
	 * null reply, a non-zero code or malformed JSON leave the screen as it was.
	 */
	protected void getData() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("oid", oid);
		String result = getHttpData(HttpConnection.BaseUrl
				+ HttpConnection.OrderDetail, paramMap,
				SettingUtil.getToken());
		Log.e(TAG, "订单详情:"+result);
		// The progress is dismissed before any parsing, so it also closes when the reply is null
		// or cannot be parsed.
		CustomProgress.DisMiss();
		if (result != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				final int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				if (code == 0) {
					final JSONObject object = jsonObject.optJSONObject("data");
					// View changes have to happen on the UI thread, so the runnable is queued
					// there through ll_all. The fields it writes are therefore also set on the UI
					// thread that onClick runs on.
					ll_all.post(new Runnable() {
						
						@Override
						public void run() {
							// type 2 selects subject two with orange text and border, and type 3
							// selects subject three with blue; course 0, 1 or 2 picks the unknown,
							// C1 or C2 prefix. For example, type 3 with course 1 gives "C1/科目三" in
							// blue. Any other type or course leaves the label and border
							// unchanged.
							int type=object.optInt("type");
							if(type==2){
								if (object.optInt("course")==0) {
									txt_order_project.setText("未知/科目二");
									txt_order_project.setTextColor(getResources().getColor(R.color.orange));
									rl_broder.setBackgroundResource(R.drawable.orange_border);
								}else if (object.optInt("course")==1) {
									txt_order_project.setText("C1/科目二");
									txt_order_project.setTextColor(getResources().getColor(R.color.orange));
									rl_broder.setBackgroundResource(R.drawable.orange_border);
								}else if (object.optInt("course")==2) {
									txt_order_project.setText("C2/科目二");
									txt_order_project.setTextColor(getResources().getColor(R.color.orange));
									rl_broder.setBackgroundResource(R.drawable.orange_border);
								}
								}else if(type==3){
								if (object.optInt("course")==0) {
									txt_order_project.setText("未知/科目三");
									txt_order_project.setTextColor(getResources().getColor(R.color.blue));
									rl_broder.setBackgroundResource(R.drawable.blue_border);
								}else if (object.optInt("course")==1) {
									txt_order_project.setText("C1/科目三");
									txt_order_project.setTextColor(getResources().getColor(R.color.blue));
									rl_broder.setBackgroundResource(R.drawable.blue_border);
								}else if (object.optInt("course")==2) {
									txt_order_project.setText("C2/科目三");
									txt_order_project.setTextColor(getResources().getColor(R.color.blue));
									rl_broder.setBackgroundResource(R.drawable.blue_border);
								}
							}
							txt_order_id.setText("订单号:" + object.optString("ordernumber"));
							// datetime is read as an int and turned into a year-month-day string
							// by DateFormatUtil.
							txt_place_time.setText("下单时间:"+ DateFormatUtil.formatYMD(object.optInt("datetime")));
							txt_book_time.setText("预约时间:" + object.optString("timestr"));
							txt_training_time.setText("培训时间:"+object.optInt("duration")+"小时");
							// The price is shown with exactly two decimals, so money 120.5 becomes
							// "¥120.50元"; the raw double is kept separately for payment.
							txt_cost.setText("¥"+new DecimalFormat("0.00").format(object.optDouble("money"))+"元");
							totalPrice = object.optDouble("money");
							servicenum = object.optString("ordernumber");
							txt_practice_address.setText("练习地址:"+object.optString("address"));
							address = object.optString("address");
							lon=object.optDouble("longitude");
							lat=object.optDouble("latitude");
							txt_service_instructions.setText(object.optString("explain"));
							// The nested coach object supplies name, service count, idea, mobile,
							// years of teaching, grade, avatar and sex.
							final JSONObject coach = (JSONObject) object.opt("coach");
							txt_usename.setText(coach.optString("name"));
							txt_practice.setText("已服务:"+coach.optString("num")+"次");
							txt_contemt.setText("服务理念:"+coach.optString("idea"));
							mobile = coach.optString("mobile");
							txt_year.setText("教龄:"+coach.optInt("year")+"年");
							int grade=coach.optInt("grade");
							// The grade is halved for the rating bar, so a grade of 7 shows 3.5
							// stars.
							ratbar.setRating((float) (grade/2.0));
							final JSONObject avatar = coach
									.optJSONObject("avatar");
							// An avatar is fetched only when "normal" is a non-empty path, which
							// is appended to ImageUrl; otherwise the default icon is set so a
							// previous image does not linger.
							if (avatar != null && !avatar.optString("normal").equals("")
									&& avatar.optString("normal") != null) {
								ImageFetcher fetcher = new ImageFetcher(
										OrderDetailActivity.this, 100);
								fetcher.loadImage(HttpConnection.ImageUrl
										+ avatar.optString("normal"), img_circular_avatar);
							}else{
								img_circular_avatar.setImageResource(R.drawable.icon_default);
							}
							// sex 0, 1 and 2 map to unknown, male and female; any other value
							// keeps the previous text.
							if(coach.optInt("sex")==0){
								txt_sex.setText("性别:未知");
							}
							if(coach.optInt("sex")==1){
								txt_sex.setText("性别:男");
							}else if(coach.optInt("sex")==2){
								txt_sex.setText("性别:女");
							}
							qrcode = object.optString("qrcode");
							// status selects the label, its colour and which of the eight action
							// views are visible. Each handled branch sets all eight, so a reload
							// after a status change leaves nothing over from the old state. The
							// codes map as follows: -30 refunded, -20 cancel confirmed, -10
							// cancelled, 0 awaiting payment, 10 paid and awaiting the coach, 20
							// confirmed, 30 completed, 40 evaluated. Unhandled values change none
							// of these views.
							int status=object.optInt("status");
							if(status==-30){
								txt_click.setText("已退款");
								txt_click.setTextColor(getResources().getColor(R.color.color_siliver_normal));
								txt_complaints.setVisibility(View.VISIBLE);
								txt_pay.setVisibility(View.GONE);
								txt_cancel.setVisibility(View.GONE);
								text_tip.setVisibility(View.GONE);
								ll_qrcode.setVisibility(View.GONE);
								ll_evaluation.setVisibility(View.GONE);
								txt_evaluation.setVisibility(View.GONE);
								ll_state_msg.setVisibility(View.GONE);
							}else if(status==-20){
								txt_click.setText("取消确认");
								txt_click.setTextColor(getResources().getColor(R.color.color_siliver_normal));
								txt_complaints.setVisibility(View.VISIBLE);
								txt_pay.setVisibility(View.GONE);
								txt_cancel.setVisibility(View.GONE);
								text_tip.setVisibility(View.GONE);
								ll_qrcode.setVisibility(View.GONE);
								ll_evaluation.setVisibility(View.GONE);
								txt_evaluation.setVisibility(View.GONE);
								ll_state_msg.setVisibility(View.GONE);
							}else if(status==-10){
								txt_click.setText("已取消");
								txt_click.setTextColor(getResources().getColor(R.color.color_siliver_normal));
								txt_complaints.setVisibility(View.VISIBLE);
								txt_pay.setVisibility(View.GONE);
								txt_cancel.setVisibility(View.GONE);
								text_tip.setVisibility(View.GONE);
								ll_qrcode.setVisibility(View.GONE);
								ll_evaluation.setVisibility(View.GONE);
								txt_evaluation.setVisibility(View.GONE);
								// Only a cancelled order shows status_describe, and its panel is
								// hidden when that text is empty.
								String statue_msg = object.optString("status_describe");
								if(statue_msg==null||statue_msg.equals("")){
									ll_state_msg.setVisibility(View.GONE);
								}else{
									ll_state_msg.setVisibility(View.VISIBLE);
									txt_statut_msg.setText(statue_msg);
								}
							}else if(status==0){
								txt_click.setText("等待支付");
								txt_click.setTextColor(getResources().getColor(R.color.red));
								// Awaiting payment is the only state that offers pay, together
								// with cancel and the tip text.
								txt_pay.setVisibility(View.VISIBLE);
								txt_cancel.setVisibility(View.VISIBLE);
								txt_complaints.setVisibility(View.GONE);	
								text_tip.setVisibility(View.VISIBLE);
								ll_qrcode.setVisibility(View.GONE);
								ll_evaluation.setVisibility(View.GONE);
								txt_evaluation.setVisibility(View.GONE);
								ll_state_msg.setVisibility(View.GONE);
							}else if(status==10){
								txt_click.setText("已支付,等待教练确认");
								txt_click.setTextColor(getResources().getColor(R.color.color_orange_normal));
								// After payment the order can still be cancelled, but not paid
								// again.
								txt_cancel.setVisibility(View.VISIBLE);
								txt_complaints.setVisibility(View.GONE);
								txt_pay.setVisibility(View.GONE);
								text_tip.setVisibility(View.GONE);
								ll_qrcode.setVisibility(View.GONE);
								ll_evaluation.setVisibility(View.GONE);
								txt_evaluation.setVisibility(View.GONE);
								ll_state_msg.setVisibility(View.GONE);
							}else if(status==20){
								txt_click.setText("已确认");
								txt_click.setTextColor(getResources().getColor(R.color.color_green_normal));
								txt_cancel.setVisibility(View.GONE);
								txt_complaints.setVisibility(View.GONE);
								// The QR code entry appears only once the coach has confirmed.
								ll_qrcode.setVisibility(View.VISIBLE);
								txt_pay.setVisibility(View.GONE);
								text_tip.setVisibility(View.GONE);
								ll_evaluation.setVisibility(View.GONE);
								txt_evaluation.setVisibility(View.GONE);
								ll_state_msg.setVisibility(View.GONE);
							}else if(status==30){
								txt_click.setText("已完成");
								txt_click.setTextColor(getResources().getColor(R.color.color_blue_normal));
								// The evaluate entry appears only for a completed order. A
								// successful evaluation returns result code 2, the reload then
								// yields status 40, and the submitted comment is shown.
								txt_evaluation.setVisibility(View.VISIBLE);
								txt_complaints.setVisibility(View.VISIBLE);
								txt_pay.setVisibility(View.GONE);
								txt_cancel.setVisibility(View.GONE);
								text_tip.setVisibility(View.GONE);
								ll_qrcode.setVisibility(View.GONE);
								ll_evaluation.setVisibility(View.GONE);
								ll_state_msg.setVisibility(View.GONE);
							}else if(status==40){
								txt_click.setText("已评价");
								txt_click.setTextColor(getResources().getColor(R.color.color_siliver_normal));
								txt_complaints.setVisibility(View.VISIBLE);
								ll_evaluation.setVisibility(View.VISIBLE);
								txt_pay.setVisibility(View.GONE);
								txt_cancel.setVisibility(View.GONE);
								text_tip.setVisibility(View.GONE);
								ll_qrcode.setVisibility(View.GONE);
								txt_evaluation.setVisibility(View.GONE);
								ll_state_msg.setVisibility(View.GONE);
								// The comment object carries the reviewer name, datetime, text,
								// grade and avatar; its grade is halved exactly like the coach
								// grade.
								JSONObject comment=object.optJSONObject("comment");
								txt_use_name.setText(comment.optString("name"));
								
								time.setText(DateFormatUtil.formatYMD(comment.optInt("datetime")));
								txt_comments.setText(comment.optString("comment"));
								int grade2=comment.optInt("grade");
								mratbar.setRating((float) (grade2/2.0));
								JSONObject jsonAvatar = comment.optJSONObject("avatar");
								// Same avatar rule as the coach: a non-empty "normal" path is
								// fetched, otherwise the default icon is used.
								if(jsonAvatar!=null&&jsonAvatar.optString("normal")!=null&&!jsonAvatar.optString("normal").equals("")){
									ImageFetcher fetcher = new ImageFetcher(
											OrderDetailActivity.this, 100);
									fetcher.loadImage(HttpConnection.ImageUrl
											+ jsonAvatar.optString("normal"), image);
								}else{
									image.setImageResource(R.drawable.icon_default);
								}
								
							}
							
							
						}
					
					});
				}
			} catch (JSONException e) {
				// A parse failure is only printed; the screen keeps whatever the previous load
				// showed.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Looks up every view and wires listeners; clickable views all route into this activity's
	 * onClick, which switches on the view id.
	 */
	private void init() {
		title = (TextView) findViewById(R.id.title);
		title.setText("订单详情");
		rl_broder=(RelativeLayout) findViewById(R.id.rl_broder);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ratbar = (RatingBar) findViewById(R.id.ratbar);
		ll_address=(LinearLayout) findViewById(R.id.ll_address);
		img_circular_avatar = (CircularImage) findViewById(R.id.img_circular_avatar);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		txt_order_project = (TextView) findViewById(R.id.txt_order_project);
		txt_order_id = (TextView) findViewById(R.id.txt_order_id);
		txt_place_time = (TextView) findViewById(R.id.txt_place_time);
		txt_click = (TextView) findViewById(R.id.txt_click);
		txt_usename = (TextView) findViewById(R.id.txt_usename);
		txt_sex = (TextView) findViewById(R.id.txt_sex);
		txt_practice = (TextView) findViewById(R.id.txt_practices);
		txt_contemt = (TextView) findViewById(R.id.txt_contemt);
		txt_book_time = (TextView) findViewById(R.id.txt_book_time);
		txt_training_time = (TextView) findViewById(R.id.txt_training_time);
		txt_cost = (TextView) findViewById(R.id.txt_cost);
		txt_service_instructions = (TextView) findViewById(R.id.txt_service_instructions);
		txt_year = (TextView) findViewById(R.id.txt_year);
		txt_practice_address = (TextView) findViewById(R.id.txt_practice_address);
		txt_evaluation=(TextView) findViewById(R.id.txt_evaluation);
		
		// button
		txt_complaints = (TextView) findViewById(R.id.txt_complaints);
		txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		txt_pay = (TextView) findViewById(R.id.txt_pay);
		text_tip=(TextView) findViewById(R.id.text_tip);
		ll_qrcode=(LinearLayout) findViewById(R.id.ll_qrcode);
		ll_evaluation=(LinearLayout) findViewById(R.id.ll_evaluation);
		ll_state_msg=(LinearLayout) findViewById(R.id.ll_state_msg);
		txt_statut_msg=(TextView) findViewById(R.id.txt_statut_msg);


		img_call = (ImageView) findViewById(R.id.img_call);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// Pull-to-refresh starts a reload on a new thread and reports success straight away,
		// without waiting for the request to finish.
		refresh_view
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						new Thread() {
							public void run() {
								getData();
							}
						}.start();
						HandlerUtil.onRefreshsuccess(pullToRefreshLayout);

					}

					// Nothing is loaded on pull-up, since the screen holds a single order.
					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {

					}
				});
		image = (CircularImage) findViewById(R.id.img_circular);
		txt_use_name = (TextView) findViewById(R.id.txt_use_name);
		time = (TextView) findViewById(R.id.time);
		txt_comments = (TextView) findViewById(R.id.txt_comments);
		mratbar=(RatingBar) findViewById(R.id.mratbar);

		ll_back.setOnClickListener(this);
		txt_evaluation.setOnClickListener(this);
		txt_complaints.setOnClickListener(this);
		txt_cancel.setOnClickListener(this);
		txt_pay.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_qrcode.setOnClickListener(this);
		img_call.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each branch reads fields set by the most recent successful load; before the first load
		// they hold null or 0.
		switch (v.getId()) {
		case R.id.ll_address:
			intent=new Intent(this,AddressDetailActivity.class);
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			intent.putExtra("address", address);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in_right,
					R.anim.move_out_left);
			break;
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.txt_pay:
			// Paying needs a non-empty token; without one the login screen opens instead of
			// PayActivity.
			if (SettingUtil.getToken() == null || "".equals(SettingUtil.getToken())) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.move_in_right,
						R.anim.move_out_left);
			} else {
				intent = new Intent(this, PayActivity.class);
				intent.putExtra("price", totalPrice);
				intent.putExtra("code", servicenum);
				intent.putExtra("oid", oid);
				startActivity(intent);
				overridePendingTransition(R.anim.move_in_right,
						R.anim.move_out_left);
			}

			break;
		case R.id.txt_cancel:
			getDialog();
			break;
		case R.id.img_call:
			// A confirmation dialog guards the call; confirming dials the coach number with
			// ACTION_CALL, which on Android needs the CALL_PHONE permission. The dialog is kept in
			// the shared dialog field so the listeners can dismiss it.
			dialog = new Dialog(OrderDetailActivity.this, R.style.dialog);
			dialog.show();
			dialog.getWindow().setGravity(Gravity.CENTER);
			// The dialog is 80% of the display width, for example 864 px on a 1080 px display.
			dialog.getWindow().setLayout((int) (getWindowManager().getDefaultDisplay().getWidth()*0.8),LayoutParams.WRAP_CONTENT);
			dialog.setContentView(R.layout.layout_dialog_view);
			TextView message = (TextView) dialog.findViewById(R.id.message);
			TextView mCancel = (TextView) dialog.findViewById(R.id.cancel);
			TextView mConfirm = (TextView) dialog.findViewById(R.id.confirm);
			message.setText("是否确认拨打电话给教练");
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
					if (mobile != null) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + mobile));
						startActivity(intent);
					}
				}
			});
			break;
		case R.id.ll_qrcode:
			intent=new Intent(this,QrCodeActivity.class);
			intent.putExtra("oid", oid);
			intent.putExtra("qrcode", qrcode);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in_right,R.anim.move_out_left);
			break;
		case R.id.txt_evaluation:
			intent=new Intent(this,EvaluationCoachActivity.class);
			intent.putExtra("oid", oid);
			// Started for a result so that onActivityResult can reload the order after an
			// evaluation is submitted.
			startActivityForResult(intent, EVALUATION_REQUERTCODE);
			overridePendingTransition(R.anim.move_in_right,R.anim.move_out_left);
			break;
		case R.id.txt_complaints:
			intent=new Intent(this,OrderComplaintActivity.class);
			intent.putExtra("oid", oid);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in_right,R.anim.move_out_left);
			break;
		}
	}
	
	/**
	 * Reuses the confirmation layout but reveals its edit_cancel field for a cancel reason.
	 * Confirming dismisses the dialog and sends the typed text to getOrderCancel on a worker
	 * thread.
	 */
	private void getDialog(){
		dialog = new Dialog(OrderDetailActivity.this, R.style.dialog);
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout((int) (getWindowManager().getDefaultDisplay().getWidth()*0.8),LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.layout_dialog_view);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		TextView mCancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView mConfirm = (TextView) dialog.findViewById(R.id.confirm);
		// Kept in a field so the confirm listener can read the reason at click time.
		editText=(EditText) dialog.findViewById(R.id.edit_cancel);
		editText.setVisibility(View.VISIBLE);
		message.setText("是否确认取消订单");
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
				new Thread(){
					public void run() {
						getOrderCancel(editText.getText().toString());
					}
					
				}.start();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(msgReceiver!=null){
			unregisterReceiver(msgReceiver);
		}
	}

	/**
	 * Held so onDestroy can unregister exactly the receiver that was registered.
	 */
	private MessageMSGReceiver msgReceiver;

	public void registerMessageReceiver() {
		msgReceiver = new MessageMSGReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority only affects ordering among receivers of ordered broadcasts with this
		// action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_ODRER_DETAIL);
		registerReceiver(msgReceiver, filter);
	}

	/**
	 * Does no work itself; it only posts the reload message to the handler.
	 */
	public class MessageMSGReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_ODRER_DETAIL.equals(intent.getAction())) {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from worker
	 * threads are handled on that thread. Message -1 starts a fresh getData thread, and any other
	 * what value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				new Thread() {
					public void run() {
						getData();
					}
				}.start();
				break;
			}
		}

	};
	
	/**
	 * 取消订单
	 */
	protected void getOrderCancel(String CancelMsg){
		// Blocking cancel request that sends oid and the reason as "describe". Any parsed reply
		// shows the server codeMsg as a toast, and code 0 also reloads the page so the new status
		// appears. A null reply shows a network-problem toast instead.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("oid", oid);
		paramMap.put("describe", CancelMsg);
		String resultStr=getHttpData(HttpConnection.BaseUrl+HttpConnection.OrderCancel, paramMap, SettingUtil.getToken());
		if(resultStr!=null){
			try {
				JSONObject jsonObject=new JSONObject(resultStr);
				int code=jsonObject.optInt("code");
				String codeMsg=jsonObject.optString("codeMsg");
				HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
				if(code==0){
					// Goes through the handler rather than calling getData directly, so the reload
					// runs on its own new thread like every other reload.
					handler.sendEmptyMessage(-1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			HandlerUtil.showToast(this, "抱歉，当前网络有点问题", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only evaluation result code 2 triggers a reload here; other request or result codes are
		// passed to the superclass and otherwise ignored.
		if(requestCode==EVALUATION_REQUERTCODE){
			switch (resultCode) {
			case 2:
				handler.sendEmptyMessage(-1);
				break;

			default:
				break;
			}
		}
	}
	
}
