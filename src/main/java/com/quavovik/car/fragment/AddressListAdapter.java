/*
 * Backs a ListView of saved addresses with a list of AddressListInfo that the caller owns. getView
 * reuses a recycled row when one is given, finds its TextView through the ViewHolder kept as the
 * view tag, and shows the entry's address. addItem appends further entries to that same list, and
 * the caller then refreshes the view.
 */
package com.quavovik.car.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavovik.car.R;
import com.quavovik.car.info.AddressListInfo;

import java.util.List;

/**
 * The user's saved addresses, one address text per row.
 */
public class AddressListAdapter extends BaseAdapter {
	List<AddressListInfo> list;
	LayoutInflater inflater;

	class ViewHolder {
		TextView txt_address;
	}

	public AddressListAdapter(Context context, List<AddressListInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The backing list itself: removing from it changes what is shown after notifyDataSetChanged.
	 */
	public List<AddressListInfo> getItem() {
		return list;
	}

	/**
	 * Appends to the backing list. The caller calls notifyDataSetChanged.
	 */
	public void addItem(List<AddressListInfo> list) {
		// Mutates the constructor's list in place, so that list must be non-null and modifiable.
		// Duplicates are appended as they are.
		this.list.addAll(list);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflating only when convertView is null, and caching the lookup in the tag, keeps each
		// bound row from searching the layout again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_list_item_address, parent, false);
			holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_address.setText(list.get(position).getAddress());
		return convertView;
	}
}
