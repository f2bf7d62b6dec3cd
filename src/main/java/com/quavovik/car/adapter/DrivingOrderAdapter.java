/*
 * Shows a list of order records, each row giving the order code, date, a remote image, the dvname
 * field, a province-city address, the registrant's name and sex, the phone number, the price and a
 * payment status. The image URL is built from HttpConnection.ImageUrl plus the record's picture
 * path. The status code decides both the status text and whether the pay button shows. Tapping the
 * pay button opens PayActivity with the order's price, code and aid, using a slide transition.
 */
package com.quavovik.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovik.car.R;
import com.quavovik.car.info.DrivingOrderInfo;
import com.quavovik.car.ui.PayActivity;
import com.quavovik.car.util.DateFormatUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.imageFetcher.ImageFetcher;

import java.text.DecimalFormat;
import java.util.List;

public class DrivingOrderAdapter extends BaseAdapter {

	private static final String TAG = "DrivingOrderAdapter";
	LayoutInflater inflater;
	List<DrivingOrderInfo> list;

	Activity activity;

	/**
	 * Sets only the inflater; the list and activity fields are not assigned here.
	 */
	public DrivingOrderAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends to the backing list in place; the caller must call notifyDataSetChanged for the new
	 * rows to appear.
	 */
	public void addItem(List<DrivingOrderInfo> list) {
		this.list.addAll(list);
	}

	/**
	 * The context must be an Activity; it is used to start PayActivity and to build image
	 * fetchers.
	 */
	public DrivingOrderAdapter(List<DrivingOrderInfo> list, Context context) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		activity = (Activity) context;

	}

	public List<DrivingOrderInfo> getItem() {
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

		// The layout is inflated and its views are looked up only on the first use of a row;
		// recycled rows return their holder through getTag.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.activity_layout_listitem_drivingorder, null);

			holder.txt_odernum = (TextView) convertView
					.findViewById(R.id.txt_odernum);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			holder.img_dv = (ImageView) convertView.findViewById(R.id.img_dv);
			holder.txt_dvname = (TextView) convertView.findViewById(R.id.txt_dvname);
			holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
			holder.txt_name_sex = (TextView) convertView
					.findViewById(R.id.txt_name_sex);
			holder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
			holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
			holder.txt_pay_state = (TextView) convertView
					.findViewById(R.id.txt_pay_state);
			holder.txt_pay = (TextView) convertView.findViewById(R.id.txt_pay);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null) {
			final DrivingOrderInfo info = list.get(position);			
			holder.txt_odernum.setText("订单号:" + info.getCode());
			holder.txt_date.setText(DateFormatUtil.formatYMD(info.getDatetime()));
			// A new ImageFetcher is made on every bind, and the image path is appended directly to
			// the ImageUrl prefix.
			ImageFetcher fetcher = new ImageFetcher(activity, 100);
			fetcher.loadImage(HttpConnection.ImageUrl + info.getDvpic(),
					holder.img_dv);
			holder.txt_dvname.setText(info.getDvname());
			holder.txt_address.setText("考试地:" + info.getDvprovince() + "-"
					+ info.getDvcity());
			

			String name = info.getName();
			// Only sex codes 1 and 2 write a label; any other value leaves a recycled row's
			// previous text in place.
			if (info.getSex() == 1) {
				holder.txt_name_sex.setText("报名人:" + name + "     " + "男");
			} else if (info.getSex() == 2) {
				holder.txt_name_sex.setText("报名人:" + name + "     " + "女");
			}
			holder.txt_phone.setText("联系电话:" + info.getMobile());
			// The "0.00" pattern always gives two decimals, so a price of 1280.5 shows as
			// "¥1280.50".
			DecimalFormat df = new DecimalFormat("0.00");
			holder.txt_price.setText("¥" + df.format(info.getPrice()));
			// Only status 0 shows the pay button; 1, 2, -1 and -2 hide it, and any other code
			// leaves the recycled row's text and button as they were.
			if (info.getStatus() == 0) {
				holder.txt_pay_state.setText("未支付");
				holder.txt_pay.setVisibility(View.VISIBLE);
			} else if (info.getStatus() == 1) {
				holder.txt_pay_state.setText("已支付");
				holder.txt_pay.setVisibility(View.GONE);
			} else if (info.getStatus() == 2) {
				holder.txt_pay_state.setText("已完成");
				holder.txt_pay.setVisibility(View.GONE);
			} else if (info.getStatus() == -1) {
				holder.txt_pay_state.setText("已取消");
				holder.txt_pay.setVisibility(View.GONE);
			} else if (info.getStatus() == -2) {
				holder.txt_pay_state.setText("已退款");
				holder.txt_pay.setVisibility(View.GONE);
			}
			// The listener is replaced on every bind so that it captures this row's info rather
			// than the item a recycled row last showed.
			holder.txt_pay.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(activity, PayActivity.class);
					intent.putExtra("price", info.getPrice());
					intent.putExtra("code", info.getCode());
					// aid is sent as a String, while price keeps its own type as an extra.
					intent.putExtra("aid", info.getAid()+"");
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.move_in_right,R.anim.move_out_left);
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		TextView txt_odernum;
		TextView txt_date;
		ImageView img_dv;
		TextView txt_dvname;
		TextView txt_address;
		TextView txt_name_sex;
		TextView txt_phone;
		TextView txt_price;
		TextView txt_pay_state;
		TextView txt_pay;
	}

}
