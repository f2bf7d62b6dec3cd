/*
 * Lets the user choose a location to return to the calling screen, from three sources. The first
 * is the current position, reverse-geocoded once from the first location fix. The second is
 * keyword results from a city POI search that runs on every text change. The third is the saved
 * address list loaded from the server, where a swipe deletes an entry. Network work runs on plain
 * threads; list results and show/hide requests reach the main thread through handler with codes
 * -1, -3 and -4. Every choice finishes with result code 1 and extras "lat", "lon" and "address".
 * The current-position and saved-list choices also copy the coordinates into
 * Myapplication.lat_back/lon_back; the POI choice does not.
 */
package com.quavovik.car.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mobstat.StatService;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.PoiAdapter;
import com.quavovik.car.info.AddressListInfo;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.SettingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContentLocalActivity extends BaseActivity implements OnClickListener,OnGetGeoCoderResultListener,
OnGetPoiSearchResultListener ,OnGetSuggestionResultListener{
	LinearLayout ll_back;
	TextView title;
	EditText edit_poi;
	TextView txt_cancel;
	TextView text_address;
	LinearLayout ll_address;
	/**
	 * Paging parameters sent as strings; with offset 0 and limit 10 the request asks for the first
	 * ten saved addresses.
	 */
	int offset=0;
	int limit=10;
	ListView poilistview;
	
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Only the first fix triggers reverse geocoding; later fixes, delivered every second by the
	 * scan span, are ignored.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	GeoCoder mSearch = null;//逆地理编码
	/**
	 * Current position: first set from the raw fix, then replaced by the location in the
	 * reverse-geocode result. If the current-position row is tapped before any fix, 0,0 is
	 * returned.
	 */
	double lat=0;
	double lon=0;
	PoiAdapter poiAdapter;
	
	/**
	 * Hold the saved or POI entry being returned, filled just before the result intent is built.
	 */
	double latitude;
	double longitude;
	String address;
	SwipeMenuListView listView;
	AddressAdapter adapter;
	/**
	 * Id of the saved address being deleted; set on the main thread before the delete thread reads
	 * it.
	 */
	int said;
	TextView txt_title;
	/**
	 * Ensures only the first -1 message builds the saved-list adapter; later lists are dropped.
	 */
	boolean isFristLoad=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_addcontent_local);
		// init must find the views before initcontrol attaches listeners to edit_poi and getData
		// posts results into the list.
		init();
		initcontrol();
		getData();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "手动定位");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "手动定位");
    }

    @Override
    protected void onDestroy() {
        // Releases the location client and the three search objects created in initcontrol.
        mLocClient.stop();
        mSearch.destroy();
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        super.onDestroy();
    }
	
	private void initcontrol() {
		edit_poi.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the search results list and the cancel button; returning false lets the
				// EditText still handle the touch and take focus.
				handler.sendEmptyMessage(-3);
				return false;
			}
		});
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// GPS on, coordinates in bd09ll, and a fix every 1000 ms.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		//逆地理解编码
		mSearch=GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		
		mSuggestionSearch = SuggestionSearch.newInstance();  
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
		edit_poi.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// No search runs until a city name is known; results arrive asynchronously in
				// onGetPoiResult.
				if(Myapplication.cityname!=null){
					mPoiSearch.searchInCity((new PoiCitySearchOption())  
					.city(Myapplication.cityname)  
					.keyword(edit_poi.getText().toString()));  
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * Runs the request off the main thread because getAddressData does network I/O.
	 */
	private void getData() {
		new Thread(){
			public void run() {
				getAddressData();
			};
		}.start();	
	}
	
	
	
	protected void getAddressData() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("offset",offset + "");
        paramMap.put("limit",limit + "");
        // A null response leaves the list and the "my frequent places" title unchanged.
        String resultStr = getHttpData(HttpConnection.BaseUrl+HttpConnection.AddressLists, paramMap, SettingUtil.getToken());
        try {
			if(resultStr!=null){
				JSONObject jsonObject = new JSONObject(resultStr);
	            int code  = jsonObject.optInt("code");
	            // codeMsg is read but not shown on this path.
	            String codemsg = jsonObject.optString("codeMsg");
	            if(code==0){
	            	List<AddressListInfo> list=new ArrayList<AddressListInfo>();
	            	JSONArray array = jsonObject.optJSONArray("data");
	            	for(int i=0;i<array.length();i++){
	            		AddressListInfo info=new AddressListInfo();
	            		JSONObject object = array.optJSONObject(i);
	            		info.setAddress(object.optString("address"));
	            		// optDouble yields NaN when a coordinate key is missing, and that NaN
	            		// would be returned as "lat"/"lon".
	            		info.setLatitude(object.optDouble("latitude"));
	            		info.setLongitude(object.optDouble("longitude"));
	            		info.setSaid(object.optInt("said"));
	            		list.add(info);
	            	}
	            	Message msg=new Message();
	            	msg.what=-1;
	            	msg.obj=list;
	            	handler.sendMessage(msg);
	            	//将“我的常用位置显示出来”
	            	txt_title.post(new Runnable() {
						public void run() {
							txt_title.setVisibility(View.VISIBLE);
						}
					});
	            	
	            }else{
	            	txt_title.post(new Runnable() {
						public void run() {
							txt_title.setVisibility(View.GONE);
						}
					});
	            }
			}
        } catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				@SuppressWarnings("unchecked")
				List<AddressListInfo> list=(List<AddressListInfo>) msg.obj;
				if(list!=null){
					if(isFristLoad){
						isFristLoad=false;
						adapter=new AddressAdapter(list);
						listView.setAdapter(adapter);
					}
				}
				break;
			case -3:
				poilistview.setVisibility(View.VISIBLE);
				txt_cancel.setVisibility(View.VISIBLE);
				break;
			case -4:
				// Hides the keyboard using the focused view's window token, then collapses the
				// search results.
				InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				txt_cancel.setVisibility(View.GONE);
				poilistview.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	private void init() {
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		title=(TextView) findViewById(R.id.title);
		title.setText("手动定位");
		edit_poi=(EditText) findViewById(R.id.edit_poi);
		txt_cancel=(TextView) findViewById(R.id.txt_cancel);
		text_address=(TextView) findViewById(R.id.text_address);
		ll_address=(LinearLayout) findViewById(R.id.ll_address);
		poilistview=(ListView) findViewById(R.id.poilistview);
		txt_title=(TextView) findViewById(R.id.txt_title);
		
		listView = (SwipeMenuListView) findViewById(R.id.listView);
        // Each row gets one swipe item, a red delete button 60 dp wide, so its menu index is 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
 
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        AddContentLocalActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dp2px(60));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                case 0:
                	// The id is read before removal; after remove(position) the same index points
                	// to the next entry. The row disappears locally before the server replies, and
                	// the reply only produces a toast.
                	said=adapter.getItem().get(position).getSaid();
                	adapter.getItem().remove(position);
                	adapter.notifyDataSetChanged();
                	getDelete();
                    break;
                }
                return false;
            }
        });
        
        // Tapping a saved address returns its stored coordinates and text.
        listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> Adapter, View view, int position,long arg3) {
				latitude=adapter.getItem().get(position).getLatitude();
				longitude=adapter.getItem().get(position).getLongitude();
				address=adapter.getItem().get(position).getAddress();
				Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putDouble("lat", latitude);
		        bundle.putDouble("lon", longitude);
		        bundle.putString("address", address);
		        Myapplication.lat_back=latitude;
		        Myapplication.lon_back=longitude;
		        intent.putExtras(bundle);
		        setResult(1, intent);
		        finish();
		        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			}
		});
		
		ll_back.setOnClickListener(this);
		txt_cancel.setOnClickListener(this);
		ll_address.setOnClickListener(this);
	}
	
	protected void getDelete() {
		new Thread(){
			public void run() {
				addressDelete();
			};
		}.start();
	}

	/**
	 * Sends the stored said and shows the server's codeMsg whether or not code reports success.
	 */
	protected void addressDelete() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("said",said);
        String result = getHttpData(HttpConnection.BaseUrl+HttpConnection.AddressDelete, paramMap, SettingUtil.getToken());
		if(result!=null){
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("code");
				String codeMsg = jsonObject.optString("codeMsg");
				HandlerUtil.showToast(AddContentLocalActivity.this, codeMsg, Toast.LENGTH_SHORT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);break;
		// Cancel sends -4 to hide the keyboard and the results list.
		case R.id.txt_cancel:handler.sendEmptyMessage(-4);break;
		// Returns the current position and the label text, which includes the "当前位置:" prefix once
		// geocoding has succeeded.
		case R.id.ll_address:
			Intent intent = new Intent();
	        Bundle bundle = new Bundle();
	        bundle.putDouble("lat", lat);
	        bundle.putDouble("lon", lon);
	        bundle.putString("address", text_address.getText().toString());
	        Myapplication.lat_back=lat;
	        Myapplication.lon_back=lon;
	        intent.putExtras(bundle);
	        setResult(1, intent);
	        finish();
	        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		}
	}
	
	/**
	 * Converts using the screen density, e.g. 60 dp at density 3.0 gives 180 px.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null )
				return;
			if (isFirstLoc) {
				isFirstLoc = false;
				// The coordinates are bd09ll, matching the type set in the client options.
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				lat=location.getLatitude();
				lon=location.getLongitude();
				//将经纬度赋值，逆地理编码
				mSearch.reverseGeoCode((new ReverseGeoCodeOption())
						 .location(ll));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On failure lat/lon keep the raw fix values; on success both the label and lat/lon come
        // from the geocode result.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //逆地理编码失败
            Toast.makeText(AddContentLocalActivity.this, "抱歉，未能找到结果",Toast.LENGTH_LONG).show();
        } else {
        	//逆地理编码成功
        	text_address.setText("当前位置:"+result.getAddress());
        	lat=result.getLocation().latitude;
        	lon=result.getLocation().longitude;
        }
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult arg0) {
		
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {

	}

	/**
	 * 
	 * 获取POI搜索结果，包括searchInCity，searchNearby，searchInBound返回的搜索结果
	 * 
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
	    // Only null and RESULT_NOT_FOUND produce a toast; other error codes match neither branch
	    // and leave the list as it was.
	    if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {  
	        Toast.makeText(AddContentLocalActivity.this, "未找到结果", Toast.LENGTH_LONG).show();  
	        return;  
	    }  
	    if (result.error == SearchResult.ERRORNO.NO_ERROR) {  
	        /**
			 * 百度Poi搜索,可能会返回没有坐标的结果，所以要判断
			 */
	        List<PoiInfo> list=result.getAllPoi();
	        List<PoiInfo> allList = new ArrayList<PoiInfo>();
	        // Keeps only POIs that have coordinates; e.g. 5 results with 2 missing a location give
	        // 3 rows.
	        for(int i=0;i<list.size();i++){
	        	if(list.get(i).location!=null){
	        		allList.add(list.get(i));
	        	}
	        }
	        // Each search replaces the adapter and the click listener, so positions always refer
	        // to the latest filtered list.
	        poiAdapter=new PoiAdapter(AddContentLocalActivity.this,allList);
	        poilistview.setAdapter(poiAdapter);
	        poilistview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
					if(position>=0&&position<poiAdapter.getCount()){
						latitude = poiAdapter.getItem().get(position).location.latitude;
						longitude = poiAdapter.getItem().get(position).location.longitude;
						// The street address and the place name are joined with no separator.
						address = poiAdapter.getItem().get(position).address+poiAdapter.getItem().get(position).name ;
						Intent intent = new Intent();
				        Bundle bundle = new Bundle();
				        bundle.putDouble("lat", latitude);
				        bundle.putDouble("lon", longitude);
				        bundle.putString("address", address);
				        intent.putExtras(bundle);
				        setResult(1, intent);
				        finish();
				        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
					}
				}
			});
	    }
	}
	
	/**
	 * Backs the saved-address list. The no-argument getItem() exposes the live list, which the
	 * swipe-delete code edits in place before notifyDataSetChanged.
	 */
	class AddressAdapter extends BaseAdapter{
		LayoutInflater inflater;
		List<AddressListInfo> list;

		public AddressAdapter(){
			inflater=LayoutInflater.from(AddContentLocalActivity.this);
		}
		
		public AddressAdapter(List<AddressListInfo> list) {
	  		super();
	  		this.list = list;
	  		inflater=LayoutInflater.from(AddContentLocalActivity.this);
	  	}
		
		public List<AddressListInfo> getItem() {
			return list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New rows get a ViewHolder, which stores itself as the view's tag; recycled rows
			// reuse it through getTag().
			if(convertView==null){
				convertView=inflater.inflate(R.layout.activity_list_item_address, null);
				new ViewHolder(convertView);
			}
			ViewHolder vh=(ViewHolder) convertView.getTag();
			if(list!=null){
				AddressListInfo info = list.get(position);
				vh.txt_address.setText(info.getAddress());
			}
			return convertView;
		}
		class ViewHolder{
			TextView txt_address;
			
			public ViewHolder(View view) {
				txt_address=(TextView) view.findViewById(R.id.txt_address);
				view.setTag(this);
			}
		}
	}
}
