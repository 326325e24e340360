/*
 * Builds the conversation list, one row per Dialog. Each row shows the dialog's update time as
 * HH:mm and an unread badge counted from the dialog's messages. It also shows a preview of the
 * last message chosen by its type, and the contact's nick name with the dialog id as fallback. The
 * avatar is loaded by URL when present, otherwise a rounded default drawable is shown. Every
 * Dialog needs a contact with a profile and at least one message, because those values are read
 * without checks.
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

import cn.dorridex.carcar.Dialog;
import cn.dorridex.carcar.Message;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.ui.im.model.IMMessageType;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.ImageUtil;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

public class IMSessionAdapter extends BaseAdapter {

	/**
	 * The empty list is replaced by the constructor argument, which the adapter then reads
	 * directly.
	 */
	private List<Dialog> list = new ArrayList<Dialog>();

	private Context mContext;

	public IMSessionAdapter(Context context, List<Dialog> dialogs) {
		this.mContext = context;
		list = dialogs;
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

		Dialog session = list.get(position);

		// The holder is created only on inflation and kept in the view's tag, so the getTag call
		// below works for new and recycled rows alike.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.session_item, parent, false);
			ViewHold viewHold = new ViewHold();
			viewHold.uname = (TextView) convertView.findViewById(R.id.name);
			viewHold.content = (TextView) convertView
					.findViewById(R.id.lastmsg);
			viewHold.headerImageView = (ImageView) convertView
					.findViewById(R.id.header_image_view);
			viewHold.unreadNumber = (TextView) convertView
					.findViewById(R.id.unread_number);
			viewHold.time = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(viewHold);
		}

		ViewHold viewHold = (ViewHold) convertView.getTag();

		// 设置时间
		viewHold.time.setText(DateUtil.dateStringFromMiles(
				session.getUpdate_time(), "HH:mm"));

		List<Message> messages = session.getMessages();

		// setUnreadCount
		int unread = 0;
		// Every message is scanned on every bind; for example, three messages with one already
		// read give a badge of 2.
		for (Message message : messages) {
			if (!message.getMsg_read()) {
				unread++;
			}
		}

		// Hiding the badge at zero stops a recycled row from showing another dialog's count.
		if (unread > 0) {
			viewHold.unreadNumber.setVisibility(View.VISIBLE);
			viewHold.unreadNumber.setText(unread + "");
		} else {
			viewHold.unreadNumber.setVisibility(View.GONE);
		}

		// The list's final element is taken as the latest message, so an empty message list would
		// throw here.
		Message message = messages.get(messages.size() - 1);
		IMMessageType mType = IMMessageType.getEnumByStr(message.getMsg_type());

		// Message types other than TEXT, IMG and VOICE show no preview.
		if (mType == IMMessageType.TEXT) {
			viewHold.content.setText(messages.get(messages.size() - 1)
					.getMsg_resource());
		} else if (mType == IMMessageType.IMG) {
			viewHold.content.setText("[图片]");
		} else if (mType == IMMessageType.VOICE) {
			viewHold.content.setText("[音频]");
		} else {
			viewHold.content.setText("");
		}

		// 设置名字
		if (session.getContact().getProfile().getNick_name() != null) {
			viewHold.uname.setText(session.getContact().getProfile()
					.getNick_name());
		} else {
			viewHold.uname.setText(session.getDialog_id());
		}

		// 设置头像
		if (session.getContact().getProfile().getAvatar() != null) {

			ImageLoader.getInstance().displayImage(
					WebServiceManager.getImageUrl(session.getContact()
							.getProfile().getAvatar()),
					viewHold.headerImageView,
					ImageLoaderUtil.ImageOptionsCorner20);

		} else {
			// The default head is decoded and rounded with a corner of 20 on each bind that
			// reaches this branch.
			viewHold.headerImageView
					.setImageBitmap(ImageUtil.getRoundRectBitmap(
							BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.default_head), 20));
		}

		return convertView;
	}

	class ViewHold {
		// 联系人名字
		TextView uname;

		// 最后一条消息
		TextView content;

		// 缩略图
		ImageView headerImageView;

		// 未读消息数量
		TextView unreadNumber;

		// 时间
		TextView time;
	}

}
