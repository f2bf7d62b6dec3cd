/*
 * Shows the user agreement on a fixed screen: init binds the views, sets the title and fills
 * content with the agreement text from a string resource. The back row finishes the screen with a
 * slide-out animation. onResume and onPause report page start and end to Baidu statistics under
 * the same page name.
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
 * 服务协议
 */
public class ServiceSubmission extends BaseActivity implements View.OnClickListener {
   //view
    LinearLayout ll_back;
    TextView content,title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_submission);
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart( this, "用户协议" ) ;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd( this, "用户协议" ) ;

    }

    private void init() {
        ll_back= (LinearLayout) findViewById(R.id.ll_back);
        content= (TextView) findViewById(R.id.content);
        title= (TextView) findViewById(R.id.title);
        title.setText("用户协议");
      // The agreement text lives in the string resource R.string.wulacar, so changing the wording
      // means editing resources, not this class.
      content.setText(R.string.wulacar);
        ll_back.setOnClickListener(this);
        }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
                break;
        }
    }
}
