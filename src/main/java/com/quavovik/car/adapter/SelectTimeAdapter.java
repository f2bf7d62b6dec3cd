/*
 * Binds OrderTimeAppointmentInfo time slots to rows that show the slot time, a bookable label and
 * a selection background. getView reuses recycled rows through a ViewHolder tag and sets text,
 * colours and background from each slot's statue and isSelect values. The constructor keeps the
 * caller's list, and the no-argument getItem returns that list.
 */
package com.quavovik.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovik.car.R;
import com.quavovik.car.info.OrderTimeAppointmentInfo;

import java.util.List;

public class SelectTimeAdapter extends BaseAdapter {

	List < OrderTimeAppointmentInfo > list;
	LayoutInflater inflater;
	Context context ;

	class ViewHolder {
		TextView txt_time; // 时间段
		LinearLayout ll_select ; //选中状态
		TextView txt_booking ; //可约/不可约
	}
	
	public SelectTimeAdapter(Context context, List < OrderTimeAppointmentInfo > mlist) {
		inflater = LayoutInflater.from(context);
		list = mlist;  
		this.context = context ;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	public List < OrderTimeAppointmentInfo > getItem() {
		return list;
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
			convertView = inflater.inflate(R.layout.activity_select_time_list_item,
					null);
			holder.ll_select = (LinearLayout) convertView.findViewById(R.id.ll_select);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txt_booking = (TextView) convertView.findViewById(R.id.txt_booking); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_time.setText(list.get(position).getTime());
		
		// Statue -2 and -1 both show 不可约 (not bookable) in silver, and 1 shows 可约 (bookable) in
		// green. All three set the time colour and the unselected background, so a recycled row
		// loses any earlier selection. Other statue values leave the row as it was.
		if(list.get(position).getStatue()==-2){  
			holder.txt_booking.setText("不可约"); 
			holder.txt_booking.setTextColor(context.getResources().getColor(R.color.shallow_silver));
			holder.txt_time.setTextColor(context.getResources().getColor(R.color.light_black));
			holder.ll_select.setBackgroundResource(R.drawable.time_select_no_choose);
			}else if(list.get(position).getStatue()==-1){
				holder.txt_booking.setText("不可约");
				holder.txt_booking.setTextColor(context.getResources().getColor(R.color.shallow_silver));
				holder.txt_time.setTextColor(context.getResources().getColor(R.color.light_black));
				holder.ll_select.setBackgroundResource(R.drawable.time_select_no_choose);
			}else if(list.get(position).getStatue()==1){
				holder.txt_booking.setText("可约");
				holder.txt_booking.setTextColor(context.getResources().getColor(R.color.green));
				holder.txt_time.setTextColor(context.getResources().getColor(R.color.light_black));
				holder.ll_select.setBackgroundResource(R.drawable.time_select_no_choose);
			}
		
		
		// This runs after the block above, so for a bookable slot isSelect decides the background:
		// 1 draws the chosen background and 0 the unselected one. Any other value keeps what the
		// block above set.
		if(list.get(position).getStatue()==1){
			if(list.get(position).getIsSelect() == 0){ 
				holder.txt_booking.setTextColor(context.getResources().getColor(R.color.green));
				holder.txt_time.setTextColor(context.getResources().getColor(R.color.light_black));
				holder.ll_select.setBackgroundResource(R.drawable.time_select_no_choose);
			}else if(list.get(position).getIsSelect() == 1){  
				holder.txt_time.setTextColor(context.getResources().getColor(R.color.light_black));
				holder.txt_booking.setTextColor(context.getResources().getColor(R.color.green));
				holder.ll_select.setBackgroundResource(R.drawable.time_select_choose);
			}
			
		}
		
		
		 
		return convertView;
	}

}
