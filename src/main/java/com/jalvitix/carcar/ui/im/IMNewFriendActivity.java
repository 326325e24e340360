/*
 * Lists stored contact invites through IMNewFriendAdapter. After the adapter reports an accepted
 * request through the handler, the activity reloads the invites from DBManager into a fresh list
 * and redraws.
 */
package com.jalvitix.carcar.ui.im;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import cn.dorridex.carcar.ContactInvite;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.ui.im.adapter.IMNewFriendAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests waiting for an answer. Accepting one in a row reloads the list.
 */
public class IMNewFriendActivity extends CommonActivity {
	private ListView listView;
	private IMNewFriendAdapter adapter;

	/**
	 * The adapter sends what = 100 after a request was accepted.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 100) {
				// setmList clears the list it held, so it always gets a new one.
				adapter.setmList(queryInvites());
				adapter.notifyDataSetChanged();
			}
			// Every message counts as handled, including codes other than 100.
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imnew_friend);
		initTitleBar();
		listView = (ListView) findViewById(R.id.listView);
		adapter = new IMNewFriendAdapter(this, queryInvites());
		adapter.setHandler(handler);
		listView.setAdapter(adapter);
	}

	private List<ContactInvite> queryInvites() {
		// A fresh copy each time, so the adapter never shares a list with DBManager or with the
		// list it clears.
		return new ArrayList<ContactInvite>(DBManager.getInstance().queryAllContactInvites());
	}
}
