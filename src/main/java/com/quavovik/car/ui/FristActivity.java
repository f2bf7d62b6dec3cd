/*
 * Splash screen that checks the server for a newer Android release before moving on to
 * HomeActivity. onCreate starts a worker thread that posts isandroid=1 to the update endpoint. If
 * the server's "ver" is above the installed versionCode, it builds an update dialog on the main
 * thread; otherwise it calls goHome. The dialog's cancel button goes home, and its confirm button
 * opens down_path in a viewer. When the user comes back, onResume sees a dialog that is no longer
 * showing and goes home.
 */
package com.quavovik.car.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.HomeActivity;
import com.quavovik.car.R;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 过渡界面
 *
 */
public class FristActivity extends BaseActivity {
	/**
	 * Download URL from "down_path". It is written on the worker thread in getUpData and again in
	 * getDialog, and read when confirm is clicked.
	 */
	String download;
	/**
	 * Stays null until an update is offered; onResume uses it to tell whether the user is
	 * returning from the download link.
	 */
	Dialog dialog;
	/**
	 * Created during field initialisation on the main thread, so postDelayed runs goHome's
	 * runnable on the main thread even when goHome is called from the worker thread.
	 */
	Handler mHandler = new Handler() {};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_frist);
		// The update check blocks on the network, so getData runs it on a new thread rather than
		// in onCreate.
		getData();
	}
	
	private void  getData() {
		new Thread(){
			public void run() {
				getUpData();
			}
		}.start();
	}
	
	protected void getUpData() {
		HashMap<String, Object>paramMap = new HashMap<String, Object>();
		paramMap.put("isandroid", 1);
		// The empty third argument is passed because no login token exists yet on the splash
		// screen.
		String resultStr = getHttpData(HttpConnection.BaseUrl+HttpConnection.HandleUpdate, paramMap, "");
		if (resultStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				if (code == 0) {
					final JSONObject object = jsonObject.optJSONObject("data");
					int ver = object.optInt("ver");
					String verchar = object.optString("verchar");
					String description = object.optString("description");
					download = object.optString("down_path");
					// A "ver" of 0, or a missing one, counts as having no version information and
					// leads straight home.
					if (ver != 0) {
						// For example, a server ver of 12 against an installed versionCode of 11
						// shows the dialog, while 11 or lower goes home; verCode() returns 0 if
						// the package lookup fails, so any positive ver then offers the update.
						if (ver > verCode()) {
							// The dialog touches views, so it is posted to the UI thread from the
							// worker thread.
							runOnUiThread(new Runnable() {
								public void run() {
									getDialog(object);
								}
							});
						}else {
							goHome();
						}	
					}else {
						goHome();
					}
				}else {
					// A non-zero code shows the message and goes on to HomeActivity after 1.5 s.
					HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
					goHome();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// A null result means the request failed; the app still goes on to HomeActivity.
			HandlerUtil.showToast(this, "抱歉,当前网络有点问题", Toast.LENGTH_SHORT);
			goHome();
		}
	}

	/** Goes on to HomeActivity after 1.5 s, as after an update check that finds no update. */
	private void goHome() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Finishing before starting HomeActivity keeps the splash screen out of the back
				// stack.
				finish();
				startActivity(new Intent(FristActivity.this,HomeActivity.class));
				overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			}
		}, 1500);
	}

	/**
	 * Builds the update dialog on the main thread. The width is 80% of the display, e.g. 1080 px
	 * wide gives 864 px.
	 */
	private void getDialog(JSONObject object) {
		dialog = new Dialog(this, R.style.dialog);
        //显示dialog
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        //设置宽度
        dialog.getWindow().setLayout((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8), LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.layout_update_dialog_view);
        TextView message = (TextView) dialog.findViewById(R.id.message);
        TextView message_tip = (TextView) dialog.findViewById(R.id.message_tip);
        TextView mCancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView mConfirm = (TextView) dialog.findViewById(R.id.confirm);
        download = object.optString("down_path");
        message.setText(object.optString("description"));
        message_tip.setText(object.optString("verchar"));
        
        mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goHome();
			}
		});
        mConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirm leaves this activity on screen without calling goHome; the move on
				// happens in onResume once the user returns.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(download));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		StatService.onPageStart(this, "过渡界面"); 
		JPushInterface.onResume(FristActivity.this);
		// On the first onResume the dialog is still null because the check has not answered yet,
		// so nothing is scheduled from here then.
		if (dialog != null ) {
			if (!dialog.isShowing()) {
				goHome();
			}
			
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		StatService.onPageEnd(this, "过渡界面"); 
		JPushInterface.onPause(FristActivity.this);
	}
	
	/**
	 * 获取版本号
	 */
	public Integer verCode() {
        // Returns 0 when the package cannot be found, which makes any positive server version look
        // newer.
        PackageManager pm = getPackageManager();
        int verCode;
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			verCode = info.versionCode;
		} catch (NameNotFoundException e) {
			verCode=0;
			e.printStackTrace();
		}
        return verCode;
	}

}
