/*
 * Shows the invitations addressed to the signed-in user and lets them answer each one. onCreate
 * fetches the invites asynchronously and keeps in dataSource only those whose invited field equals
 * the cached user name. For an inviter with no local contact, it creates one and then fetches that
 * user's profile, redrawing the list when it arrives. The adapter draws each row from dataSource
 * and the local contact store, and each row button opens the join screen for its invite. That
 * screen's OK result marks the matching invite agreed, and onResume writes "1" or "0" under
 * "car_invites" to record whether any invite is still at the default status.
 */
package com.jalvitix.carcar.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.carcar.Contact;
import cn.dorridex.carcar.Profile;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.ui.car.JoinFreeActivity;
import com.jalvitix.carcar.ui.car.constans.CarInviteStatus;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.JidUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.SharedPreferencesUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CarInviteRequest;
import com.jalvitix.carcar.webservice.Request.QueryUserRequest;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;
import com.jalvitix.carcar.webservice.model.CarInvite;

import java.util.ArrayList;
import java.util.List;

public class CarInviteListActivity extends CommonActivity implements View.OnClickListener{

	private ListView listView;
	
	private InviteAdapter mAdapter;
	
	/**
	 * Filled only by the network callback, and read by the adapter and onResume, so it stays empty
	 * until the response arrives.
	 */
	private List<CarInvite> dataSource = new ArrayList<CarInvite>();
	
