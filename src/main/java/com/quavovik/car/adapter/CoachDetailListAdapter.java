/*
 * Feeds a list of coach reviews into an Android list view, one row per CoachCommentInfo showing
 * reviewer name, comment text, a year-month-day date, a star rating and an avatar. A row layout is
 * inflated only when no recycled view is passed in, and its child views are kept in a ViewHolder
 * stored in the view's tag so later calls skip the findViewById lookups. The adapter works on the
 * caller's list object itself, so addItem and changes made through getItem() alter what it shows.
 */
package com.quavovik.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavovik.car.R;
import com.quavovik.car.info.CoachCommentInfo;
import com.quavovik.car.util.DateFormatUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.imageFetcher.ImageFetcher;
import com.quavovik.car.view.CircularImage;

import java.util.List;

public class CoachDetailListAdapter extends BaseAdapter{
	List<CoachCommentInfo> list ;
	LayoutInflater inflater  ;
	Activity activity;
	/**
	 * The context must be an Activity, because it is cast here and later handed to each image
	 * fetcher; any other Context type throws ClassCastException.
	 */
	public CoachDetailListAdapter(Context context,List<CoachCommentInfo> list) {
		inflater = LayoutInflater.from(context) ;
		this.list = list ;
		activity =  (Activity) context;
	}

	/**
	 * Appends to the backing list without notifying the view, so callers must call
	 * notifyDataSetChanged before the new rows appear.
	 */
	public void addItem(List<CoachCommentInfo> list){
		this.list.addAll(list);
	}
	public List<CoachCommentInfo> getItem(){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_list_item_coath_detail, null);
			viewHolder.img_user=(CircularImage) convertView.findViewById(R.id.img_user);
			viewHolder.txt_name=(TextView)convertView.findViewById(R.id.txt_name);
			viewHolder.txt_date=(TextView)convertView.findViewById(R.id.txt_date);
			viewHolder.txt_content=(TextView)convertView.findViewById(R.id.txt_content);
			viewHolder.rat_score=(RatingBar)convertView.findViewById(R.id.rat_score);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			CoachCommentInfo coachCommentInfo = list.get(position);
			viewHolder.txt_name.setText(coachCommentInfo.getName());
			viewHolder.txt_content.setText(coachCommentInfo.getComment());
			viewHolder.txt_date.setText(DateFormatUtil.formatYMD(coachCommentInfo.getDatetime()));
			// The grade is turned into text, parsed as a float and halved, so a grade of 7 shows
			// 3.5 stars.
			viewHolder.rat_score.setRating(Float.valueOf(String.valueOf(coachCommentInfo.getGrade()))/2);
			
			// A null or empty avatar falls back to the bundled default image, which also replaces
			// a recycled row's picture; otherwise the path is appended to the image base URL and
			// loaded into the circular view.
			if(coachCommentInfo.getAvatar()!=null&&!coachCommentInfo.getAvatar().equals("")){
				ImageFetcher imageFetcher = new ImageFetcher(activity, 100);
				imageFetcher.loadImage(HttpConnection.ImageUrl+coachCommentInfo.getAvatar(), viewHolder.img_user);
			}else{
				viewHolder.img_user.setImageResource(R.drawable.youli);
			}
		}
		return convertView;
	}
	
	
	class ViewHolder {
		CircularImage img_user;
		TextView txt_name;
		TextView txt_date;
		TextView txt_content;
		RatingBar rat_score;
	}

	

	
}
