/*
 * Feeds a list of OrderListInfo orders to a list view, with one order-item layout per row. The
 * constructor keeps the caller's list itself, so addItem and the no-argument getItem work on that
 * same list. getView reuses a recycled row through a ViewHolder stored as the view tag. It then
 * fills the row from the order at that position: name, order number, date, avatar, star rating,
 * service count, address, explanation, a two-style price line, booking time, a subject label
 * coloured by lesson type, and a status label coloured by status code.
 */
package com.quavovik.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovik.car.R;
import com.quavovik.car.info.OrderListInfo;
import com.quavovik.car.util.DateFormatUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.imageFetcher.ImageFetcher;
import com.quavovik.car.view.CircularImage;

import java.text.DecimalFormat;
import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {
	LayoutInflater inflater ;
	List < OrderListInfo  > list;
	
	Activity activity;
	
	 
	class ViewHolder {	
		CircularImage img_circular_avatar ;
		TextView txt_name ;//老师名称
		TextView txt_order_number ;  //订单号
		TextView txt_date ;  //时间
		
		TextView txt_subject ; //科目二｜C1
		TextView txt_click ;//订单状态
		RatingBar rat;   //预先设定的Rating值
	
		TextView txt_heart_number; //服务次数
		TextView txt_address; //报名地点
		TextView txt_cost ;  //报名费用
		TextView txt_book_time ; //预约时间
		RelativeLayout rl_broder  ;//样式
		TextView txt_content ; //审核不通过信息
	}
	 
	
	
	public MyOrderListAdapter(Context context , List < OrderListInfo  > mlist ) {
		inflater = LayoutInflater.from(context);
		list = mlist ;
		  
		// The cast needs an Activity as the context and throws ClassCastException for any other
		// Context; the activity later supplies the ImageFetcher and the resource colours.
		activity = (Activity)context ;
	}
	
	
	/**
	 * Appends to the list given to the constructor, so the caller's list grows too; rows on screen
	 * change only after the adapter sends its data-changed notification.
	 */
	public void addItem(List < OrderListInfo  > l) {
		list.addAll(l); 
	}
	
	public List < OrderListInfo  > getItem(){
		return list ;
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
		// The position doubles as the id, so an order's id shifts whenever rows are inserted
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row pays for inflation and the findViewById lookups; a recycled row gets
		// its holder back from getTag. Every field below must be set on each call, because a
		// recycled row still shows the previous order.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_order_list_item, null);  
			holder.img_circular_avatar = (CircularImage) convertView.findViewById(R.id.img_circular_avatar);
			holder.txt_subject = (TextView) convertView.findViewById(R.id.txt_subject); 
			holder.txt_order_number = (TextView) convertView.findViewById(R.id.txt_order_number);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			holder.txt_click = (TextView) convertView.findViewById(R.id.txt_click); 
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name); 
			holder.rat = (RatingBar) convertView.findViewById(R.id.rat);  //预先设定的Rating值 
			holder.txt_heart_number= (TextView) convertView.findViewById(R.id.txt_heart_number);  //服务次数 
			holder.txt_address= (TextView) convertView.findViewById(R.id.txt_address);  //报名地点 
			holder.txt_cost= (TextView) convertView.findViewById(R.id.txt_cost);  //报名费用 
			holder.txt_book_time= (TextView) convertView.findViewById(R.id.txt_book_time);  //预约时间
			holder.rl_broder= (RelativeLayout) convertView.findViewById(R.id.rl_broder);  //样式
			holder.txt_content= (TextView) convertView.findViewById(R.id.txt_content);  //订单不通过原因

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null) {
			OrderListInfo  info = list.get(position);
			 
			holder.txt_name.setText(info.getName());
			holder.txt_order_number.setText("订单号:"+info.getOrdernumber());
			holder.txt_date.setText(DateFormatUtil.formatYMD(info.getDatetime()));
		 
			  	  // A null or empty avatar falls back to the default drawable.
			  	  if(info.getAvatar()!=null&&!info.getAvatar().equals("")){
		  	    // A new ImageFetcher is created for each bound row, and it loads the avatar path
		  	    // appended to the image base URL into the circular view.
		  	    ImageFetcher imageFetcher = new ImageFetcher(activity, 100);
				imageFetcher.loadImage(HttpConnection.ImageUrl +info.getAvatar(), holder.img_circular_avatar); 	
		  	   }else{ 
		  		holder.img_circular_avatar.setImageResource(R.drawable.youli);
		  	   } 
			 
			  
			  // The grade goes through text and back to a float and is then halved, so the star
			  // count is half the grade: 7 gives 3.5 stars and 10 gives 5.
			  holder.rat.setRating((Float.valueOf( String .valueOf(info.getGrade())))/2) ;
			  holder.txt_heart_number.setText("已服务:"+info.getNum()+"次") ;
			  holder.txt_address.setText(info.getAddress());
			  holder.txt_content.setText(info.getExplain());
			  
			  // The price is formatted with two decimals between ¥ and 元, followed by the duration
			  // suffix; money 120 with duration 2 gives "¥120.00元/2小时", and the suffix "/2小时" is
			  // its last 4 characters.
			  String addstr = "/"+info.getDuration()+"小时";
			  
			  String str = "¥" +new DecimalFormat("0.00").format(info.getMoney())+ "元"+addstr;
			  SpannableString spannableString = new SpannableString(str); 
			  // Both spans start at the full length minus the suffix length, so only the suffix is
			  // drawn at 12 dp (the true flag means device-independent pixels) and in grey. The
			  // price keeps the TextView's own size and colour.
			  spannableString.setSpan(new AbsoluteSizeSpan(12, true),
					  str.length()-addstr.length(),
					  str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			  spannableString.setSpan(new ForegroundColorSpan(0xffaaaaaa),
					  str.length()-addstr.length(),
					  str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			  holder.txt_cost .setText (spannableString);  
			  holder.txt_book_time .setText (info.getTimestr()); 
			  
			  
			   
			  //科目分类
			  if(info.getType()==2){
				  
				  	if(info.getCourse()==0){
				  		holder.txt_subject.setText( "未知/科目二");
				  	}else if(info.getCourse()==1){
				  		holder.txt_subject.setText( "C1/科目二");
				  	}else if(info.getCourse()==2){
				  		holder.txt_subject.setText( "C2/科目二"); 
				  	}  
				  holder.rl_broder.setBackgroundResource(R.drawable.orange_border); 
				  holder.txt_subject.setTextColor(activity.getResources().getColor(R.color.orange));
			  }else if(info.getType()==3){
				  
				  if(info.getCourse()==0){
				  		holder.txt_subject.setText( "未知/科目三");
				  	}else if(info.getCourse()==1){
				  		holder.txt_subject.setText( "C1/科目三");
				  	}else if(info.getCourse()==2){
				  		holder.txt_subject.setText( "C2/科目三"); 
				  	} 
				  holder.rl_broder.setBackgroundResource(R.drawable.blue_border); 
				  holder.txt_subject.setTextColor(activity.getResources().getColor(R.color.blue));
			  } 
			  //状态
			   
			if(info.getStatus() == -30){
				holder.txt_click.setText( "已退款"); 
				holder.txt_click.setTextColor(activity.getResources().getColor(R.color.color_siliver_normal)); 
			}else if(info.getStatus() == -20){  
				holder.txt_click.setText( "取消确认"); 
				holder.txt_click.setTextColor(activity.getResources().getColor(R.color.color_siliver_normal)); 
			}else if(info.getStatus() == -10 ){
				holder.txt_click.setText( "已取消"); 
				holder.txt_click.setTextColor(activity.getResources().getColor(R.color.color_siliver_normal)); 
			}else if(info.getStatus() == 0 ){   
				holder.txt_click.setText( "等待支付"); 
				holder.txt_click.setTextColor(activity.getResources().getColor(R.color.red)); 
			}else if(info.getStatus() == 10 ){
				holder.txt_click.setText( "已支付,等待确认"); 
				holder.txt_click.setTextColor(activity.getResources().getColor(R.color.color_orange_normal)); 
			}else if(info.getStatus() == 20 ){
				holder.txt_click.setText( "已确认"); 
				holder.txt_click.setTextColor(activity.getResources().getColor(R.color.color_green_normal)); 
			}else if(info.getStatus() == 30 ){
				holder.txt_click.setText( "已完成");
				holder.txt_click.setTextColor(activity.getResources().getColor(R.color.color_blue_normal)); 
			}else if(info.getStatus() == 40 ){
				holder.txt_click.setText( "已评价"); 
				holder.txt_click.setTextColor(activity.getResources().getColor(R.color.color_siliver_normal)); 
			} 
		}
		return convertView;
	}


}
