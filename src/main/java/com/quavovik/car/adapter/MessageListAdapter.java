/*
 * Shows message records as list rows with the message text, a formatted date, a type image and an
 * unread marker. getView reuses looked-up views through a holder kept as the row's tag. Type
 * images are loaded from HttpConnection.ImageUrl plus the record's image path, with a bundled
 * drawable when the path is missing. addItem appends pages in place to the caller's list, which
 * must then notify the adapter.
 */
package com.quavovik.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovik.car.R;
import com.quavovik.car.info.MessageListInfo;
import com.quavovik.car.util.DateFormatUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.imageFetcher.ImageFetcher;
import com.quavovik.car.view.CircularImage;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<MessageListInfo> list;
	Activity activity;
	private static final String TAG = "MessageListAdapter";
	public MessageListAdapter(Context context, List<MessageListInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		// The context must be an Activity; it is handed to each ImageFetcher.
		activity = (Activity) context;
	}

	public List<MessageListInfo> getItem() {
		return list;
	}

	public void addItem(List<MessageListInfo> list) {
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

		ViewHolder holder;
		// The layout is inflated and searched only once per row; after that the holder comes back
		// through getTag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.activity_list_item_message, null);

			holder.img_circular = (CircularImage) convertView
					.findViewById(R.id.img_circular);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			holder.mess_icon1 = (ImageView) convertView.findViewById(R.id.mess_icon1);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips binding, leaving a recycled row showing the previous message.
		if (list.get(position) != null) {
			final MessageListInfo info = list.get(position);
			holder.txt_content.setText(info.getMessage());
			holder.txt_date
					.setText(DateFormatUtil.formatYMD(info.getDatetime()));
			// A null or empty type image falls back to a bundled drawable, so a recycled row never
			// keeps a stale network image.
			if(info.getType_img() !=null &&!info.getType_img().equals("")){
				ImageFetcher fetcher = new ImageFetcher(activity, 100);
				fetcher.loadImage(HttpConnection.ImageUrl + info.getType_img(), holder.img_circular);
			}else{
				holder.img_circular.setImageResource(R.drawable.youli);
			}
			// Only an isSee value of 0 shows the unread marker; any other value hides it.
			if (info.isSee() == 0) {// 未看
				holder.mess_icon1.setVisibility(View.VISIBLE);
			} else {
				holder.mess_icon1.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		CircularImage img_circular;
		TextView txt_content;
		TextView txt_date;
		ImageView mess_icon1;
		TextView txt_name;
	}

}
