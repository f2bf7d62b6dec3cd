/*
 * Shows one driving-lesson service, loaded from the server by the `sid` extra, and lets the user
 * pick hours and a coupon and then place an order. `onCreate` reads `sid` and calls `init`, which
 * binds views and click handlers, shows a progress dialog and starts a worker thread that runs
 * `getData`. `getData` parses the response and hands all view updates to the UI thread through
 * `ll_all.post`. The time and coupon pickers both return through `onActivityResult` and fill
 * `time`, `list`, `Timearray` and `couponsArray`. Tapping `txt_determine` then runs `sendOrder` on
 * another thread, which sends those fields as the order.
 */
package com.quavovik.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.util.imageFetcher.ImageFetcher;
import com.quavovik.car.view.CircularImage;
import com.quavovik.car.view.CustomProgress;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务详情
 */
public class ServiceDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ServiceDetailActivity";
	LinearLayout ll_back, ll_coupons;
	TextView title;
	/**
	 * Both the time picker and the coupon picker are started with this one request code, so
	 * `onActivityResult` tells their results apart by `resultCode` (1 for time, 2 for coupon).
	 */
	private final static int TIME_REQUESCODE = 1;

	/**
	 * Defaults to -1 when the Intent has no extra. It is sent in both server requests and
	 * forwarded to the time and coupon pickers.
	 */
	int sid;
	String servicenum;

	LinearLayout ll_selecr;
	TextView txt_car_address, txt_book_time, txt_service_cost, txt_coach, txt_content, txt_cost, txt_coupons;

	// 服务基本信息
	TextView txt_service, txt_species, txt_year, txt_service_instructions, txt_type, txt_sex, txt_time_period;
	RelativeLayout rl_week_one, rl_week_two, rl_week_three, rl_week_four, rl_week_five, rl_week_six, rl_week_seven,
			rl_type_draw;
	TextView txt_one, txt_two, txt_three, txt_four, txt_five, txt_six, txt_seven;

	/**
	 * Starts at 0, not -1, so before any time is picked it is the null check on `Timearray` in
	 * `onClick` that stops an order.
	 */
	int time;
	/**
	 * Holds the selected hour strings returned by the time picker. Its size is the number of
	 * booked hours used in every cost calculation.
	 */
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * `Timearray` is rebuilt from `list` after each time selection and sent as "stage".
	 * `couponsArray` is copied from `Myapplication` after a coupon pick and sent only when
	 * non-null.
	 */
	JSONArray Timearray, couponsArray = null;
	LinearLayout ll_address, ll_all, ll_coach;
	/**
	 * Filled by `getData` and passed to the address screen; they stay 0.0 if that screen is opened
	 * before the data arrives.
	 */
	double lon, lat;
	int cid;
	String addressStr;// 用于传值到地图显示标记

	CircularImage img_circular_coach;// 教练头像
	RatingBar rat;
	TextView txt_determine;
	/**
	 * Stores the server's "price" field, the same value shown as the per-hour service price.
	 */
	double totalPrice; // 每小时价格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		sid = getIntent().getIntExtra("sid", -1);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "服务详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "服务详情");
	}

	private void init() {
		title = (TextView) findViewById(R.id.title);
		title.setText("服务详情");
		txt_service = (TextView) findViewById(R.id.txt_service);
		txt_species = (TextView) findViewById(R.id.txt_species);
		txt_year = (TextView) findViewById(R.id.txt_year);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		// 初始化日
		rl_week_one = (RelativeLayout) findViewById(R.id.rl_week_one);
		rl_week_two = (RelativeLayout) findViewById(R.id.rl_week_two);
		rl_week_three = (RelativeLayout) findViewById(R.id.rl_week_three);
		rl_week_four = (RelativeLayout) findViewById(R.id.rl_week_four);
		rl_week_five = (RelativeLayout) findViewById(R.id.rl_week_five);
		rl_week_six = (RelativeLayout) findViewById(R.id.rl_week_six);
		rl_week_seven = (RelativeLayout) findViewById(R.id.rl_week_seven);
		txt_one = (TextView) findViewById(R.id.txt_one);
		txt_two = (TextView) findViewById(R.id.txt_two);
		txt_three = (TextView) findViewById(R.id.txt_three);
		txt_four = (TextView) findViewById(R.id.txt_four);
		txt_five = (TextView) findViewById(R.id.txt_five);
		txt_six = (TextView) findViewById(R.id.txt_six);
		txt_seven = (TextView) findViewById(R.id.txt_seven);

		txt_time_period = (TextView) findViewById(R.id.txt_time_period);
		txt_service_instructions = (TextView) findViewById(R.id.txt_service_instructions);

		rl_type_draw = (RelativeLayout) findViewById(R.id.rl_type_draw);
		txt_type = (TextView) findViewById(R.id.txt_type);
		txt_sex = (TextView) findViewById(R.id.txt_sex);

		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_coach = (LinearLayout) findViewById(R.id.ll_coach);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_coupons = (LinearLayout) findViewById(R.id.ll_coupons);
		txt_determine = (TextView) findViewById(R.id.txt_determine);

		ll_selecr = (LinearLayout) findViewById(R.id.ll_selecr);
		txt_car_address = (TextView) findViewById(R.id.txt_car_address);
		img_circular_coach = (CircularImage) findViewById(R.id.img_circular_coach);
		txt_coach = (TextView) findViewById(R.id.txt_coach);
		rat = (RatingBar) findViewById(R.id.rat);
		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_cost = (TextView) findViewById(R.id.txt_cost);
		txt_service_cost = (TextView) findViewById(R.id.txt_service_cost);
		txt_book_time = (TextView) findViewById(R.id.txt_book_time);
		txt_coupons = (TextView) findViewById(R.id.txt_coupons);

		ll_selecr.setOnClickListener(this);
		ll_coach.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		ll_coupons.setOnClickListener(this);
		txt_determine.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		// The dialog is shown before the thread starts, and `getData` dismisses it on both the
		// null and non-null result paths.
		CustomProgress.getInstance(this);
		CustomProgress.show(this, true, null);

		// The HTTP request must not run on the main thread, so `getData` runs here and touches
		// views only through a posted Runnable.
		new Thread() {
			@Override
			public void run() {
				getData();
			}
		}.start();

	}

	protected void getData() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sid", sid);

		// The service details are requested with an empty token string, unlike `sendOrder`, which
		// passes the user's token.
		String result = getHttpData(HttpConnection.BaseUrl + HttpConnection.ServiceInfo, paramMap, "");
		if (result != null) {
			CustomProgress.DisMiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				final int code = jsonObject.optInt("code");
				final String codemsg = jsonObject.optString("codeMsg");
				// A code of 0 means success; any other code shows the server's codeMsg as a toast
				// instead of filling the screen.
				if (code == 0) {
					final JSONObject object = jsonObject.optJSONObject("data");
					final JSONObject coachdata = object.optJSONObject("coach");
					// `coachdata` is used without a null check, while `avatar` is checked before
					// the image load below.
					final JSONObject avatar = coachdata.optJSONObject("avatar");

					// Posting to a view queues the Runnable on the UI thread, the only thread
					// allowed to change these views.
					ll_all.post(new Runnable() {

						@Override
						public void run() {
							addressStr = object.optString("address");
							txt_car_address.setText(object.optString("address"));
							txt_service_cost.setText("服务价格:￥"
									+ new DecimalFormat("0.00").format(object.optDouble("price")) + "元/小时");
							servicenum = object.optString("servicenumber");
							// Only course values 0, 1 and 2 set a label; any other value leaves
							// the layout's default text.
							if (object.optInt("course") == 0) {
								txt_species.setText("未知");
							} else if (object.optInt("course") == 1) {
								txt_species.setText("C1");
							} else if (object.optInt("course") == 2) {
								txt_species.setText("C2");
							}

							// Type 2 gets the orange style and type 3 the blue one; other types
							// keep the default look.
							if (object.optInt("type") == 2) {// 科目类型
								rl_type_draw.setBackgroundResource(R.drawable.orange_border);
								txt_type.setTextColor(getResources().getColor(R.color.orange));
								txt_type.setText("科目二");
							} else if (object.optInt("type") == 3) {
								rl_type_draw.setBackgroundResource(R.drawable.blue_border);
								txt_type.setTextColor(getResources().getColor(R.color.blue));
								txt_type.setText("科目三");
							}
							if (coachdata.optInt("sex") == 0) {
								txt_sex.setText("性别:未知");
							} else if (coachdata.optInt("sex") == 1) {
								txt_sex.setText("性别:男");
							} else if (coachdata.optInt("sex") == 2) {
								txt_sex.setText("性别:女");
							}

							txt_year.setText("教龄:" + coachdata.optInt("year") + "年");
							txt_service_instructions.setText(object.optString("explain"));
							txt_service.setText("已服务:" + coachdata.optInt("num") + "次");
							// Each weekday flag of 1 highlights its cell and 0 greys it. "sun"
							// drives cell one and "sat" cell seven, so the row starts on Sunday.
							if (object.optInt("sun") == 1) {
								rl_week_one.setBackgroundResource(R.color.service_day_orange);
								txt_one.setTextColor(getResources().getColor(R.color.white));
							} else if (object.optInt("sun") == 0) {
								rl_week_one.setBackgroundResource(R.color.service_day_silver);
								txt_one.setTextColor(getResources().getColor(R.color.light_silver_black));
							}
							if (object.optInt("mon") == 1) {
								rl_week_two.setBackgroundResource(R.color.service_day_orange);
								txt_two.setTextColor(getResources().getColor(R.color.white));
							} else if (object.optInt("mon") == 0) {
								rl_week_two.setBackgroundResource(R.color.service_day_silver);
								txt_two.setTextColor(getResources().getColor(R.color.light_silver_black));
							}
							if (object.optInt("tue") == 1) {
								rl_week_three.setBackgroundResource(R.color.service_day_orange);
								txt_three.setTextColor(getResources().getColor(R.color.white));
							} else if (object.optInt("tue") == 0) {
								rl_week_three.setBackgroundResource(R.color.service_day_silver);
								txt_three.setTextColor(getResources().getColor(R.color.light_silver_black));
							}
							if (object.optInt("wed") == 1) {
								rl_week_four.setBackgroundResource(R.color.service_day_orange);
								txt_four.setTextColor(getResources().getColor(R.color.white));
							} else if (object.optInt("wed") == 0) {
								rl_week_four.setBackgroundResource(R.color.service_day_silver);
								txt_four.setTextColor(getResources().getColor(R.color.light_silver_black));
							}
							if (object.optInt("thu") == 1) {
								rl_week_five.setBackgroundResource(R.color.service_day_orange);
								txt_five.setTextColor(getResources().getColor(R.color.white));
							} else if (object.optInt("thu") == 0) {
								rl_week_five.setBackgroundResource(R.color.service_day_silver);
								txt_five.setTextColor(getResources().getColor(R.color.light_silver_black));
							}
							if (object.optInt("fri") == 1) {
								rl_week_six.setBackgroundResource(R.color.service_day_orange);
								txt_six.setTextColor(getResources().getColor(R.color.white));
							} else if (object.optInt("fri") == 0) {
								rl_week_six.setBackgroundResource(R.color.service_day_silver);
								txt_six.setTextColor(getResources().getColor(R.color.light_silver_black));
							}
							if (object.optInt("sat") == 1) {
								rl_week_seven.setBackgroundResource(R.color.service_day_orange);
								txt_seven.setTextColor(getResources().getColor(R.color.white));
							} else if (object.optInt("sat") == 0) {
								rl_week_seven.setBackgroundResource(R.color.service_day_silver);
								txt_seven.setTextColor(getResources().getColor(R.color.light_silver_black));
							}

							// The same padded minute is used for both ends; for example start 8,
							// end 17, minute 5 gives "8:05-17:05".
							String minute = String.format("%02d", object.optInt("minute"));
							txt_time_period.setText(object.optInt("start") + ":" + minute + "-" + object.optInt("end")
									+ ":" + minute);

							ImageFetcher mImageFetcher = new ImageFetcher(ServiceDetailActivity.this, 100);
							if (avatar != null) mImageFetcher.loadImage(HttpConnection.ImageUrl + avatar.optString("small"),
									img_circular_coach);

							lon = object.optDouble("longitude");
							lat = object.optDouble("latitude");
							cid = object.optInt("cid");
							txt_coach.setText(coachdata.optString("name"));
							// The integer grade is halved for the rating bar, so a grade of 9
							// shows 4.5 stars.
							rat.setRating(Float.valueOf(String.valueOf(coachdata.optInt("grade"))) / 2f);

							txt_content.setText("服务理念:" + coachdata.optString("idea"));
							totalPrice = object.optDouble("price");
							// The total stays at 0.00 until hours are chosen in
							// `onActivityResult`.
							txt_cost.setText("0.00元");
						}
					});

				} else {
					HandlerUtil.showToast(this, codemsg, Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			CustomProgress.DisMiss();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ll_back:
			finish();
			ServiceDetailActivity.this.overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_selecr:
			Intent intent = new Intent(this, SelectTimeActivity.class);
			intent.putExtra("sid", sid);
			startActivityForResult(intent, TIME_REQUESCODE);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			break;
		case R.id.ll_coach:
			Intent coachIntent = new Intent(this, CoachDetailActivity.class);
			coachIntent.putExtra("cid", cid);
			startActivity(coachIntent);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			break;
		case R.id.txt_determine:
			// An order needs a chosen time; without a stored token the user is sent to login
			// instead, and nothing is submitted.
			if (time != -1 && Timearray != null) {
				if (SettingUtil.getToken() == null || SettingUtil.getToken().equals("")) {
					Intent intent1 = new Intent(this, LoginActivity.class);
					startActivity(intent1);
					overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
				} else {
					CustomProgress.getInstance(this);
					CustomProgress.show(this, false, null);
					// `sendOrder` blocks on the network, so it runs on a worker thread and closes
					// the progress dialog itself.
					new Thread() {
						@Override
						public void run() {
							sendOrder();
						}
					}.start();
				}
			} else {
				Toast.makeText(this, "您当前未选择时间，请选择", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_coupons:
			// Picking a coupon also needs a login, and the picker reports back under the same
			// request code as the time picker.
			if (SettingUtil.getToken() == null || "".equals(SettingUtil.getToken())) {
				Intent intentlogin = new Intent(this, LoginActivity.class);
				startActivity(intentlogin);
				overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);

			} else {
				Intent intentCoupons = new Intent(this, CouponsSelecListActvitiy.class);
				intentCoupons.putExtra("sid", sid);
				startActivityForResult(intentCoupons, TIME_REQUESCODE);
				overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			}
			break;
		case R.id.ll_address:
			// The address screen gets the coordinates and address text saved by `getData`.
			Intent intent2 = new Intent(this, AddressDetailActivity.class);
			intent2.putExtra("lat", lat);
			intent2.putExtra("lon", lon);
			intent2.putExtra("address", addressStr);
			startActivity(intent2);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			break;

		}

	}

	/**
	 * 处理选择时间(resultCode 1)和选择优惠券(resultCode 2)的返回结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case TIME_REQUESCODE:

			switch (resultCode) {
			// Result code 1 carries the chosen date as "time" and the chosen hours as "list".
			case 1:
				Bundle bundle = data.getExtras();
				// The old selection is cleared first; `list` is then replaced by the bundle's
				// list.
				list.removeAll(list);
				if (bundle != null) {
					time = bundle.getInt("time", -1);
					list = bundle.getStringArrayList("list");
					// An empty selection changes nothing on screen, and the order data is left as
					// it was.
					if (list.size() != 0) {
						if (list.size() == 1) {
							// The start comes from the first entry and the end from the last entry
							// plus one. For example ["9","10","11"] gives "9:00~12:00   3小时", with
							// the final three characters colored orange.
							String str = DateFormatUtil.format_YMD(time) + "  " + list.get(0) + ":00" + "~"
									+ (Integer.valueOf(list.get(list.size() - 1)) + 1) + ":00" + "  " + "1小时";
							SpannableString s = new SpannableString(str);
							s.setSpan(new ForegroundColorSpan(0xfffb9618), str.length() - 3, str.length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							txt_book_time.setText(s);
						} else {
							// This branch uses three spaces before the count, while the
							// single-hour branch above uses two spaces and a fixed "1小时".
							String str = DateFormatUtil.format_YMD(time) + "  " + list.get(0) + ":00" + "~"
									+ (Integer.valueOf(list.get(list.size() - 1)) + 1) + ":00" + "   " + list.size()
									+ "小时";
							SpannableString s = new SpannableString(str);
							s.setSpan(new ForegroundColorSpan(0xfffb9618), str.length() - 3, str.length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							txt_book_time.setText(s);

						}

						// A new array is built on every time result, so the "stage" sent with the
						// order always matches the latest selection.
						Timearray = new JSONArray();
						if (list != null) {
							if (list.size() != 0) {
								for (int x = 0; x < list.size(); x++) {
									Timearray.put(list.get(x));
								}
							}
						}
						// Cost is the hourly price times the hour count; for example 120.0 × 3
						// hours gives "360.00元".
						txt_cost.setText(new DecimalFormat("0.00").format(totalPrice * list.size()) + "元");
					}
					// This break leaves the inner switch after a non-null bundle; the one below is
					// reached only when the bundle is null.
					break;
				}
				break;
			// Result code 2 carries the coupon's "price" and "num" from the coupon picker.
			case 2:
				Bundle bundle1 = data.getExtras();
				if (bundle1 != null) {
					double price = bundle1.getDouble("price");
					int num = bundle1.getInt("num");
					// The price goes through default double-to-string conversion, so 50 shows as
					// "50.0元".
					txt_coupons.setText(num + "次" + "   " + price + "元");
					couponsArray = Myapplication.CouponsjsonArray;
					// The coupon value is subtracted from the current hours total; for example
					// 360.00 minus 50.0 shows "310.00元".
					txt_cost.setText(
							new DecimalFormat("0.00").format(totalPrice * list.size() - price) + "元");
				}

				break;

			default:
				break;

			}

			break;

		default:
			break;
		}

	}

	/**
	 * 发送订单
	 */
	protected void sendOrder() {
		// The order body holds the service id, the chosen date ("appointment") and the selected
		// hours ("stage"); "coupon" is added only after a coupon was picked.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sid", sid);
		paramMap.put("appointment", time);
		paramMap.put("stage", Timearray);
		if (couponsArray != null) {
			paramMap.put("coupon", couponsArray);
		}
		String result = getHttpData(HttpConnection.BaseUrl + HttpConnection.OrderCreate, paramMap,
				SettingUtil.getToken());
		// The dialog is dismissed before the null check, so it closes even when the request gives
		// no result.
		CustomProgress.DisMiss();
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				// The server's message is shown whether or not the order succeeded.
				HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
				if (code == 0) {
					JSONObject data = jsonObject.optJSONObject("data");
					// On success this screen closes and the order detail screen opens, receiving
					// the new order id as a string.
					finish();
					Intent intent = new Intent(this, OrderDetailActivity.class);
					intent.putExtra("oid", data.optInt("oid") + "");
					startActivity(intent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
