/*
 * Adapter over PoiItem search results that inflates location_item rows with a ViewHolder. Each row
 * shows the item's title and snippet, and the row's selector view is hidden.
 */
package com.jalvitix.carcar.ui.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.jalvitix.carcar.R;

import java.util.List;

/**
 * Keyword search results: each row shows the place name and its address. getItem returns the
 * PoiItem.
 */
public class LocationNameAdapter extends BaseAdapter {
	/**
	 * Held as given, not copied; changes show once the owner calls notifyDataSetChanged.
	 */
	List<PoiItem> mList;
	Context mContext;

	public LocationNameAdapter(List<PoiItem> mList, Context context) {
		this.mList = mList;
		this.mContext = context;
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
		// Position stands as the id, as in the other list adapters here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The parent is passed for layout params only; the ListView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.location_item, parent, false);
			viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			viewHolder.itemDetail = (TextView) convertView.findViewById(R.id.item_detail);
			// The search list marks no selection.
			convertView.findViewById(R.id.selector).setVisibility(View.GONE);
			// The selector is hidden only on new rows; recycled rows come from this adapter and
			// keep it hidden.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PoiItem poiItem = mList.get(position);
		// Both texts are set on every call, so a recycled row never shows the previous item.
		viewHolder.itemTitle.setText(poiItem.getTitle());
		viewHolder.itemDetail.setText(poiItem.getSnippet());
		return convertView;
	}

	static final class ViewHolder {
		TextView itemTitle;
		TextView itemDetail;
	}
}
