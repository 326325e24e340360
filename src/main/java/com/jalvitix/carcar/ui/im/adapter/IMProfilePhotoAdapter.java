/*
 * Backs a photo grid that turns stored image names into URLs through WebServiceManager and loads
 * them with ImageLoader. At most maxCount cells are shown. When hasAdd is on and fewer than
 * maxCount photos exist, one extra "add" cell is placed after the photos. getCount,
 * getItemViewType and getViewTypeCount all read the same two settings, so they stay consistent
 * with each other.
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
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.util.List;

public class IMProfilePhotoAdapter extends BaseAdapter {

	/**
	 * Read on every count and type query; changing it through setHasAdd or setMaxCount alters the
	 * grid shape the next time the view asks.
	 */
	private boolean hasAdd = false;
	private int maxCount = 8;
	private Context mContext;
	private List<String> mList;

	public IMProfilePhotoAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	// 0: photo item, 1: trailing "add" item
	public int getItemViewType(int position) {
		// With maxCount 8, 5 photos and hasAdd on, position 5 is type 1; with 8 photos, no
		// position reaches this branch.
		if (hasAdd && mList.size() < maxCount && position >= mList.size()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * The count must cover every type getItemViewType can return, and type 1 occurs only while
	 * hasAdd is true.
	 */
	public int getViewTypeCount() {
		if (hasAdd) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public int getCount() {
		// With maxCount 8: 5 photos give 6 cells with the add cell or 5 without; 10 photos give 8
		// either way, so photos past the cap are never shown.
		return hasAdd ? (mList.size() >= maxCount ? maxCount : mList.size() + 1)
				: (mList.size() >= maxCount ? maxCount : mList.size());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both types inflate the same layout; photo cells hide add_mark, while the add cell leaves
		// it visible. Either way the tag holds the ImageView.
		if (convertView == null) {
			if (getItemViewType(position) == 0) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.profile_grid_photo_item, parent, false);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				TextView textView = (TextView) convertView
						.findViewById(R.id.add_mark);
				textView.setVisibility(View.GONE);

				convertView.setTag(imageView);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.profile_grid_photo_item, parent, false);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				convertView.setTag(imageView);
			}
		}

		// The add cell needs no binding; only photo cells load an image, and a null name skips the
		// load.
		if (getItemViewType(position) == 0) {
			String iname = mList.get(position);
			ImageView imageView = (ImageView) convertView.getTag();
			if (iname != null) {
				ImageLoader.getInstance().displayImage(
						WebServiceManager.getImageUrl(iname), imageView,
						ImageLoaderUtil.ImageOptionsCorner20);
			}
		}

		return convertView;

	}

	public boolean isHasAdd() {
		return hasAdd;
	}

	public void setHasAdd(boolean hasAdd) {
		this.hasAdd = hasAdd;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

}