	/**
	 * Request code for the join screen, and onActivityResult reacts only to results that carry it.
	 */
	private static final int INVITE_RESULT = 11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carinvite_list);
		initTitleBar();
		listView = (ListView) findViewById(R.id.listView);
		mAdapter = new InviteAdapter();
		listView.setAdapter(mAdapter);
		
		CarInviteRequest request = new CarInviteRequest(MemoryCache.getInstance().getUserName());
		// The response is parsed as an array of CarInvite, and the callback appends to dataSource
		// before redrawing.
		WebServiceManager.getInstance().requestAsyncHttpClient(request, CarInvite[].class, new WebServiceManager.HttpClientListener() {
			@Override
			public void onHttpResponse(Object response, int statusCode, KError error) {
				// A non-200 status or a null body leaves the list as it was.
				if (statusCode == 200 && response != null) {
					CarInvite[] invites = (CarInvite[]) response;
					for (CarInvite carInvite : invites) {
						// Keeps only invites whose invited user is the current user and drops any
						// others in the response.
						if (carInvite.getInvited().equals(MemoryCache.getInstance().getUserName())){
						    dataSource.add(carInvite);
						    Contact user = DBManager.getInstance().queryContactByUid(carInvite.getInviter());
						    // An unknown inviter gets a contact stored right away, keyed by the
						    // JID built from its account, and a second request then fills in its
						    // profile.
						    if(user == null){
						       final Contact contact = DBManager.getInstance().insertContactWithJid(JidUtil.accountToJid(carInvite.getInviter()));
						       QueryUserRequest req = new QueryUserRequest(carInvite.getInviter());
						       WebServiceManager.getInstance().requestAsyncHttpClient(req, QueryUserResponse.class, new WebServiceManager.HttpClientListener(){

								@Override
								public void onHttpResponse(Object response, int statusCode, KError error) {
									if(statusCode == 200){
								    	 // A missing profile is created and saved first, so
								    	 // updateContactWithResponse has one to write into, and
								    	 // the list is then redrawn to pick up the nick name and
								    	 // avatar.
								    	 Profile profile = contact.getProfile();
								         if (profile == null) {
								        	 //创建新用户
								         	profile = DBManager.getInstance().insertUserProfile(contact.getUser_id());
								         	contact.setProfile(profile);
								         	contact.update();
								         }
								         QueryUserResponse rsp = (QueryUserResponse)response;
								         DBManager.getInstance().updateContactWithResponse(contact, rsp);
								         mAdapter.notifyDataSetChanged();
									}
								}
						       });
						    }
						}
					}
					// Redraws once after all kept invites are appended, and each per-inviter
					// profile request triggers its own redraw later.
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Any kept invite at the default status sets the flag to "1", while an empty list or one
		// with only answered invites writes "0".
		boolean show = false;
		for (CarInvite invite : dataSource) {
			if (invite.getInvited().equals(MemoryCache.getInstance().getUserName()) && invite.getStatus() == CarInviteStatus.FreeCarDefault.getIntVaule()) {
				show = true;
				break;
			}
		}
		
		if (show == true) {
			SharedPreferencesUtil.writePreferenceStringByKey("1", "car_invites", this);
		}else{
			SharedPreferencesUtil.writePreferenceStringByKey("0", "car_invites", this);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The join screen returns the invite under "invite". It is matched here by id, and only
		// the local copy's status changes, to agreed.
		if (resultCode == RESULT_OK && requestCode == INVITE_RESULT) {
			CarInvite rinvite = (CarInvite) data.getSerializableExtra("invite");
			for (CarInvite invite : dataSource) {
				if (invite.getId().equals(rinvite.getId())) {
					invite.setStatus(CarInviteStatus.FreeCarAgreed.getIntVaule());
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	class InviteAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int index) {
			return dataSource.get(index);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			CarInvite invite = dataSource.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(CarInviteListActivity.this).inflate(R.layout.car_invite_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.headerImageView = (ImageView) convertView.findViewById(R.id.contact_header);
				viewHolder.accountText = (TextView) convertView.findViewById(R.id.contact_name);
				viewHolder.nickName = (TextView)convertView.findViewById(R.id.validate_info);
				viewHolder.actionButton = (Button) convertView.findViewById(R.id.action_button);
				viewHolder.actionButton.setOnClickListener(CarInviteListActivity.this);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.actionButton.setTag(invite);
			// Shows the inviter's account first and replaces it with the nick name, message and
			// avatar once a local contact exists.
			viewHolder.accountText.setText(invite.getInviter());
            Contact contact = DBManager.getInstance().queryContactByUid(invite.getInviter());
            if (contact != null){
            	viewHolder.accountText.setText(contact.getProfile().getNick_name());
            	viewHolder.nickName.setText("邀请你免费加入我的订单");
            	ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(contact.getProfile().getAvatar()), viewHolder.headerImageView, ImageLoaderUtil.ImageOptionsCacheDisk);
            }
			// Maps the stored int status to its enum. Only the default status leaves the button
			// enabled ("同意"), and agreed, expired and rejected each disable it with their own
			// label.
			CarInviteStatus status = CarInviteStatus.getEnumByInt(invite.getStatus());
			switch (status) {
			case FreeCarDefault:
			    viewHolder.actionButton.setText("同意");
			    viewHolder.actionButton.setEnabled(true);
			    break;
			case FreeCarAgreed:
			    viewHolder.actionButton.setText("已同意");
			    viewHolder.actionButton.setEnabled(false);
			    break;
			case FreeCarInvalid:
			    viewHolder.actionButton.setText("已过期");
			    viewHolder.actionButton.setEnabled(false);
			    break;
			case FreeCarReject:
			    viewHolder.actionButton.setText("已拒绝");
			    viewHolder.actionButton.setEnabled(false);
			    break;
			}
			
			
			return convertView;
		}
		class ViewHolder{
			ImageView headerImageView;
			TextView  accountText;
			TextView  nickName;
			Button actionButton;
		}
		
	}

	@Override
	public void onClick(View v) {
		// The tag holds the invite bound in getView. It is passed to the join screen, whose OK
		// result comes back through onActivityResult with INVITE_RESULT.
		CarInvite invite = (CarInvite) v.getTag();
		Intent intent = new Intent(CarInviteListActivity.this, JoinFreeActivity.class);
		intent.putExtra("invite", invite);
		startActivityForResult(intent, INVITE_RESULT);
	}
}
