/*
 * Shows the services for the id passed in the launching intent as "cid", and opens a detail screen
 * for the row the user taps. onCreate reads the id, binds the views and then starts the fetch. The
 * fetch runs on a worker thread: getServiceData turns the JSON "data" array into ServiceListInfo
 * objects and posts them to the handler as a message with what -1. The handler then builds the
 * adapter on the main thread. The item click listener reads from serviceListAdapter, which only
 * the handler assigns, and onResume/onPause report page start and end to Baidu statistics.
 */
package com.quavovik.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.ServiceListAdapter;
import com.quavovik.car.info.ServiceListInfo;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.SettingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceListActivity extends BaseActivity implements View.OnClickListener{
    LinearLayout ll_back;
    TextView title;
    ListView lv_service;
    ServiceListAdapter serviceListAdapter;//车教列表Adapter
    int cid;
    private static final String TAG = "ServiceListActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_service);
        // When the extra is missing, cid is -1, and that value is still sent unchanged as the
        // "cid" request parameter.
        cid=getIntent().getIntExtra("cid",-1);
        //初始化控件
        init();
        //获取数据
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart( this, "服务列表" ) ;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd( this, "服务列表" ) ;

    }

    /**
     * The HTTP call blocks, so it runs on a new plain Thread rather than on the UI thread.
     */
    private void getData() {
        //调用网络数据
        new Thread(){
            public void run() {
                getServiceData();
            };
        }.start();
    }
    //调用网络数据
    protected void getServiceData() {
        //调接口
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("cid",cid);
        // A null result skips all parsing, so the list stays empty and no message is posted.
        String result = getHttpData(HttpConnection.BaseUrl + HttpConnection.ServiceLists, paramMap, SettingUtil.getToken());
        //解析Json返回数据
        try {
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String codemsg = jsonObject.optString("codeMsg");
                // A code of 0 means success; any other code shows the server's codeMsg as a short
                // toast and posts nothing.
                if (code == 0) {
                    // If "data" is missing or is not an array, nothing is posted, so a successful
                    // reply with no data leaves the screen blank.
                    if (jsonObject.optJSONArray("data") != null) {

                        List<ServiceListInfo> serList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length() ; i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            ServiceListInfo info = new ServiceListInfo();
                            info.setSid(object.optInt("sid"));
                            info.setServicenumber(object.optString("servicenumber"));
                            info.setType(object.optInt("type"));
                            info.setAddress(object.optString("address"));
                            // optDouble yields NaN for a missing key, while the optInt and
                            // optString fields fall back to 0 and an empty string.
                            info.setPrice(object.optDouble("price"));
                            // This cid comes from the service entry, but a present "coach" object
                            // overwrites it below; for example, service cid 3 with coach cid 7
                            // leaves the info holding 7.
                            info.setCid(object.optInt("cid"));
                            info.setCourse(object.optInt("course"));
                            info.setExplain(object.optString("explain"));
                            info.setLatitude(object.optDouble("latitude"));
                            info.setLongitude(object.optDouble("longitude"));
                            info.setMon(object.optInt("mon"));
                            info.setTue(object.optInt("tue"));
                            info.setWed(object.optInt("wed"));
                            info.setThu(object.optInt("thu"));
                            info.setFri(object.optInt("fri"));
                            info.setSat(object.optInt("sat"));
                            info.setSun(object.optInt("sun"));
                            info.setStart(object.optInt("start"));
                            info.setEnd(object.optInt("end"));
                            info.setMinute(object.optInt("minute"));
                            JSONObject coach = object.optJSONObject("coach");
                            if (coach != null) {
                                info.setCid(coach.optInt("cid"));
                                info.setName(coach.optString("name"));
                                info.setNum(coach.optString("num"));
                                info.setGrade(coach.optString("grade"));
                                info.setIdea(coach.optString("idea"));
                                info.setMobile(coach.optString("mobile"));
                                JSONObject avatar = coach.optJSONObject("avatar");
                                // Only the "normal" entry of the avatar object is kept; with no
                                // avatar object, the avatar field is left unset.
                                if (avatar != null) info.setAvatar(avatar.optString("normal"));
                            }
                            serList.add(info);
                        }
                        // The handler was created on the main thread when the activity was
                        // constructed, so handleMessage runs there and may touch the ListView.
                        Message message = new Message();
                        message.obj = serList;
                        message.what = -1;
                        handler.sendMessage(message);
                    }
                } else {
                    HandlerUtil.showToast(this, codemsg, Toast.LENGTH_SHORT);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    List<ServiceListInfo> list= (List<ServiceListInfo>) msg.obj;
                    if (list != null) {
                        // Each delivered list replaces the adapter outright instead of merging
                        // with the old rows.
                        serviceListAdapter = new ServiceListAdapter(ServiceListActivity.this,list);
                        lv_service.setAdapter(serviceListAdapter);
                    }
                    break;
            }
        };
    };
    private void init() {
        lv_service = (ListView) findViewById(R.id.lv_service);
        ll_back= (LinearLayout) findViewById(R.id.ll_back);
        title= (TextView) findViewById(R.id.title);
        title.setText("服务列表");
        lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows exist only after the handler has set an adapter, so serviceListAdapter is
                // non-null whenever a row can be tapped; the range check guards the index against
                // the adapter's count.
                if(i>=0 && i<serviceListAdapter.getCount()){
                    Intent detailIntent = new Intent(ServiceListActivity.this,ServiceDetailActivity.class);
                    // The detail screen receives only the service's sid, as the int extra "sid",
                    // taken from the list returned by the adapter's getItem().
                    detailIntent.putExtra("sid",serviceListAdapter.getItem().get(i).getSid());
                    startActivity(detailIntent);
                    overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
                }

            }
        });
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_back:
                // Back closes the screen and slides in from the left, the reverse of the animation
                // used when opening details.
                finish();
                overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
                break;
        }

    }
}
