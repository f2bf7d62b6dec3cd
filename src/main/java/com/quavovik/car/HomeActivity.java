/*
 * Main screen: a DrawerLayout whose side-menu rows open feature activities while ContentFragment
 * fills the main area. Login state comes from SettingUtil's token: when the token is null or
 * empty, protected rows open LoginActivity and the unread badge is hidden. initValue draws the
 * header (avatar, name, unread badge) and is rerun on the UI thread through the handler's -1
 * message. That message is posted by an UP_DATE_VIEW broadcast, by result code 1 from the profile
 * screen, and by the Myapplication.isUpDateInfo flag in onResume. Two receivers are registered in
 * onCreate and released in onDestroy, and pressing back twice within two seconds ends the process.
 */
package com.quavovik.car;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.quavovik.car.fragment.ContentFragment;
import com.quavovik.car.ui.AddressBookActivity;
import com.quavovik.car.ui.CouponsActivity;
import com.quavovik.car.ui.DrivingOrderActivity;
import com.quavovik.car.ui.LoginActivity;
import com.quavovik.car.ui.MessageActivity;
import com.quavovik.car.ui.MoreActivity;
import com.quavovik.car.ui.MyCollectionActivity;
import com.quavovik.car.ui.MyOrderListActivity;
import com.quavovik.car.ui.RecommendActivity;
import com.quavovik.car.ui.UserPersonalInformationActivity;
import com.quavovik.car.util.GetMsgUtil;
import com.quavovik.car.util.HttpClientUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.SQLMessManagement;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.view.CircularImage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 程序主界面activity
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener{	
	public DrawerLayout drawerLayout;
	/**
	 * Broadcast action that makes MessageReceiver refresh the fragment and recount the unread
	 * badge.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.quavovik.car.MESSAGE_RECEIVED_ACTION";
	/**
	 * Broadcast action that BaseActivity sends on a forced logout; UpDateView answers it by
	 * redrawing the header.
	 */
	public static final String UP_DATE_VIEW = "com.quavovik.car.UP_DATE_VIEW";
	ContentFragment fragment;
	LinearLayout ll_menu,ll_mess,ll_usercentent,ll_order,ll_address,ll_coupons,ll_share,ll_more,ll_driving,ll_collection;
	TextView text_name,txt_call;
	RelativeLayout rl;
	private static final String TAG = "HomeActivity";
	TextView txt_num;
	// IWX参数
	IWXAPI wxApi;
	/**
	 * Screen width and height in pixels, filled in onCreate.
	 */
	int width;
	int height;
	CircularImage img_user;
	/**
	 * Time of the last back press in milliseconds; starting at 0 makes the first press always show
	 * the hint.
	 */
	private long exitTime = 0;
	Dialog dialog;
	GetMsgUtil msgUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		Myapplication.registerHomeActivity(this);
		

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// 绑定IWX
		wxApi = WXAPIFactory.createWXAPI(HomeActivity.this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// init must run before initValue, because initValue writes to the views that init looks
		// up.
		init();
		initValue();
		
		registerMessageReceiver();  // used for receive msg
		registeUpdateReceiver();
		
		// Messages are fetched at most once while Myapplication.isgetMsg stays false. The flag is
		// cleared before starting the thread so later creations of this screen skip the fetch, and
		// getMessage runs off the UI thread.
		if(null != SettingUtil.getToken() && !SettingUtil.getToken().equals("")&&Myapplication.isgetMsg == true){
			Myapplication.isgetMsg = false;
			msgUtil = new GetMsgUtil(HomeActivity.this);
			new Thread(){
				@Override
				public void run() {
					msgUtil.getMessage();
				}
			}.start();
		}
		
	}
	
	/**
	 * Sets the avatar, name and badge from SettingUtil. The avatar bitmap is downloaded on a
	 * background thread and handed back as message -2, because views may only be touched on the UI
	 * thread.
	 */
	private void initValue(){
		if(SettingUtil.getAvatar()!=null&&!"".equals(SettingUtil.getAvatar())){
			 new Thread(){
				 public void run() {
					 Bitmap map = HttpClientUtil.getBitmap(HttpConnection.ImageUrl+SettingUtil.getAvatar());
					 Message msg = new Message();
					 msg.obj = map;
					 msg.what = -2;
					 handler.sendMessage(msg);
				 };
			 }.start();
		}else{
			img_user.setImageResource(R.drawable.icon_default);
		}
		
		// When logged in, shows the name, or the mobile number if the name is null or empty; when
		// logged out, shows the login label.
		if(null != SettingUtil.getToken() && !SettingUtil.getToken().equals("")){
		if(SettingUtil.getName()!= null && !SettingUtil.getName().equals("")){
			text_name.setText(SettingUtil.getName());
		}else{
			text_name.setText(SettingUtil.getMobile());
		}
		}else{
			text_name.setText("登录");
		}
		
		// Badge is hidden at zero, otherwise it shows the count, so 3 unread gives "3". The same
		// rule repeats in onResume and MessageReceiver.
		if(null != SettingUtil.getToken() && !SettingUtil.getToken().equals("")){
			SQLMessManagement mgr = new SQLMessManagement(this);
			long unreadCount = mgr.getMessageCount();
			if (unreadCount == 0) {
				rl.setVisibility(View.GONE);
			} else {
				rl.setVisibility(View.VISIBLE);
				txt_num.setText(unreadCount + "");
			}
		}else{
			rl.setVisibility(View.GONE);
		}
		
	}

	/**
	 * All views must be looked up before initFragments, which passes drawerLayout and ll_menu to
	 * the fragment.
	 */
	private void init(){
		img_user = (CircularImage) findViewById(R.id.img_user);
		text_name =(TextView) findViewById(R.id.text_name);
		ll_mess = (LinearLayout) findViewById(R.id.ll_mess);
		ll_usercentent = (LinearLayout) findViewById(R.id.ll_usercentent);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		drawerLayout = (DrawerLayout) findViewById(R.id.main_layout);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_coupons = (LinearLayout) findViewById(R.id.ll_coupons);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_driving = (LinearLayout) findViewById(R.id.ll_driving);
		ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
		txt_call = (TextView) findViewById(R.id.txt_call);
		txt_num = (TextView) findViewById(R.id.txt_num);
		rl = (RelativeLayout) findViewById(R.id.rl);
		initFragments();

		ll_mess.setOnClickListener(this);
		ll_usercentent.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_coupons.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		ll_driving.setOnClickListener(this);
		ll_collection.setOnClickListener(this);
		txt_call.setOnClickListener(this);
	}
	
	 /**
	  * The fragment gets the drawer and menu before being added to main_content, so it can control
	  * the drawer once attached.
	  */
	 private void initFragments() {
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        FragmentTransaction transaction = fragmentManager.beginTransaction();
	        fragment = new ContentFragment();
	        fragment.setDrawerLayout(drawerLayout, ll_menu);

	        transaction.add(R.id.main_content, fragment);
	        transaction.commit();
	    }

	@Override
	public void onClick(View v) {
		// Every row except share, more and the call number checks the token first, and sends a
		// logged-out user to login() instead.
		switch(v.getId()){
		case R.id.ll_mess:
			if(null != SettingUtil.getToken() && !SettingUtil.getToken().equals("")){
			Intent intent = new Intent(HomeActivity.this, MessageActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			}else{
				login();
			}
			break;
		case R.id.ll_order:
			if(null != SettingUtil.getToken() && !SettingUtil.getToken().equals("")){
			Intent intent1 = new Intent(HomeActivity.this, MyOrderListActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			}else{
				login();
			}
			break;
		case R.id.ll_address:
			if(null != SettingUtil.getToken() && !SettingUtil.getToken().equals("")){
			Intent intent2 = new Intent(HomeActivity.this, AddressBookActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			}else{
				login();
			}
			break;
		case R.id.ll_coupons:
			if(null != SettingUtil.getToken() && !SettingUtil.getToken().equals("")){
			Intent intent3 = new Intent(HomeActivity.this, CouponsActivity.class);
			startActivity(intent3);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			}else{
				login();
			}
			break;
		case R.id.ll_share:
			Intent intent4 = new Intent(HomeActivity.this, RecommendActivity.class);
			startActivity(intent4);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			break;
		case R.id.ll_more:
			Intent intent5 = new Intent(HomeActivity.this, MoreActivity.class);
			startActivity(intent5);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			break;
		case R.id.txt_call:
			getDialog();
			break;
		case R.id.ll_usercentent:
			if(null != SettingUtil.getToken() && !SettingUtil.getToken().equals("")){
			Intent intent6 = new Intent(HomeActivity.this, UserPersonalInformationActivity.class);
			// Request code 1 lets onActivityResult redraw the header when this screen returns
			// result 1.
			startActivityForResult(intent6,1);
			overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			}else{
				login();
			}
			break;
		case R.id.ll_driving:
			if(null != SettingUtil.getToken() && !SettingUtil.getToken().equals("")){
				Intent intent8 = new Intent(HomeActivity.this, DrivingOrderActivity.class);
				startActivity(intent8);
				overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
				}else{
					login();
				}
			break;
		case R.id.ll_collection:
			if(null != SettingUtil.getToken() && !SettingUtil.getToken().equals("")){
				Intent intent7 = new Intent(HomeActivity.this, MyCollectionActivity.class);
				startActivity(intent7);
				overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
				}else{
					login();
				}
			break;
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there. -1 reruns initValue and -2 shows
	 * the bitmap posted by initValue's thread; other codes are ignored.
	 */
	Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				initValue();
				break;
				
			case -2:
				img_user.setImageBitmap((Bitmap)msg.obj);
				break;
			}
		};
	};
	
	private void login(){
		Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// isUpDateInfo is a one-shot flag, cleared before posting -1 so each set causes exactly
		// one redraw.
		if(Myapplication.isUpDateInfo == true){
			Myapplication.isUpDateInfo = false;
			handler.sendEmptyMessage(-1);
		}
		
		JPushInterface.onResume(this);
		
		// The badge is recounted on every resume so reads made in other screens show up here.
		if(null != SettingUtil.getToken() && !SettingUtil.getToken().equals("")){
		SQLMessManagement mgr = new SQLMessManagement(this);
		long unreadCount =   mgr.getMessageCount();
		if(unreadCount==0){
			rl.setVisibility(View.GONE);
		}else{
			rl.setVisibility(View.VISIBLE);
			txt_num.setText(unreadCount+"");
		}
		}else{
			rl.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	/**
	  * 消息接收器
	  */
	
	private MessageReceiver mMessageReceiver;  //消息接收器
	private UpDateView mUpDateView;
	/**
	 * Listens for MESSAGE_RECEIVED_ACTION with SYSTEM_HIGH_PRIORITY; the receiver is kept in a
	 * field so onDestroy can unregister it.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(HomeActivity.MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	
	
	 /**
	  * Acts only once the fragment exists: refreshes it, then recomputes the badge by the same
	  * rule as initValue.
	  */
	 public class MessageReceiver extends BroadcastReceiver {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	            if (HomeActivity.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
	                if(fragment != null){
	                	fragment.refresh();
	                	if(null != SettingUtil.getToken() && !SettingUtil.getToken().equals("")){
	                	SQLMessManagement mgr = new SQLMessManagement(HomeActivity.this);
	                	long unreadCount =   mgr.getMessageCount();
	                	if(unreadCount==0){
	                		rl.setVisibility(View.GONE);
	                	}else{
	                		rl.setVisibility(View.VISIBLE);
	                		txt_num.setText(unreadCount+"");
	                	}
	                	}else{
	                		rl.setVisibility(View.GONE);
	                	}
	                	
	                }
	            }
	        }
	    }
	 
	 public void registeUpdateReceiver() {
		 mUpDateView = new UpDateView();
		 IntentFilter filter = new IntentFilter();
		 filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		 filter.addAction(HomeActivity.UP_DATE_VIEW);
		 registerReceiver(mUpDateView, filter);
	 }
	 
	 /**
	  * Posts -1 through the handler rather than touching views here, so the header redraw follows
	  * the same path as every other trigger.
	  */
	 public class UpDateView extends BroadcastReceiver {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        if (HomeActivity.UP_DATE_VIEW.equals(intent.getAction())) {
		        	handler.sendEmptyMessage(-1);
		        }
		    }
	 }
	 
	 
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Only request 1 with result 1 triggers a redraw; any other pair is ignored.
		 if(requestCode == 1){
			 switch (resultCode) {
			case 1:
				handler.sendEmptyMessage(-1);
				break;
			}
		 }
	}
	 
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back skips the default handling, so the activity is not finished here; exit()
			// decides whether to quit.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exit();
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
	}
		/**
		 * 再按一次退出程序
		 */
		private void exit() {
			// A press more than 2000 ms after the last one shows the hint and records the time; a
			// closer press finishes and calls System.exit(0). Presses at 10000 and 11500 exit,
			// while presses at 10000 and 12500 only show the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Null checks skip unregistering any receiver whose field was never set.
			if(mMessageReceiver != null)
			unregisterReceiver(mMessageReceiver);
			if(mUpDateView != null)
			unregisterReceiver(mUpDateView);
		}
		
		/**
		 * After show(), the window is sized to 0.8 of the display width with content height, so a
		 * 1080 px screen gives 864 px.
		 */
		private void getDialog() {
			dialog = new Dialog(HomeActivity.this,
					R.style.dialog);
			dialog.show();
			dialog.getWindow().setGravity(Gravity.CENTER);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			android.view.WindowManager.LayoutParams p = dialog
					.getWindow().getAttributes(); // 获取对话框当前的参数值
			p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
			p.height = LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setLayout(p.width, p.height);
			dialog.setContentView(R.layout.layout_dialog_view);

			TextView message = (TextView) dialog
					.findViewById(R.id.message);
			TextView mCancel = (TextView) dialog
					.findViewById(R.id.cancel);
			TextView mConfirm = (TextView) dialog
					.findViewById(R.id.confirm);
			// The number dialed is whatever txt_call shows. Confirm dismisses the dialog and
			// starts ACTION_CALL with a tel: URI, while cancel only dismisses it.
			message.setText("是否确认拨打"+ txt_call.getText().toString());
			mConfirm.setText("确认");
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
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ txt_call.getText().toString()));
					HomeActivity.this.startActivity(intent);
				}
			});

		}
}
