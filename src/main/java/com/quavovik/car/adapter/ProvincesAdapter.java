/*
 * Shows a list of strings, each in the txt_cityname view of a province row, and reuses recycled
 * rows through a ViewHolder kept as the tag. The list passed in is kept as is, so addItem and the
 * no-argument getItem work on the caller's list.
 */
package com.quavovik.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavovik.car.R;

import java.util.List;

public class ProvincesAdapter extends BaseAdapter {

	
	List < String  > list ;
	
	LayoutInflater inflater ;
	
	class ViewHolder {
		TextView txt_cityname ;
	}
	
	
	
	
	public ProvincesAdapter(Context context , List < String > stringlist) {
		list = stringlist ;
		inflater= LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() { 
		return list.size();
	}
	
	public List < String > getItem() { 
		return list;
	}
	public void addItem(List < String > stringlist) { 
	     list.addAll(stringlist);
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
					R.layout.activity_provinces_layout, null);  
			holder.txt_cityname = (TextView) convertView.findViewById(R.id.txt_cityname); 

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This is set on every call, including for recycled rows, so a row never keeps an earlier
		// string; the position must be below the list size.
		holder.txt_cityname.setText(list.get(position));
		
		  
		return convertView;
	}
	
}
