/*
 * Feeds a ListView from a list of PoiInfo search results. getCount reports the list size, or zero
 * for a null list. getView inflates item_poi only when no recycled row is given and caches its two
 * TextViews in a ViewHolder stored as the view tag. It then fills them with the name and address
 * of the entry at that position. Item ids are the positions themselves.
 */
package com.quavovik.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.quavovik.car.R;

import java.util.List;

/**
 * POI search results, one place (name and address) per row.
 */
public class PoiAdapter extends BaseAdapter {
	/**
	 * The caller's list reference is stored as is, so later changes to it show once
	 * notifyDataSetChanged runs.
	 */
	List<PoiInfo> list;
	LayoutInflater inflater;

	class ViewHolder {
		TextView txt_poi_name;
		TextView txt_poi_address;
	}

	public PoiAdapter(Context context, List<PoiInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The backing list itself.
	 */
	public List<PoiInfo> getItem() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// An entry's id changes whenever entries before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_poi, parent, false);
			holder.txt_poi_name = (TextView) convertView.findViewById(R.id.txt_poi_name);
			holder.txt_poi_address = (TextView) convertView.findViewById(R.id.txt_poi_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PoiInfo info = list.get(position);
		holder.txt_poi_name.setText(info.name);
		holder.txt_poi_address.setText(info.address);
		return convertView;
	}
}
