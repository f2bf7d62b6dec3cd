/*
 * Lets the user pick an appointment day and a run of consecutive hours for the service given by
 * the "sid" extra, then hands them back to the calling screen. onCreate reads sid and wires the
 * views, and a background thread fetches the day list; the first selectable day is preselected and
 * its hours are fetched on another thread. Parsed results reach the main thread through handler
 * messages -1 (days) and -2 (hours), each of which builds a new adapter. Day and hour clicks
 * update the shared time, year, month, day and intList fields, and the confirm button packs the
 * picked hours into the result.
 */
package com.quavovik.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.adapter.SelectDateAdapter;
import com.quavovik.car.adapter.SelectTimeAdapter;
import com.quavovik.car.info.OrderTimeAppointmentInfo;
import com.quavovik.car.info.TimeIntervalInfo;
import com.quavovik.car.util.HandlerUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.SettingUtil;
import com.quavovik.car.view.CustomProgress;
import com.quavovik.car.view.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择时间
 */
public class SelectTimeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SelectTimeActivity";
	GridView grid_time;
	LinearLayout ll_back;
	LinearLayout ll_determine;
	HorizontalListView horizontalListview;
	OrderTimeAppointmentInfo info;

	SelectTimeAdapter selectTimeAdapter;
	SelectDateAdapter selectDateAdapter;
	/**
	 * Service id from the launching intent, or -1 when the extra is absent; both requests send it
	 * as a string.
	 */
	int sid;
	/**
	 * Selected day as a timestamp in seconds; it is multiplied by 1000 before formatting because
	 * SimpleDateFormat takes milliseconds.
	 */
	long time;
	String year;
	String month;
	String day;

	/**
	 * Lets only the first date-list delivery measure an item and scroll, so later deliveries keep
	 * the user's scroll position.
	 */
	boolean isitem = true;
	List<OrderTimeAppointmentInfo> list = new ArrayList<OrderTimeAppointmentInfo>();
	int max;
	int min;
	/**
	 * Index of the preselected day; it stays -1 until getDate finds an entry with status 1.
	 */
	int selection = -1;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; worker threads only post parsed lists to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			List<OrderTimeAppointmentInfo> list;
			List<TimeIntervalInfo> li;
			switch (msg.what) {
			case -1:
				li = (List<TimeIntervalInfo>) msg.obj;
				if (li != null) {
					selectDateAdapter = new SelectDateAdapter(SelectTimeActivity.this, li);
					horizontalListview.setAdapter(selectDateAdapter);
					selectDateAdapter.SetSelection(selection);
					selectDateAdapter.notifyDataSetChanged();
					ListAdapter la = horizontalListview.getAdapter();
					if (la != null) {
						if (isitem) {
							// measure one date item once, then scroll to the preselected date
							isitem = false;
							View itemView = la.getView(0, null, horizontalListview);
							itemView.measure(0, 0);
							itemwidth = itemView.getMeasuredWidth();
							horizontalListview.scrollTo(itemwidth * selection);
							// total tracks the strip's scroll offset in pixels for the arrow
							// buttons; with a 120px item and selection 2 it starts at 240.
							total = itemwidth * selection;
						}

					}
				}
				break;
			case -2:
				list = (List<OrderTimeAppointmentInfo>) msg.obj;
				if (list != null) {
					// Each hour load builds a fresh adapter, and getHour has set every isSelect to
					// 0, so the grid always starts with no hour picked.
					selectTimeAdapter = new SelectTimeAdapter(SelectTimeActivity.this, list);
					grid_time.setAdapter(selectTimeAdapter);
				}
				break;
			}
		}
	};
	ImageView img_left;
	ImageView img_right;
	int itemwidth;
	/**
	 * Guards the preselect so that only the first day with status 1 starts an hour load.
	 */
	boolean isfristset = true;

	int mPosX, mPosY, mCurrentPosX, mCurrentPosY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_time);
		sid = getIntent().getIntExtra("sid", -1);
		init();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(SelectTimeActivity.this, "选择预约时间");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(SelectTimeActivity.this, "选择预约时间");
	}

	/**
	 * The request runs off the main thread; its result comes back through handler.
	 */
	private void getData() {
		new Thread() {
			public void run() {
				getDate();
			}
		}.start();
	}

	protected void getDate() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sid", sid + "");
		String getDateString = getHttpData(HttpConnection.BaseUrl + HttpConnection.OrderTimeInterval, map, SettingUtil.getToken());
		JSONObject jb;
		try {
			// A null response is dropped without a message, so the date strip stays empty.
			if (getDateString != null) {

				jb = new JSONObject(getDateString);
				int code = jb.optInt("code");
				String codeMsg = jb.optString("codeMsg");
				if (code == 0) {
					JSONArray jArray = jb.optJSONArray("data");
					List<TimeIntervalInfo> list = new ArrayList<TimeIntervalInfo>();
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.optJSONObject(i);
						TimeIntervalInfo info = new TimeIntervalInfo();
						info.setStatue(jObject.optInt("status"));
						info.setTime(jObject.optInt("time"));
						// The day index is the entry's position in the response, the same position
						// the date click handler uses to look it up.
						info.setDay(i);
						if (jObject.optInt("status") == 1) {
							// the first available date is preselected and its hours are loaded
							if (isfristset) {
								isfristset = false;
								selection = i;
								time = jObject.optInt("time");
								// year, month and day are formatted in the device's default time
								// zone and become the parameters that getHour sends.
								year = new SimpleDateFormat("yyyy").format(time * 1000);
								month = new SimpleDateFormat("MM").format(time * 1000);
								day = new SimpleDateFormat("dd").format(time * 1000);
								new Thread() {
									public void run() {
										getHour();
									};
								}.start();
							}
						}
						list.add(info);
					}

					Message msg = new Message();
					msg.what = -1;
					msg.obj = list;
					handler.sendMessage(msg);
				} else {
					// On a non-zero code the server's codeMsg is shown; this runs on a worker
					// thread, so the toast goes through HandlerUtil.
					HandlerUtil.showToast(SelectTimeActivity.this, codeMsg, Toast.LENGTH_SHORT);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void getHour() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("year", year);
		map.put("month", month);
		map.put("day", day);
		map.put("sid", sid + "");
		String getTimeString = getHttpData(HttpConnection.BaseUrl + HttpConnection.OrderAppointment, map, SettingUtil.getToken());
		// The progress dialog is dismissed before the response is checked, so it closes on a null
		// response, an error code and a parse failure alike.
		CustomProgress.DisMiss();
		if (getTimeString != null) {
			JSONObject jb;
			try {
				jb = new JSONObject(getTimeString);
				int code = jb.optInt("code");
				String codeMsg = jb.optString("codeMsg");
				if (code == 0) {
					JSONArray jArray = jb.optJSONArray("data");
					List<OrderTimeAppointmentInfo> list = new ArrayList<OrderTimeAppointmentInfo>();
					for (int i = 0; i < jArray.length(); i++) {

						JSONObject jObject = jArray.optJSONObject(i);
						OrderTimeAppointmentInfo info = new OrderTimeAppointmentInfo();
						info.setTime(jObject.optString("time"));
						info.setStatue(jObject.optInt("status"));
						info.setHour(jObject.optInt("hour"));
						info.setIsSelect(0);
						// The id is the hour's position in the day, which the grid click handler
						// uses to keep the picked hours consecutive.
						info.setId(i);
						list.add(info);
					}

					Message msg = new Message();
					msg.what = -2;
					msg.obj = list;
					handler.sendMessage(msg);
				} else {
					HandlerUtil.showToast(SelectTimeActivity.this, codeMsg, Toast.LENGTH_SHORT);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void init() {
		horizontalListview = (HorizontalListView) findViewById(R.id.horizontalListview);
		img_left = (ImageView) findViewById(R.id.img_left);
		img_right = (ImageView) findViewById(R.id.img_right);

		horizontalListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Clicks on days whose status is not 1 are ignored.
				if (selectDateAdapter.getItem().get(position).getStatue() == 1) {
					CustomProgress.getInstance(SelectTimeActivity.this);
					CustomProgress.show(SelectTimeActivity.this, false, null);
					selectDateAdapter.SetSelection(position);
					time = selectDateAdapter.getItem().get(position).getTime();
					year = new SimpleDateFormat("yyyy").format(time * 1000);
					month = new SimpleDateFormat("MM").format(time * 1000);
					day = new SimpleDateFormat("dd").format(time * 1000);
					// Picked hours belong to the previous day, so intList and every isSelect flag
					// are cleared before the new day's hours load.
					intList.clear();
					if (selectTimeAdapter != null) {
						for (int i = 0; i < selectTimeAdapter.getItem().size(); i++) {
							selectTimeAdapter.getItem().get(i).setIsSelect(0);
						}
						selectTimeAdapter.notifyDataSetChanged();
					}
					new Thread() {
						public void run() {
							getHour();
						}
					}.start();
					selectDateAdapter.notifyDataSetChanged();
				}
			}
		});
		grid_time = (GridView) findViewById(R.id.grid_time);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_determine = (LinearLayout) findViewById(R.id.ll_determine);

		grid_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				int next = position + 1;
				int front = position - 1;
				int count = selectTimeAdapter.getCount() - 1;
				OrderTimeAppointmentInfo orderTimeAppointmentInfo = selectTimeAdapter.getItem().get(position);
				if (position >= 0 && position <= selectTimeAdapter.getCount()) {
					if (selectTimeAdapter.getItem().get(position).getStatue() == 1) {
						if (selectTimeAdapter.getItem().get(position).getIsSelect() == 0) {
							// at most 4 hours, and only adjacent to the current selection
							if (intList.size() < 4) {
								if (intList.size() == 0) {
									// The first pick can be any selectable hour.
									intList.add(selectTimeAdapter.getItem().get(position).getId());
									selectTimeAdapter.getItem().get(position).setIsSelect(1);

								} else if (intList.get(intList.size() - 1) - 1 <= selectTimeAdapter.getItem().get(position).getId() && selectTimeAdapter.getItem().get(position).getId() <= intList.get(0) + 1) {
									// intList is kept in descending order, so get(0) is the
									// highest id and the last entry the lowest; the test accepts
									// ids from lowest-1 to highest+1, so with 5 and 6 picked, 4
									// and 7 pass while 8 is refused.
									intList.add(selectTimeAdapter.getItem().get(position).getId());
									selectTimeAdapter.getItem().get(position).setIsSelect(1);
									// Ranks a larger id ahead of a smaller one, which leaves
									// intList descending for the range checks.
									Comparator comp = new Comparator() {

										@Override
										public int compare(Object lhs, Object rhs) {
											int first = (Integer) lhs;
											int secend = (Integer) rhs;
											if (first != secend) {
												if (first > secend)
													return -1;
											}
											return 0;
										}
									};
									Collections.sort(intList, comp);
									intList.get(0);
									intList.get(intList.size() - 1);
								} else {
									Toast.makeText(SelectTimeActivity.this, "请选择连续的时间", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(SelectTimeActivity.this, "一天最多预约4个小时", Toast.LENGTH_SHORT).show();
							}
						} else if (selectTimeAdapter.getItem().get(position).getIsSelect() == 1) {
							// only the first or last selected hour can be deselected
							if (intList.size() == 1) {
								// A lone picked hour can always be removed.
								selectTimeAdapter.getItem().get(position).setIsSelect(0);
								intList.remove(0);
							} else if (intList.get(intList.size() - 1) == selectTimeAdapter.getItem().get(position).getId() || selectTimeAdapter.getItem().get(position).getId() == intList.get(0)) {
								// Ids are unique within a day and are added only while unselected,
								// so the loop drops one entry; removing 7 from [7,6,5] leaves
								// [6,5], still a consecutive run.
								for (int x = 0; x < intList.size(); x++) {
									if (selectTimeAdapter.getItem().get(position).getId() == intList.get(x)) {

										intList.remove(x);
									}
								}

								selectTimeAdapter.getItem().get(position).setIsSelect(0);
								Comparator comp = new Comparator() {

									@Override
									public int compare(Object lhs, Object rhs) {
										int first = (Integer) lhs;
										int secend = (Integer) rhs;
										if (first != secend) {
											if (first > secend)
												return -1;
										}
										return 0;
									}
								};
								// Re-sorts so that get(0) and the last entry remain the two ends
								// of the run.
								Collections.sort(intList, comp);
							} else {
								Toast.makeText(SelectTimeActivity.this, "抱歉，请选择头尾的时间来取消", Toast.LENGTH_SHORT).show();
							}
						}
					}
					// The grid is redrawn after every click on a valid position, including refused
					// ones, so flag changes show at once.
					selectTimeAdapter.notifyDataSetChanged();
				}
			}
		});
		ll_back.setOnClickListener(this);
		ll_determine.setOnClickListener(this);
		img_left.setOnClickListener(this);
		img_right.setOnClickListener(this);
	}

	int intup;
	int intdown;
	/**
	 * Ids of the hours picked on the current day, in descending order; its size caps the pick at
	 * four.
	 */
	List<Integer> intList = new ArrayList<Integer>();
	int j = 0;
	int total;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			SelectTimeActivity.this.finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_determine:
			// Collects the hour value of each picked cell in grid order, as strings.
			ArrayList<String> timeListInt = new ArrayList<String>();
			if (selectTimeAdapter != null) {
				for (int i = 0; i < selectTimeAdapter.getItem().size(); i++) {
					if (selectTimeAdapter.getItem().get(i).getIsSelect() == 1) {
						timeListInt.add(selectTimeAdapter.getItem().get(i).getHour() + "");
					}
				}
			}
			// With nothing picked the screen stays open and no result is set.
			if (timeListInt.size() == 0) {
				Toast.makeText(this, "当前未选择时间", Toast.LENGTH_SHORT).show();
				break;
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// time is the chosen day in seconds, narrowed to int for the result.
			bundle.putInt("time", (int) time);
			bundle.putStringArrayList("list", timeListInt);
			intent.putExtras(bundle);
			// The caller receives result code 1 with the extras "time" and "list".
			setResult(1, intent);
			SelectTimeActivity.this.finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.img_left:
			// Steps back one item width and never goes below offset 0.
			if (total >= itemwidth) {
				total = total - itemwidth;
				horizontalListview.scrollTo(total);
			}
			break;
		case R.id.img_right:
			// Allows steps right only while total is under four item widths; with a 100px item,
			// total stops at 400.
			if (total < itemwidth * 5 - itemwidth) {
				total = total + itemwidth;
				horizontalListview.scrollTo(total);
			}
			break;
		}
	}
}
