/*
 * Shows a map and a pull-to-refresh list of driving-training services near a chosen position, with
 * a message banner, project filters and a map/list switch. The first location fix, an address
 * search result, a filter change, a refresh or a load-more stores the query position, type and
 * paging in fields, then calls initCntrol. initCntrol starts a GetSerThread, which runs getData on
 * that thread, parses the services and posts them to the handler as message -1. The handler then
 * draws markers through getOverlayout and fills or extends the list adapter. The flags isFirstLoc,
 * isFristLoad and isback decide whether a response replaces the map and list, or only appends to
 * the list.
 */
package com.quavovik.car.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.AddressComponent;
import com.baidu.mobstat.StatService;
import com.quavovik.car.R;
import com.quavovik.car.adapter.ContentCoachAdapter;
import com.quavovik.car.info.ServiceListInfo;
import com.quavovik.car.ui.AddContentLocalActivity;
import com.quavovik.car.ui.DrivingRegistrationsActivity;
import com.quavovik.car.ui.MessageActivity;
import com.quavovik.car.ui.ServiceDetailActivity;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpClientUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.NetUtils;
import com.quavovik.car.util.SQLMessManagement;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.util.Util;
import com.quavovik.car.util.imageFetcher.ImageFetcher;
import com.quavovik.car.view.CircularImage;
import com.quavovik.car.view.CustomProgress;
import com.quavovik.car.view.PullToRefreshLayout;
import com.quavovik.car.view.pullableview.PullableListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, reverse-geocode and marker-click listener, so init and
 * initBaidumap register this same instance everywhere.
 */
