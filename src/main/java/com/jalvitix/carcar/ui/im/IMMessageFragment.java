/*
 * Lists chat sessions loaded from DBManager into the dialogs list, which is shared with
 * IMSessionAdapter. A tap opens the session detail screen, and a long press offers to delete that
 * session's history. While the fragment is resumed, a receiver for the incoming-message broadcast
 * reloads the list through refreshUI. It is registered in onResume and unregistered in onPause.
 */
package com.jalvitix.carcar.ui.im;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.carcar.Dialog;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.ui.im.adapter.IMSessionAdapter;
import com.jalvitix.carcar.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class IMMessageFragment extends Fragment {
	private IMSessionAdapter mAdapter;
	/**
	 * The adapter is given this same list object. The code therefore clears and refills it rather
	 * than replacing it, then notifies the adapter.
	 */
	private List<Dialog> dialogs = new ArrayList<Dialog>();
	private ListView sessionListView;
	private View rootView;
	private TextView hints;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		IMHomeActivity activity = (IMHomeActivity) getActivity();
		activity.setRightButtonWithName(null);
		activity.setTitle(getResources().getString(R.string.im_tab_message));

		if (rootView == null) {
			// The view and its listeners are built once. Later calls reuse rootView after
			// detaching it from its old parent below.
			rootView = inflater.inflate(R.layout.immain_fragment, null);

			sessionListView = (ListView) rootView
					.findViewById(R.id.session_list_view);
			dialogs.clear();
			dialogs.addAll(DBManager.getInstance().queryAllDialog());
			mAdapter = new IMSessionAdapter(getActivity(), dialogs);
			sessionListView.setAdapter(mAdapter);
			hints = (TextView) rootView.findViewById(R.id.empty_msg_hint);
			sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked position indexes dialogs, the same list handed to the adapter.
					// The dialog id travels under the "userID" key.
					Dialog dialog = dialogs.get(position);
					Intent intent = new Intent(getActivity(),
							IMSessionDetailActivity.class);
					intent.putExtra("userID", dialog.getDialog_id());
					startActivity(intent);
				}
			});

			sessionListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							final Dialog chatDialog = dialogs.get(position);
							String[] items = { "删除聊天记录" };
							AlertDialog selectedDialog = new AlertDialog.Builder(
									getActivity()).setItems(items,
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Index 0 is the only item offered. The record is
											// deleted, removed from the shared list and the
											// adapter notified.
											if (which == 0) {
												chatDialog.delete();
												dialogs.remove(chatDialog);
												mAdapter.notifyDataSetChanged();
												ToastUtil
														.show(getActivity(),"删除聊天记录成功");
											}
										}
									}).create();
							selectedDialog.show();
							// Returning true consumes the long press so the item click does not
							// also open the session.
							return true;

						}
					});

		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();
		System.out.println("message fragment resume");
		refreshUI();
		// Registering here and unregistering in onPause means the list listens for new messages
		// only while visible. refreshUI runs first to catch messages that arrived while paused.
		IntentFilter filter = new IntentFilter(
				"com.jalvitix.carcar.im.recievemessage");
		getActivity().registerReceiver(broadcastReceiver, filter);

	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(broadcastReceiver);
		System.out.println("message fragment pause");
		super.onPause();
	}

	/**
	 * Asks the host to refresh its hints, reloads every dialog from the database and shows the
	 * empty-list hint when none remain.
	 */
	private void refreshUI() {

		IMHomeActivity activity = (IMHomeActivity) getActivity();
		activity.refreshHints();

		dialogs.clear();
		dialogs.addAll(DBManager.getInstance().queryAllDialog());

		if (dialogs.size() <= 0) {
			hints.setVisibility(View.VISIBLE);
		} else {
			hints.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();

	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the receive-message action triggers a reload.
			if (intent.getAction().equals(
					"com.jalvitix.carcar.im.recievemessage")) {
				refreshUI();
			}

		}

	};
}
