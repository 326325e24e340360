/*
 * Lists the user's orders from QueryOrderResponse items with three row layouts: rental orders,
 * customer-special orders and all other types as route orders. getItemViewType and getView both
 * pick the layout from the item's type through CarPoolType, so recycled rows carry the holder
 * fields the bind step reads. Each bind fills the type-specific fields, then the creation time, a
 * type label with a colour per type and the status string shared by all layouts.
 */
package com.jalvitix.carcar.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.util.List;

public class IMMyOrderAdapter extends BaseAdapter {

	List<QueryOrderResponse> mList;
	Context mContext;
	
	
	public IMMyOrderAdapter(List<QueryOrderResponse> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		QueryOrderResponse item = mList.get(position);
		// 0 is rental, 2 is customer special and 1 is anything else, including a type for which
		// getEnumByInt returns null.
		return CarPoolType.getEnumByInt(item.getType()) == CarPoolType.ORDER_RENTAL ? 0 : ((item.getType() == CarPoolType.ORDER_CUSTOMER_SPECIAL.getIntVaule()) ? 2 : 1);
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Holds the views of all three layouts together; only the fields of the inflated layout are
	 * set, and the rest stay null.
	 */
	class ViewHolder{
		TextView orderType;//订单类型
		TextView orderCreateTime;//下单时间
		TextView orderStatus;//订单状态
		
		TextView startLocation;//起点
		TextView endLocation;//终点
		TextView time;//出发时间
		
		TextView carName;//车的名字
		TextView carType;//车的类型
		ImageView carImage;//车的图片
		TextView takeTime;//租用时间
		TextView backTime;//归还时间
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		QueryOrderResponse item = mList.get(position);
			
		ViewHolder viewHolder;
		
		if(convertView == null){
			
			if(CarPoolType.getEnumByInt(item.getType()) == CarPoolType.ORDER_RENTAL){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_rental_order_item, parent, false);
				viewHolder = new ViewHolder();
				
				viewHolder.carName = (TextView) convertView.findViewById(R.id.car_name);
				viewHolder.carType = (TextView) convertView.findViewById(R.id.car_type);
				viewHolder.carImage = (ImageView) convertView.findViewById(R.id.car_image);
				viewHolder.takeTime = (TextView) convertView.findViewById(R.id.take_time);
				viewHolder.backTime = (TextView) convertView.findViewById(R.id.back_time);
			} else if (CarPoolType.getEnumByInt(item.getType()) == CarPoolType.ORDER_CUSTOMER_SPECIAL) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_order_item, parent, false);
				viewHolder = new ViewHolder();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_order_item, parent, false);
				viewHolder = new ViewHolder();
				
				viewHolder.startLocation = (TextView) convertView.findViewById(R.id.start_location);
				viewHolder.endLocation = (TextView) convertView.findViewById(R.id.end_location);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			}
			
			// These three views are looked up in every layout, so each of the three layouts needs
			// these ids.
			viewHolder.orderType = (TextView) convertView.findViewById(R.id.order_type);
			viewHolder.orderCreateTime = (TextView) convertView.findViewById(R.id.order_create_time);
			viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Rental rows show the vehicle name, description, start and end dates and picture; these
		// dates use yyyy/MM/dd HH:mm, unlike the dashed format used elsewhere.
		if(CarPoolType.getEnumByInt(item.getType()) == CarPoolType.ORDER_RENTAL){
			viewHolder.carName.setText(item.get_rental().get_vehicle().getName());
			viewHolder.carType.setText(item.get_rental().get_vehicle().getDesp());
			viewHolder.takeTime.setText(DateUtil.dateStringFromMiles(item.get_rental().getDate_start(), "yyyy/MM/dd HH:mm"));
			viewHolder.backTime.setText(DateUtil.dateStringFromMiles(item.get_rental().getDate_end(), "yyyy/MM/dd HH:mm"));
			
			ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(item.get_rental().get_vehicle().getPic()), viewHolder.carImage, ImageLoaderUtil.ImageOptionsCacheDisk);
		} else if (CarPoolType.getEnumByInt(item.getType()) != CarPoolType.ORDER_CUSTOMER_SPECIAL) {
			viewHolder.startLocation.setText(item.getOrigin_name());
			viewHolder.endLocation.setText(item.getDestination_name());
			viewHolder.time.setText(DateUtil.dateStringFromMiles(item.getDeparture_time(), "yyyy-MM-dd HH:mm:ss"));
		}
		
		viewHolder.orderCreateTime.setText("下单时间: " + DateUtil.dateStringFromMiles(item.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
		// For a type with no matching enum, the label is empty.
		if(CarPoolType.getEnumByInt(item.getType()) != null){
			viewHolder.orderType.setText(CarPoolType.getEnumByInt(item.getType()).getStrValue());
		} else {
			viewHolder.orderType.setText("");
		}
		// The colour is reset before the switch so a recycled row does not keep the colour of the
		// order it showed before.
		CarPoolType type = CarPoolType.getEnumByInt(item.getType());
		// Types not listed below keep the layouts' colour, #333333.
		viewHolder.orderType.setTextColor(0xff333333);
		if (type != null) {
			// Every colour carries a 0xff alpha, so it is fully opaque.
			switch (type) {
			case ORDER_SHARE:
			case ORDER_SHARE_PLANE_TO:
				viewHolder.orderType.setTextColor(0xff00d40a);
				break;
			case ORDER_WISH:
				viewHolder.orderType.setTextColor(0xffff8ee6);
				break;
			// Cases that share a label share a colour, e.g. all four special variants use
			// 0xff0083c9.
			case ORDER_SPECIAL:
			case ORDER_SPECIAL_PLANE_ALL:
			case ORDER_SPECIAL_PLANE_BACK:
			case ORDER_SPECIAL_PLANE_TO:
				viewHolder.orderType.setTextColor(0xff0083c9);
				break;
			case ORDER_RENTAL:
				viewHolder.orderType.setTextColor(0xff23b2ff);
				break;

			default:
				break;
			}
		}
		
		// The status text comes from the response item itself, the same for all three layouts.
		viewHolder.orderStatus.setText(item.getOrderStatusString());
		
		return convertView;
	}
}