@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContentFragment extends Fragment implements OnClickListener,
		OnGetGeoCoderResultListener, OnMarkerClickListener {

	private static final String TAG = "ContentFragment";
	/**
	 * Used by both search entries, ll_address and ic_serchar. onActivityResult acts on this code
	 * only when resultCode is 1.
	 */
	private static final int ADDRESS_REQUESTCODE = 2;
	LinearLayout ll_order;// 预约消息服务入口
	RelativeLayout rl_clock;// 消息图标
	TextView txt_red_icon;// 有无消息
	LinearLayout ll_Message;// 红色的消息
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	LocationClient mLocClient;
	/**
	 * Registered with the LocationClient in initBaidumap. With a scan span of 1000 ms it is called
	 * about once a second, but only a fix taken while isFirstLoc is true moves the map or reloads.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Created in onCreateView but not started there. initCntrol replaces it with a new thread on
	 * each request, because a Thread object can be started only once.
	 */
	GetSerThread getSerThread;
	LinearLayout ll_address;// 点击进入搜索
	LinearLayout ll_coach;// 地图列表
	LinearLayout ll_menu;// 侧滑菜单
	LinearLayout mLl_pro_two;// 筛选训练项目
	LinearLayout mLl_pro_three;// 筛选训练项目
	View mLine_two, mLine_three;// 下划线
	TextView mText_two, mText_three, text_address;// 施选列表文字
	TextView text_message;// 消息的最后一条信息
	PullToRefreshLayout refresh_view;
	TextView txt_no_message;
	CircularImage circluar;
	RatingBar rat;
	TextView txt_name;
	TextView textview_price;
	public DrawerLayout layout;
	public View menuView;
	TextView select_icon, select_name;
	LinearLayout ll;
	View view;
	PullableListView lv_frag_coach;
	ContentCoachAdapter contentCoachAdapter;
	/**
	 * Rebuilt on every getData response and passed to the handler as msg.obj.
	 */
	List<ServiceListInfo> listInfos;
	Marker marker;
	private Marker mMarkerA;
	/**
	 * Green pin that marks a searched address. The handler draws it only when isback is true.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.pin_green);
	/**
	 * True until the first location fix is handled. Message -2 sets it back so the next fix
	 * recentres the map and reloads.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * True means the next -1 message replaces the markers and the adapter. False means that page
	 * is only appended to the adapter.
	 */
	boolean isFristLoad = true;
	RelativeLayout rl_all, rl_project_two, rl_project_three, rl_signup,
			rl_all_list, rl_menu;
	MapView mMapView;
	BaiduMap mBaiduMap;
	UiSettings mUiSetting;
	/**
	 * Query position sent to the server. It stays 0.0 until the first fix or an address search
	 * sets it.
	 */
	double lon = 0.0;
	double lat = 0.0;
	/**
	 * Project filter sent as "type". The tab handlers switch it between 2 and 3.
	 */
	int type = 2;
	/**
	 * Paging state. onLoadMore adds limit to offset, so offsets run 0, 10, 20 with limit 10.
	 * Refresh, a filter change and message -2 reset offset to 0.
	 */
	int offset = 0;
	int limit = 10;
	ImageView ic_serchar;
	ImageView ic_local, img_map;
	TextView txt_two, txt_three;
	OverlayOptions ooA;
	List<ServiceListInfo> datalList = new ArrayList<ServiceListInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_activity_mapmain, null);
		// initCntrol starts a request only when getSerThread is non-null, so creating it here is
		// what lets the first request run.
		getSerThread = new GetSerThread();
		if (NetUtils.isConnect(getActivity())) {
			// The common configuration request runs on its own thread so the network call in
			// getCommon stays off the thread that builds the view.
			new Thread() {
				public void run() {
					getCommon();
				}
			}.start();
		} else {
			Toast.makeText(getActivity(), "抱歉，当前网络有点问题", Toast.LENGTH_SHORT)
					.show();
		}
		// Views are bound before initBaidumap starts the location client. The location listener
		// and the handler write to these views.
		init();
		initBaidumap();
		return view;
	}

	/**
	 * 开启线程启动数据
	 * 
	 * @return
	 */
	private boolean initCntrol() {
		// The result only reports the network check. The refresh layout marks success as soon as
		// the thread starts, not when data arrives.
		boolean b = NetUtils.isConnect(getActivity());
		if (b) {
			if (getSerThread != null) {
				// The old thread is interrupted and dropped. A new one reads the current lat, lon,
				// type and offset when it calls getData.
				getSerThread.interrupt();
				getSerThread = null;
				getSerThread = new GetSerThread();
				getSerThread.start();
			}
		} else {
			// Closes a progress dialog that a filter tab may have opened, because no request will
			// arrive to close it.
			CustomProgress.DisMiss();
			b = false;
		}
		return b;
	}

	/**
	 * 获取Common
	 */
	protected void getCommon() {
		String httpUrl = HttpConnection.BaseUrl+HttpConnection.HandleCommonConf;
		// Posts with no parameters. A null result leaves the stored settings unchanged.
		String result = HttpClientUtil.postData(httpUrl, null, null);
		if (result != null) {
			int code = 0;
			String codeMsg = "";
			try {
				JSONObject jsonObject = new JSONObject(result);
				code = jsonObject.optInt("code");
				codeMsg = jsonObject.optString("codeMsg");
				if (code == 0) {
					JSONObject data = jsonObject.optJSONObject("data");
					// On code 0, the contact and invite settings from "data" are copied into
					// SettingUtil for other screens to read.
					SettingUtil.setComMobile(data.optString("mobile"));
					SettingUtil.setComQQ(data.optString("qq"));
					SettingUtil.setComEmail(data.optString("email"));
					SettingUtil.setComWebSite(data.optString("web_site"));
					SettingUtil.setComAddress(data.optString("address"));
					SettingUtil.setComCooPeration(data.optString("cooperation"));
					SettingUtil.setComHasInvitrgift(data.optInt("has_invitegift"));
				} else if (code == 10018) {
					HandlerUtil.showToast(getActivity(), codeMsg, Toast.LENGTH_SHORT);
					new Myapplication().clearActivity();
					Myapplication.setAlias(getActivity(), "logout_identifier");
				} else {
					HandlerUtil.showToast(getActivity(), codeMsg, Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 请求数据
	 */

	private void getData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Every parameter is sent as a string made by concatenating with "". For example, type 2
		// becomes "2" and lat 39.9 becomes "39.9".
		params.put("longitude", lon + "");
		params.put("latitude", lat + "");
		params.put("type", type + "");
		params.put("offset", offset + "");
		params.put("limit", limit + "");
		datalList.clear();
		String recentlyUrl = HttpConnection.BaseUrl
				+ HttpConnection.AcquireService;
		String result = HttpClientUtil.postData(recentlyUrl, params, "",
				getActivity());
		if (result != null) {
			try {
				// The progress dialog is closed as soon as any response text arrives, before it is
				// parsed.
				CustomProgress.DisMiss();
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("code");
				String codemsg = jsonObject.optString("codeMsg");
				listInfos = null;
				// A fresh list is made for each response, so a list already handed to the handler
				// is not changed by a later request.
				listInfos = new ArrayList<ServiceListInfo>();
				if (code == 0) {
					// If the "data" array is missing, the list stays empty and is still posted.
					// The handler then treats it as an empty page.
					if (jsonObject.optJSONArray("data") != null) {
						JSONArray data = jsonObject.optJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject json = data.optJSONObject(i);
							ServiceListInfo info = new ServiceListInfo();
							info.setSid(json.optInt("sid"));
							info.setServicenumber(json
									.optString("servicenumber"));
							info.setType(json.optInt("type"));
							info.setAddress(json.optString("address"));
							info.setPrice(json.optDouble("price"));
							info.setCid(json.optInt("cid"));
							info.setLatitude(json.optDouble("latitude"));
							info.setLongitude(json.optDouble("longitude"));
							info.setMon(json.optInt("mon"));
							info.setTue(json.optInt("tue"));
							info.setWed(json.optInt("wed"));
							info.setThu(json.optInt("thu"));
							info.setFri(json.optInt("fri"));
							info.setSat(json.optInt("sat"));
							info.setSun(json.optInt("sun"));
							info.setStart(json.optInt("start"));
							info.setEnd(json.optInt("end"));
							info.setMinute(json.optInt("minute"));
							info.setCourse(json.optInt("course"));
							info.setExplain(json.optString("explain"));
							JSONObject coach = json.optJSONObject("coach");
							// The cid inside the nested coach object overrides the cid read from
							// the service object above.
							info.setCid(coach.optInt("cid"));
							info.setName(coach.optString("name"));
							info.setNum((coach.optString("num")));
							info.setGrade(coach.optString("grade"));
							info.setIdea(coach.optString("idea"));
							info.setMobile(coach.optString("mobile"));
							JSONObject avatar = coach.optJSONObject("avatar");
							// The avatar is optional. Without it, no avatar path is set and
							// getOverlayout falls back to the default icon when the download gives
							// no file.
							if (avatar != null) {
								info.setAvatar(avatar.optString("normal"));
							}
							listInfos.add(info);
						}
					}
					// Results go to the handler as message -1 so that the markers and the list are
					// changed from the handler's thread, not from this worker thread.
					Message msg = new Message();
					msg.what = -1;
					msg.obj = listInfos;
					handler.sendMessage(msg);
				} else if (code == 10018) {
					CustomProgress.DisMiss();
					HandlerUtil.showToast(getActivity(), codemsg, Toast.LENGTH_SHORT);
					Message msg = new Message();
					msg.what = -1;
					msg.obj = listInfos;
					handler.sendMessage(msg);
					new Myapplication().clearActivity();
					Myapplication.setAlias(getActivity(), "logout_identifier");
					clearOverlay();
				} else if (code == 503) {
					CustomProgress.DisMiss();
					HandlerUtil.showToast(getActivity(), codemsg, Toast.LENGTH_SHORT);
					Message msg = new Message();
					msg.what = -1;
					msg.obj = listInfos;
					handler.sendMessage(msg);
					clearOverlay();
				} else {
					CustomProgress.DisMiss();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = listInfos;
					handler.sendMessage(msg);
					clearOverlay();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开启线程初始化数据
	 */
	class GetSerThread extends Thread {
		/**
		 * Without a network, this thread only shows a Toast and closes the progress dialog.
		 */
		@Override
		public void run() {
			super.run();
			if (NetUtils.isConnect(getActivity())) {
				getData();
			} else {
				CustomProgress.DisMiss();
				HandlerUtil.showToast(getActivity(), "抱歉，当前网络有点问题",
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Message codes: -5 refreshes the message badge from the local database, -1 carries a page of
	 * services, and -2 resets the state so the next location fix reloads from offset 0.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Unlike onResume, this case only shows the red dot when a last message exists. It
			// never hides the dot.
			case -5:
				SQLMessManagement sqlManagement = new SQLMessManagement(
						getActivity());
				String content = sqlManagement.queryLastMsg();
				if (content != null && !content.equals("")) {
					txt_red_icon.setVisibility(View.VISIBLE);
					text_message.setText(content);
				}
				break;
			case -1:
				List<ServiceListInfo> list = (List<ServiceListInfo>) msg.obj;
				if (list != null) {
					if (list.size() != 0) {
						// Markers are drawn only for a first page. Later pages only extend the
						// list.
						if (isFristLoad) {
							clearOverlay();
							// isback is true after an address search and false after a location
							// fix. So the green pin marks a searched position, never the device
							// position.
							if (isback) {
								LatLng ll = new LatLng(lat, lon);
								ooA = new MarkerOptions().position(ll)
										.icon(bdA).zIndex(9).draggable(true);
								mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
								MapStatusUpdate u = MapStatusUpdateFactory
										.newLatLng(ll);
								mBaiduMap.setMapStatus(u);
							}
							getOverlayout(list);
						}
						if (isFristLoad) {
							txt_no_message.setVisibility(View.GONE);
							isFristLoad = false;
							contentCoachAdapter = new ContentCoachAdapter(
									getActivity(), list);
							lv_frag_coach.setAdapter(contentCoachAdapter);
						} else {
							// A load-more page is appended to the existing adapter. This relies on
							// the first page having created the adapter.
							contentCoachAdapter.additem(list);
							contentCoachAdapter.notifyDataSetChanged();
						}
					} else {
						// An empty first page clears the markers and shows the "no records" text.
						// The adapter is replaced with the empty list only when it currently holds
						// items, so an old list is not left on screen.
						if (isFristLoad) {
							clearOverlay();
							isFristLoad = false;
							txt_no_message.setVisibility(View.VISIBLE);
							if (contentCoachAdapter != null
									&& contentCoachAdapter.getCount() != 0) {
								contentCoachAdapter = new ContentCoachAdapter(
										getActivity(), list);
								lv_frag_coach.setAdapter(contentCoachAdapter);
							}
						}
					}
				}
				break;
			case -2:
				// Resetting isFirstLoc lets the next location fix, about one scan span later,
				// recentre the map. isFristLoad and offset 0 make that reload replace the markers
				// and the list.
				text_address.setText("重新定位");
				isFirstLoc = true;
				isFristLoad = true;
				offset = 0;
				break;
			}
		};
	};

	/**
	 * 清除图标覆盖物
	 */
	public void clearOverlay() {

		// Removes every overlay: the green pin and all service markers.
		mBaiduMap.clear();

	}

	/**
	 * Builds one marker view per service on a new thread, because each item downloads its coach
	 * avatar through ImageFetcher.downloadBitmap before the view is turned into a marker.
	 */
	protected void getOverlayout(final List<ServiceListInfo> list) {
		new Thread() {
			public void run() {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (ServiceListInfo info : list) {
					LatLng ll = new LatLng(info.getLatitude(),
							info.getLongitude());
					builder.include(ll);
					View array_listitem = LayoutInflater.from(getActivity())
							.inflate(R.layout.layout_view_service_item, null);
					circluar = (CircularImage) array_listitem
							.findViewById(R.id.circluar);
					rat = (RatingBar) array_listitem.findViewById(R.id.rat);
					txt_name = (TextView) array_listitem
							.findViewById(R.id.txt_name);
					textview_price = (TextView) array_listitem
							.findViewById(R.id.textview_price);
					// The avatar path from the server is appended to ImageUrl. A null file, or a
					// file that fails to decode, falls back to icon_default.
					File file = ImageFetcher.downloadBitmap(getActivity(),
							HttpConnection.ImageUrl + info.getAvatar());
					// The grade arrives as a numeric string on a 10-point scale and is halved for
					// the stars. For example, "8" shows 4 stars. With no grade no star is set.
					if (info.getGrade() != null && !info.getGrade().equals("")) {
						rat.setRating(Float.valueOf(info.getGrade()) / 2);
					}
					if (file != null) {
						Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
						if (bitmap != null) {
							circluar.setImageBitmap(BitmapFactory
									.decodeFile(file.getPath()));
						} else {
							circluar.setImageResource(R.drawable.icon_default);
						}
					} else {
						circluar.setImageResource(R.drawable.icon_default);
					}
					txt_name.setText(info.getName());
					// For example, a price of 85.5 gives "￥85.50" followed by the unit text. The
					// last three characters of the message get both spans.
					DecimalFormat df = new DecimalFormat("0.00");
					String message = "￥" + df.format(info.getPrice()) + "元/小时";
					SpannableString spannableString = new SpannableString(
							message);
					AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(
							12, true);// 参数一 ：字体大小
					spannableString.setSpan(absoluteSizeSpan,
							message.length() - 3, message.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					// The span flag means exclusive at the start and inclusive at the end. The
					// grey colour covers the same last three characters as the size span.
					spannableString.setSpan(new ForegroundColorSpan(
							0xFF777777), message.length() - 3,
							message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					textview_price.setText(spannableString);
					// Each marker carries its own service, so onMarkerClick can open the matching
					// detail page.
					addMyPos(ll, array_listitem, info);
				}
			}
		}.start();
	}

	public void addMyPos(final LatLng ll, View array_listitem,
			ServiceListInfo info) {
		// fromView renders the filled item view into the marker icon.
		BitmapDescriptor bitDescriptor = BitmapDescriptorFactory
				.fromView(array_listitem);
		OverlayOptions option = new MarkerOptions().position(ll).icon(
				bitDescriptor);
		Bundle bundle = new Bundle();
		// Stored under "info", the key that onMarkerClick reads back. putSerializable requires
		// ServiceListInfo to be Serializable.
		bundle.putSerializable("info", info);
		Marker marker = (Marker) mBaiduMap.addOverlay(option);
		marker.setExtraInfo(bundle);
	}

	/**
	 * Renders a detached view to a bitmap. An unattached view has no size, so it is measured with
	 * UNSPECIFIED to take its natural size and laid out at that size before the drawing cache is
	 * built. The returned bitmap is created from that cache.
	 */
	private Bitmap getViewBitmap(View addViewContent) {

		addViewContent.setDrawingCacheEnabled(true);

		addViewContent.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));

		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
				addViewContent.getMeasuredHeight());

		addViewContent.buildDrawingCache();
		Bitmap cacheBitmap = addViewContent.getDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		return bitmap;

	}

	private Interpolator accelerator = new AccelerateInterpolator();

	private Interpolator decelerator = new DecelerateInterpolator();

	@Override
	public void onPause() {
		// The map view needs the fragment's pause forwarded. The page name matches the one in
		// onResume, so the statistics page start and page end pair up.
		mMapView.onPause();
		StatService.onPause(this);
		StatService.onPageEnd(getActivity(), "首页");
		super.onPause();
	}

	/**
	 * Posts -5 instead of touching views directly, so callers on any thread update the badge on
	 * the handler's thread.
	 */
	public void refresh() {
		handler.sendEmptyMessage(-5);
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		StatService.onResume(this);
		StatService.onPageStart(getActivity(), "首页");
		// The red dot shows only when a token is stored and the local database has a last message.
		// In every other case it is hidden.
		if (SettingUtil.getToken() != null
				&& !SettingUtil.getToken().equals("")) {
			SQLMessManagement sqlManagement = new SQLMessManagement(
					getActivity());
			String content = sqlManagement.queryLastMsg();
			if (content != null && !content.equals("")) {
				txt_red_icon.setVisibility(View.VISIBLE);
				text_message.setText(content);
			} else {
				txt_red_icon.setVisibility(View.INVISIBLE);
			}
		} else {
			txt_red_icon.setVisibility(View.INVISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Location updates stop first. A fix that still arrives afterwards is ignored, because the
		// listener returns early once mMapView is null.
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * 初始化百度地图
	 */
	public void initBaidumap() {
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mUiSetting = mBaiduMap.getUiSettings();
		// A tap on the map collapses the message banner back to the clock icon. The red dot is set
		// from the stored token and the last message, as in onResume.
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				if (SettingUtil.getToken() != null
						&& !SettingUtil.getToken().equals("")) {
					SQLMessManagement sqlManagement = new SQLMessManagement(
							getActivity());
					String content = sqlManagement.queryLastMsg();
					if (content != null && !content.equals("")) {
						text_message.setText(content);
						ll_order.setVisibility(View.GONE);
						rl_clock.setVisibility(View.VISIBLE);
						txt_red_icon.setVisibility(View.VISIBLE);
					} else {
						txt_red_icon.setVisibility(View.INVISIBLE);
						ll_order.setVisibility(View.GONE);
						rl_clock.setVisibility(View.VISIBLE);
					}
				} else {
					txt_red_icon.setVisibility(View.INVISIBLE);
					ll_order.setVisibility(View.GONE);
					rl_clock.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll coordinates match the map's coordinate system, so the lat and lon sent to the
		// server and drawn as markers line up.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// Finds the map view's built-in zoom control child and hides it.
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);

		mUiSetting.setCompassEnabled(true);
		// Depends on the map view's child order: index 1 is removed.
		mMapView.removeViewAt(1);// 取消掉百度地图的logo
		mMapView.getDrawingCache();
		mBaiduMap.setOnMarkerClickListener(this);

		// 地址解析
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// Binds the views from the inflated layout. Most click targets share this fragment's
		// onClick, which switches on the view id.
		rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
		// 消息红色入口
		ll_Message = (LinearLayout) view.findViewById(R.id.ll_Message);
		// 服务器的信息
		text_message = (TextView) view.findViewById(R.id.text_message);
		// 入口
		rl_clock = (RelativeLayout) view.findViewById(R.id.rl_clock);
		// 消息的标志
		txt_red_icon = (TextView) view.findViewById(R.id.txt_red_icon);
		// 项目双阶段
		mLl_pro_two = (LinearLayout) view.findViewById(R.id.ll_pro_two);
		mText_two = (TextView) view.findViewById(R.id.text_two);
		mLine_two = view.findViewById(R.id.line_two);
		// 项目三阶段
		mLl_pro_three = (LinearLayout) view.findViewById(R.id.ll_pro_three);
		mText_three = (TextView) view.findViewById(R.id.text_three);
		mLine_three = view.findViewById(R.id.line_three);
		// 报名入口
		rl_signup = (RelativeLayout) view.findViewById(R.id.rl_signup);
		select_icon = (TextView) view.findViewById(R.id.select_icon);
		select_name = (TextView) view.findViewById(R.id.select_name);
		// 训练项目
		rl_project_two = (RelativeLayout) view
				.findViewById(R.id.rl_project_two);
		rl_project_three = (RelativeLayout) view
				.findViewById(R.id.rl_project_three);
		txt_two = (TextView) view.findViewById(R.id.txt_two);
		txt_three = (TextView) view.findViewById(R.id.txt_three);
		// 当前地址
		text_address = (TextView) view.findViewById(R.id.text_address);
		// 预约图标
		rl_menu = (RelativeLayout) view.findViewById(R.id.rl_menu);
		// 预约消息的入口
		ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
		// 搜索入口
		ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
		// 搜索图标
		ic_serchar = (ImageView) view.findViewById(R.id.ic_serchar);
		// 教练列表
		lv_frag_coach = (PullableListView) view.findViewById(R.id.lv_frag_coach);
		// 刷新控件
		refresh_view = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		// 暂无记录
		txt_no_message = (TextView) view.findViewById(R.id.txt_no_message);
		// 地图列表
		ll_coach = (LinearLayout) view.findViewById(R.id.ll_coach);
		// 定位图标
		ic_local = (ImageView) view.findViewById(R.id.ic_local);
		img_map = (ImageView) view.findViewById(R.id.img_map);
		rl_all_list = (RelativeLayout) view.findViewById(R.id.rl_all_list);
		ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);
		// 刷新控件
		refresh_view
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
						// A refresh resets paging and isFristLoad, so the reply redraws the
						// markers and rebuilds the adapter from the first page.
						offset = 0;
						isFristLoad = true;
						boolean b = initCntrol();
						if (b) {
							HandlerUtil.onRefreshsuccess(pullToRefreshLayout);
						} else {
							HandlerUtil.onRefreshfail(pullToRefreshLayout);
						}
					}
					
					@Override
					public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
						// Moves to the next page before the request. For example, with limit 10 an
						// offset of 10 becomes 20.
						offset += limit;
						boolean b = initCntrol();
						if (b) {
							HandlerUtil.onLoadSuccess(pullToRefreshLayout);
						} else {
							HandlerUtil.onLoadFail(pullToRefreshLayout);
						}

					}
				});
		lv_frag_coach.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ServiceDetailActivity.class);
				// getItem() returns the adapter's whole list, so the clicked position indexes
				// straight into it to find the service id.
				intent.putExtra("sid", contentCoachAdapter
						.getItem().get(position).getSid());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.move_in_right, R.anim.move_out_left);
			}
		});
		ll_address.setOnClickListener(this);
		rl_menu.setOnClickListener(this);
		rl_project_two.setOnClickListener(this);
		rl_project_three.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_coach.setOnClickListener(this);
		ic_local.setOnClickListener(this);
		ll_menu.setOnClickListener(this);
		rl_clock.setOnClickListener(this);
		ic_serchar.setOnClickListener(this);
		mLl_pro_two.setOnClickListener(this);
		mLl_pro_three.setOnClickListener(this);
		rl_signup.setOnClickListener(this);
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 预约消息的入口
		case R.id.ll_order:
			// Without a stored token, the banner click does nothing. With one, it folds the banner
			// back to the clock icon, clears the red dot and opens the message screen.
			if (SettingUtil.getToken() != null
					&& !SettingUtil.getToken().equals("")) {
				ll_order.setVisibility(View.GONE);
				rl_clock.setVisibility(View.VISIBLE);
				txt_red_icon.setVisibility(View.GONE);
				Intent intent = new Intent(getActivity(),
						MessageActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.move_in_right,
						R.anim.move_out_left);
			}
			break;
		// 跳转到搜索页面
		case R.id.ll_address:
			Intent homeIntent = new Intent(getActivity(),
					AddContentLocalActivity.class);
			startActivityForResult(homeIntent,
					ADDRESS_REQUESTCODE);
			getActivity().overridePendingTransition(R.anim.move_in_right,
					R.anim.move_out_left);
			break;
		// 侧滑菜单
		case R.id.ll_menu:
			// layout and menuView come from setDrawerLayout, which has to be called before this
			// click.
			if (!layout.isDrawerOpen(menuView)) {
				layout.openDrawer(menuView);
			}
			break;
		case R.id.ll_coach:
			// The switch label and icon always name the mode you can switch to. The message banner
			// is shown only in map mode.
			if (mMapView.getVisibility() == View.VISIBLE) {
				select_icon.setBackgroundResource(R.drawable.icon_map);
				select_name.setText("地图");
				mMapView.setVisibility(View.GONE);
				rl_all_list.setVisibility(View.VISIBLE);
				ll_Message.setVisibility(View.GONE);
			} else {
				select_icon.setBackgroundResource(R.drawable.icon_list);
				select_name.setText("列表");
				mMapView.setVisibility(View.VISIBLE);
				rl_all_list.setVisibility(View.GONE);
				ll_Message.setVisibility(View.VISIBLE);
			}
			break;
		// 预约消息图标
		case R.id.rl_clock:
			if (SettingUtil.getToken() != null
					&& !SettingUtil.getToken().equals("")) {
				// The banner opens only while the red dot is visible. Otherwise a toast says there
				// is no new message.
				if (txt_red_icon.getVisibility() == View.VISIBLE) {
					ll_order.setVisibility(View.VISIBLE);
					rl_clock.setVisibility(View.GONE);
				} else {
					Toast.makeText(getActivity(), "当前没有最新的消息",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// 定位图标
		case R.id.ic_local:
			// Relocation goes through message -2, so the state reset happens on the handler's
			// thread.
			handler.sendEmptyMessage(-2);
			break;
		case R.id.ic_serchar:
			// 跳转到搜索页面
			Intent addcontent = new Intent(getActivity(),
					AddContentLocalActivity.class);
			startActivityForResult(addcontent,
					ADDRESS_REQUESTCODE);
			getActivity().overridePendingTransition(R.anim.move_in_right,
					R.anim.move_out_left);
			break;
		case R.id.ll_pro_two:
			// A fast double tap is ignored, and tapping the tab that is already selected does
			// nothing. Only a real change restyles the tabs, shows progress, resets paging and
			// reloads.
			if (Util.isFastDoubleClick()) {
			} else {
				if (type == 2) {
				} else if (type == 3) {
					mText_two.setTextColor(getActivity().getResources()
							.getColor(R.color.shallow_orange));
					mLine_two
							.setBackgroundResource(R.color.shallow_orange);
					mText_three.setTextColor(getActivity().getResources()
							.getColor(R.color.shallow_silver));
					mLine_three.setBackgroundResource(
									R.color.shallow_silver);
					CustomProgress.getInstance(getActivity());
					CustomProgress.show(getActivity(), true, null);
					offset = 0;
					type = 2;
					isFristLoad = true;
					initCntrol();
				}
			}
			break;
		case R.id.ll_pro_three:
			if (Util.isFastDoubleClick()) {
			} else {
				if (type == 2) {
					mText_two.setTextColor(getActivity().getResources()
							.getColor(R.color.shallow_silver));
					mLine_two.setBackgroundResource(
									R.color.shallow_silver);
					mText_three.setTextColor(getActivity().getResources()
							.getColor(R.color.shallow_orange));
					mLine_three
							.setBackgroundResource(R.color.shallow_orange);
					CustomProgress.getInstance(getActivity());
					CustomProgress.show(getActivity(), true, null);
					offset = 0;
					type = 3;
					isFristLoad = true;
					initCntrol();
				}
			}
			break;
		// 报名入口
		case R.id.rl_signup:
			Intent signupIntent = new Intent(getActivity(),
					DrivingRegistrationsActivity.class);
			getActivity().startActivity(signupIntent);
			getActivity().overridePendingTransition(R.anim.move_in_right,
					R.anim.move_out_left);
			break;
		// A second pair of tabs changes the same type filter but restyles only its own views.
		// Switching with one pair leaves the other pair's look unchanged.
		case R.id.rl_project_two:
			if (Util.isFastDoubleClick()) {
			} else {
				if (type == 2) {
				} else if (type == 3) {
					rl_project_two
							.setBackgroundResource(R.drawable.map_left_white_half_rectangular);
					rl_project_three
							.setBackgroundResource(R.drawable.map_right_blue_half_rectangular);
					txt_two.setTextColor(getActivity().getResources()
							.getColor(R.color.blue));
					txt_three.setTextColor(getActivity().getResources()
							.getColor(R.color.white));
					CustomProgress.getInstance(getActivity());
					CustomProgress.show(getActivity(), true, null);
					offset = 0;
					type = 2;
					isFristLoad = true;
					initCntrol();
				}
			}
			break;
		case R.id.rl_project_three:
			if (Util.isFastDoubleClick()) {
			} else {
				if (type == 2) {
					rl_project_two
							.setBackgroundResource(R.drawable.about_round_half_rectangular);
					rl_project_three
							.setBackgroundResource(R.drawable.map_right_white_half_rectangular);
					txt_two.setTextColor(getActivity().getResources()
							.getColor(R.color.white));
					txt_three.setTextColor(getActivity().getResources()
							.getColor(R.color.blue));
					CustomProgress.getInstance(getActivity());
					CustomProgress.show(getActivity(), true, null);
					offset = 0;
					type = 3;
					isFristLoad = true;
					initCntrol();
				}
			}
			break;
		case R.id.rl_menu:
			// Opens the same registration screen as rl_signup.
			Intent menuIntent = new Intent(getActivity(),
					DrivingRegistrationsActivity.class);
			getActivity().startActivity(menuIntent);
			getActivity().overridePendingTransition(R.anim.move_in_right,
					R.anim.move_out_left);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADDRESS_REQUESTCODE:
			switch (resultCode) {
			case 1:
				// The search screen returns "address", "lat" and "lon". They become the query
				// position and the address label, and isback makes the handler drop the green pin
				// at that point.
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String content = bundle.getString("address");
					lat = bundle.getDouble("lat");
					lon = bundle.getDouble("lon");
					text_address.setText(content);
					clearOverlay();
					isback = true;
					isFristLoad = true;
					initCntrol();
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 地理编码监听
	 */

	GeoCoder mSearch = null;

	/**
	 * No forward geocoding is requested through mSearch, so this callback has nothing to handle.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A missing result or any search error leaves the address label unchanged and shows a
		// toast.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(getActivity(), "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			text_address.setText(result.getAddress());
			AddressComponent address = result.getAddressDetail();
			// The city from the reverse geocode is stored in Myapplication.cityname for use
			// outside this fragment.
			String city = address.city;
			Myapplication.cityname = city;
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null mMapView means onDestroy has already run, so the fix is dropped.
			if (location == null || mMapView == null)
				return;
			// 更新坐标点
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				// Handled once per isFirstLoc cycle. It clears isback so no search pin is drawn,
				// stores the position here and in Myapplication, reloads from the current offset,
				// animates to zoom level 12 and asks for the address.
				isFirstLoc = false;
				isback = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				lon = location.getLongitude();
				lat = location.getLatitude();
				Myapplication.lat = location.getLatitude();
				Myapplication.lon = location.getLongitude();
				isFristLoad = true;
				initCntrol();
				MapStatus mMapStatus = new MapStatus.Builder().target(ll)
						.zoom(12).build();
				MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				mBaiduMap.animateMapStatus(u);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ll));
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only markers made by addMyPos carry extra info. The green search pin has none, so
		// clicking it shows the toast.
		Bundle extraInfo = marker.getExtraInfo();
		if (extraInfo != null) {
			ServiceListInfo info = (ServiceListInfo) extraInfo
					.getSerializable("info");
			Intent intent = new Intent(getActivity(),
					ServiceDetailActivity.class);
			intent.putExtra("sid", info.getSid());
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.move_in_right,
					R.anim.move_out_left);
		} else {
			Toast.makeText(getActivity(), "bundle数据为空", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	Bitmap mapBitmap = null;
	/**
	 * Set true by an address search result and false by the first location fix. The handler reads
	 * it when it draws a first page.
	 */
	boolean isback = false;

	/**
	 * Supplies the drawer and its menu view that the ll_menu click opens. It must be called before
	 * that click.
	 */
	public void setDrawerLayout(DrawerLayout layout, View menuView) {
		this.layout = layout;
		this.menuView = menuView;
	}

}
