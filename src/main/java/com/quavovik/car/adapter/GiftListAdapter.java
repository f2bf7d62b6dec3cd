/*
 * Shows gift items as rows holding a circular product image, a circular overlay marking selection,
 * and a name. Both images are sized as squares from the width given to the constructor. The
 * overlay follows each record's select flag, so changing that flag in the caller's list and
 * notifying the adapter redraws it.
 */
package com.quavovik.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovik.car.R;
import com.quavovik.car.info.GifListInfo;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.imageFetcher.ImageFetcher;
import com.quavovik.car.view.CircularImage;

import java.util.List;

public class GiftListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<GifListInfo> list;
	Activity activity;
	/**
	 * The available width passed in by the caller, in the units the caller measured; it is used
	 * only to size the two images.
	 */
	int width;

	public GiftListAdapter(Context context,
			List<GifListInfo> list, int width) {
		inflater = LayoutInflater.from(context);

		this.list = list;
		activity = (Activity) context;
		this.width = width;
	}

	public List<GifListInfo> getItem() {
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

		GiftListAdapter.ViewHolder holder;

		if (convertView == null) {
			holder = new GiftListAdapter.ViewHolder();
			convertView = inflater
					.inflate(R.layout.activity_gift_listitem, null);
			holder.img_product_one = (CircularImage) convertView.findViewById(R.id.img_product_one);
			holder.img_select_one = (CircularImage) convertView.findViewById(R.id.img_select_one);
			holder.txt_product_name = (TextView) convertView.findViewById(R.id.txt_product_name);
			
			// The side is width/3-20, so a width of 1080 gives 340. It is applied only when a row
			// is first inflated, and the same params object is shared by both images.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					width/3-20 , width/3-20 );
			holder.img_product_one.setLayoutParams(lp);
			holder.img_select_one.setLayoutParams(lp);
			convertView.setTag(holder);
		} else
			holder = (GiftListAdapter.ViewHolder) convertView.getTag();

		if (list != null) {

			final GifListInfo info = list.get(position);

			// A null or empty image path shows a bundled drawable instead of loading from the
			// network.
			if (info.getImg() != null && !info.getImg().equals("")) {
				ImageFetcher fetcher = new ImageFetcher(activity, 100);
				fetcher.loadImage(HttpConnection.ImageUrl + info.getImg(), holder.img_product_one);
			}else{
				holder.img_product_one.setImageResource(R.drawable.youli);
			}
			
			// Both branches set visibility, so a recycled row never keeps the previous item's
			// selection mark.
			if(info.isSelect()){
				holder.img_select_one.setVisibility(View.VISIBLE);
			}else{
				holder.img_select_one.setVisibility(View.GONE);
			}
			holder.txt_product_name.setText(info.getName());
			
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage img_product_one;

		CircularImage img_select_one;

		TextView txt_product_name;

	}

}
