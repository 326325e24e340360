/*
 * Tests the contacts, discover and me tabs of the chat home, as well as adding friends. Other
 * accounts are signed in on plain XMPP clients that accept every subscription. A friend request is
 * a presence subscribe whose status carries the greeting. Depending on the account's preference,
 * the app either holds the request under the "新的朋友" row with a dot or accepts it by itself. Nick
 * names are set through the web service, and tests wait until the app's database holds a contact's
 * profile before reading rows. Contact rows are read into "title;" strings, where a trailing "*"
 * marks a visible dot.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.carcar.Contact;
import cn.dorridex.carcar.ContactInvite;

import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.model.RosterRequestStatus;
import com.jalvitix.carcar.model.RosterRequestType;
import com.jalvitix.carcar.ui.im.CarInviteListActivity;
import com.jalvitix.carcar.ui.im.IMAddFriendActivity;
import com.jalvitix.carcar.ui.im.IMAttentionActivity;
import com.jalvitix.carcar.ui.im.IMFriendProfileActivity;
import com.jalvitix.carcar.ui.im.IMHomeActivity;
import com.jalvitix.carcar.ui.im.IMMyOrderActivity;
import com.jalvitix.carcar.ui.im.IMNewFriendActivity;
import com.jalvitix.carcar.ui.im.IMProfileActivity;
import com.jalvitix.carcar.ui.im.IMShowChargeActivity;
import com.jalvitix.carcar.ui.im.adapter.IMNewFriendAdapter;
import com.jalvitix.carcar.ui.im.setting.IMSettingActivity;
import com.jalvitix.carcar.ui.usermanage.GuideActivity;
import com.jalvitix.carcar.util.SharedPreferencesUtil;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends JobTest {

    private static String jid(String account) {
        // This is the same bare JID form that ChatTest's `say` addresses.
        return account + "@" + IMXMPPManagerImpl.SERVER_NAME;
    }

    private final List<XMPPTCPConnection> peers = new ArrayList<XMPPTCPConnection>();

    @After
    public void disconnectPeers() {
        for (XMPPTCPConnection peer : peers) {
            peer.disconnect();
        }
    }

    /** An account whose web nick name is the given one, signed in on a plain client. */
    private XMPPTCPConnection friendNamed(String account, String nick) throws Exception {
        createAccount(account, "secret2");
        post("users/update", "username=" + account + "&nick_name=" + encode(nick));
        XMPPTCPConnection peer = peer(account, "secret2");
        // With accept_all, the peer answers the user's subscribe with subscribed by itself, so a
        // friendship completes without the test acting for the peer.
        Roster.getInstanceFor(peer).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        peers.add(peer);
        return peer;
    }

    /** The peer asks the user to be friends, with a greeting (its server adds the roster item). */
    private static void request(XMPPTCPConnection peer, String to, String greeting) throws Exception {
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo(jid(to));
        // The greeting travels in the presence status, and the new-friend list later shows it as
        // `validate_info`.
        subscribe.setStatus(greeting);
        peer.sendStanza(subscribe);
    }

    /** Waits for the contact's profile from the web service. */
    private static void waitForNick(final String account, final String nick) throws Exception {
        waitFor(nick, () -> {
            Contact contact = DBManager.getInstance().queryContactByUid(account);
            // The contact is null until the app stores it, and the nick name matches only once the
            // profile has been fetched.
            return contact != null && nick.equals(contact.getProfile().getNick_name());
        });
    }

    private static void waitForBoth(final XMPPTCPConnection peer, final String with) throws Exception {
        waitFor("both ways with " + with, () -> {
            RosterEntry entry = Roster.getInstanceFor(peer).getEntry(jid(with));
            // The type "both" means each side has subscribed to the other, which is the end state
            // of an accepted request.
            return entry != null && entry.getType() == RosterPacket.ItemType.both;
        });
    }

    /** The texts of the contact list's rows, a dot marked "*". */
    static String rows(IMHomeActivity im) {
        ListView list = (ListView) im.findViewById(R.id.contacts_list_view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.contact_name);
            // Rows without a `contact_name` view are read from `row_title` instead. For example,
            // the fixed rows with a pending request read "新的朋友*;我的关注;拼车邀请;".
            rows.append(name != null ? name.getText() : ((TextView) row.findViewById(R.id.row_title)).getText());
            View dot = row.findViewById(R.id.little_point);
            rows.append(dot != null && dot.getVisibility() == View.VISIBLE ? "*" : "").append(';');
        }
        return rows.toString();
    }

    static void waitForRows(final IMHomeActivity im, final String rows) throws Exception {
        try {
            waitFor(rows, () -> rows(im).equals(rows));
        } catch (AssertionError e) {
            assertEquals(rows, rows(im));
        }
    }

    static ActivityController<IMHomeActivity> tab(String account, int index) throws Exception {
        // Every signed-in user in these tests uses the password "secret1", so only the account
        // name is passed in.
        ActivityController<IMHomeActivity> im = ChatTest.imHome(signIn(account, "secret1"));
        ChatTest.showTab(im.get(), index);
        return im;
    }

    static void clickRow(IMHomeActivity im, int position) {
        ((ListView) im.findViewById(R.id.contacts_list_view)).performItemClick(null, position, 0);
    }

    @Test
    public void contactsGroupedByLetterUnderTheFixedRows() throws Exception {
        String me = newAccount();
        String zhang = newAccount();
        String bob = newAccount();
        createAccount(me, "secret1");
        ActivityController<IMHomeActivity> controller = tab(me, 1);
        IMHomeActivity im = controller.get();
        waitForRows(im, "新的朋友;我的关注;拼车邀请;");

        request(friendNamed(zhang, "张三"), me, "hi");
        request(friendNamed(bob, "Bob"), me, "hi");
        waitForNick(zhang, "张三");
        waitForNick(bob, "Bob");
        // Pausing and resuming reloads the list after both nick names are stored.
        controller.pause().resume();
        // Contacts are grouped under letter headers after the three fixed rows: Bob under B comes
        // before 张三 under Z.
        waitForRows(im, "新的朋友;我的关注;拼车邀请;B;Bob;Z;张三;");

        Class<?>[] opens = {IMNewFriendActivity.class, IMAttentionActivity.class, CarInviteListActivity.class};
        for (int i = 0; i < opens.length; i++) {
            clickRow(im, i);
            waitForStarted(im, opens[i].asSubclass(Activity.class));
        }
        // Position 4 is Bob: the fixed rows take positions 0 to 2 and the header B takes 3.
        clickRow(im, 4);
        assertEquals(bob, waitForStarted(im, IMFriendProfileActivity.class).getStringExtra("userID"));
    }

    private static void search(Activity add, String account) {
        EditText input = (EditText) add.findViewById(R.id.inputText);
        input.setText(account);
        // The search runs on the Enter key event sent to the input field.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addFriendBySearchSendsTheGreeting() throws Exception {
        String me = newAccount();
        String other = newAccount();
        createAccount(me, "secret1");
        XMPPTCPConnection peer = friendNamed(other, "老王");
        final Presence[] asked = new Presence[1];
        peer.addAsyncStanzaListener(packet -> {
            if (((Presence) packet).getType() == Presence.Type.subscribe) {
                asked[0] = (Presence) packet;
            }
        }, new StanzaTypeFilter(Presence.class));
        IMHomeActivity im = tab(me, 1).get();
        im.findViewById(R.id.rightBarItemButton).performClick();
        Activity add = Robolectric.buildActivity(IMAddFriendActivity.class,
                waitForStarted(im, IMAddFriendActivity.class)).setup().get();

        // The user's own name in upper case is still recognised as the user, so the self check
        // does not depend on case.
        search(add, me.toUpperCase());
        waitForToast("该用户名为自己");

        search(add, other);
        Intent found = waitForStarted(add, IMFriendProfileActivity.class);
        assertEquals(other, found.getStringExtra("userID"));
        // The `notFriend` extra is true for a search result, and with it the profile's
        // `friend_operation` sends a request.
        assertTrue(found.getBooleanExtra("notFriend", false));
        Activity profile = Robolectric.buildActivity(IMFriendProfileActivity.class, found).setup().get();
        profile.findViewById(R.id.friend_operation).performClick();
        AlertDialog greeting = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(greeting).getView()).setText("我是你同事");
        greeting.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("已发出好友请求");
        waitFor("the request", () -> asked[0] != null);
        // The request arrives from the user's bare JID and carries the typed greeting as its
        // status.
        assertEquals(jid(me), asked[0].getFrom());
        assertEquals("我是你同事", asked[0].getStatus());

        search(add, newAccount());
        waitForToast("未找到用户");
        // Searching for an account that does not exist only shows a toast; the XMPP connection
        // stays authenticated.
        assertTrue("still signed in", IMXMPPManagerImpl.getInstance().isAuthenticated());
    }

    @Test
    public void requestWaitsForTheUserWithVerificationOn() throws Exception {
        String me = newAccount();
        String other = newAccount();
        createAccount(me, "secret1");
        // This saves true for `me` under preference type 1. With it set, the request below waits
        // for the user instead of being accepted automatically.
        SharedPreferencesUtil.savePrefrenceByType(me, true, 1);
        ActivityController<IMHomeActivity> controller = tab(me, 1);
        IMHomeActivity im = controller.get();
        XMPPTCPConnection peer = friendNamed(other, "李四");
        request(peer, me, "我是你同学");
        // The pending request marks both the "新的朋友" row and the contacts tab with a dot.
        waitForRows(im, "新的朋友*;我的关注;拼车邀请;");
        assertTrue(ChatTest.dot(im, 1));

        clickRow(im, 0);
        Activity requests = Robolectric.buildActivity(IMNewFriendActivity.class,
                waitForStarted(im, IMNewFriendActivity.class)).setup().get();
        ListView list = (ListView) requests.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("我是你同学", ((TextView) row.findViewById(R.id.validate_info)).getText().toString());
        // `button1` accepts the request: the row leaves the list, a toast shows, and the peer's
        // roster entry becomes "both".
        row.findViewById(R.id.button1).performClick();
        waitForToast("添加好友成功！");
        assertEquals(0, list.getAdapter().getCount());
        waitForBoth(peer, me);

        controller.pause().resume();
        // After acceptance and a reload, 李四 is listed under L and no dot remains.
        waitForRows(im, "新的朋友;我的关注;拼车邀请;L;李四;");
        assertFalse(ChatTest.dot(im, 1));
    }

    @Test
    public void newFriendsKeepTheListTheyHoldWhenRefreshedWithIt() throws Exception {
        // The invites are inserted straight into the database, without the UI, so the test targets
        // only the adapter's list handling.
        DBManager.getInstance().insertContactInvite(RosterRequestStatus.not_agreed.name(),
                RosterRequestType.request.name(), jid(newAccount()), "hi");
        List<ContactInvite> invites = new ArrayList<ContactInvite>(DBManager.getInstance().queryAllContactInvites());
        IMNewFriendAdapter adapter = new IMNewFriendAdapter(app(), invites);
        DBManager.getInstance().insertContactInvite(RosterRequestStatus.not_agreed.name(),
                RosterRequestType.request.name(), jid(newAccount()), "hello");
        invites.clear();
        invites.addAll(DBManager.getInstance().queryAllContactInvites());
        // The adapter is given the same list object it already holds, after that list was cleared
        // and refilled. Both the adapter and the list are expected to still hold two entries
        // afterwards.
        adapter.setmList(invites);
        assertEquals(2, adapter.getCount());
        assertEquals(2, invites.size());
    }

    @Test
    public void requestIsAcceptedByItselfWithVerificationOff() throws Exception {
        String me = newAccount();
        String other = newAccount();
        createAccount(me, "secret1");
        ActivityController<IMHomeActivity> controller = tab(me, 1);
        XMPPTCPConnection peer = friendNamed(other, "Ann");
        request(peer, me, "hello");
        // With the preference off, the app subscribes back by itself, so the peer reaches "both"
        // without any tap.
        waitForBoth(peer, me);
        waitForNick(other, "Ann");
        controller.pause().resume();
        waitForRows(controller.get(), "新的朋友;我的关注;拼车邀请;A;Ann;");
        // A request accepted automatically leaves no dot on the contacts tab.
        assertFalse(ChatTest.dot(controller.get(), 1));
    }

    @Test
    public void discoverRowsAskToWait() throws Exception {
        String me = newAccount();
        createAccount(me, "secret1");
        IMHomeActivity im = tab(me, 2).get();
        for (int id : new int[] {R.id.TableRowGroup, R.id.TableRowActivity, R.id.tableRowNearby}) {
            // The dialog shadow is reset so that the latest dialog is this row's and not the one
            // from the previous row.
            ShadowAlertDialog.reset();
            im.findViewById(id).performClick();
            AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
            // Each discover row only shows the "please wait" message and opens nothing.
            assertEquals(im.getString(R.string.please_wait_tips), shadowOf(tip).getMessage().toString());
        }
    }

    @Test
    public void meTabShowsTheUserAndOpensItsRows() throws Exception {
        String me = newAccount();
        createAccount(me, "secret1");
        post("users/update", "username=" + me + "&nick_name=" + encode("小明"));
        // The recharge call returns an order id, and `test/pay` marks that order paid, so the cash
        // field is expected to read 12.50.
        String charge = new JSONObject(post("accounts/recharge/" + me, "amount=12.5")).getString("id");
        post("test/pay", "order=" + charge);
        final IMHomeActivity im = tab(me, 3).get();
        // The balance loads asynchronously, so the test waits for it instead of reading the field
        // once.
        waitFor("cash", () -> ((TextView) im.findViewById(R.id.cash)).getText().toString().equals("12.50"));
        assertEquals("0.00", ((TextView) im.findViewById(R.id.virtual_coin)).getText().toString());
        assertEquals("小明", ((TextView) im.findViewById(R.id.nickname)).getText().toString());
        assertEquals("ID:" + me, ((TextView) im.findViewById(R.id.user_id)).getText().toString());

        im.findViewById(R.id.header_image).performClick();
        assertTrue(waitForStarted(im, IMProfileActivity.class).hasExtra("achieve_list"));
        im.findViewById(R.id.tableRowOrder).performClick();
        waitForStarted(im, IMMyOrderActivity.class);
        im.findViewById(R.id.tableRowSetting).performClick();
        waitForStarted(im, IMSettingActivity.class);
        im.findViewById(R.id.show_remains_ly).performClick();
        waitForStarted(im, IMShowChargeActivity.class);
        im.findViewById(R.id.guideView).performClick();
        // The guide opened from the me tab carries from=setting.
        assertEquals("setting", waitForStarted(im, GuideActivity.class).getStringExtra("from"));
    }
}
