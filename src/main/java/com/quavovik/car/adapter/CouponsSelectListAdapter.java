/*
 * Binds a list of coupon records to the rows of a selectable list. Each row's child views are
 * looked up once and kept in a holder stored as the row's tag. getView fills in the amount, the
 * validity date and a name label. It picks a ticked or plain icon from each record's select flag,
 * and chooses the colours and status badge from the record's is_dated value. The adapter keeps the
 * caller's list object itself, so a change to a record's select flag in that list shows once the
 * adapter is notified.
 */
package com.quavovik.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovik.car.R;
import com.quavovik.car.info.CouponListInfo;
import com.quavovik.car.util.DateFormatUtil;

import java.util.List;

public class CouponsSelectListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<CouponListInfo> list;
	Activity activity;

	public CouponsSelectListAdapter(Context context,
			List<CouponListInfo> list) {
		inflater = LayoutInflater.from(context);

		this.list = list;
		// The context must be an Activity or this cast throws ClassCastException; getView uses it
		// to read colour resources.
		activity = (Activity) context;
	}

	/**
	 * Returns the backing list itself, so edits made through it appear after the adapter is
	 * notified.
	 */
	public List<CouponListInfo> getItem() {
		return list;
	}

	/**
	 * Appends a page to the backing list, keeping the ticks of earlier pages; the caller must
	 * notify the adapter.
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

		CouponsSelectListAdapter.ViewHolder holder;

		// Rows are inflated and searched only once; a recycled convertView brings its holder back
		// through getTag, so every field set below must be set again on each bind.
		if (convertView == null) {
			holder = new CouponsSelectListAdapter.ViewHolder();
			convertView = inflater
					.inflate(R.layout.activity_coupons_select_list_item, null);
			holder.ll_back_left = (LinearLayout) convertView.findViewById(R.id.ll_back_left);
			holder.txt_symbol = (TextView) convertView.findViewById(R.id.txt_symbol);
			holder.txt_money = (TextView) convertView.findViewById(R.id.txt_money);
			holder.ll_style = (LinearLayout) convertView.findViewById(R.id.ll_style);
			holder.txt_style = (TextView) convertView.findViewById(R.id.txt_style);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			holder.img_select = (ImageView) convertView.findViewById(R.id.img_select);

			convertView.setTag(holder);
		} else
			holder = (CouponsSelectListAdapter.ViewHolder) convertView.getTag();

		// A null entry skips all binding, so a recycled row keeps whatever the previous item left
		// in it.
		if (list.get(position) != null) {
			
			final CouponListInfo info = list.get(position);
			
			holder.txt_money.setText(info.getMoney()+"");
			holder.txt_date.setText("有效期至:"+DateFormatUtil.format_YMD(info.getValidity()));
			// A null or empty coach name gives the general-use label; otherwise the coach name is
			// shown with a suffix marking the coupon as exclusive to that coach.
			if(info.getCoach_name() == null || info.getCoach_name().equals("")){
				holder.txt_name.setText("全场通用劵");
			}else{
				holder.txt_name.setText(info.getCoach_name() + "专属劵");
			}
			
			
			
			// Both branches set the icon, so a recycled row never keeps the previous item's tick.
			if (info.isSelect()) {

				holder.img_select.setImageResource(R.drawable.icon_determine);
			} else if (info.isSelect() == false) {
				holder.img_select.setImageResource(R.drawable.icon_select_normal);
			}
			
			//优惠劵状态
		
			if (info.getIs_dated()==0) {//未过期
				// An is_dated value of 0 gets red amount text, a dark name and no status badge;
				// both badge views are hidden because a recycled expired row may have shown them.
				holder.ll_back_left.setBackgroundResource(R.drawable.coupons_select_left1);
				holder.txt_symbol.setTextColor(activity.getResources().getColor(R.color.red));
				holder.txt_money.setTextColor(activity.getResources().getColor(R.color.red));
				holder.txt_name.setTextColor(activity.getResources().getColor(R.color.light_black));
				holder.ll_style.setVisibility(View.GONE);
				holder.txt_style.setVisibility(View.GONE);
			}else if(info.getIs_dated() == 1){//过期
				// An is_dated value of 1 greys the amount and name and shows the badge. Because
				// is_dated is 1 here, the check below picks the expired text and light red
				// background. Values other than 0 and 1 leave colours and badge as the recycled
				// row had them.
				holder.ll_back_left.setBackgroundResource(R.drawable.coupons_default_left1);
				holder.txt_symbol.setTextColor(activity.getResources().getColor(R.color.shallow_silver));
				holder.txt_money.setTextColor(activity.getResources().getColor(R.color.shallow_silver));
				holder.txt_name.setTextColor(activity.getResources().getColor(R.color.shallow_silver));
				holder.ll_style.setVisibility(View.VISIBLE);
				holder.txt_style.setVisibility(View.VISIBLE);
				if (info.getIs_dated()==1) {
					holder.txt_style.setText("已过期");
					holder.ll_style.setBackgroundResource(R.color.shallow_red);
				}else if(info.getStatues() == 0){
					holder.txt_style.setText("已使用");
					holder.ll_style.setBackgroundResource(R.color.shallow_green);
				}
			}		
			
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_back_left;
		TextView txt_symbol;
		
		TextView txt_money;
		
		LinearLayout ll_style;
		
		TextView txt_style;
		
		TextView txt_name;
		
		TextView txt_date;
		
		ImageView img_select;
		
	}

}
