/*
 * Adapter for a list of strings that inflates selection_item rows and reuses them through a
 * ViewHolder. It shows each string and a check mark on the row equal to the selected value. The
 * list is held rather than copied, and neither setter refreshes the view.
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

import com.jalvitix.carcar.R;

import java.util.List;

/**
 * Rows of a single-choice picker; the row whose text equals the selected value shows the check
 * mark.
 */
public class CarSelectAdapter extends BaseAdapter {
	/**
	 * The strings shown; the adapter reads it live, so the holder of the list sees the same
	 * entries.
	 */
	List<String> mList;
	Context mContext;
	private Handler handler;
	/**
	 * Matched with equals, so null checks no row and duplicate strings all show the mark.
	 */
	private String selected;

	public CarSelectAdapter(List<String> mList, Context context) {
		this.mList = mList;
		this.mContext = context;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	/**
	 * Only swaps the list; callers call notifyDataSetChanged to redraw.
	 */
	public void updateListData(List<String> list) {
		mList = list;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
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
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its holder in its tag; only new rows look up their views.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.selection_item, parent, false);
			viewHolder.itemText = (TextView) convertView.findViewById(R.id.item_text);
			viewHolder.checkedImg = (ImageView) convertView.findViewById(R.id.checked_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String value = mList.get(position);
		viewHolder.itemText.setText(value);
		if (value.equals(selected)) {
			viewHolder.checkedImg.setVisibility(View.VISIBLE);
		} else {
			// Recycled rows keep their last visibility, so the mark must be hidden on every other
			// row.
			viewHolder.checkedImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView itemText;
		ImageView checkedImg;
	}
}
