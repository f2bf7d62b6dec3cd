/*
 * Binds a list of ServiceListInfo records to rows of a list view, one inflated item layout per
 * row. getView reuses recycled rows through a ViewHolder kept in the view's tag. It then fills
 * each row with the name, a styled hourly price, a daily time window and a halved star rating. It
 * also fills seven weekday availability cells, the avatar image, course and type labels, the
 * service count and the address. The constructor's context doubles as the Activity that supplies
 * color resources and the image fetcher, and the list is read directly on every bind.
 */
package com.quavovik.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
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

public class ServiceListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<ServiceListInfo> list;
	Activity activity;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException. The
	 * list is kept by reference, so later changes to it show up in the rows that getView builds
	 * afterwards.
	 */
	public ServiceListAdapter(Context context, List<ServiceListInfo> list) {
		inflater = LayoutInflater.from(context);
		activity = (Activity) context;
		this.list = list;
	}

	/**
	 * Returns the same list the adapter reads from, so a caller that edits it changes what later
	 * getView calls display.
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
		// The position doubles as the id, so an id names a slot in the list rather than a
		// particular record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. The layout is then inflated
		// without a parent, each child is looked up once and the holder is stored as the view's
		// tag. A recycled row just reads that holder back.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_list_service_item, null);
			holder = new ViewHolder();
			holder.img_coach = (CircularImage) convertView
					.findViewById(R.id.img_coach);
			holder.txt_coach_name = (TextView) convertView
					.findViewById(R.id.txt_coach_name);
			holder.txt_cost = (TextView) convertView
					.findViewById(R.id.txt_cost);
			holder.txt_introduction = (TextView) convertView
					.findViewById(R.id.txt_introduction);
			holder.txt_service_time = (TextView) convertView
					.findViewById(R.id.txt_service_time);
			holder.rat_goal = (RatingBar) convertView
					.findViewById(R.id.rat_goal);
			holder.rl_week_one = (RelativeLayout) convertView
					.findViewById(R.id.rl_week_one);
			holder.rl_week_two = (RelativeLayout) convertView
					.findViewById(R.id.rl_week_two);
			holder.rl_week_three = (RelativeLayout) convertView
					.findViewById(R.id.rl_week_three);
			holder.rl_week_four = (RelativeLayout) convertView
					.findViewById(R.id.rl_week_four);
			holder.rl_week_five = (RelativeLayout) convertView
					.findViewById(R.id.rl_week_five);
			holder.rl_week_six = (RelativeLayout) convertView
					.findViewById(R.id.rl_week_six);
			holder.rl_week_seven = (RelativeLayout) convertView
					.findViewById(R.id.rl_week_seven);
			holder.txt_one = (TextView) convertView
					.findViewById(R.id.txt_one);
			holder.txt_two = (TextView) convertView
					.findViewById(R.id.txt_two);
			holder.txt_three = (TextView) convertView
					.findViewById(R.id.txt_three);
			holder.txt_four = (TextView) convertView
					.findViewById(R.id.txt_four);
			holder.txt_five = (TextView) convertView
					.findViewById(R.id.txt_five);
			holder.txt_six = (TextView) convertView
					.findViewById(R.id.txt_six);
			holder.txt_seven = (TextView) convertView
					.findViewById(R.id.txt_seven);
			holder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			holder.txt_service = (TextView) convertView
					.findViewById(R.id.txt_service);
			holder.txt_exeaddress = (TextView) convertView
					.findViewById(R.id.txt_exeaddress);
			holder.rl_type_draw = (RelativeLayout) convertView
					.findViewById(R.id.rl_type_draw);
			holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
			holder.txt_species = (TextView) convertView.findViewById(R.id.txt_species);
			holder.rl_coupon = (RelativeLayout) convertView.findViewById(R.id.rl_coupon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			ServiceListInfo info=list.get(position);
			holder.txt_coach_name.setText(info.getName());
			DecimalFormat df = new DecimalFormat("0.00");
			// With price 80 this builds ¥80.00元/小时. The two spans below start three characters
			// from the end, so they cover /小时 and make it 12dip and grey while the amount keeps
			// the default style.
			String money= "¥"+df.format(info.getPrice())+ "元/小时";
			SpannableString msp = new SpannableString(money);
			// 设置字体大小 （绝对值,单位：像素）,true表示前面的字体大小单位为dip，false表示前面的字体大小单位为像素
			msp.setSpan(new AbsoluteSizeSpan(12, true), money.length() - 3,
					money.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// 设置字体颜色
			msp.setSpan(new ForegroundColorSpan(0xff777777), money.length() - 3,
					money.length(), Spannable.SPAN_MARK_POINT);
			holder.txt_cost.setText(msp);
			holder.txt_introduction.setText(info.getIdea());
			String minue;
			// Both ends share this one minute value, padded to two digits while hours are not, so
			// start 8, end 10 and minute 5 give 8:05-10:05.
			minue=String.format("%02d", info.getMinute());
			holder.txt_service_time.setText(info.getStart()+":"+minue+"-"+ info.getEnd()+":"+minue);
			// The grade is halved for the rating bar, so a grade of 9 shows 4.5 stars. With no
			// grade the rating is cleared.
			if(info.getGrade()!=null&&!info.getGrade().equals("")){
				// A grade string that is not a number makes Float.valueOf throw
				// NumberFormatException.
				holder.rat_goal.setRating(Float.valueOf(info.getGrade()+"")/2);
			}else{
				holder.rat_goal.setRating(0);
			}
			// rl_week_one and txt_one hold Sunday, and so on through rl_week_seven and txt_seven
			// for Saturday. A value of 1 paints a cell orange with white text and 0 paints it
			// silver with dark text. Any other value leaves the colors a recycled row already had.
			if(info.getSun()==1){
				holder.rl_week_one.setBackgroundResource(R.color.service_day_orange);
				holder.txt_one.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(info.getSun()==0){
				holder.rl_week_one.setBackgroundResource(R.color.service_day_silver);
				holder.txt_one.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			if(info.getMon()==1){
				holder.rl_week_two.setBackgroundResource(R.color.service_day_orange);
				holder.txt_two.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(info.getMon()==0 ){
				holder.rl_week_two.setBackgroundResource(R.color.service_day_silver);
				holder.txt_two.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			if(info.getTue()==1){
				holder.rl_week_three.setBackgroundResource(R.color.service_day_orange);
				holder.txt_three.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(info.getTue()==0){
				holder.rl_week_three.setBackgroundResource(R.color.service_day_silver);
				holder.txt_three.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			if(info.getWed()==1){
				holder.rl_week_four.setBackgroundResource(R.color.service_day_orange);
				holder.txt_four.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(info.getWed()==0){
				holder.rl_week_four.setBackgroundResource(R.color.service_day_silver);
				holder.txt_four.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			if(info.getThu()==1){
				holder.rl_week_five.setBackgroundResource(R.color.service_day_orange);
				holder.txt_five.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(info.getThu()==0){
				holder.rl_week_five.setBackgroundResource(R.color.service_day_silver);
				holder.txt_five.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			if(info.getFri()==1){
				holder.rl_week_six.setBackgroundResource(R.color.service_day_orange);
				holder.txt_six.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(info.getFri()==0){
				holder.rl_week_six.setBackgroundResource(R.color.service_day_silver);
				holder.txt_six.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			if(info.getSat()==1){
				holder.rl_week_seven.setBackgroundResource(R.color.service_day_orange);
				holder.txt_seven.setTextColor(activity.getResources().getColor(R.color.white));
			}else if(info.getSat()==0){
				holder.rl_week_seven.setBackgroundResource(R.color.service_day_silver);
				holder.txt_seven.setTextColor(activity.getResources().getColor(R.color.light_silver_black));
			}
			// A non-empty avatar is a path appended to HttpConnection.ImageUrl and loaded through
			// a new ImageFetcher on every bind. A null or empty avatar shows the youli drawable
			// instead, which also replaces any image left over from a recycled row.
			if(info.getAvatar()!=null && !info.getAvatar().equals("")){
				ImageFetcher imageFetcher =new ImageFetcher(activity,100);
				imageFetcher.loadImage(HttpConnection.ImageUrl+info.getAvatar(), holder.img_coach);
			}else{
				holder.img_coach.setImageResource(R.drawable.youli);
			}
			// Course codes 0, 1 and 2 become the labels 未知, C1 and C2; any other code keeps the
			// text already in the view.
			if(info.getCourse()==0){
				holder.txt_species.setText("未知");
			}else if(info.getCourse()==1){
				holder.txt_species.setText("C1");
			}else if(info.getCourse()==2){
				holder.txt_species.setText("C2");
			}
			double distance=Util.getDistanceFromXtoY(Myapplication.lat, Myapplication.lon, info.getLatitude(), info.getLongitude())/100/1000;
			DecimalFormat df1 = new DecimalFormat("######.##");
			// For a num of 12 this reads 已服务:12次.
			holder.txt_service.setText("已服务:"+info.getNum()+"次");
			holder.txt_exeaddress.setText("练习地址:"+info.getAddress());
			// Type 2 shows the 科目二 label with an orange border and text, and type 3 shows 科目三 in
			// blue. Any other type leaves the label and its colors as they were.
			if(info.getType()==2){
				holder.rl_type_draw.setBackgroundResource(R.drawable.orange_border);
				holder.txt_type.setTextColor(activity.getResources().getColor(R.color.orange));
				holder.txt_type.setText("科目二");
			}else if(info.getType()==3){
				holder.rl_type_draw.setBackgroundResource(R.drawable.blue_border);
				holder.txt_type.setTextColor(activity.getResources().getColor(R.color.blue));
				holder.txt_type.setText("科目三");
			}
		}
		return convertView;
	}

	/**
	 * Caches every child lookup for one inflated row, so rebinding a recycled row skips
	 * findViewById. The holder stays attached to the row through its tag.
	 */
	class ViewHolder {
		CircularImage img_coach;
		TextView txt_coach_name;
		TextView txt_service;
		TextView txt_cost;
		TextView txt_introduction;
		TextView txt_service_time;
		RatingBar rat_goal;
		RelativeLayout rl_week_one;
		RelativeLayout rl_week_two;
		RelativeLayout rl_week_three;
		RelativeLayout rl_week_four;
		RelativeLayout rl_week_five;
		RelativeLayout rl_week_six;
		RelativeLayout rl_week_seven;
		TextView txt_one;
		TextView txt_two;
		TextView txt_three;
		TextView txt_four;
		TextView txt_five;
		TextView txt_six;
		TextView txt_seven;
		LinearLayout ll_item;
		TextView txt_exeaddress;
		RelativeLayout rl_type_draw;
		RelativeLayout rl_coupon;
		TextView txt_type;
		TextView txt_species;
	}
}
