package com.jalvitix.carcar.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.dorridex.carcar.Contact;
import cn.dorridex.carcar.ContactInvite;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.thirdlib.pinnedlistview.IndexBarView;
import com.jalvitix.carcar.thirdlib.pinnedlistview.PinnedHeaderAdapter;
import com.jalvitix.carcar.thirdlib.pinnedlistview.PinnedHeaderListView;
import com.jalvitix.carcar.ui.im.model.IMFriendHeader;
import com.jalvitix.carcar.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Friend list grouped by section letter, with three fixed entries on top. mListItems mixes three
 * kinds of rows: IMFriendHeader entries, String section keys and Contact rows.
 */
public class IMContactFragment extends Fragment {

    private View rootView;

    PinnedHeaderAdapter mAdapter;
    private PinnedHeaderListView mContactListView;

    List<String> headerItems = new ArrayList<String>();
    ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();
    ArrayList<Object> mListItems = new ArrayList<Object>();

    private ContactReceiver contactReceiver = new ContactReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        IMHomeActivity activity = (IMHomeActivity)getActivity();
        activity.setRightButtonWithName("添加好友");
        activity.setTitle("好友");

        // The view, the receiver registration and the adapter are set up once and reused on later
        // onCreateView calls. The receiver is released only in onDestroy.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.imcontact_fragment, null);
            mContactListView = (PinnedHeaderListView)rootView.findViewById(R.id.contacts_list_view);

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jalvitix.carcar.im.notification");
            filter.addAction("com.jalvitix.carcar.im.refresh");
            getActivity().registerReceiver(contactReceiver, filter);

