/*
 * Shows a recommend-to-friends screen whose buttons either go back, open the gift screen
 * RecommendTwoActivity, or share one fixed link with a title, summary and image through WeChat or
 * QQ. onCreate creates the QQ client before init, and init registers the WeChat client, so both
 * exist before any click reaches onClick. onClick dispatches on the clicked view id to the share
 * helpers, and onActivityResult hands results of screens the QQ SDK launched back to that client.
 * Page start and end are reported to the statistics service on resume and pause.
 */
package com.quavovik.car.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {
	LinearLayout ll_back, ll_determine, ll_weixin, ll_weixin_friend, ll_qq, ll_qq_space, ll_weibo;
	ImageView ic_selet1, ic_selet2, ic_selet3, ic_selet4, ic_selet5;
	GridView grid_share;
	IWXAPI api;
	int type = 0;
	
	Tencent mTencent;//qq分享
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		// The QQ client must exist before shareToQzone, onClickShare or onActivityResult use it,
		// so it is created before init wires the click listeners.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		init();	
		
	}
	
	private void init(){
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_determine = (LinearLayout) findViewById(R.id.ll_determine);
		ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		ll_weixin_friend = (LinearLayout) findViewById(R.id.ll_weixin_friend);
		ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
		ll_qq_space = (LinearLayout) findViewById(R.id.ll_qq_space);
		ll_weibo = (LinearLayout) findViewById(R.id.ll_weibo);
		ic_selet1 = (ImageView) findViewById(R.id.ic_selet1);
		ic_selet2 = (ImageView) findViewById(R.id.ic_selet2);
		ic_selet3 = (ImageView) findViewById(R.id.ic_selet3);
		ic_selet4 = (ImageView) findViewById(R.id.ic_selet4);
		ic_selet5 = (ImageView) findViewById(R.id.ic_selet5);
		
		// Registers this app id with WeChat so that later sendReq calls in shareWeixin are
		// accepted for it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);  
		api.registerApp("YOUR_WX_APP_ID"); 
		
		ll_back.setOnClickListener(this);
		ll_determine.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
		ll_weixin_friend.setOnClickListener(this);
		ll_qq.setOnClickListener(this);
		ll_qq_space.setOnClickListener(this);
		ll_weibo.setOnClickListener(this);
	}
	
	// 统计分析
			@Override
			protected void onResume() {
				super.onResume();
				// The page name here must match the one given to onPageEnd in onPause so the
				// statistics service can pair the two calls into one visit.
				StatService.onPageStart(this, "推荐给好友");
			}
			
			
			@Override
			protected void onPause() {
				super.onPause();
				StatService.onPageEnd(this, "推荐给好友");
			}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back:
			finish();
			// Runs after finish so the screen slides out to the right, the reverse of the
			// animation used when moving forward.
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_determine:
			startActivity(new Intent(this, RecommendTwoActivity.class));
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			break;
		case R.id.ll_weixin:
			// Flag 0 sends to a single WeChat chat, while 1 (or any non-zero value) posts to the
			// timeline; see the scene choice in shareWeixin.
			shareWeixin(0);
			break;
		case R.id.ll_weixin_friend:
			shareWeixin(1);
			break;
			
		case R.id.ll_qq:
			onClickShare();
			break;
			
		case R.id.ll_qq_space:
			 shareToQzone();
			// ll_weibo has a listener but no case, so clicking it does nothing.
			break;
		}
	}
	
	/**
	 * Builds a Qzone share bundle with req_type 1 and passes imageUrl as a list, unlike
	 * onClickShare, which puts a single string under the same key.
	 */
	private void shareToQzone () {
        final Bundle params = new Bundle();
        int shareType = 1;
        params.putInt("req_type", shareType);
        params.putString("title", "示例应用");
        params.putString("summary", "简简单单，拿驾照。还没考驾照的小伙伴有福了");
        // shareType is 1 here, so the condition holds and targetUrl is set.
        if(shareType != 6){
        params.putString("targetUrl", "http://www.share-host.example/share.php?user_type=student");
        }
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add("http://www.share-host.example/student.png");
        params.putStringArrayList("imageUrl", imageUrls);
        // Results arrive at a BaseUiListener whose callbacks are empty, so neither success nor
        // failure is shown to the user.
        mTencent.shareToQzone(this, params, new BaseUiListener());
 
    }
	
	private void onClickShare() {
        final Bundle params = new Bundle();
        //分享类型
        params.putInt("req_type", 1);
        /**标题*/
        params.putString("title", "示例应用");
        /**内容*/
        params.putString("summary", "简简单单，拿驾照。还没考驾照的小伙伴有福了");
        /**内容（URL）*/
        params.putString("targetUrl", "http://www.share-host.example/share.php?user_type=student");
        /**图片url*/
        params.putString("imageUrl", "http://www.share-host.example/student.png");
        /**应用名称*/
        params.putString("appName", "示例应用");

        // Shares the same title, summary, link and image as the Qzone and WeChat paths, but to a
        // QQ chat.
        mTencent.shareToQQ(this, params, new BaseUiListener());
    }
	
	//分享到微信 
		public void shareWeixin(int flag) {
			// When the WeChat app is missing, no request is built and the user only sees a short
			// toast.
			if (!api.isWXAppInstalled()) {
				Toast.makeText(RecommendActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			} 
			else {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://www.share-host.example/share.php?user_type=student";
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "示例应用";
				msg.description = "简简单单，拿驾照。还没考驾照的小伙伴有福了";
				// The bundled drawable becomes the preview thumbnail shown with the shared link.
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.wula);
				msg.setThumbImage(thumb);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the request's transaction id, so two
				// shares made a second apart get ids about 1000 apart.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// Example: shareWeixin(0) picks WXSceneSession, a single chat, while
				// shareWeixin(1) picks WXSceneTimeline.
				req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
		}
		
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // The QQ SDK needs the result of the screen it launched for shareToQQ or shareToQzone
	        // to finish the share and report it.
	        mTencent.onActivityResult(requestCode, resultCode, data);
	    }
	    class BaseUiListener implements IUiListener {
	
	        @Override
	        public void onComplete(Object response) {
	        }
	
	        protected void doComplete(JSONObject values) {
	
	        }
	        @Override
	        public void onError(UiError e) {
	        }
	
	        @Override
	        public void onCancel() {
	        }
	    }
}
