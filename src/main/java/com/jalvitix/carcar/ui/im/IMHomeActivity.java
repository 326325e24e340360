/*
 * Hosts four tab fragments in realtabcontent under a CommonTitleView, and builds the tab bar from
 * tabbar_item_view in code. A tab switch detaches the old fragment and attaches or adds the new
 * one, then recolours the tab icons and labels. The red hint dots are recomputed from DBManager on
 * resume and whenever one of two broadcasts arrives while the screen is in the foreground.
 * Title-bar clicks come back through TitleBarListener: back finishes the screen, and the right
 * button opens the add-friend screen.
 */
package com.jalvitix.carcar.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorridex.carcar.Dialog;
import cn.dorridex.carcar.Message;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonTitleView;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.listener.TitleBarListener;

/**
 * The chat part's home: four tabs (messages, friends, discover, me) under one title bar. The tab
 * shown is the "selection" extra. A tab's fragment is detached when another is chosen and
 * attached again when it comes back, so each tab sets the title when it shows.
 */
public class IMHomeActivity extends FragmentActivity implements TitleBarListener {
	/**
	 * Indexed by tab number, in the same order as the fragments and names in onCreate; all four
	 * arrays must keep that order.
	 */
	private static final int[] TAB_ICONS = { R.drawable.tabbar_mainframe, R.drawable.tabbar_contacts,
			R.drawable.tabbar_discover, R.drawable.tabbar_me };
	private static final int[] TAB_SELECTED_ICONS = { R.drawable.tabbar_mainframe_selected,
			R.drawable.tabbar_contacts_selected, R.drawable.tabbar_discover_selected, R.drawable.tabbar_me_selected };
	/**
	 * ARGB values: grey for idle tabs and blue for the selected one.
	 */
	private static final int TEXT_COLOR = 0xff888888;
	private static final int TEXT_SELECTED_COLOR = 0xff1e88e5;

	private CommonTitleView commonTitleView;
	private Fragment[] fragments;
	/**
	 * Its length of four drives every tab loop and must match the fragments array.
	 */
	private View[] tabs = new View[4];
	/**
	 * -1 makes the first setCurrentTab run, with nothing to detach.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imhome);
		commonTitleView = (CommonTitleView) findViewById(R.id.commonTitleView);
		commonTitleView.setTitleBarListener(this);

		// Created once per activity; after that each fragment is only detached and attached again,
		// never recreated here.
		fragments = new Fragment[] { new IMMessageFragment(), new IMContactFragment(), new IMDiscoverFragment(),
				new IMMeFragment() };
		String[] names = { getString(R.string.im_tab_message), "好友", getString(R.string.tabbar_nearby), "我" };
		LinearLayout tabBar = (LinearLayout) findViewById(android.R.id.tabs);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < tabs.length; i++) {
			View tab = inflater.inflate(R.layout.tabbar_item_view, tabBar, false);
			((TextView) tab.findViewById(R.id.textview)).setText(names[i]);
			// A final copy, so each listener keeps its own tab number.
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
			tabBar.addView(tab);
			tabs[i] = tab;
		}
		// The extra must be 0 to 3; any other value indexes past the arrays.
		setCurrentTab(getIntent().getIntExtra("selection", 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Catches messages and invites that changed while the screen was paused and the receiver
		// was unregistered.
		refreshHints();
		IntentFilter filter = new IntentFilter("com.jalvitix.carcar.im.recievemessage");
		filter.addAction("com.jalvitix.carcar.im.notification");
		// Paired with the unregister in onPause, so the receiver is live only between resume and
		// pause.
		registerReceiver(hintReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(hintReceiver);
	}

	private BroadcastReceiver hintReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshHints();
		}
	};

	public void setCurrentTab(int index) {
		// Tapping the current tab does nothing, so no empty transaction is committed.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			transaction.detach(fragments[currentTab]);
		}
		Fragment fragment = fragments[index];
		// A fragment that has never been shown is not detached and is added; later it is only
		// attached again.
		if (fragment.isDetached()) {
			transaction.attach(fragment);
		} else {
			transaction.add(R.id.realtabcontent, fragment);
		}
		// The commit runs later on the main thread, so the fragment is not on screen when this
		// method returns.
		transaction.commit();
		currentTab = index;

		for (int i = 0; i < tabs.length; i++) {
			boolean selected = i == index;
			((ImageView) tabs[i].findViewById(R.id.imageview))
					.setImageResource(selected ? TAB_SELECTED_ICONS[i] : TAB_ICONS[i]);
			((TextView) tabs[i].findViewById(R.id.textview)).setTextColor(selected ? TEXT_SELECTED_COLOR : TEXT_COLOR);
		}
	}

	/**
	 * A String argument picks this overload, which writes to the custom title bar rather than the
	 * window title.
	 */
	public void setTitle(String title) {
		commonTitleView.setTitleText(title);
	}

	/**
	 * null hides the right button.
	 */
	public void setRightButtonWithName(String name) {
		commonTitleView.setRightItem(name);
	}

	/**
	 * Red dots: on the messages tab while any message is unread, on the friends tab while a
	 * friend request waits.
	 */
	public void refreshHints() {
		boolean unread = false;
		// Stops at the first unread message, so a large history is scanned only until one is
		// found.
		for (Dialog dialog : DBManager.getInstance().queryAllDialog()) {
			for (Message message : dialog.getMessages()) {
				if (!message.getMsg_read()) {
					unread = true;
					break;
				}
			}
			if (unread) {
				break;
			}
		}
		showHint(0, unread);
		// Any stored invite shows the dot, whatever its state.
		showHint(1, DBManager.getInstance().queryAllContactInvites().size() > 0);
	}

	private void showHint(int tab, boolean show) {
		// Each tab view carries its own hint_point; tab 0 is messages and tab 1 is friends.
		tabs[tab].findViewById(R.id.hint_point).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void backBtnClick() {
		finish();
	}

	@Override
	public void rightBtnClick() {
		startActivity(new Intent(this, IMAddFriendActivity.class));
	}
}
