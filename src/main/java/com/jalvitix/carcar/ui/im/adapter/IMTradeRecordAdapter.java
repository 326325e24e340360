/*
 * Lists payment records, one row per TradeRecord. Each row shows a header image chosen by payment
 * source (the Alipay or WeChat logo, otherwise the cached user's avatar, otherwise a default head)
 * and a title made of the source's label and the record description. It also shows a signed
 * amount, the carpool type label, payment and departure times in English-locale formats, and the
 * origin and destination names. Each record must carry a non-null account and order, and
 * MemoryCache must hold a user with a profile, because all of these are read without checks.
 */
package com.jalvitix.carcar.ui.im.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.ui.car.constans.CarPaySource;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.im.model.TradeRecord;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.ImageUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IMTradeRecordAdapter extends BaseAdapter {
    
    /**
     * The empty list is replaced by the constructor argument and is read directly after that.
     */
    private List<TradeRecord> dataSource = new ArrayList<TradeRecord>();

    private Context mContext;

    public IMTradeRecordAdapter(List<TradeRecord> list, Context context) {
        this.dataSource = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return this.dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must be within dataSource, since the record is fetched before any view
        // work.
        TradeRecord record = this.dataSource.get(position);

        ViewHolder holder;
        // Views are looked up only on inflation; recycled rows reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.trade_record_item, parent, false);
            holder = new ViewHolder();
            holder.header = (ImageView) convertView.findViewById(R.id.pay_header);
            holder.payTitle = (TextView) convertView.findViewById(R.id.pay_title);
            holder.payCount = (TextView) convertView.findViewById(R.id.amount);
            holder.payTypeText = (TextView) convertView.findViewById(R.id.car_type);
            holder.payTime = (TextView) convertView.findViewById(R.id.pay_time);
            holder.useCarTime = (TextView) convertView.findViewById(R.id.use_car_time);
            holder.startPoint = (TextView) convertView.findViewById(R.id.start_point);
            holder.endPoint = (TextView) convertView.findViewById(R.id.end_point);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The same for every row, because it is the cached user's avatar rather than anything from
        // the record; it is used only when the payment source is neither Alipay nor WeChat.
        String avatar = MemoryCache.getInstance().getUser().getProfile().getAvatar();
        
        // The accounting item is mapped again in each branch; Alipay and WeChat get a fixed logo
        // rounded with a corner of 20, and they take priority over the avatar.
        if(CarPaySource.getEnumByInt(record.get_account().getAccounting_item()) == CarPaySource.ALI_PAY) {
            holder.header.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.logo_ali), 20));
        } else if(CarPaySource.getEnumByInt(record.get_account().getAccounting_item()) == CarPaySource.WE_CHAT) {
            holder.header.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.logo_weixin), 20));
        } else if(avatar != null) {
            ImageLoader.getInstance().displayImage(
                    WebServiceManager.getImageUrl(avatar),
                    holder.header,
                    ImageLoaderUtil.ImageOptionsCorner20);

        } else {
            holder.header.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.default_head), 20));
        }
        
        // getStrValue is called on the mapped source, so this line relies on the accounting item
        // mapping to a CarPaySource; a record with description D and source label S gives "S-D".
        String title = CarPaySource.getEnumByInt(record.get_account().getAccounting_item()).getStrValue() + "-" + record.getDescription();
        holder.payTitle.setText(title);
        
        // 0收入，1支出
        if(record.getType() == 0) {
            // A type of 0 gets a leading plus and a type of 1 a leading minus; any other type
            // leaves payCount as the recycled view had it.
            holder.payCount.setText("+" + record.getAmount());
        } else if (record.getType() == 1) {
            holder.payCount.setText("-" + record.getAmount());
        }
        
        // Starts empty, so a type that maps to no CarPoolType shows blank text; every mapped type,
        // including the three named ones, shows its label followed by " |", so a label L appears
        // as "L |".
        String carpoolType = "";
        if(CarPoolType.getEnumByInt(record.get_order().getType()) == null) {
            holder.payTypeText.setText(carpoolType);
        } else if(CarPoolType.getEnumByInt(record.get_order().getType()) == CarPoolType.ORDER_RENTAL) {
            carpoolType = CarPoolType.getEnumByInt(record.get_order().getType()).getStrValue();
            carpoolType = carpoolType + " |";
            holder.payTypeText.setText(carpoolType);
        } else if(CarPoolType.getEnumByInt(record.get_order().getType()) == CarPoolType.ORDER_SHARE) {
            carpoolType = CarPoolType.getEnumByInt(record.get_order().getType()).getStrValue();
            carpoolType = carpoolType + " |";
            holder.payTypeText.setText(carpoolType);
        } else if(CarPoolType.getEnumByInt(record.get_order().getType()) == CarPoolType.ORDER_SPECIAL) {
            carpoolType = CarPoolType.getEnumByInt(record.get_order().getType()).getStrValue();
            carpoolType = carpoolType + " |";
            holder.payTypeText.setText(carpoolType);
        } else {
            carpoolType = CarPoolType.getEnumByInt(record.get_order().getType()).getStrValue();
            carpoolType = carpoolType + " |";
            holder.payTypeText.setText(carpoolType);
        }
        
        
        // A time of 0 counts as unset, and payTime is cleared like useCarTime below.
        if(record.getTime() != 0) {
            Date paydate = new Date(record.getTime());
            // Month/day with a 12-hour clock and an AM/PM marker, and no year; Locale.ENGLISH
            // keeps the marker text in English whatever the device locale is. A new formatter is
            // built on each bind, so no instance is shared.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd hh:mm a", Locale.ENGLISH);
            String time = format.format(paydate);
            holder.payTime.setText(time);
        } else {
            holder.payTime.setText("");
        }
        
        
        // As with the payment time, a departure time of 0 counts as unset and the field is
        // cleared, so a recycled row shows no stale value.
        if(record.get_order().getDeparture_time() != 0) {
            Date useCarDate = new Date(record.get_order().getDeparture_time());
            // Unlike the payment time, this format includes the year and seconds, and the result
            // is prefixed with the "用车时间:" label.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.ENGLISH);
            String useCarTime = format.format(useCarDate);
            holder.useCarTime.setText("用车时间:" + useCarTime);
        } else {
            holder.useCarTime.setText("");
        }
        
        
        // Origin and destination names are set on every bind with no fallback, so recycled rows
        // always show the current record's endpoints.
        holder.startPoint.setText(record.get_order().getOrigin_name());
        holder.endPoint.setText(record.get_order().getDestination_name());
        
        return convertView;
    }

    /**
     * Caches the row's eight views, so binding a recycled row needs no further findViewById calls.
     */
    class ViewHolder {
        
        ImageView header;
        
        TextView payTitle;
        
        TextView payCount;
        
        TextView payTypeText;
        
        TextView payTime;
        
        TextView useCarTime;
        
        TextView startPoint;
        
        TextView endPoint;
    }
}
