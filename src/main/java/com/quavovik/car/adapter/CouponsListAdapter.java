/*
 * Shows the user's coupons as list rows, each with an amount, a valid-until date, the coach it is
 * tied to or a general-use label, and a look that depends on its state. A valid, unused coupon is
 * drawn in red with no status badge; otherwise the row is greyed and a badge tells whether it
 * expired or was used. Rows are recycled through a ViewHoldeler kept in the view tag, and the
 * backing list is the one passed in, extended in place by addItem.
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
import com.quavovik.car.info.CouponListInfo;
import com.quavovik.car.util.DateFormatUtil;

import java.util.List;

public class CouponsListAdapter extends BaseAdapter {
	List<CouponListInfo> list;
	LayoutInflater inflater;
	int[] draw = new int[] { R.drawable.coupon_list_cell_bg12x, R.drawable.coupon_list_cell_bg22x,
			R.drawable.coupon_list_cell_bg32x };
	Activity activity;

	/**
	 * The context has to be an Activity; it is cast here and used for every colour lookup in
	 * getView.
	 */
	public CouponsListAdapter(Context context, List<CouponListInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		activity = (Activity) context;
	}

	public List<CouponListInfo> getItem() {
		return list;
	}

	/**
	 * Extends the backing list in place; notifyDataSetChanged is needed before the list shows the
	 * added coupons.
	 */
	public void addItem(List<CouponListInfo> list) {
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
		ViewHoldeler viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_list_item_coupons, null);
			viewHolder = new ViewHoldeler();
			viewHolder.ll_back_left = (LinearLayout) convertView.findViewById(R.id.ll_back_left);
			viewHolder.txt_symbol = (TextView) convertView.findViewById(R.id.txt_symbol);
			viewHolder.txt_money = (TextView) convertView.findViewById(R.id.txt_money);
			viewHolder.ll_style = (LinearLayout) convertView.findViewById(R.id.ll_style);
			viewHolder.txt_style = (TextView) convertView.findViewById(R.id.txt_style);
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHoldeler) convertView.getTag();
		}
		// Null entries in the list are skipped, so such a row is returned without being bound to
		// any coupon.
		if ((list.get(position)) != null) {
			CouponListInfo couponListInfo = list.get(position);
			// The amount is shown as plain text with no formatting, e.g. 20 shows "20"; the
			// currency symbol sits in a separate view that is coloured alongside it.
			viewHolder.txt_money.setText(couponListInfo.getMoney() + "");
			// The validity value is formatted by DateFormatUtil.format_YMD and shown after a
			// valid-until label.
			viewHolder.txt_date.setText("有效期至:"+DateFormatUtil.format_YMD(couponListInfo.getValidity()));
			// A non-empty coach name marks a coupon tied to that coach, e.g. a name X gives
			// "X专属劵"; a null or empty name labels the coupon as usable everywhere.
			if (couponListInfo.getCoach_name() != null && !couponListInfo.getCoach_name().equals("")) {
				viewHolder.txt_name.setText(couponListInfo.getCoach_name() + "专属劵");
			} else {
				viewHolder.txt_name.setText("全场通用劵");
			}
			// A valid unused coupon shows in red with the status badge hidden; an expired or used
			// one is greyed out and shows its badge.
			if (couponListInfo.getIs_dated() == 0 && couponListInfo.getStatues() != 0) {// 代表该卡未过期
				viewHolder.ll_back_left.setBackgroundResource(R.drawable.coupons_select_left1);
				viewHolder.txt_symbol.setTextColor(activity.getResources().getColor(R.color.red));
				viewHolder.txt_money.setTextColor(activity.getResources().getColor(R.color.red));
				viewHolder.txt_name.setTextColor(activity.getResources().getColor(R.color.light_black));
				viewHolder.ll_style.setVisibility(View.GONE);
				viewHolder.txt_style.setVisibility(View.GONE);
			} else {
				viewHolder.ll_back_left.setBackgroundResource(R.drawable.coupons_default_left1);
				viewHolder.txt_symbol.setTextColor(activity.getResources().getColor(R.color.shallow_silver));
				viewHolder.txt_money.setTextColor(activity.getResources().getColor(R.color.shallow_silver));
				viewHolder.txt_name.setTextColor(activity.getResources().getColor(R.color.shallow_silver));
				viewHolder.ll_style.setVisibility(View.VISIBLE);
				viewHolder.txt_style.setVisibility(View.VISIBLE);
				// Expiry is checked before use, so a coupon that is both expired and used shows
				// the expired badge on light red; a used coupon that has not expired shows the
				// used badge on light green.
				if (couponListInfo.getIs_dated() == 1) {
					viewHolder.txt_style.setText("已过期");
					viewHolder.ll_style.setBackgroundResource(R.color.shallow_red);
				} else if (couponListInfo.getStatues() == 0) {
					viewHolder.txt_style.setText("已使用");
					viewHolder.ll_style.setBackgroundResource(R.color.shallow_green);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the row's child views so recycled rows skip the findViewById lookups.
	 */
	class ViewHoldeler {
		LinearLayout ll_back_left;
		TextView txt_symbol;
		TextView txt_money;
		LinearLayout ll_style;
		TextView txt_style;
		TextView txt_name;
		TextView txt_date;
	}

}
