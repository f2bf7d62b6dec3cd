/*
 * Shows the user's profile (name, gender, phone, avatar) and lets the user edit it or log out.
 * onCreate binds the views and starts a worker thread that fetches the profile, stores it in
 * SettingUtil and then posts view updates through scroll.post; meanwhile initControl fills the
 * screen from the values already stored. Changing the avatar goes from a choice dialog to the
 * gallery or camera, then the system crop screen, then an upload and profile edit on a worker
 * thread. Name and gender edits return through onActivityResult with request code 40, which posts
 * handler messages -2 and -1 so the views reread SettingUtil. Logout asks for confirmation, calls
 * the logout endpoint off the UI thread, then clears the stored preferences and resets the push
 * alias.
 */
package com.quavovik.car.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpClientUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.util.Util;
import com.quavovik.car.view.CircularImage;
import com.quavovik.car.view.CustomProgress;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  个人资料
 * */

public class UserPersonalInformationActivity extends BaseActivity implements
		OnClickListener {
	CircularImage img_circular_avatar;// 头像

	LinearLayout ll_sex, ll_phone_number, ll_back, ll_click_photo;

	private static final String TAG = "UserPersonalInformationActivity";

	TextView txt_sex, txt_phone_number;// 性别，电话

	/**
	 * Shared by the avatar choice dialog and the logout dialog; opening one replaces the field,
	 * and each button listener dismisses whatever dialog the field holds when it is clicked.
	 */
	Dialog dialog;

	TextView txt_exit;// 退出

	TextView title;

	ScrollView scroll;

	// 拍照需要用到
	private static final int IMAGE_REQUEST_CODE = 0;

	/**
	 * Request codes 0, 1 and 2 tell gallery, camera and crop results apart in onActivityResult;
	 * code 40 is used separately for the name and gender screens.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;

	private static final int RESULT_REQUEST_CODE = 2;

	//裁剪的bitmap
	Bitmap photo;

	/**
	 * File Uri of the last camera capture, rebuilt from IMAGE_FILE_NAME in onActivityResult before
	 * cropping.
	 */
	Uri uri;

	// 当前文件名
	String IMAGE_FILE_NAME;

	String[] array = { "拍照", "相片" };

	LinearLayout ll_name;

	TextView text_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Myapplication.registerActivity(this);
		setContentView(R.layout.activity_user_personal_information);

		init();

		// The network fetch runs off the UI thread and starts before initControl, so the screen
		// first shows stored values and the fetched ones replace them later.
		new Thread() {
			public void run() {
				getUserInfoData();
			};
		}.start();

		initControl();

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(UserPersonalInformationActivity.this, "个人资料");
	}

	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(UserPersonalInformationActivity.this, "个人资料");
	}

	/**
	 * 用本地保存的资料填充界面
	 * */
	private void initControl() {
		// A non-null stored avatar path is downloaded on a worker thread and handed to the handler
		// as message -3; a null path shows the default icon at once.
		if (SettingUtil.getAvatar() != null) {
			//查看是否存在缩略图

			new Thread() {
				@Override
				public void run() {
					Bitmap bitmap = HttpClientUtil.getBitmap(HttpConnection.ImageUrl
							+ SettingUtil.getAvatar());
					Message msg = new Message();
					msg.what = -3;
					msg.obj = bitmap;
					handler.sendMessage(msg);
				};
			}.start();

		}else {
			img_circular_avatar.setImageResource(R.drawable.icon_default);
		}

		//获取当前用户性别

		if (SettingUtil.getSettingGender().equals("1")) {
			txt_sex.setText("男");
		}else if (SettingUtil.getSettingGender().equals("2")) {
			txt_sex.setText("女");
		}

		//获取现在的用户名称

		text_name.setText(SettingUtil.getName());

		txt_phone_number.setText(SettingUtil.getMobile());
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there: -3
	 * carries a Bitmap in obj, while -2 and -1 carry nothing and reread name or gender from
	 * SettingUtil.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -3:
				// A failed download gives a null obj, which keeps the image already shown.
				if (null != msg.obj) {
					img_circular_avatar
							.setImageBitmap((Bitmap) msg.obj);
				}
				break;

			case -2:

				//获取现在的用户名称
				text_name.setText(SettingUtil.getName());

				break;

			case -1:

				if (SettingUtil.getSettingGender().equals("1")) {
					txt_sex.setText("男");
				}else if (SettingUtil.getSettingGender().equals("2")) {
					txt_sex.setText("女");
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 初始化
	 */
	private void init() {

		scroll = (ScrollView) findViewById(R.id.scroll);

		img_circular_avatar = (CircularImage) findViewById(R.id.img_circular_avatar);

		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);

		ll_phone_number = (LinearLayout) findViewById(R.id.ll_phone_number);

		txt_sex = (TextView) findViewById(R.id.txt_sex);

		txt_phone_number = (TextView) findViewById(R.id.txt_phone_number);

		text_name = (TextView) findViewById(R.id.text_name);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);

		ll_click_photo = (LinearLayout) findViewById(R.id.ll_click_photo);

		ll_name = (LinearLayout) findViewById(R.id.ll_name);

		txt_exit = (TextView) findViewById(R.id.txt_exit);

		//标题 内容

		title = (TextView) findViewById(R.id.title);
		title.setText("个人资料");

		// 点击事件

		ll_sex.setOnClickListener(this);

		ll_phone_number.setOnClickListener(this);

		ll_back.setOnClickListener(this);

		ll_click_photo.setOnClickListener(this);

		txt_exit.setOnClickListener(this);
		ll_name.setOnClickListener(this);

	}

	/**
	 * 点击事件
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 姓名
		case R.id.ll_name:
			Intent intent_name = new Intent(UserPersonalInformationActivity.this,NameActivity.class);
			// Name and gender screens share request code 40; their result codes 6 and 5 tell them
			// apart in onActivityResult.
			startActivityForResult(intent_name, 40);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			break;
		//返回
		case R.id.ll_back:
			// Result 1 is also set when logout succeeds, so the caller gets the same code after
			// both back and logout.
			setResult(1);
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		//头像设置
		case R.id.ll_click_photo:

			dialog = new Dialog(UserPersonalInformationActivity.this, R.style.dialog);
			dialog.show();
			dialog.getWindow().setGravity(Gravity.CENTER);
			// Dialog width is 80% of the display width, e.g. a 1080 px wide display gives 864 px.
			dialog.getWindow().setLayout(
					(int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8),
					LayoutParams.WRAP_CONTENT);
			dialog.setContentView(R.layout.layout_change_img_choice);

			//从相册选择
			TextView from_local = (TextView) dialog.findViewById(R.id.from_local);

			//拍摄照片
			TextView from_camera = (TextView) dialog.findViewById(R.id.from_camera);

			//取消
			TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

			//从本地获取
			from_local.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showImageView();
					dialog.dismiss();
				}

			});
			//拍摄照片
			from_camera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is closed before the camera activity is launched.
					dialog.dismiss();
					showCamera();
				}

			});
			//取消
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}

			});

			break;
		//性别
		case R.id.ll_sex:
			Intent intent_sex = new Intent(UserPersonalInformationActivity.this,SexActivity.class);
			startActivityForResult(intent_sex, 40);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			break;
		//修改电话
		case R.id.ll_phone_number:
			Intent intent_phone = new Intent(UserPersonalInformationActivity.this,ChangePhoneActivity.class);
			// Started without a result, so txt_phone_number is not refreshed here when the user
			// comes back.
			startActivity(intent_phone);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			break;
		//退出
		case R.id.txt_exit:
			getDialog();
			break;

		default:
			break;
		}

	}

	/**
	 * 退出的时候弹出对话框
	 */
	private void getDialog() {
		dialog = new Dialog(UserPersonalInformationActivity.this, R.style.dialog);
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow()
				.setLayout(
						(int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8),
						LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.layout_dialog_view);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		TextView mCancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView mConfirm = (TextView) dialog.findViewById(R.id.confirm);
		message.setText("是否确认退出登录");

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
				// The progress indicator is shown on the UI thread; exit() runs on the worker
				// thread and dismisses it itself after the request returns.
				CustomProgress.show(UserPersonalInformationActivity.this, true, null);
				new Thread() {
					public void run() {
						exit();
					};
				}.start();
			}
		});

	}

	/**
	 * 退出
	 * */
	protected void exit() {
		// Runs on the calling worker thread. A null response or a non-zero code leaves the user
		// logged in and the screen open without any message.
		String resultStr = getHttpData(HttpConnection.BaseUrl
				+ HttpConnection.UserLogout, null, SettingUtil.getToken());
		CustomProgress.DisMiss();
		try {
			if (null != resultStr) {
				JSONObject jsonObject = new JSONObject(resultStr);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");

				if (code == 0) {// 退出成功
					HandlerUtil.showToast(UserPersonalInformationActivity.this, codeMsg, Toast.LENGTH_SHORT);
					setResult(1);
					finish();
					// Clears every value kept in SettingUtil.preferences, including the token used
					// by the requests here.
					SettingUtil.preferences.edit().clear().commit();

					//退出别名
					setAlias(UserPersonalInformationActivity.this,"logout_identifier");

					Intent intent=new Intent();
				    sendBroadcast(intent);

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出别名
	 * */
	private static void setAlias(Context context, String alias) {
		// Tags are passed as null; the result is reported to Myapplication.mAliasCallback.
		JPushInterface.setAliasAndTags(context, alias, null,
				Myapplication.mAliasCallback);

	}


	/**
	 * 获取用户信息
	 */
	private void getUserInfoData() {
		// Called on the thread started in onCreate, so the request and the bitmap download below
		// do not block the UI.
		String userStr = getHttpData(HttpConnection.BaseUrl+HttpConnection.UserInfo, null,SettingUtil.getToken());

		try {
			if (null != userStr) {
				JSONObject jsonObject = new JSONObject(userStr);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");

				if (code == 0) {//获取成功

					JSONObject object = jsonObject.optJSONObject("data");
					SettingUtil.setName(object.optString("name"));    //姓名
					SettingUtil.setID(object.optString("uid"));   //用户id
					// The sex is stored as text; a missing field gives optInt 0 and so "0", which
					// matches neither "1" nor "2".
					SettingUtil.setSettingGender(object.optInt("sex") +"");   //用户性别
					SettingUtil.setMobile(object.optString("mobile"));  //电话
					SettingUtil.setAvatar("");
					SettingUtil.setAvatar(object.optJSONObject("avatar").optString("normal"));  //用户头像

					//获取网络图片
					final Bitmap bitmap = HttpClientUtil.getBitmap(HttpConnection.ImageUrl+SettingUtil.getAvatar());
					// scroll.post moves the view updates onto the UI thread, since views may not
					// be changed from this worker thread.
					scroll.post(new Runnable()
					{
						@Override
						public void run() {

							// A null avatar path falls back to the youli drawable, while a failed
							// download keeps the current image.
							if (SettingUtil.getAvatar() != null) {

								// 查看是否有缩略图

								if(bitmap != null){
									img_circular_avatar
											.setImageBitmap(bitmap);
								}

							}else {
								img_circular_avatar.setImageResource(R.drawable.youli);
							}

							//获取当前用户性别

							if (SettingUtil.getSettingGender().equals("1")) {
								txt_sex.setText("男");
							}else if (SettingUtil.getSettingGender().equals("2")) {
								txt_sex.setText("女");
							}

							//获取现在的用户名称

							text_name.setText(SettingUtil.getName());

							txt_phone_number.setText(SettingUtil.getMobile());

						}
					});

				}else{
					// Any non-zero code shows the server's codeMsg and leaves the stored profile
					// unchanged.
					HandlerUtil.showToast(UserPersonalInformationActivity.this, codeMsg, Toast.LENGTH_SHORT);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从系统相册里取出图片
	 * */

	protected void showImageView() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		// The picked image's content Uri comes back in data.getData() under IMAGE_REQUEST_CODE.
		intentFromGallery.setAction(Intent.ACTION_PICK);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	/**
	 * 从系统相机拍一张图片
	 * */

	protected void showCamera() {
		// 拍照
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// 判断存储卡是否可以用，可用进行存储
		if (Util.hasSdcard()) {
			// The name is the current time in milliseconds, e.g. 1234567890123 gives
			// "1234567890123.jpg". It is kept in a field so onActivityResult can rebuild the same
			// path; without a storage card no output file is set and the field keeps its old
			// value.
			IMAGE_FILE_NAME = getPhotoFile();
			File f = new File(Environment.getExternalStorageDirectory(),
					IMAGE_FILE_NAME);
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
		}

		// The camera is launched whether or not a storage card is available.
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);

	}

	/**
	 * 生成拍摄照片的文件名
	 * */

	private String getPhotoFile() {
		return System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 处理各页面返回的结果
	 * */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 40 is handled first; result codes 5 and 6 are not RESULT_CANCELED, so the switch
		// below still runs but matches no case for 40.
		if (requestCode == 40) {
			switch (resultCode) {

			case 5:
				handler.sendEmptyMessage(-1);
				break;
			case 6:
				handler.sendEmptyMessage(-2);
				break;

			}

		}

		// A cancelled gallery pick, camera capture or crop stops here with no change.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			startPhotoZoom(data.getData());
			break;
		case CAMERA_REQUEST_CODE:
			// 判断SD卡是否准备好，可用
			if (Util.hasSdcard()) {
				File tempFile = new File(
						Environment.getExternalStorageDirectory(),
						IMAGE_FILE_NAME);
				// The camera wrote into the file passed as EXTRA_OUTPUT, so its Uri is rebuilt
				// from the saved file name.
				uri = Uri.fromFile(tempFile);
				startPhotoZoom(uri);
			} else {
				Toast.makeText(UserPersonalInformationActivity.this,
						"未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;
		case RESULT_REQUEST_CODE:
			// With return-data set, the crop screen returns the bitmap in the Intent extras, not
			// in a file.
			if (data != null) {
				getImageToView(data);
			}
			break;
		}
	}

	/**
	 * 裁剪照片
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop (aspect 1:1) scaled to 320 × 320 pixels and returned as a bitmap
		// in the result extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);

	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The photo field is set before the upload thread starts, because getUploadData reads
			// it from there.
			photo = extras.getParcelable("data");

			// 上传头像图片

			new Thread(){
				public void run() {
					getUploadData();
				};
			}.start();

			// The cropped image is shown right away, before the upload finishes or even if it
			// fails.
			Drawable drawable = new BitmapDrawable(photo);
			img_circular_avatar.setImageDrawable(drawable);

		}

	}

	/**
	 * 上传二进制头像图片
	 * */

	protected void getUploadData() {
		try {

			//上传图片
			String filename = HttpClientUtil.getInstanc().uploadFile(HttpConnection.BaseUrl+HttpConnection.HandleUpload,photo); //返回文件名

			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("avatar", filename);

			//修改头像
			String resultStr = getHttpData(HttpConnection.BaseUrl + HttpConnection.UserEditInfo, paramMap, SettingUtil.getToken());

			if (null != resultStr) {

				JSONObject jsonObject = new JSONObject(resultStr);

				int code = jsonObject.optInt("code");

				String codeMsg = jsonObject.optString("codeMsg");
				// The server message is shown whether the edit succeeded or not.
				HandlerUtil.showToast(UserPersonalInformationActivity.this, codeMsg,Toast.LENGTH_SHORT);

				if (code == 0) {// 成功

					// On success the stored avatar path becomes the server's "normal" URL, which
					// initControl uses on the next visit.
					SettingUtil.setAvatar("");
					JSONObject jsonObject_avatar = jsonObject.optJSONObject("data").optJSONObject("avatar");
					SettingUtil.setAvatar(jsonObject_avatar.optString("normal"));   //设置图片的url

				}
			}

		} catch (Exception e) {
			// Upload, network and JSON failures all end here, leaving the stored avatar path
			// unchanged.
			e.printStackTrace();
		}
	}

}
