/*
 * Lets the user set their gender and saves it on the server. init marks the choice stored through
 * SettingUtil: "1" for male and "2" for female. Tapping a row highlights it, stores 1 or 2 in sex
 * and starts getSex on a worker thread behind a progress dialog. getSex posts sex to the user-edit
 * endpoint and shows the server's message. On code 0 it saves the gender locally, sets result code
 * 5 and closes the screen.
 */
package com.quavovik.car.ui;

import android.os.Bundle;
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
import com.quavovik.car.view.CustomProgress;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SexActivity extends BaseActivity implements View.OnClickListener {
    //Views
    LinearLayout ll_back;
    RelativeLayout rl_click_men, rl_click_woman;
    TextView txt_men_determine, txt_woman_determine, title;
    //sex ,  1-男 2-女
    int sex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_sex);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart( this, "性别选择" ) ;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd( this, "性别选择" ) ;

    }

    private void init() {
        //  View的初始化
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        rl_click_men = (RelativeLayout) findViewById(R.id.rl_click_men);
        rl_click_woman = (RelativeLayout) findViewById(R.id.rl_click_woman);
        txt_men_determine = (TextView) findViewById(R.id.txt_men_determine);
        txt_woman_determine = (TextView) findViewById(R.id.txt_woman_determine);
        title = (TextView) findViewById(R.id.title);
        title.setText("性别选择");
        // A stored value other than "1" or "2" leaves both markers with the backgrounds from the
        // layout.
        if (SettingUtil.getSettingGender().equals("1")) {
            txt_men_determine.setBackgroundResource(R.drawable.icon_orange_detemine);
            txt_woman_determine.setBackgroundResource(R.drawable.icon_default_detemint);
        } else if (SettingUtil.getSettingGender().equals("2")) {
            txt_men_determine.setBackgroundResource(R.drawable.icon_default_detemint);
            txt_woman_determine.setBackgroundResource(R.drawable.icon_orange_detemine);
        }
        //点击事件
        ll_back.setOnClickListener(this);
        rl_click_men.setOnClickListener(this);
        rl_click_woman.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
                break;
            case R.id.rl_click_men:
                // The highlight changes before the request is sent, so a rejected save still shows
                // the tapped choice while the stored gender stays as it was.
                txt_men_determine.setBackgroundResource(R.drawable.icon_orange_detemine);
                txt_woman_determine.setBackgroundResource(R.drawable.icon_default_detemint);
                sex = 1;
                getData();

                break;
            case R.id.rl_click_woman:
                txt_men_determine.setBackgroundResource(R.drawable.icon_default_detemint);
                txt_woman_determine.setBackgroundResource(R.drawable.icon_orange_detemine);
                sex = 2;
                getData();
                break;

        }
    }

    private void getData() {
        CustomProgress.getInstance(this);
        // The dialog is cancellable with no listener, so cancelling hides it but does not stop the
        // request.
        CustomProgress.show(this, true, null);
        new Thread() {
            public void run() {
                getSex();
            }

            ;
        }.start();
    }

    private void getSex() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // The gender goes to the server as the string "1" or "2".
        paramMap.put("sex", sex + "");
        String resultStr = getHttpData(HttpConnection.BaseUrl + HttpConnection.UserEditInfo,
                paramMap, SettingUtil.getToken());
        // A null response only hides the progress dialog; getHttpData has shown the network message.
        if (resultStr != null) {
            CustomProgress.DisMiss();
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                int code = jsonObject.optInt("code");
                String codeMsg = jsonObject.optString("codeMsg");
                // The server's codeMsg is shown both when the save succeeds and when it fails.
                HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
                if (code == 0) {
                    // The local setting changes only after the server accepts the value, so init
                    // on the next visit shows the confirmed gender.
                    SettingUtil.setSettingGender(sex + "");
                    // Result code 5 tells the caller that the gender was saved.
                    setResult(5);
                    finish();
                    overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CustomProgress.DisMiss();
        }
    }

}
