/*
 * Backs a list view of map points of interest (PoiItem), inflating one row per item that shows its
 * title, its snippet and a selection marker. getView asks getSelectedItem which row gets the
 * marker, so the backing list and setSelectedItem together decide the highlighted row; with no
 * selection the first item is marked. Rows are recycled through a ViewHolder kept in each view's
 * tag.
 */
package com.jalvitix.carcar.ui.car.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.jalvitix.carcar.R;

import java.util.List;

public class CarLocationAdapter extends BaseAdapter implements View.OnClickListener{
	List<PoiItem> mList;
	Context mContext;
	private Handler handler;
	private PoiItem selectedItem;
	private int selectedPosition;


	/**
	 * The list is kept by reference, not copied; getCount, getItem and getView read it directly,
	 * so a null list throws on first use.
	 */
	public CarLocationAdapter(List<PoiItem> mList, Context context) {
		this.mList = mList;
		this.mContext = context;

	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	public List<PoiItem> getPoiItems() {
		return mList;
	}

	/**
	 * Swaps the reference only; nothing in this method makes the list view redraw.
	 */
	public void setPoiItems(List<PoiItem> list) {
		mList = list;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	// Falls back to the first item without storing it when nothing was selected
	public PoiItem getSelectedItem() {
		if(selectedItem == null) {
			// Null comes back only for an empty list; getView is only called for an existing
			// position, so there it always gets an item.
			if(mList.size() > 0) {
				return mList.get(0);
			}
			return null;
		}
		return selectedItem;
	}

	public void setSelectedItem(PoiItem item) {
		selectedItem = item;
	}

	public void setSelectedPosition(int position){selectedPosition=position;}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		PoiItem poiItem = mList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.location_item, parent, false);

			viewHolder.itemTitle = (TextView) convertView
					.findViewById(R.id.item_title);
			viewHolder.itemDetail = (TextView) convertView.findViewById(R.id.item_detail);
			viewHolder.selectedImg = (ImageView) convertView.findViewById(R.id.selector);

			// Keeping the holder in the tag lets a recycled row reach the else branch and skip the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.itemTitle.setText(poiItem.getTitle());
		viewHolder.itemDetail.setText(poiItem.getSnippet());

		// Compares by reference: with no selection the first list element itself is returned, so
		// row 0 shows the marker, while an equal but distinct PoiItem would not match.
		if(this.getSelectedItem() == poiItem) {
			viewHolder.selectedImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectedImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setHandler(Handler handler){
		this.handler = handler;
	}

	/**
	 * Caches one row's child views so they are looked up once per inflated row.
	 */
	static final class ViewHolder {
		TextView itemTitle;
		TextView itemDetail;
		ImageView selectedImg;
    }

	@Override
	public void onClick(View v) {}
}
