/*
 * Lists pending contact invitations, one row per invite, each showing a request line built from
 * the contact's nick name, the validation text and an accept button. Tapping accept asks the XMPP
 * manager to agree to the roster request for the JID derived from the invite's user id. When the
 * callback reports success, the code records an agreed invite and a two-way relationship in the
 * database, posts a message to the handler given through setHandler, and shows a toast. The
 * handler must therefore be set before any accept can succeed, because the success path sends to
 * it without a check.
 */
package com.jalvitix.carcar.ui.im.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorridex.carcar.ContactInvite;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.model.RosterRequestStatus;
import com.jalvitix.carcar.model.RosterRequestType;
import com.jalvitix.carcar.util.JidUtil;

import java.util.List;

import org.jivesoftware.smack.roster.packet.RosterPacket;

public class IMNewFriendAdapter extends BaseAdapter {
	/**
	 * Owned jointly with the caller; replacing it through setmList empties the previously held
	 * list.
	 */
	private List<ContactInvite> mList;

	private Context mContext;

	/**
	 * Receives a message with what set to 100 after each successful accept; it is set only by
	 * setHandler and is never checked for null.
	 */
	private Handler handler;

	public IMNewFriendAdapter(Context context, List<ContactInvite> mInvites) {
		// mList is still null here, so setmList only stores the list and clears nothing.
		this.setmList(mInvites);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The position must be within mList, otherwise get throws before any view is touched.
		final ContactInvite invite = mList.get(position);
		ViewHolder holder = new ViewHolder();
		// Only a newly inflated row fills the holder; a recycled row gets the holder it stored in
		// its tag, so later code can use holder on either path.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.newfriend_item, parent, false);
			holder.headView = (ImageView) convertView
					.findViewById(R.id.contact_header);
			holder.contactName = (TextView) convertView
					.findViewById(R.id.contact_name);
			holder.validateInfo = (TextView) convertView
					.findViewById(R.id.validate_info);
			holder.accept = (Button) convertView.findViewById(R.id.button1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String format = mContext.getResources().getString(
				R.string.request_friend);
		// The request_friend resource is a format string, and the contact profile's nick name
		// fills its placeholder.
		String requestInfo = String.format(format, invite.getContact()
				.getProfile().getNick_name());
		holder.contactName.setText(requestInfo);

		holder.accept.setText("同意");

		holder.validateInfo.setText(invite.getValidate_info());
		// Computed on every bind and captured by the listener below, so a click acts on the invite
		// the row showed when it was last bound; each rebind replaces the listener.
		final String jid = JidUtil.accountToJid(invite.getUser_id());
		holder.accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				IMXMPPManagerImpl.getInstance().agreedRosterRequest(jid,
						new IMXMPPManagerImpl.IMXMPPAddFriendListener() {

							@Override
							public void XMPPDidAddFriend(boolean status) {

								// On success the two database writes come first, then the handler
								// message, then the toast; on failure only a toast is shown.
								if (status) {
									DBManager.getInstance().insertContactInvite(
											RosterRequestStatus.agreed.name(),
											RosterRequestType.request.name(),
											jid, null);

									DBManager.getInstance()
											.insertRelationShipByJid(jid,
													RosterPacket.ItemType.both);

									Message msg = new Message();
									// Only the what code is set, with no payload, so the receiver
									// cannot tell from the message which invite was accepted.
									msg.what = 100;
									handler.sendMessage(msg);

									Toast.makeText(mContext, "添加好友成功！",
											Toast.LENGTH_SHORT).show();

								} else {

									Toast.makeText(mContext, "添加好友失败！",
											Toast.LENGTH_SHORT).show();

								}
							}
						});

			}

		});

		return convertView;
	}

	/**
	 * The previous list is cleared in place, which also empties the caller's earlier list. The list
	 * already held is kept as it is.
	 */
	public void setmList(List<ContactInvite> mList) {
		if (this.mList != null && this.mList != mList) {
			this.mList.clear();
		}
		this.mList = mList;
	}

	class ViewHolder {
		ImageView headView;
		TextView contactName;
		TextView validateInfo;
		Button accept;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
