/*
 * Binds TimeIntervalInfo days to date rows, each showing a day label, a month-day date and a
 * booking state. The row at the position stored by SetSelection gets an orange rounded background
 * when that day is bookable. The context must be an Activity, because the constructor casts it and
 * getView uses it for colours.
 */
package com.quavovik.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovik.car.R;
import com.quavovik.car.info.TimeIntervalInfo;
import com.quavovik.car.util.DateFormatUtil;

import java.util.Calendar;
import java.util.List;

public class SelectDateAdapter extends BaseAdapter {
	List<TimeIntervalInfo> list;
	LayoutInflater inflater;
	Activity activity;
	
	String[] weekOfDays = { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五",
			"星期六", };
	
	
	/**
	 * Position of the highlighted day, starting at the first row; a change shows only when getView
	 * next runs for the affected rows.
	 */
	private int clickTemp = 0;

	class ViewHolder {
		TextView txt_day; //今天/明天/星期几
		TextView txt_date; //几月几日
		TextView txt_free; //是否满员
		LinearLayout ll ;  
		
		LinearLayout rl_background ;
	}
    public void SetSelection(int position){
    	clickTemp = position ;
    }
	
	public SelectDateAdapter(Context context, List<TimeIntervalInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		 activity = (Activity)context ; 
	}
	

	public List<TimeIntervalInfo> getItem() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and ignores convertView, so no state from an earlier row
		// can carry over and no tag is needed.
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.activity_select_time_datelist,
				null);
		holder.txt_day = (TextView) convertView.findViewById(R.id.txt_day);
		holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
		holder.txt_free = (TextView) convertView.findViewById(R.id.txt_free);
		holder.ll = (LinearLayout)convertView.findViewById(R.id.ll);
		holder.rl_background =  (LinearLayout)convertView.findViewById(R.id.rl_background);

		if (list != null) {
			TimeIntervalInfo info = list.get(position);
			 
			holder.txt_date.setText(DateFormatUtil.formatMD(info.getTime()));
			
			 
			
			// Statue 0 is 不可约 (not bookable) and 2 is 已满 (full), both on white; only 1, 可约, can
			// take the highlight. Any other value sets no booking text here.
			if (info.getStatue()==0) {
				holder.txt_free.setText("不可约");
				holder.rl_background.setBackgroundResource(R.color.white);
				holder.txt_free.setTextColor(activity.getResources().getColor(
						R.color.text_back_color));
			}else if(info.getStatue()==1){
				holder.txt_free.setText("可约");	
				
				if(clickTemp==position){
					holder.rl_background.setBackgroundResource(R.drawable.orange_round_background);
					holder.txt_day.setTextColor(activity.getResources().getColor(
							R.color.text_back_color));
					holder.txt_date.setTextColor(activity.getResources().getColor(
							R.color.text_back_color));
					holder.txt_free.setTextColor(activity.getResources().getColor(
							R.color.green));
				}else{
					holder.rl_background.setBackgroundResource(R.color.white);
					holder.txt_day.setTextColor(activity.getResources().getColor(
							R.color.text_back_color));
					holder.txt_date.setTextColor(activity.getResources().getColor(
							R.color.text_back_color));
					holder.txt_free.setTextColor(activity.getResources().getColor(
							R.color.green));
				}
				 
				
			}else if(info.getStatue()==2){
				holder.txt_free.setText("已满");
				holder.rl_background.setBackgroundResource(R.color.white);
				holder.txt_free.setTextColor(activity.getResources().getColor(
						R.color.text_back_color));
			}
			
			// Day 0 is labelled today and day 1 tomorrow; any later day gets a weekday name.
			if (info.getDay() == 0) {
				holder.txt_day.setText("今天");
			} else if (info.getDay() == 1) {
				holder.txt_day.setText("明天");
			} else {
				  
				int time = info.getTime() ;
				Calendar c = Calendar.getInstance();
				// The time is in seconds; multiplying by the long 1000L stops the product from
				// overflowing int, which would happen for any value above 2,147,483 seconds.
				c.setTimeInMillis(time * 1000L);
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an
				// index into weekOfDays, which starts with 星期天 (Sunday).
				int dayIndex = c.get(Calendar.DAY_OF_WEEK)-1;
				if(dayIndex<0){
					dayIndex =0 ;
				}
				
				holder.txt_day.setText(weekOfDays[dayIndex]);
			}
		}
		return convertView;
	}

}
