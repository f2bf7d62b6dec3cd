/*
 * Takes payment for an order whose price, display code and either an oid or an aid arrive in the
 * launching intent. The user picks a channel, stored in type (1 for WeChat, 2 for Alipay), then
 * confirms. A worker thread posts the oid (checked first) or the aid, plus type, to the server. On
 * code 0, the WeChat path builds a PayReq on the UI thread and sends it through api. The Alipay
 * path runs PayTask on the worker thread and hands the result to handler. A success status opens a
 * dialog whose confirm button broadcasts a refresh.
 */
package com.quavovik.car.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.util.alipay.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

	TextView title;
	String oid, aid;
	String code;
	LinearLayout ll_back, ll_click_weixin, ll_click_zifubao;
	ImageView img_select1, img_select2;
	TextView txt_order_id, txt_cost_money, txt_determine;
	double price;
	/**
	 * Starts at 1, so confirming without tapping either row pays through WeChat.
	 */
	int type = 1;
	private static String TAG = PayActivity.class.getName();
	public static final int RQF_PAY = 1;
	Dialog dialog;

	IWXAPI api;

	/**
	 * Bound to the thread that builds the activity, so worker threads use it to get back to the UI
	 * thread. Only RQF_PAY messages are handled, and each carries the raw Alipay result string.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// Only status "9000" opens the success dialog; any other status is ignored with no
				// message to the user.
				if (TextUtils.equals(resultStatus, "9000")) {
					getDialog();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		// Paired with clearPayActivity in the success dialog's confirm handler.
		Myapplication.registerPayActivity(this);
		// A missing price defaults to 0 and is shown as "0.00".
		price = getIntent().getDoubleExtra("price", 0);
		code = getIntent().getStringExtra("code");
		// Confirm checks oid before aid; if both are null, pressing confirm does nothing.
		oid = getIntent().getStringExtra("oid");
		aid = getIntent().getStringExtra("aid");
		Log.e(TAG, "oid:" + oid);
		Log.e(TAG, "aid:" + aid);

		// ****************微信支付代码
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(PayActivity.this,
				"YOUR_WECHAT_APP_ID", true);

		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		// ****************微信支付代码

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "支付");// 统计分析：进入此界面
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "支付");// 统计分析：退出此界面
	}

	private void init() {
		title = (TextView) findViewById(R.id.title);
		title.setText("支付");

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_click_weixin = (LinearLayout) findViewById(R.id.ll_click_weixin);
		ll_click_zifubao = (LinearLayout) findViewById(R.id.ll_click_zifubao);

		img_select1 = (ImageView) findViewById(R.id.img_select1);
		img_select2 = (ImageView) findViewById(R.id.img_select2);

		txt_order_id = (TextView) findViewById(R.id.txt_order_id);
		txt_cost_money = (TextView) findViewById(R.id.txt_cost_money);
		txt_determine = (TextView) findViewById(R.id.txt_determine);

		txt_order_id.setText("订单号:" + code);

		// 设置精度位两位小数

		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
		// Always two decimals: 12.5 becomes "12.50" and 3.456 becomes "3.46".
		String douprice = df.format(price);

		String prices = "应付费用:" + douprice + "元";

		SpannableString sp = new SpannableString(prices);
		ForegroundColorSpan fcs = new ForegroundColorSpan(0xffaaaaaa);
		// Indices 0 to 4 cover only the four label characters "应付费用", so they turn grey while the
		// colon and the amount keep the default colour.
		sp.setSpan(fcs, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txt_cost_money.setText(sp);

		ll_back.setOnClickListener(this);
		ll_click_weixin.setOnClickListener(this);
		ll_click_zifubao.setOnClickListener(this);

		txt_determine.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// 返回
			finish();
			// Called right after finish so the closing page slides out to the right instead of
			// using the default transition.
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_click_weixin:
			// 微信
			type = 1;
			// isSelect reads the type just set to move the highlight icon.
			isSelect();
			break;
		case R.id.ll_click_zifubao:
			// 支付宝
			type = 2;
			isSelect();
			break;
		case R.id.txt_determine:
			// 确认支付

			if (type == 1) {
				// oid orders go to the OrderPayparam endpoint and aid orders to DVSchoolPayparam;
				// the JSON handling for both is the same.
				if (oid != null) {
					new Thread() {
						public void run() {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("oid", oid);
							Log.e(TAG, "教练订单支付");
							// The server uses type to pick the channel; for WeChat it returns
							// data.param as a JSON object of signed fields.
							params.put("type", type);
							// getHttpData runs on this worker thread; a null result ends the
							// thread silently.
							String result = getHttpData(
									HttpConnection.BaseUrl
											+ HttpConnection.OrderPayparam,
									params, SettingUtil.getToken());
							if (result != null) {
								Log.e(TAG, "订单支付参数" + result);
								try {
									JSONObject jsonobject = new JSONObject(
											result);
									int code = jsonobject.optInt("code");
									String codeMsg = jsonobject
											.optString("codeMsg");
									if (code == 0) {
										final JSONObject object = jsonobject
												.optJSONObject("data")
												.optJSONObject("param");
										// The PayReq is built and sent on the UI thread via
										// handler.post; the JSON object is captured as final for
										// the Runnable.
										handler.post(new Runnable() {

											@Override
											public void run() {
												PayReq request = new PayReq();
												// Each server key maps to one PayReq field
												// ("package" goes to packageValue); optString gives
												// an empty string for a missing key.
												request.appId = object
														.optString("appid");
												request.partnerId = object
														.optString("partnerid");
												request.prepayId = object
														.optString("prepayid");
												request.packageValue = object
														.optString("package");
												request.nonceStr = object
														.optString("noncestr");
												request.timeStamp = object
														.optString("timestamp");
												request.sign = object
														.optString("sign");

												// Only whether the request was handed to WeChat is
												// logged; this class never receives the WeChat
												// payment result, so the success dialog is not shown
												// on this path.
												Log.e(TAG,
														"boolean:---"
																+ api.sendReq(request));
											}
										});
									} else {
										HandlerUtil.showToast(PayActivity.this,
												codeMsg, Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
					}.start();
				} else if (aid != null) {
					new Thread() {
						public void run() {
							HashMap<String, Object> params = new HashMap<String, Object>();
							if (aid != null) {
								params.put("aid", aid);
								Log.e(TAG, "驾校订单支付");
							}
							// Same request shape as the oid branch, but keyed by aid and sent to
							// the DVSchoolPayparam endpoint.
							params.put("type", type);
							String result = getHttpData(
									HttpConnection.BaseUrl
											+ HttpConnection.DVSchoolPayparam,
									params, SettingUtil.getToken());
							if (result != null) {
								Log.e(TAG, "订单支付参数" + result);
								try {
									JSONObject jsonobject = new JSONObject(
											result);
									int code = jsonobject.optInt("code");
									String codeMsg = jsonobject
											.optString("codeMsg");
									if (code == 0) {
										final JSONObject object = jsonobject
												.optJSONObject("data")
												.optJSONObject("param");

										handler.post(new Runnable() {

											@Override
											public void run() {
												PayReq request = new PayReq();
												request.appId = object
														.optString("appid");
												request.partnerId = object
														.optString("partnerid");
												request.prepayId = object
														.optString("prepayid");
												request.packageValue = object
														.optString("package");
												request.nonceStr = object
														.optString("noncestr");
												request.timeStamp = object
														.optString("timestamp");
												request.sign = object
														.optString("sign");
												// The sendReq result is not logged on this path.
												api.sendReq(request);
											}
										});
									} else {
										HandlerUtil.showToast(PayActivity.this,
												codeMsg, Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
					}.start();
				}
			} else if (type == 2) {

				Log.e(TAG, "执行这里");
				// -----------支付宝---------------
				if (oid != null) {
					new Thread() {
						public void run() {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("oid", oid);
							Log.e(TAG, "教练订单支付----支付宝支付");
							// For Alipay (type 2), data.param is read as one order-info string and
							// passed to PayTask unchanged.
							params.put("type", type);
							String result = getHttpData(
									HttpConnection.BaseUrl
											+ HttpConnection.OrderPayparam,
									params, SettingUtil.getToken());
							if (result != null) {
								Log.e(TAG, "支付宝支付参数:" + result);
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									int code = jsonObject.optInt("code");
									if (code == 0) {

										JSONObject dataJsonObject = jsonObject
												.optJSONObject("data");
										String payInfo = dataJsonObject
												.optString("param");
										PayTask alipay = new PayTask(
												PayActivity.this);
										// 调用支付接口，获取支付结果
										String result1 = alipay.pay(payInfo);

										// The what value sends the message to the RQF_PAY case in
										// handler, which parses the status on the UI thread.
										Message msg = new Message();
										msg.what = RQF_PAY;
										msg.obj = result1;
										handler.sendMessage(msg);
									} else {
										HandlerUtil.showToast(PayActivity.this,
												jsonObject.optString("codeMsg"),
												Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
					}.start();
				} else if (aid != null) {
					new Thread() {
						public void run() {
							HashMap<String, Object> params = new HashMap<String, Object>();
							if (aid != null) {
								params.put("aid", aid);
								Log.e(TAG, "驾校订单支付");
							}
							// Same as the oid Alipay branch, but keyed by aid and sent to the
							// DVSchoolPayparam endpoint.
							params.put("type", type);
							String result = getHttpData(
									HttpConnection.BaseUrl
											+ HttpConnection.DVSchoolPayparam,
									params, SettingUtil.getToken());
							if (result != null) {
								Log.e(TAG, "支付宝支付参数:" + result);
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									int code = jsonObject.optInt("code");
									if (code == 0) {

										JSONObject dataJsonObject = jsonObject
												.optJSONObject("data");
										String payInfo = dataJsonObject
												.optString("param");
										PayTask alipay = new PayTask(
												PayActivity.this);
										// 调用支付接口，获取支付结果
										String result1 = alipay.pay(payInfo);

										Message msg = new Message();
										msg.what = RQF_PAY;
										msg.obj = result1;
										handler.sendMessage(msg);

									} else {
										HandlerUtil.showToast(PayActivity.this,
												jsonObject.optString("codeMsg"),
												Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
					}.start();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断选择哪个支付
	 */
	private void isSelect() {
		// The chosen row shows the orange icon and the other shows the default one; any type other
		// than 1 or 2 leaves both unchanged.
		if (type == 1) {
			img_select1.setImageResource(R.drawable.icon_orange_detemine);
			img_select2.setImageResource(R.drawable.icon_default_detemint);
		} else if (type == 2) {
			img_select1.setImageResource(R.drawable.icon_default_detemint);
			img_select2.setImageResource(R.drawable.icon_orange_detemine);
		}
	}

	/**
	 * Reached only from handler after an Alipay status of "9000".
	 */
	private void getDialog() {
		dialog = new Dialog(PayActivity.this, R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// The dialog is 80 percent of the display width, so a 1080-pixel-wide screen gives 864
		// pixels.
		window.setLayout(
				(int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8),
				LayoutParams.WRAP_CONTENT);
		// The views are looked up after this call, since they exist only once the layout is set.
		dialog.setContentView(R.layout.layout_settings_add_tags_dialg);

		TextView mMessage = (TextView) dialog.findViewById(R.id.message);

		TextView mConfirm = (TextView) dialog.findViewById(R.id.confirm);

		mConfirm.setText("确认");
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 关闭支付页面并通知订单页面刷新
				Myapplication myapplication = new Myapplication();
				myapplication.clearPayActivity();
				// One broadcast goes to each action constant, so receivers listening for either
				// one are notified.
				Intent intent = new Intent(OrderDetailActivity.MESSAGE_ODRER_DETAIL);
				

				sendBroadcast(intent);

				Intent mintent = new Intent(
						DrivingOrderActivity.MESSAGE_GET_RECEIVED_ACTION);
				sendBroadcast(mintent);

			}
		});
	}

}
