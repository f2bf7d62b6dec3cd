/*
 * Fills list rows with a record's picture, name, price, applicant count, applicant limit, a full
 * marker and a row of coloured tag labels. getView reuses looked-up views through a holder stored
 * as the row's tag. It rebuilds the tag labels on each bind inside a FlowLayout, with one TextView
 * per tag and a background colour chosen through Myapplication.random.
 */
package com.quavovik.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovik.car.R;
import com.quavovik.car.info.DrivingRegistrationsInfo;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.imageFetcher.ImageFetcher;
import com.quavovik.car.view.FlowLayout;
import com.quavovik.car.view.RoundImageView;

import java.text.DecimalFormat;
import java.util.List;

public class DrivingRegistrationAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<DrivingRegistrationsInfo> list;

	Activity activity;

	/**
	 * Reloaded from the text_random_colors array resource for every tag that getView builds; no
	 * other method reads it.
	 */
	private String[] mRandomColors = null;

	public DrivingRegistrationAdapter(List<DrivingRegistrationsInfo> list,
			Context context) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		// The context must be an Activity; it is used for resources, new tag views and image
		// fetchers.
		activity = (Activity) context;

	}
	
	/**
	 * Appends in place; the caller must notify the adapter afterwards.
	 */
	public void addItem(List<DrivingRegistrationsInfo> list){
		this.list.addAll(list);
	}
	public List<DrivingRegistrationsInfo> getItem() {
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

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.activity_layout_drivingregistion_listitem, null);

			holder.img_driver = (RoundImageView) convertView
					.findViewById(R.id.img_driver);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
			holder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
			holder.flowlayout = (FlowLayout) convertView
					.findViewById(R.id.flowlayout);
			holder.img_full = (ImageView) convertView.findViewById(R.id.img_full);
			holder.text_limit = (TextView) convertView.findViewById(R.id.text_limit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null) {
			final DrivingRegistrationsInfo info = list.get(position);
			// When pic is null no load starts, so a recycled row keeps the previous item's
			// picture.
			if (info.getPic() != null) {
				ImageFetcher fetcher = new ImageFetcher(activity, 600);
				fetcher.loadImage(HttpConnection.ImageUrl + info.getPic(),
						holder.img_driver);
			}
			holder.name.setText(info.getName());
			// The full marker shows only when isfullapply is true.
			if (info.getIsfullapply() == false) {
				holder.img_full.setVisibility(View.GONE);
			} else if (info.getIsfullapply() == true) {
				holder.img_full.setVisibility(View.VISIBLE);
			}
			holder.text_limit.setText("限制" + info.getMaxapplynum() + "人");
			DecimalFormat df = new DecimalFormat("0.00");
			// Formats with two decimals, so a price of 99 shows as "¥99.00元".
			holder.txt_price.setText("¥"+df.format(info.getPrice())+"元");
			holder.txt_num.setText("已有" + info.getApplynum() + "人报名");

			// a recycled row still holds the previous item's tags
			holder.flowlayout.removeAllViews();
			// Each tag is added at index i, so labels keep the order of the tag list.
			for (int i = 0; i < info.getTaglist().size(); i++) {
				TextView mTag = new TextView(activity);
				mTag.setText(info.getTaglist().get(i));
				mTag.setGravity(Gravity.CENTER);

				// The colour index comes from Myapplication.random called with the array length,
				// and a new pick is made for each tag on each bind.
				mRandomColors = activity.getResources().getStringArray(
						R.array.text_random_colors);
				// 设置TextView背景颜色
				int color = Color
						.parseColor(mRandomColors[Myapplication
								.random(mRandomColors.length)]);
				mTag.setBackgroundColor(color);
				// setPadding and setMargins take pixels; setTextSize(14) uses scaled sp units.
				mTag.setPadding(20, 10, 20, 10);

				mTag.setTextSize(14);
				mTag.setTextColor(Color.WHITE);

				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				para.setMargins(8, 10, 8, 10);
				holder.flowlayout.addView(mTag, i, para);
			}

		}

		return convertView;
	}

	class ViewHolder {
		RoundImageView img_driver;
		TextView name;
		TextView txt_price;
		TextView txt_num;
		FlowLayout flowlayout;
		ImageView img_full;
		TextView text_limit;
	}

}
