/*
 * Shows a menu screen whose rows close the screen, open other screens, or check for an app update.
 * The update check runs on a new worker thread, sends a request with isandroid=1, and compares the
 * reply's "ver" with the installed versionCode from verCode(). When the server's number is higher,
 * work moves back to the UI thread to build the update dialog, whose confirm button opens the
 * "down_path" link. The download field is written on the worker thread and again in getDialog, and
 * the confirm click reads it later.
 */
package com.quavovik.car.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
 * 更多界面
 *
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout ll_back,ll_click_gag,ll_click_update,ll_click_service_agreement,
            ll_click_about;
    TextView text_update,title;
    String UpDataStr,download = null;
    Dialog dialog;
    int screenWidth,screenHeigh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_more);
        // Screen size in pixels is read once, before init() binds the views.
        DisplayMetrics dm = new DisplayMetrics();
        MoreActivity.this.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the statistics library can
        // match the start and end of each visit.
        StatService.onPageStart(this, "更多");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "更多");
    }

    /***获取版本信息***/
    private void getData() {
        // The request is made off the main thread because Android rejects network calls on it;
        // getUpData uses getHttpData's return value directly, so that call blocks this thread.
        new Thread() {
            public void run() {
                getUpData();
            }

        }.start();

    }
    /**获取升级信息***/
    protected void getUpData() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("isandroid", 1);
        // The third argument is where MyCollectionActivity passes SettingUtil.getToken(); this
        // request passes an empty string instead.
        String result = getHttpData(HttpConnection.BaseUrl+HttpConnection.HandleUpdate,param,"");
        // A null result is treated as a network failure and only shows the toast further down.
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String codeMsg = jsonObject.optString("codeMsg");
                // Code 0 means success; any other code shows the server's codeMsg as the toast.
                if(code == 0){
                    // Declared final so the Runnable below can capture it and hand it to
                    // getDialog.
                    final JSONObject obj = jsonObject.optJSONObject("data");
                    int ver = obj.optInt("ver");
                    final String verchar = obj.optString("verchar");
                    String description = obj.optString("description");
                    download = obj.optString("down_path");
                    // optInt gives 0 when "ver" is missing or not a number, and then neither the
                    // dialog nor a toast appears. With ver 12 and an installed versionCode of 11
                    // the dialog opens; with ver 11 the "already the latest version" toast shows.
                    if (ver != 0) {
                        //判断是否有更新版本
                        if (ver > verCode()) {
                            //更新操作
                            runOnUiThread(new Runnable() {
                                // The dialog is created inside runOnUiThread because views may
                                // only be touched on the main thread.
                                public void run() {
                                    getDialog(obj);
                                }
                            });
                        } else {
                            HandlerUtil.showToast(MoreActivity.this, "当前已是新版本", Toast.LENGTH_SHORT);
                        }
                    }

                }else{
                    HandlerUtil.showToast(MoreActivity.this, codeMsg, Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            HandlerUtil.showToast(MoreActivity.this, "抱歉,当前网络有点问题", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Every row registers this activity as its listener, so onClick must dispatch on the view id.
     */
    private void init() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_click_gag = (LinearLayout) findViewById(R.id.ll_click_gag);
        ll_click_update = (LinearLayout) findViewById(R.id.ll_click_update);
        ll_click_service_agreement = (LinearLayout) findViewById(R.id.ll_click_service_agreement);
        ll_click_about = (LinearLayout) findViewById(R.id.ll_click_about);
        text_update = (TextView)findViewById(R.id.text_update);
        title =(TextView)findViewById(R.id.title);
        title.setText("更多");
        ll_back.setOnClickListener(this);
        ll_click_gag.setOnClickListener(this);
        ll_click_update.setOnClickListener(this);
        ll_click_service_agreement.setOnClickListener(this);
        ll_click_about.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                MoreActivity.this.finish();
                // Called right after finish() so the closing screen slides out to the right, the
                // reverse of the forward transitions.
                overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
                break;
            case R.id.ll_click_gag:
                // A null or empty token sends the user to login instead of opening
                // GagOptionActivity.
                if(SettingUtil.getToken() == null || SettingUtil.getToken().equals("")){
                    login();
                }else{
                    Intent intent = new Intent(MoreActivity.this,GagOptionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
                }
                break;
            case R.id.ll_click_update:
                // Each tap starts a new worker thread and request.
                getData();
                break;
            case R.id.ll_click_service_agreement:
                Intent intent = new Intent(MoreActivity.this,ServiceSubmission.class);
                startActivity(intent);
                overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
                break;
            case R.id.ll_click_about:
                Intent intent1 = new Intent(MoreActivity.this,AboutActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
                break;
            default:
        }
    }

    private void getDialog(JSONObject obj) {
        dialog = new Dialog(this,R.style.dialog);
        dialog.show();
        // The window is sized after show(): 80% of the display width, so a 1080 px wide display
        // gives an 864 px dialog, with height wrapping the content.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8), RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.layout_update_dialog_view);
        TextView message = (TextView) dialog.findViewById(R.id.message);
        TextView message_tip = (TextView) dialog.findViewById(R.id.message_tip);
        TextView mCancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView mConfirm = (TextView) dialog.findViewById(R.id.confirm);
        // Re-read from the same object passed in, so the confirm click opens the link this dialog
        // describes.
        download = obj.optString("down_path");
        message.setText(obj.optString("description"));
        message_tip.setText(obj.optString("verchar"));
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_VIEW hands the link to whichever installed app handles that URI, such as
                // a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(download));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the login screen with the same forward slide as the other rows.
     */
    private void login(){
        Intent intent = new Intent(MoreActivity.this,LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
    }

    /***
     * 得到版本Code
     */
    public  Integer verCode(){
        PackageManager manager=getPackageManager();

        // Stays 0 if the package lookup fails, so any positive server "ver" then counts as newer.
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
}
