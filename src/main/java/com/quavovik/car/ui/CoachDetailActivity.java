/*
 * Shows one coach's profile and a paged list of that coach's comments, and lets the user favourite
 * or unfavourite the coach. Every `onResume` resets paging and calls `getData`, which starts
 * worker threads for the profile (`getCoachData`) and the first comment page (`getCoachComment`).
 * The profile is applied through `ll_data.post`. Comment pages and the favourite results go to
 * `handler` as messages -1, `COLLECTION_SUCCESS` and `UN_COLLECTION_SUCCESS`. `offset` and
 * `isFristLoad` are shared between the refresh callbacks, the worker thread and the handler, and
 * decide whether a page replaces the list or is appended to it.
 */
package com.quavovik.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.CoachDetailListAdapter;
import com.quavovik.car.info.CoachCommentInfo;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.NetUtils;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.util.imageFetcher.ImageFetcher;
import com.quavovik.car.view.CircularImage;
import com.quavovik.car.view.CustomProgress;
import com.quavovik.car.view.PullToRefreshLayout;
import com.quavovik.car.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachDetailActivity extends BaseActivity implements View.OnClickListener {
LinearLayout ll_back,ll_detemine,ll_data;
int cid;
CircularImage img_coath;
TextView txt_service_ago,txt_native_place,txt_coath_name,service_time,txt_concent,txt_no_mesage;
RatingBar rat_goal;
TextView txt_collection,txt_uncollection;
CoachDetailListAdapter detailListAdapter;
List<CoachCommentInfo> infos;
CoachCommentInfo info;
PullToRefreshLayout refresh_view;
/**
 * Paging window sent with each comment request. Load-more advances it by `limit`, so successive
 * pages start at 0, 10, 20 and so on. Pull-down and `onResume` reset it to 0.
 */
int offset=0;
int limit=10;
private final static int COLLECTION_SUCCESS=1;
private final static int UN_COLLECTION_SUCCESS=2;
private static final String TAG = "CoachDetailActivity";
/**
 * When true, the next comment page builds a fresh adapter instead of appending; it is cleared once
 * that page is handled.
 */
boolean isFristLoad=true;
 Handler handler=new Handler(){
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// On a first load the list replaces the adapter, and an empty page shows the "no message"
		// text. Later pages are appended to the existing adapter. A null list is ignored.
		case -1:
			List<CoachCommentInfo> list=(List<CoachCommentInfo>) msg.obj;
			if (list!=null) {
				if (isFristLoad) {
					if (list.size()==0) {
						txt_no_mesage.setVisibility(View.VISIBLE);
					}else {
						txt_no_mesage.setVisibility(View.GONE);
					}
					isFristLoad=false;
					detailListAdapter =new CoachDetailListAdapter(CoachDetailActivity.this, list);
					lv.setAdapter(detailListAdapter);
				}else {
					detailListAdapter.addItem(list);
					detailListAdapter.notifyDataSetChanged();
				}
			}
			break;
		// Both favourite messages swap which of the two toggle texts is visible, so only one
		// action is offered at a time.
		case COLLECTION_SUCCESS:
			txt_collection.setVisibility(View.GONE);
			txt_uncollection.setVisibility(View.VISIBLE);
			break;
			case UN_COLLECTION_SUCCESS:
				txt_collection.setVisibility(View.VISIBLE);
				txt_uncollection.setVisibility(View.GONE);

			break;
		default:
			break;
		}
	};
};
PullableListView lv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_details);
		// -1 is the fallback when no coach id was passed; it is still sent to the server as is.
		cid=getIntent().getIntExtra("cid", -1);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "教练详情页");
		// Coach info and comments are reloaded every time the screen resumes, including on return
		// from login or the service list; paging restarts as on a pull-down refresh.
		offset=0;
		isFristLoad=true;
		getData();
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "教练详情页");
	}
	/**
	 * The profile request starts without a connectivity check, while the comment request is
	 * skipped when offline.
	 */
	private void getData() {
		new Thread(){
			public void run() {
				getCoachData();
			}
		}.start();
		getComList();
	}
	private boolean getComList() {
		boolean b=NetUtils.isConnect(this);
		if (b) {
			new Thread(){
				public void run() {
					getCoachComment();
				}
			}.start();
		}
		return b;
	}
	protected void getCoachComment() {
		String url=HttpConnection.BaseUrl+HttpConnection.CoachComment;
		HashMap<String, Object> paramMap=new HashMap<String, Object>();
		paramMap.put("cid", cid);
		paramMap.put("offset", offset);
		paramMap.put("limit", limit);
		String result=getHttpData(url, paramMap, SettingUtil.getToken());
		if (result!=null) {
			try {
				JSONObject jsonObject =new JSONObject(result);
				int code=jsonObject.optInt("code");
				String codemsg=jsonObject.optString("codeMsg");
				// A new list is built per response, so each message carries only the page just
				// fetched, not the accumulated list.
				infos=new ArrayList<CoachCommentInfo>();
				if (code==0) {
					JSONArray array=jsonObject.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object=array.optJSONObject(i);		
						info=new CoachCommentInfo();
						info.setUid(object.optInt("uid"));
						info.setName(object.optString("name"));
						info.setGrade(object.optInt("grade"));
						info.setComment(object.optString("comment"));
						info.setDatetime(object.optInt("datetime"));
						JSONObject avatar=object.optJSONObject("avatar");
						if (avatar!=null) info.setAvatar(avatar.optString("normal"));
						infos.add(info);
					}	
				}else {
					// On a non-zero code the empty list is still posted below; on a first load
					// this shows the "no message" text over an empty adapter.
					HandlerUtil.showToast(this, codemsg, Toast.LENGTH_SHORT);
				}
				Message msg=new Message();
				msg.what=-1;
				msg.obj=infos;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	protected void getCoachData() {
		String url=HttpConnection.BaseUrl+HttpConnection.CoachInfo;
		HashMap<String, Object> paramMap=new HashMap<String, Object>();
		String result=null;
		paramMap.put("cid", cid+"");
		// Without a stored token the profile is requested with an empty token rather than skipped,
		// so logged-out users still see the coach.
		if (SettingUtil.getToken()!=null&&!SettingUtil.getToken().equals("")) {
			result=getHttpData(url, paramMap,SettingUtil.getToken());
		}else {
			result=getHttpData(url, paramMap, "");
		}
		if (result!=null) {
			try {
				JSONObject jsonObject=new JSONObject(result);
				String codeMsg=jsonObject.optString("codeMsg");
				int code=jsonObject.optInt("code");
				if (code==0) {
					JSONObject object=jsonObject.optJSONObject("data");
					JSONObject data=object.optJSONObject("coach");
					JSONObject avatar=data.optJSONObject("avatar");
					// The parsed objects are read inside a Runnable posted to a view, which runs
					// on the main thread where the views may be changed.
					ll_data.post(new Runnable() {
						@Override
						public void run() {
							txt_service_ago.setText(object.optInt("year")+"年");
							txt_native_place.setText(object.optString("native"));
							service_time.setText(data.optInt("num")+"次");
							txt_coath_name.setText(data.optString("name"));
							txt_concent.setText(data.optString("idea"));
							// The server grade is halved for the rating bar, for example a grade
							// of 7 becomes 3.5 stars.
							rat_goal.setRating((Float.valueOf(data.optInt("grade")+""))/2);
							// 0 offers "collect" and 1 offers "uncollect"; any other value leaves
							// both texts as they were.
							int isfav= data.optInt("isfav");
							if (isfav==0) {
								txt_collection.setVisibility(View.VISIBLE);
								txt_uncollection.setVisibility(View.GONE);
							}else if (isfav==1) {
								txt_collection.setVisibility(View.GONE);
								txt_uncollection.setVisibility(View.VISIBLE);
							}
							if (avatar!=null) {
								ImageFetcher imageFetcher =new ImageFetcher(CoachDetailActivity.this,100);
								imageFetcher.loadImage(HttpConnection.ImageUrl+avatar.optString("normal"), img_coath);
							}else {
								img_coath.setImageResource(R.drawable.youli);
							}
						}
					});

				}else {
					HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void init() {
		ll_data=(LinearLayout) findViewById(R.id.ll_data);
		img_coath=(CircularImage) findViewById(R.id.img_coath);
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		ll_detemine=(LinearLayout) findViewById(R.id.ll_detemine);
		lv=(PullableListView) findViewById(R.id.lv);
		refresh_view=(PullToRefreshLayout) findViewById(R.id.refresh_view);
		txt_no_mesage=(TextView) findViewById(R.id.txt_no_mesage);
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down refreshes only the comments, not the coach profile, restarting from
				// the first page.
				offset=0;
				isFristLoad=true;
				boolean b =getComList();	
				if (b) {
					HandlerUtil.onRefreshsuccess(pullToRefreshLayout);
				}else {
					HandlerUtil.onRefreshfail(pullToRefreshLayout);
				}		
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The offset is advanced before the request starts. For example, 10 becomes 20,
				// and the next load-more then asks for offset 20 even if the previous request
				// failed.
				offset+=limit;
				boolean b =getComList();	
				if (b) {
					HandlerUtil.onLoadSuccess(pullToRefreshLayout);
				}else {
					HandlerUtil.onLoadFail(pullToRefreshLayout);
				}		
			}
		});
		txt_coath_name=(TextView) findViewById(R.id.txt_coath_name);
		service_time=(TextView) findViewById(R.id.service_time);
		txt_service_ago=(TextView) findViewById(R.id.txt_service_ago);
		txt_native_place=(TextView) findViewById(R.id.txt_native_place);
		txt_concent=(TextView) findViewById(R.id.txt_concent);
		rat_goal=(RatingBar) findViewById(R.id.rat_goal);
		txt_collection=(TextView) findViewById(R.id.txt_collection);
		txt_uncollection=(TextView) findViewById(R.id.txt_uncollection);
		ll_back.setOnClickListener(this);
		txt_collection.setOnClickListener(this);
		txt_uncollection.setOnClickListener(this);
		ll_detemine.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left,R.anim.move_out_right);
			break;
		case R.id.ll_detemine:
			Intent intent =new Intent(this, ServiceListActivity.class);
			intent.putExtra("cid", cid);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in_right,R.anim.move_out_left);
			break;
		case R.id.txt_collection:
			// Favouriting needs a login. Without a token the login screen opens instead, and on
			// return `onResume` reloads the profile, whose `isfav` value sets the toggle again.
			if (SettingUtil.getToken()==null||SettingUtil.getToken().equals("")) {
				Intent intent2 =new Intent(this,LoginActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.move_in_right,R.anim.move_out_left);
			}else {
			CustomProgress.show(this, true, null);
			new Thread(){
				public void run() {
					getCollection();
				}
			}.start();
			}

			break;
		case R.id.txt_uncollection:
			// Unfavouriting sends the stored token without checking it first.
			CustomProgress.show(this, true, null);
			new Thread(){
			public void run() {
				getUnCollection();
			}
		}.start();
			break;
		default:
			break;
		}
		
	}
	
	
	protected void getUnCollection() {
		String url=HttpConnection.BaseUrl+HttpConnection.CoachUnfav;
		HashMap<String, Object> paramMap =new HashMap<String, Object>();
		paramMap.put("cid", cid+"");
		String result=getHttpData(url, paramMap, SettingUtil.getToken());
		CustomProgress.DisMiss();
		if (result!=null) {
			try {
				JSONObject jsonObject=new JSONObject(result);
				String codeMsg=jsonObject.optString("codeMsg");
				int code=jsonObject.optInt("code");
				if (code==0) {
					// The toggle switches only on code 0, but the server's message is shown as a
					// toast whether or not the call succeeded.
					handler.sendEmptyMessage(UN_COLLECTION_SUCCESS);
				}
				HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	protected void getCollection() {
		String url=HttpConnection.BaseUrl+HttpConnection.CoachFav;
		HashMap<String,Object> paramMap=new HashMap<String, Object>();
		paramMap.put("cid", cid+"");
		String result=getHttpData(url, paramMap,SettingUtil.getToken());
		CustomProgress.DisMiss();
		if (result!=null) {
			try {
				JSONObject jsonObject =new JSONObject(result);
				String	codeMsg=jsonObject.optString("codeMsg");
				int code=jsonObject.optInt("code");
				// Same flow as `getUnCollection`, but with the favourite endpoint and the opposite
				// toggle state.
				if (code==0) {
					handler.sendEmptyMessage(COLLECTION_SUCCESS);
				}
				HandlerUtil.showToast(this, codeMsg, Toast.LENGTH_SHORT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
