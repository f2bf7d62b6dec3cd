/*
 * Builds the rows of a coach service list: each ServiceListInfo yields a row with name, a price
 * line whose unit is smaller and grey, idea text, a daily time window, a star rating, a seven-day
 * availability strip, an avatar, a licence class, the distance from the user, a served count, a
 * practice address and a subject badge. Rows are recycled through a ViewHolder kept in the view
 * tag, so each varying field is written again on every call. Distance is computed from the static
 * position held in Myapplication, so it uses whatever values that shared state holds when the row
 * is drawn.
 */
package com.quavovik.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovik.car.R;
import com.quavovik.car.info.ServiceListInfo;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.Util;
import com.quavovik.car.util.imageFetcher.ImageFetcher;
import com.quavovik.car.view.CircularImage;

import java.text.DecimalFormat;
import java.util.List;

public class ContentCoachAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<ServiceListInfo> list;
	Activity activity;

	/**
	 * The context is cast to Activity, which supplies the resources for text colours and is passed
	 * to the image fetchers; another Context type throws ClassCastException.
	 */
	public ContentCoachAdapter(Context context, List<ServiceListInfo> list) {
		inflater = LayoutInflater.from(context);
		activity = (Activity) context;
		this.list = list;
	}

	/**
	 * Adds a further page of services to the same list object; the view only redraws after
	 * notifyDataSetChanged.
	 */
	public void additem(List<ServiceListInfo> list) {
		this.list.addAll(list);
	}

	/**
	 * Returns the backing list field itself, so edits made through it change the adapter's data.
	 */
	public List<ServiceListInfo> getItem() {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the root layout parameters from the row layout
			// are not applied against the list view.
			convertView = inflater.inflate(R.layout.content_fragment_list_coach_item, null);
			viewHolder.img_coach = (CircularImage) convertView.findViewById(R.id.img_coach);
			viewHolder.txt_coach_name = (TextView) convertView.findViewById(R.id.txt_coach_name);
			viewHolder.txt_cost = (TextView) convertView.findViewById(R.id.txt_cost);
			viewHolder.txt_introduction = (TextView) convertView.findViewById(R.id.txt_introduction);
			viewHolder.txt_service_time=(TextView)convertView.findViewById(R.id.txt_service_time);
			viewHolder.rat_goal=(RatingBar) convertView.findViewById(R.id.rat_goal);
			viewHolder.rl_week_one=(RelativeLayout)convertView.findViewById(R.id.rl_week_one);
			viewHolder.rl_week_two=(RelativeLayout)convertView.findViewById(R.id.rl_week_two);
			viewHolder.rl_week_three=(RelativeLayout)convertView.findViewById(R.id.rl_week_three);
			viewHolder.rl_week_four=(RelativeLayout)convertView.findViewById(R.id.rl_week_four);
			viewHolder.rl_week_five=(RelativeLayout)convertView.findViewById(R.id.rl_week_five);
			viewHolder.rl_week_six=(RelativeLayout)convertView.findViewById(R.id.rl_week_six);
			viewHolder.rl_week_seven=(RelativeLayout)convertView.findViewById(R.id.rl_week_seven);
			viewHolder.txt_one=(TextView)convertView.findViewById(R.id.txt_one);
			viewHolder.txt_two=(TextView)convertView.findViewById(R.id.txt_two);
			viewHolder.txt_three=(TextView)convertView.findViewById(R.id.txt_three);
			viewHolder.txt_four=(TextView)convertView.findViewById(R.id.txt_four);
			viewHolder.txt_five=(TextView)convertView.findViewById(R.id.txt_five);
			viewHolder.txt_six=(TextView)convertView.findViewById(R.id.txt_six);
			viewHolder.txt_seven=(TextView)convertView.findViewById(R.id.txt_seven);
			viewHolder.ll_item=(LinearLayout)convertView.findViewById(R.id.ll_item);
			viewHolder.txt_distance=(TextView)convertView.findViewById(R.id.txt_distance);
			viewHolder.txt_service=(TextView)convertView.findViewById(R.id.txt_service);
			viewHolder.txt_exeaddress=(TextView)convertView.findViewById(R.id.txt_exeaddress);
			viewHolder.rl_type_draw=(RelativeLayout)convertView.findViewById(R.id.rl_type_draw);
		    viewHolder.txt_type=(TextView)convertView.findViewById(R.id.txt_type);
		    viewHolder.txt_species=(TextView)convertView.findViewById(R.id.txt_species);
		    viewHolder.rl_coupon=(RelativeLayout)convertView.findViewById(R.id.rl_coupon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			ServiceListInfo serviceListInfo = list.get(position);
			viewHolder.txt_coach_name.setText(serviceListInfo.getName());
			// A fresh formatter for each row prints the price with exactly two decimals.
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			// The fixed suffix "元/小时" is four characters long, which the spans below rely on.
			String str = "¥"+decimalFormat.format(serviceListInfo.getPrice())+"元/小时";
			SpannableString msp = new SpannableString(str);
			// The last four characters cover exactly "元/小时", so only the unit is drawn at 12dp in
			// grey. For a price of 150 the text is "¥150.00元/小时" and the span starts at length
			// minus 4. Changing the suffix means changing the offsets.
			msp.setSpan( new AbsoluteSizeSpan(12,true), str.length()-4, str.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
			// The grey colour span covers the same four characters as the size span; its flag
			// differs only in how text inserted at the span ends would be styled.
			msp.setSpan(new ForegroundColorSpan(0xff777777),  str.length()-4, str.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE );
			viewHolder.txt_cost.setText(msp);
			viewHolder.txt_introduction.setText(serviceListInfo.getIdea());
			// The minute is zero-padded to two digits and used for both ends of the window, so
			// start 8, end 10 and minute 5 read "8:05-10:05".
			String minute = String.format("%02d", serviceListInfo.getMinute()); 
			viewHolder.txt_service_time.setText(serviceListInfo.getStart()+":"+minute+"-"+serviceListInfo.getEnd()+":"+minute);
			// With no grade the rating is cleared, so a recycled row does not keep the previous
			// coach's stars.
			if(serviceListInfo.getGrade()!=null&&!serviceListInfo.getGrade().equals("")){
				// The grade is appended to an empty string before parsing, so any type whose text
				// is a number works; halving maps a grade of 9 to 4.5 stars.
				viewHolder.rat_goal.setRating(Float.valueOf(serviceListInfo.getGrade()+"")/2);
			}else{
				viewHolder.rat_goal.setRating(0);
			}
			
			// Each day flag colours one cell of the strip, Sunday in the first cell through
			// Saturday in the seventh: 1 gives an orange background with white text, 0 a silver
			// background with light_silver_black text, and any other value leaves the cell as it
			// was.
			if(serviceListInfo.getSun()==1){
				viewHolder.rl_week_one.setBackgroundResource(R.color.service_day_orange);
				viewHolder.txt_one.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(serviceListInfo.getSun()==0){
				viewHolder.rl_week_one.setBackgroundResource(R.color.service_day_silver);
				viewHolder.txt_one.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			if(serviceListInfo.getMon()==1){
				viewHolder.rl_week_two.setBackgroundResource(R.color.service_day_orange);
				viewHolder.txt_two.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(serviceListInfo.getMon()==0){
				viewHolder.rl_week_two.setBackgroundResource(R.color.service_day_silver);
				viewHolder.txt_two.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			if(serviceListInfo.getTue()==1){
				viewHolder.rl_week_three.setBackgroundResource(R.color.service_day_orange);
				viewHolder.txt_three.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(serviceListInfo.getTue()==0){
				viewHolder.rl_week_three.setBackgroundResource(R.color.service_day_silver);
				viewHolder.txt_three.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			if(serviceListInfo.getWed()==1){
				viewHolder.rl_week_four.setBackgroundResource(R.color.service_day_orange);
				viewHolder.txt_four.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(serviceListInfo.getWed()==0){
				viewHolder.rl_week_four.setBackgroundResource(R.color.service_day_silver);
				viewHolder.txt_four.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			if(serviceListInfo.getThu()==1){
				viewHolder.rl_week_five.setBackgroundResource(R.color.service_day_orange);
				viewHolder.txt_five.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(serviceListInfo.getThu()==0){
				viewHolder.rl_week_five.setBackgroundResource(R.color.service_day_silver);
				viewHolder.txt_five.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			if(serviceListInfo.getFri()==1){
				viewHolder.rl_week_six.setBackgroundResource(R.color.service_day_orange);
				viewHolder.txt_six.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(serviceListInfo.getFri()==0){
				viewHolder.rl_week_six.setBackgroundResource(R.color.service_day_silver);
				viewHolder.txt_six.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			if(serviceListInfo.getSat()==1){
				viewHolder.rl_week_seven.setBackgroundResource(R.color.service_day_orange);
				viewHolder.txt_seven.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(serviceListInfo.getSat()==0){
				viewHolder.rl_week_seven.setBackgroundResource(R.color.service_day_silver);
				viewHolder.txt_seven.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			 			 
			// A non-empty avatar path is fetched from the image base URL plus that path; otherwise
			// the bundled default picture is shown, which also replaces a recycled row's image.
			if(serviceListInfo.getAvatar()!=null&&!serviceListInfo.getAvatar().equals("")){
			    ImageFetcher imageFetcher = new ImageFetcher(activity,100);
			    imageFetcher.loadImage(HttpConnection.ImageUrl+serviceListInfo.getAvatar(), viewHolder.img_coach);
			}else{
				viewHolder.img_coach.setImageResource(R.drawable.youli);
			}
			// Course codes 0, 1 and 2 show unknown, C1 and C2; other codes set no text.
			if(serviceListInfo.getCourse()==0){
				viewHolder.txt_species.setText("未知");
			}else if(serviceListInfo.getCourse() == 1){
				viewHolder.txt_species.setText("C1");
			}else if(serviceListInfo.getCourse() == 2){
				viewHolder.txt_species.setText("C2");
			}
			/**
			 * 计算学员与教练之间的距离
			 */
			double meters = Util.getDistanceFromXtoY(Myapplication.lat, Myapplication.lon, serviceListInfo.getLatitude(), serviceListInfo.getLongitude());
			// The distance helper's result is treated as metres and shown in kilometres with two
			// decimals, e.g. 1500 gives "距离:1.50公里".
			double distance = meters / 1000;
			DecimalFormat df = new DecimalFormat("0.00");
			viewHolder.txt_distance.setText("距离:"+df.format(distance)+"公里");
			// Served count and practice address get fixed labels, e.g. 20 services read "已服务:20次".
			viewHolder.txt_service.setText("已服务:"+serviceListInfo.getNum()+"次");
			viewHolder.txt_exeaddress.setText("练习地址:"+serviceListInfo.getAddress());
			// Subject type 2 draws an orange-bordered badge labelled subject two and type 3 a
			// blue-bordered one labelled subject three; other types keep the badge's previous look
			// and text.
			if (serviceListInfo.getType() ==2) {
				viewHolder.rl_type_draw.setBackgroundResource(R.drawable.orange_border);
				viewHolder.txt_type.setTextColor(activity.getResources().getColor(R.color.orange));
				viewHolder.txt_type.setText("科目二");
			}else if(serviceListInfo.getType()==3){
				viewHolder.rl_type_draw.setBackgroundResource(R.drawable.blue_border);
				viewHolder.txt_type.setTextColor(activity.getResources().getColor(R.color.blue));
				viewHolder.txt_type.setText("科目三");
			}
		}
		return convertView;
	}

	
	/**
	 * Caches the row's child views so a recycled row is rebound without findViewById; the seven
	 * rl_week and txt pairs are the day cells from Sunday to Saturday.
	 */
	class ViewHolder {
		CircularImage img_coach;
		TextView txt_coach_name;
		TextView txt_cost;
		TextView txt_introduction;
		TextView txt_service_time;
		TextView txt_one;
		TextView txt_two;
		TextView txt_three;
		TextView txt_four;
		TextView txt_five;
		TextView txt_six;
		TextView txt_seven;
		TextView txt_distance;
		TextView txt_service;
		TextView txt_exeaddress;
		TextView txt_type;
		TextView txt_species; // 科目
		RatingBar rat_goal;
		RelativeLayout rl_week_one;
		RelativeLayout rl_week_two;
		RelativeLayout rl_week_three;
		RelativeLayout rl_week_four;
		RelativeLayout rl_week_five;
		RelativeLayout rl_week_six;
		RelativeLayout rl_week_seven;
		LinearLayout ll_item;
		RelativeLayout rl_type_draw;
		RelativeLayout rl_coupon;

	}
}
