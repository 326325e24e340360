/*
 * Lists contacts grouped into lettered sections, showing either the attention list or, when
 * started with is_block true, the block list. refreshUI runs on every resume: it reads the chosen
 * list from the database, buckets contacts by their letter, sorts the letters ignoring case, and
 * rebuilds mListItems as each letter followed by its contacts. The adapter and the index bar are
 * given the same headerItems and mListItems objects, so refreshUI changes those lists in place
 * rather than replacing them. Tapping a contact opens its profile, which is marked as a friend
 * only when the stored roster relation is "both".
 */
package com.jalvitix.carcar.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.dorridex.carcar.AttentionShip;
import cn.dorridex.carcar.BlockShip;
import cn.dorridex.carcar.Contact;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.thirdlib.pinnedlistview.IndexBarView;
import com.jalvitix.carcar.thirdlib.pinnedlistview.PinnedHeaderAdapter;
import com.jalvitix.carcar.thirdlib.pinnedlistview.PinnedHeaderListView;
import com.jalvitix.carcar.util.JidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.roster.packet.RosterPacket;

public class IMAttentionActivity extends CommonActivity {
	PinnedHeaderListView listView;
	PinnedHeaderAdapter mAdapter;
	/**
	 * These list objects are handed to the adapter and index bar in initView, so assigning new
	 * lists to the fields would leave those views showing the old ones.
	 */
	List<String> headerItems = new ArrayList<String>();
	ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();
	/**
	 * A mixed list in which String entries are section headers and Contact entries are rows, and
	 * the click handler tells them apart with instanceof.
	 */
	ArrayList<Object> mListItems = new ArrayList<Object>();
	
	private boolean isBlock = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_attention);
		initTitleBar();
		// Falls back to the attention list when the extra is absent, and in block mode only the
		// title changes here.
		isBlock = getIntent().getBooleanExtra("is_block", false);
		if(isBlock)
		    setTitle("我的黑名单");
		initView();
	}
	
	@Override
	protected void onResume() {
		System.out.println("imattention onresume");
		super.onResume();	
		refreshUI();
	}
	
	
	public void initView(){
		listView = (PinnedHeaderListView) findViewById(R.id.pinnedHeaderListView);
		mAdapter = new PinnedHeaderAdapter(this, headerItems, mListItems);
		listView.setAdapter(mAdapter);

		View pinnedHeaderView = getLayoutInflater().inflate(
				R.layout.section_row_view, listView, false);

		listView.setPinnedHeaderView(pinnedHeaderView);

		IndexBarView indexBarView = (IndexBarView) getLayoutInflater()
				.inflate(R.layout.index_bar_view, listView, false);

		indexBarView.setData(listView, headerItems, mListItems);

		listView.setIndexBarView(indexBarView);

		View previewTextView = getLayoutInflater().inflate(
				R.layout.preview_view, listView, false);

		listView.setPreviewView(previewTextView);

		listView.setOnScrollListener(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

			    // Header rows are Strings and clicks on them do nothing, with position indexing
			    // mListItems directly.
			    if(mListItems.get(position) instanceof Contact){
					String userid=((Contact)(mListItems.get(position))).getUser_id();
					Intent intent = new Intent(IMAttentionActivity.this, IMFriendProfileActivity.class);
				 	intent.putExtra("userID", userid);
				 	// Only a "both" roster relation counts as a friend, so any other relation, or
				 	// no stored relation at all, sets notFriend to true.
				 	String relation = DBManager.getInstance().queryRelationShipByJid(JidUtil.accountToJid(userid));
				 	if(relation != null){
				 		if(relation.equals(RosterPacket.ItemType.both.name()))
				 			intent.putExtra("notFriend", false);
				 		else{
				 			intent.putExtra("notFriend", true);
				 		}
				 	}
				 	else{
				 		intent.putExtra("notFriend", true);
				 	}
				 	startActivity(intent);	
			    }	
			}
		});
	}
	
	public void refreshUI(){
			mListItems.clear();
			mListSectionPos.clear();
			headerItems.clear();
			// Groups contacts by getLetter(), and contacts that share a letter keep the database's
			// order within their section.
			Map<String,  List<Contact>> map = new HashMap<String, List<Contact>>();
			List<Contact> list;
			if(isBlock){
				List<BlockShip> ships = DBManager.getInstance().queryBlockList();
				for (BlockShip ship : ships) {
					Contact contact = ship.getContact(); 
					String selection = contact.getLetter();
					list = map.get(selection);
					if (list==null) {
						list = new ArrayList<Contact>();
						map.put(selection, list);
					}
					list.add(contact);
				}
			}
			else{
			    List<AttentionShip> ships = DBManager.getInstance().queryAttentionList();
			    for (AttentionShip ship : ships) {
				Contact contact = ship.getContact(); 
				String selection = contact.getLetter();
				list = map.get(selection);
				if (list==null) {
					list = new ArrayList<Contact>();
					map.put(selection, list);
				}
				list.add(contact);
		    }	
			}
			
			// HashMap keys come out in no fixed order, so they are sorted. compareToIgnoreCase
			// orders keys B, a, C as a, B, C.
			headerItems.addAll(map.keySet());
			Collections.sort(headerItems, new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					return lhs.compareToIgnoreCase(rhs);
				}
			});
			// For example, A with contacts c1 and c2 and B with c3 gives [A, c1, c2, B, c3].
			for (String key : headerItems) {
				mListItems.add(key);
				mListItems.addAll(map.get(key));
			}
			
			mAdapter.notifyDataSetChanged();		
    }
}