            setListAdaptor();
        }

        // A reused view may still be attached to its previous container. Returning it with a
        // parent would throw IllegalStateException when it is added again.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }

        refreshUI();

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        try {
            getActivity().unregisterReceiver(contactReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                Log.d("unregisterReceiver", "receiver not registered");
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }

    private void refreshUI() {
        // The lists are cleared and refilled in place because the adapter and index bar hold these
        // same list objects. Assigning new lists would leave them showing stale data.
        mListItems.clear();
        mListSectionPos.clear();
        headerItems.clear();

        Collection<Contact> entries = DBManager.getInstance().queryAllFriendContacts();

        // HashMap keys have no order, so the section keys are sorted below before use. Within a
        // section, contacts keep the order the query returned.
        Map<String, List<Contact>> dataSource = new HashMap<String, List<Contact>>();

        if(entries.size() > 0) {
            for (Iterator it = entries.iterator(); it.hasNext();) {
                Contact current_item = (Contact)it.next();

                String current_section = current_item.getLetter();

                List<Contact> sectionContacts = dataSource.get(current_section);

                if(sectionContacts == null)
                {
                    sectionContacts = new ArrayList<Contact>();
                    dataSource.put(current_section, sectionContacts);
                }

                // add contact to section list
                sectionContacts.add(current_item);
            }
        }

        // add all keys to headerItems
        headerItems.addAll(dataSource.keySet());

        // sort the headerItems alphabetically, ignoring case
        Collections.sort(headerItems, new Comparator<String>()
        {
            @Override
            public int compare(String lhs, String rhs)
            {
                // Keys differing only in case sort next to each other but stay separate sections,
                // since the map is case-sensitive. For example, "b", "A", "c" sorts to "A", "b",
                // "c".
                return lhs.compareToIgnoreCase(rhs);
            }
        });

        // fixed entries at the top of the list: new friends, attention and car invites
        IMFriendHeader header1 = new IMFriendHeader();
        header1.setName("新的朋友");

        // Any pending invite, even one, marks the new-friends entry with status "1".
        int count = queryInvites();
        if(count > 0) {
            header1.setStatus("1");
        } else {
            header1.setStatus("0");
        }

        // Index 0 is new friends, 1 attention and 2 car invites; onItemClick and ContactReceiver rely on
        // these positions. For example, sections A (2 contacts) and B (1) give [new, attention,
        // invites, "A", c1, c2, "B", c3], 8 rows.
        mListItems.add(header1);

        IMFriendHeader header2 = new IMFriendHeader();
        header2.setName(getString(R.string.attention));
        header2.setStatus("0");
        mListItems.add(header2);

        // The home screen stores "1" under car_invites while a car invite waits.
        IMFriendHeader header3 = new IMFriendHeader();
        header3.setName(getString(R.string.title_activity_carinvite_list));
        header3.setStatus(SharedPreferencesUtil.readPreferenceByKey("car_invites", getActivity()));
        mListItems.add(header3);

        // loop through the sorted headerItems and add each section with its contacts
        // to the main list for the adapter
        for (String key:
                headerItems)
        {

            // add section header
            mListItems.add(key);

            // get all contacts for current key
            List<Contact> contacts = dataSource.get(key);

            // add them to the main adapter list
            mListItems.addAll(contacts);
        }

        // notify the adapter that the data has changed
        mAdapter.notifyDataSetChanged();

        IMHomeActivity activity = (IMHomeActivity)getActivity();
        activity.refreshHints();
    }

    public int queryInvites() {
        Collection<ContactInvite> collections = DBManager.getInstance().queryAllContactInvites();

        return collections.size();
    }

    private void setListAdaptor(){
        // The adapter receives the field lists themselves, not copies made here.
        mAdapter = new PinnedHeaderAdapter(getActivity(), headerItems, mListItems);
        mContactListView.setAdapter(mAdapter);
        // inflate the pinned header view
        View headerView = getActivity().getLayoutInflater().inflate(
                R.layout.section_row_view, mContactListView, false);

        // set pinned header onto list
        mContactListView.setPinnedHeaderView(headerView);

        // create index bar
        IndexBarView indexBarView = (IndexBarView) getActivity()
                .getLayoutInflater().inflate(R.layout.index_bar_view,
                        mContactListView, false);
        indexBarView.setData(mContactListView, headerItems, mListItems);
        mContactListView.setIndexBarView(indexBarView);

        // create preview view
        View previewTextView = getActivity().getLayoutInflater().inflate(
                R.layout.preview_view, mContactListView, false);
        mContactListView.setPreviewView(previewTextView);

        // set scroll listener
        mContactListView.setOnScrollListener(mAdapter);
        mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mListItems directly. Only Contact rows open the profile,
                // and section key strings fall through.
                if(mListItems.get(position) instanceof Contact){
                    Intent intent = new Intent(getActivity(), IMFriendProfileActivity.class);
                    intent.putExtra("userID", ((Contact)mListItems.get(position)).getUser_id());
                    startActivity(intent);
                }

                // Positions 0 to 2 are the fixed entries that refreshUI adds first.
                if(position == 0) {
                    Intent intent = new Intent(getActivity(), IMNewFriendActivity.class);
                    startActivity(intent);
                } else if(position == 1) {
                    Intent intent = new Intent(getActivity(), IMAttentionActivity.class);
                    startActivity(intent);
                } else if(position == 2) {
                    Intent intent = new Intent(getActivity(), CarInviteListActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    class ContactReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.jalvitix.carcar.im.notification")) {
                // Only the entry at index 0 is swapped for one with status "1", without querying
                // the database. A refresh broadcast rebuilds the whole list.
                mListItems.remove(0);
                IMFriendHeader header1 = new IMFriendHeader();
                header1.setName("新的朋友");
                header1.setStatus("1");
                mListItems.add(0, header1);
                mAdapter.notifyDataSetChanged();
            }

            // Both actions are checked separately. Only the two actions in the filter registered
            // in onCreateView reach here.
            if(intent.getAction().equals("com.jalvitix.carcar.im.refresh")) {
                refreshUI();
            }
        }
    }
}
