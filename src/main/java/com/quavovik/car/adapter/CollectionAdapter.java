/*
 * Adapts the user's collected coaches for a list view, one row per CollectionCoachInfo with name,
 * idea text, served count, rating, sex, teaching years and avatar. getView inflates a row layout
 * only when no recycled view is passed in and keeps its child views in a ViewHolder tag for reuse.
 * The backing list is the one passed to the constructor, and addItem grows it in place, so the
 * view shows added rows only after notifyDataSetChanged.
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
import com.quavovik.car.info.CollectionCoachInfo;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.imageFetcher.ImageFetcher;
import com.quavovik.car.view.CircularImage;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {
	private static final String TAG = "CollectionAdapter";
	List<CollectionCoachInfo> list;
	LayoutInflater inflater;
	Activity activity;

	/**
	 * Requires an Activity as context because of the cast; that Activity is later passed to each
	 * image fetcher.
	 */
	public CollectionAdapter(Context context, List<CollectionCoachInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		activity = (Activity) context;
	}
	public List<CollectionCoachInfo> getItem(){
		return list;
	}
	public void addItem(List<CollectionCoachInfo> list){
		this.list.addAll(list);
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
			convertView = inflater.inflate(R.layout.activity_collection_list_item, null);
			viewHolder.img_circular  = (CircularImage) convertView.findViewById(R.id.img_circular);
			viewHolder.txt_coach = (TextView) convertView.findViewById(R.id.txt_coach);
			viewHolder.txt_total_service_time = (TextView) convertView.findViewById(R.id.txt_total_service_time);
			viewHolder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			viewHolder.rat = (RatingBar)convertView.findViewById(R.id.rat);
			viewHolder.txt_sexs=(TextView)convertView.findViewById(R.id.txt_sexs);
			viewHolder.txt_year=(TextView)convertView.findViewById(R.id.txt_year);
			viewHolder.txt_num=(TextView)convertView.findViewById(R.id.txt_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			CollectionCoachInfo collectionCoachInfo = list.get(position);
			viewHolder.txt_coach.setText(collectionCoachInfo.getName());
			// The same served-count text goes both to txt_total_service_time here and to txt_num
			// further down, e.g. a count of 12 reads "已服务:12次".
			viewHolder.txt_total_service_time.setText("已服务:"+collectionCoachInfo.getNum()+"次");
			viewHolder.txt_content.setText(collectionCoachInfo.getIdea());
			// Grades are halved for the rating bar, so a grade of 10 fills 5 stars.
			viewHolder.rat.setRating(Float.valueOf(collectionCoachInfo.getGrade())/2);
			// An avatar path that is null or empty shows the bundled default picture; any other
			// path is appended to the image base URL and fetched into the circular image.
			if(collectionCoachInfo.getAvatar()!=null&&!collectionCoachInfo.getAvatar().equals("")){
				ImageFetcher imageFetcher = new ImageFetcher(activity, 100);
				imageFetcher.loadImage(HttpConnection.ImageUrl + collectionCoachInfo.getAvatar(), viewHolder.img_circular);
			}else{
				viewHolder.img_circular.setImageResource(R.drawable.youli);
			}
			viewHolder.txt_num.setText("已服务:"+collectionCoachInfo.getNum()+"次");
			// Sex codes map 0 to unknown, 1 to male and 2 to female; any other code sets no text,
			// so a recycled row keeps its earlier label.
			if (collectionCoachInfo.getSex()==0) {
				viewHolder.txt_sexs.setText("性别:未知");
			} else if(collectionCoachInfo.getSex()==1){
				viewHolder.txt_sexs.setText("性别:男");
			}else if(collectionCoachInfo.getSex()==2){
				viewHolder.txt_sexs.setText("性别:女");
			}
			// Teaching years are shown with a fixed label and year suffix, e.g. 3 reads "教龄:3年".
			viewHolder.txt_year.setText("教龄:"+collectionCoachInfo.getYear()+"年");
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views so a recycled row is rebound without repeating findViewById.
	 */
	class ViewHolder {
		CircularImage img_circular  ;
		TextView txt_coach;
		TextView txt_total_service_time;
		TextView txt_content;
		TextView txt_sexs;
		TextView txt_year;
		TextView txt_num;
		RatingBar rat;

	}

}
