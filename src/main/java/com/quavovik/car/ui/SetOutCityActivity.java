/*
 * Lets the user pick a departure city, either from the current location or by choosing a province
 * and then a city. init binds the views, shows the progress dialog and fetches the province list
 * on a worker thread, which posts it to the handler as what -1. initmap starts Baidu location
 * updates every 1000 ms, and the first fix starts a reverse geocode whose result fills the city
 * and province fields and the header text. Tapping the located row returns city and province with
 * result code 1. Tapping a province opens CityActivity, and when that screen answers with code 1,
 * its values are passed back the same way.
 */
package com.quavovik.car.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.ProvincesAdapter;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.NetUtils;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.view.CustomProgress;
import com.quavovik.car.view.PullToRefreshLayout;
import com.quavovik.car.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetOutCityActivity extends BaseActivity implements View.OnClickListener,OnGetGeoCoderResultListener {
    TextView title, txt_cityname;
    LinearLayout ll_back, ll_city;
    PullableListView lv_city;
    PullToRefreshLayout refresh_view;
    ProvincesAdapter adapter;
    //baidu
    LocationClient mLocClient;
    /**
     * The listener is created with the activity so it is ready to register when initmap starts the
     * location client.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    /**
     * Updates keep arriving every second, so this flag makes only the first fix start a reverse
     * geocode.
     */
    boolean isFirstLoc = true;// 是否首次定位
    GeoCoder mSearch = null; // 搜索模块
    String city;//城市
    String province;//省
    /**
     * Request code 2 marks the CityActivity result in onActivityResult.
     */
    private static final int CityRequestCode = 2;

    private static final String TAG = "SetOutCityActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_setout_city);
        // init runs first and binds txt_cityname with its placeholder text, which the reverse
        // geocode callback later overwrites.
        init();
        initmap();
    }

    private void initmap() {
        // 初始化地址编码搜索
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        //开启定位
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // "all" asks for address details, "bd09ll" sets Baidu's coordinate system, and a scan span
        // of 1000 ms makes the location updates repeat.
        option.setAddrType("all");
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void init() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        title = (TextView) findViewById(R.id.title);
        title.setText("选择出发城市");
        ll_city = (LinearLayout) findViewById(R.id.ll_city);
        txt_cityname = (TextView) findViewById(R.id.txt_cityname);
        txt_cityname.setText("定位中...");
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        lv_city = (PullableListView) findViewById(R.id.lv_city);
        // Pull-down and pull-up both refetch the whole province list. Success or failure is
        // reported at once from connectivity alone, before the fetch has finished.
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                boolean isNet = getData();
                if (isNet) {
                    HandlerUtil.onRefreshsuccess(pullToRefreshLayout);
                } else {
                    HandlerUtil.onRefreshfail(pullToRefreshLayout);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                boolean isNet = getData();
                if (isNet) {
                    HandlerUtil.onRefreshsuccess(pullToRefreshLayout);
                } else {
                    HandlerUtil.onRefreshfail(pullToRefreshLayout);
                }
            }
        });
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent cityIntent = new Intent(SetOutCityActivity.this, CityActivity.class);
                // CityActivity receives the tapped province name as the string extra "provinces".
                cityIntent.putExtra("provinces", adapter.getItem().get(position));
                startActivityForResult(cityIntent, CityRequestCode);
            }
        });
        // The dialog stays up until getProvincesList returns from the HTTP call; cancelling it
        // only dismisses the dialog and leaves the fetch running.
        CustomProgress.show(this, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        getData();
        ll_back.setOnClickListener(this);
        ll_city.setOnClickListener(this);
    }

    /**
     * Returns whether the device is connected, not whether the fetch worked; when offline, no
     * thread is started and the progress dialog from init stays up.
     */
    private boolean getData() {
        boolean isNet = NetUtils.isConnect(SetOutCityActivity.this);
        if (isNet) {
            new Thread() {
                public void run() {
                    getProvincesList();
                }
            }.start();
        }
        return isNet;
    }

    //调接口
    protected void getProvincesList() {
        String result = getHttpData(HttpConnection.BaseUrl + HttpConnection.DVSchoolProvinces, null, SettingUtil.getToken());
        // The dialog is dismissed before the null check, so it closes even when no response came
        // back.
        CustomProgress.DisMiss();
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                List<String> provinceslist = new ArrayList<String>();
                // Both branches post a message, but a non-zero code posts an empty list, which the
                // handler ignores.
                if (code == 0) {
                    JSONArray array = jsonObject.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        provinceslist.add(array.optString(i));
                    }
                    Message message = handler.obtainMessage();
                    message.what = -1;
                    message.obj = provinceslist;
                    handler.sendMessage(message);

                } else {
                    Message message = handler.obtainMessage();
                    message.what = -1;
                    message.obj = provinceslist;
                    handler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    List<String> list = (List<String>) msg.obj;
                    // An empty list keeps the previous adapter in place. For example, a refresh
                    // that gets an error code leaves the earlier provinces on screen.
                    if (list.size() != 0) {
                        adapter = new ProvincesAdapter(SetOutCityActivity.this, (List<String>) msg.obj);
                        lv_city.setAdapter(adapter);
                    }
                    break;
                case -2:
                    String cityName = (String) msg.obj;
                    txt_cityname.setText(cityName);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
                break;
            case R.id.ll_city:
                // If no reverse geocode has succeeded yet, city and province are still null and
                // are returned as null extras.
                Intent intent = new Intent();
                intent.putExtra("city",city);
                intent.putExtra("province",province);
                // Result code 1 is also the code used when forwarding a choice made in
                // CityActivity.
                setResult(1,intent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart( this, "选择出发城市" ) ;

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd( this, "选择出发城市" ) ;

    }

    @Override
    protected void onDestroy() {
        // The location client is stopped here to end the 1000 ms updates, and the geocoder is
        // released.
        mLocClient.stop();
        mSearch.destroy();
        super.onDestroy();
    }



    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is dropped without clearing isFirstLoc, so the next update still
            // counts as the first fix.
            if (location == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(13.0f);
                //发起反地理编码请求(经纬度->地址信息)
                ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
                reverseGeoCodeOption.location(ll);
                // The request is asynchronous; its answer arrives in onGetReverseGeoCodeResult on
                // this activity, which was registered in initmap.
                mSearch.reverseGeoCode(reverseGeoCodeOption);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CityRequestCode:
                switch (resultCode) {
                    // Only result code 1 with data is forwarded; any other answer leaves this
                    // screen open so the user can choose again.
                    case 1:
                        if (data != null) {
                            // The city and province chosen in CityActivity replace any located
                            // values and go straight back to this screen's caller.
                            city= data.getStringExtra("city");
                            province=data.getStringExtra("province");
                           Intent intent = new Intent();
                            intent.putExtra("city",city);
                            intent.putExtra("province",province);
                            setResult(1,intent);
                            finish();

                        }
                        break;
                }
        }

    }



    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On failure the header keeps its placeholder text, and city and province keep any earlier
        // values.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(SetOutCityActivity.this, "抱歉，未能找到结果",Toast.LENGTH_LONG).show();
            return;
        }
        ReverseGeoCodeResult.AddressComponent detail = result.getAddressDetail();
        city = detail.city;
        province = detail.province;
        // The header shows the province directly followed by the city, with no separator between
        // them.
        txt_cityname.setText(province+city);


    }

}
