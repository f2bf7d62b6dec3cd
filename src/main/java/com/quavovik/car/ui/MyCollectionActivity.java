/*
 * Lists the user's favourite coaches in a pull-to-refresh list and loads them in pages of limit
 * items starting at offset. getCollection checks connectivity, then on a worker thread requests
 * one page with the user's token, turns each "data" entry into a CollectionCoachInfo, and posts
 * the list to handler with what = -1. The handler runs on the main thread: on a first load it
 * creates a fresh adapter, otherwise it appends. offset and isFristLoad are shared by onResume,
 * the refresh callbacks, the worker thread and the handler. Resetting them to 0 and true starts
 * again from the first page, and load-more advances offset by limit. Tapping a row opens
 * CoachDetailActivity with that item's cid.
 */
package com.quavovik.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.CollectionAdapter;
import com.quavovik.car.info.CollectionCoachInfo;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.NetUtils;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.view.PullToRefreshLayout;
import com.quavovik.car.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 我的收藏教练
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener{
    PullToRefreshLayout refresh_view;
    LinearLayout ll_back;
    PullableListView lv_coach;
    /***收藏教练适配器***/
    CollectionAdapter collectionAdapter;
    CollectionCoachInfo info;
    TextView title,txt_no_message;
    RelativeLayout rl;
    /**
     * Index of the first item requested; with limit 10, two load-more pulls give offset 20, asking
     * for items 21 to 30.
     */
    int offset = 0;
    int limit = 10;
    /**
     * While true, the next result replaces the adapter instead of appending to it.
     */
    boolean isFristLoad = true;

    private final static String TAG = "MyCollectionActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_coach);
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "教练收藏");
        // Reset on every resume, so coming back from another screen reloads from the first page.
        isFristLoad = true;
        offset = 0;
        getCollection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "教练收藏");
    }
    /**初始化控件**/
    private void init() {
        title = (TextView)findViewById(R.id.title);
        title.setText("教练收藏");
        lv_coach = (PullableListView)findViewById(R.id.lv_coach);
        refresh_view = (PullToRefreshLayout)findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                offset = 0;
                isFristLoad = true;
                // true only means a connection was found and the request thread started; the data
                // arrives later through handler.
                boolean result = getCollection();
                if(result){
                    HandlerUtil.onRefreshsuccess(pullToRefreshLayout);
                }else{
                    HandlerUtil.onRefreshfail(pullToRefreshLayout);
                }
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page is advanced before the request; if there is no connection it is rolled
                // back, e.g. 10 to 20 and back to 10.
                offset+=limit;
                boolean result = getCollection();
                if(result){
                    HandlerUtil.onLoadSuccess(pullToRefreshLayout);
                }else{
                    offset-=limit;
                    HandlerUtil.onLoadFail(pullToRefreshLayout);
                }
            }
        });
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        txt_no_message = (TextView)findViewById(R.id.txt_no_message);
        rl = (RelativeLayout)findViewById(R.id.rl);
        lv_coach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCollectionActivity.this,CoachDetailActivity.class);
                // position indexes the adapter's item list, so the tapped row's cid is passed
                // under the key "cid".
                intent.putExtra("cid",collectionAdapter.getItem().get(position).getCid());
                startActivity(intent);

            }
        });
        ll_back.setOnClickListener(this);
    }
    /**获取收藏教练数据**/
    private boolean getCollection() {
        // A thread is started only when NetUtils.isConnect reports a connection; otherwise
        // getCollection returns false at once.
        boolean isconnect = NetUtils.isConnect(this);
        if (isconnect) {
            new Thread() {
                public void run() {
                    HashMap<String, Object> paramMap = new HashMap<String, Object>();
                    // offset and limit are read from the fields when the thread runs and sent as
                    // strings.
                    paramMap.put("offset", offset+"");
                    paramMap.put("limit", limit+"");
                    String result = getHttpData(HttpConnection.BaseUrl+ HttpConnection.CoachFavLists,paramMap, SettingUtil.getToken());
                    // A null result or a JSON parse error sends nothing to handler, so the list on
                    // screen stays as it was.
                    if (result != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            String codeMsg = jsonObject.optString("codeMsg");
                            List<CollectionCoachInfo> list = new ArrayList<CollectionCoachInfo>();
                            // A nonzero code still posts an empty list, so the handler shows the
                            // no-message text before the codeMsg toast.
                            if (code == 0) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                for(int i = 0;i<jsonArray.length();i++){
                                    JSONObject obj = jsonArray.optJSONObject(i);
                                    // A new object is made for each entry even though the info
                                    // field is reused, so the list holds distinct items.
                                    info = new CollectionCoachInfo();
                                    info.setCid(obj.optInt("cid"));
                                    info.setName(obj.optString("name"));
                                    // num and grade are stored as strings; a missing value becomes
                                    // "0".
                                    info.setNum(obj.optInt("num")+"");
                                    info.setIdea(obj.optString("idea"));
                                    info.setMobile(obj.optString("mobile"));
                                    info.setGrade(obj.optInt("grade")+"");
                                    info.setSex(obj.optInt("sex"));
                                    info.setYear(obj.optInt("year"));
                                    JSONObject avatar = obj.optJSONObject("avatar");
                                    // The avatar is optional; only its "normal" URL is kept.
                                    if (avatar != null) info.setAvatar(avatar.optString("normal"));

                                    list.add(info);
                                }
                                Message message = new Message();
                                // -1 is the only message code the handler acts on, for both the
                                // success and error paths.
                                message.what = -1;
                                message.obj = list;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = -1;
                                message.obj = list;
                                handler.sendMessage(message);
                                HandlerUtil.showToast(MyCollectionActivity.this, codeMsg,Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }
            }.start();
            return true;
        } else {
            return false;
        }
    }
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case -1:
                    List<CollectionCoachInfo> list = (List<CollectionCoachInfo>) message.obj;
                    if (list.size() != 0) {
                        if (isFristLoad == true) {// 第一次加载
                            isFristLoad = false;
                            txt_no_message.setVisibility(View.GONE);
                            collectionAdapter = new CollectionAdapter(MyCollectionActivity.this,list);
                            lv_coach.setAdapter(collectionAdapter);
                        }else{
                            // Later pages are appended, and notifyDataSetChanged makes the list
                            // redraw with them.
                            collectionAdapter.addItem(list);
                            collectionAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // Any empty result makes the no-message text visible, whether it is a
                        // first load or a later page.
                        txt_no_message.setVisibility(View.VISIBLE);
                        if (isFristLoad == true) {// 第一次加载
                            isFristLoad = false;
                            txt_no_message.setVisibility(View.VISIBLE);
                            // On a first load that comes back empty, the adapter is replaced with
                            // an empty one only if it still holds items, e.g. after the last
                            // favourite is removed elsewhere and this screen resumes; with no
                            // adapter, or an empty one, nothing changes.
                            if (collectionAdapter == null || collectionAdapter.getCount() == 0) {
                            }else {
                                collectionAdapter = new CollectionAdapter(MyCollectionActivity.this,list);
                                lv_coach.setAdapter(collectionAdapter);
                            }
                        }
                    }
                    break;
                default:
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Closes the screen with the reverse slide used on the other back buttons.
                MyCollectionActivity.this.finish();
                overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
                break;
            default:
        }
    }
}
