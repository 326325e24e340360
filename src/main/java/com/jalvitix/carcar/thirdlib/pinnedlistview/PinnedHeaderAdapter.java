/*
 * Adapts a flat list that mixes section titles with contact, string and friend-header rows, for a
 * list view with a sticky section header. An entry counts as a section when the group list
 * contains it, and that one test drives view types, enabled state and the pinned-header logic. On
 * each scroll the adapter passes the first visible position to a PinnedHeaderListView.
 * getPinnedHeaderState and configurePinnedHeader then scan backwards from that position to find
 * the section title above it.
 */
package com.jalvitix.carcar.thirdlib.pinnedlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorridex.carcar.Contact;
import cn.dorridex.carcar.Profile;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.ui.im.model.IMFriendHeader;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.ImageUtil;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.util.List;
import java.util.Map;

public class PinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener,IPinnedHeader,
		Filterable {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

	LayoutInflater mLayoutInflater;
	Context mContext;
	List<String> group;
	Map<String, List<Contact>> dataSource;
	List<Object> mList;
	private int lasetPostion=0;
	int mCurrentSectionPosition=0;
	int mNextSectionPostion=0;
	public PinnedHeaderAdapter(Context context, List<String> group, List<Object> list) {
		super();
		this.mContext = context;
		this.group = group;
		this.mList = list;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section title rows cannot be clicked or selected.
		return !group.contains(getItem(position));
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return group.contains(getItem(position)) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mList.get(position).hashCode();
	}

	public static class ViewHolder {
		public TextView textView;
		public ImageView headerImageView;
		public ImageView littePoint;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A new row is inflated only when no recycled view is supplied. A recycled view already
		// has the layout for this type, because getItemViewType separates rows from sections.
		if (convertView == null) {
			holder = new ViewHolder();
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_ITEM:
				convertView = mLayoutInflater.inflate(R.layout.contact_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.contact_name);
				holder.headerImageView = (ImageView) convertView.findViewById(R.id.contact_header);
				convertView.setTag(holder);
				break;
			case TYPE_SECTION:
				convertView = mLayoutInflater.inflate(R.layout.section_row_view, null);
				holder.textView = (TextView) convertView.findViewById(R.id.row_title);
				convertView.setTag(holder);
				break;
			}
		}
		holder = (ViewHolder) convertView.getTag();
		// Sections are tested first, so a String that is also a group entry is shown as a section
		// title.
		if (group.contains(mList.get(position))) {
			holder.textView.setText(mList.get(position).toString());
		}else if (mList.get(position) instanceof Contact) {
			Contact contact = ((Contact) mList.get(position));
			Profile profile = contact.getProfile();
			holder.textView.setText(contact.getProfile().getNick_name());
			// With an avatar, the image loads from its web URL; otherwise the bundled default head
			// is shown with a corner radius of 20.
			if (profile.getAvatar() != null) {
				ImageLoader
					.getInstance()
					.displayImage(WebServiceManager.getImageUrl(profile.getAvatar()),
								holder.headerImageView,
								ImageLoaderUtil.ImageOptionsCorner20);
			}else{
				Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_head);
				holder.headerImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(bitmap, 20));
			}
		}else if (mList.get(position) instanceof String) {
			holder.textView.setText(mList.get(position).toString());
		}else if (mList.get(position) instanceof IMFriendHeader) {
			IMFriendHeader header = (IMFriendHeader) mList.get(position);
			holder.textView.setText(header.getName());
			// A status of "1" shows the small dot; the dot view is looked up from the row and kept
			// in the holder.
			if ( header.getStatus()!= null&& header.getStatus().equals("1")) {
				if(holder.littePoint != null){
					holder.littePoint.setVisibility(View.VISIBLE);
				}else{
					holder.littePoint = (ImageView) convertView.findViewById(R.id.little_point);
					holder.littePoint.setVisibility(View.VISIBLE);
				}
			}else{
				holder.littePoint = (ImageView) convertView.findViewById(R.id.little_point);
				holder.littePoint.setVisibility(View.GONE);
			}
			// Only rows 0, 1 and 2 get a fixed icon here; at other positions this branch sets no
			// icon.
			if (position == 0) {
				holder.headerImageView.setImageResource(R.drawable.new_friends);
			}
			if (position == 1) {
				holder.headerImageView.setImageResource(R.drawable.attention);
			}
			if (position == 2) {
				holder.headerImageView.setImageResource(R.drawable.invite);
			}
		}

		return convertView;
	}

	/**
	 * For example, with list [A, c1, c2, B, c3] and group [A, B]: position 1 finds section 0 and
	 * next section 3, so it is VISIBLE. Position 2 is the row just above B, so it is PUSHED_UP.
	 * Position 4 has no next section, so it is VISIBLE.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// An empty list or a negative position hides the header and leaves the cached section
		// positions unchanged.
		if (getCount() == 0 || position < 0) {
			return PINNED_HEADER_GONE;
		}
		mCurrentSectionPosition = getCurrentSectionPosition(position);

		if (mCurrentSectionPosition == -1) {
			mNextSectionPostion = -1;
			return PINNED_HEADER_GONE;
		}

		mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);
		// PUSHED_UP applies only to the last row before the next section title.
		if (mNextSectionPostion != -1 && position == mNextSectionPostion - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	/**
	 * For a header row, returns the position unchanged. Otherwise it scans back to row 0 and
	 * returns -1 if no header is found.
	 */
	public int getCurrentSectionPosition(int position) {
		if (!group.contains(mList.get(position))){
			for (int j = position; j >= 0; j--) {
				if (group.contains(mList.get(j))) {
					position = j;
					return position;
				}
			}
			
			position = -1;
			return position;
		}
		return position;
	}

	public int getNextSectionPosition(int currentSectionPosition) {
		// Finds this title's index in group, then the list position of the group's next entry. If
		// that entry is absent from the list, indexOf gives -1. The group order must match the
		// list order for this to be the title below.
		int index = group.indexOf(mList.get(currentSectionPosition));
		if (index + 1 < group.size()) {
			int j = mList.indexOf(group.get(index + 1));
			return j;
		}
		return -1;
	}
	

	@Override
	public boolean configurePinnedHeader(View v, int position) {
		// The pinned header view must be a TextView, since it is cast directly.
		TextView header = (TextView) v;
		String headerText;

		// Returning false tells the caller that no section lies above, so nothing was set.
		mCurrentSectionPosition = getCurrentSectionPosition(position);
		if (mCurrentSectionPosition == -1) {
			return false;
		} else {
			headerText = mList.get(mCurrentSectionPosition).toString();
		}

		header.setText(headerText);
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Only a PinnedHeaderListView has its header refreshed on scroll; other list views are
		// ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public Filter getFilter() {
		return null;
	}

}
