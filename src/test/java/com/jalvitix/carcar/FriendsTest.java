/*
 * Drives the app's friend, follow, block, settings, about and feedback screens under Robolectric
 * against real accounts, checking both the UI and what DBManager records. The second account in
 * each test is a live XMPP connection made by other(). It is kept in peers and closed after every
 * test, so it can send chat stanzas, ask for subscriptions and watch the far side's roster.
 * Helpers build JSON chat bodies, send them, and wait for them to appear, or not appear, in the
 * local message store. openContact and search reach an IMFriendProfileActivity by clicking through
 * lists or the add-friend search, then build the recorded intent into a real activity, because
 * Robolectric only records started activities.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorridex.carcar.Contact;

import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.thirdlib.pinnedlistview.PinnedHeaderListView;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.im.IMAddFriendActivity;
import com.jalvitix.carcar.ui.im.IMAttentionActivity;
import com.jalvitix.carcar.ui.im.IMFriendProfileActivity;
import com.jalvitix.carcar.ui.im.IMHomeActivity;
import com.jalvitix.carcar.ui.im.IMSessionDetailActivity;
import com.jalvitix.carcar.ui.im.setting.IMAboutAppActivity;
import com.jalvitix.carcar.ui.im.setting.IMFeedBackActivity;
import com.jalvitix.carcar.ui.im.setting.IMSettingActivity;
import com.jalvitix.carcar.ui.im.setting.ServiceTermsActivity;
import com.jalvitix.carcar.ui.usermanage.ForgotPassWordActivity;
import com.jalvitix.carcar.util.SharedPreferencesUtil;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends JobTest {

    /**
     * Every connection opened by other() is added here so disconnectPeers can close it, even when
     * a test fails halfway through.
     */
    private final List<XMPPTCPConnection> peers = new ArrayList<XMPPTCPConnection>();

    /**
     * JUnit runs this after each test whatever its outcome, so a failed assertion never leaves a
     * peer connected into the next test.
     */
    @After
    public void disconnectPeers() {
        for (XMPPTCPConnection peer : peers) {
            peer.disconnect();
        }
    }

    private static String jid(String account) {
        // Turns a bare account into the JID the server routes on, for example account u1 becomes
        // u1@ followed by SERVER_NAME; every roster and DB lookup below goes through this, so both
        // sides agree on the key.
        return account + "@" + IMXMPPManagerImpl.SERVER_NAME;
    }

    /** A second account signed in elsewhere, accepting subscriptions as the app would. */
    private XMPPTCPConnection other(String account) throws Exception {
        // Uses the password secret2 so it never collides with secret1, which the tests give to the
        // account signed into the app.
        createAccount(account, "secret2");
        XMPPTCPConnection peer = peer(account, "secret2");
        // With accept_all the peer approves any subscription request by itself, so friend requests
        // sent from the app complete without the test answering them.
        Roster.getInstanceFor(peer).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        peers.add(peer);
        return peer;
    }

    /** The other account asks for friendship; the app (no verification) accepts it. */
    private static void befriend(final String me, XMPPTCPConnection other, final String otherAccount) throws Exception {
        // The peer adding me to its roster sends the subscription request that the app has to
        // accept. The wait below needs both ends to agree before a test goes on.
        final Roster roster = Roster.getInstanceFor(other);
        roster.createEntry(jid(me), me, null);
        waitFor("friends", () -> {
            RosterEntry entry = roster.getEntry(jid(me));
            // Both checks are needed: the app's stored relationship and the peer's roster entry
            // update separately, and either can reach both before the other has caught up.
            return "both".equals(DBManager.getInstance().queryRelationShipByJid(jid(otherAccount)))
                    && entry != null && entry.getType() == RosterPacket.ItemType.both;
        });
    }

    private static Message message(String to, String text) {
        Message message = new Message(jid(to), Message.Type.chat);
        // The text is inserted verbatim into the JSON body with type 1, so callers pass plain
        // words with no quotes or backslashes.
        message.setBody("{\"type\":\"1\",\"content\":\"" + text + "\"}");
        return message;
    }

    private static String say(XMPPTCPConnection from, String to, String text) throws Exception {
        Message message = message(to, text);
        from.sendStanza(message);
        // The stanza id is read after sending and returned so callers can look the message up by
        // id in the app's store.
        return message.getStanzaId();
    }

    private static void waitForStored(final String messageId) throws Exception {
        // Succeeds only once the app has written a message with this id to its database, which
        // proves the signed-in session received and stored it.
        waitFor("message " + messageId, () -> DBManager.getInstance().queryMessageById(messageId) != null);
    }

    /** Sends a message the server refuses (a blocked sender) and waits for its error. */
    private static String sayRefused(XMPPTCPConnection from, String to, String text) throws Exception {
        Message message = message(to, text);
        // The collector is registered before the stanza goes out, so a quick error reply can't be
        // missed; StanzaIdFilter keeps only replies carrying this message's id.
        PacketCollector collector = from.createPacketCollectorAndSend(new StanzaIdFilter(message), message);
        // nextResult gives up after 10000 ms and returns null, in which case the cast and getType
        // throw and fail the test instead of hanging.
        assertEquals(Message.Type.error, ((Message) collector.nextResult(10000)).getType());
        // Unregisters the collector from the connection, since it is not needed once the reply has
        // been read.
        collector.cancel();
        return message.getStanzaId();
    }

    /** Clicks the row of that contact in a contact list and opens the friend profile it starts. */
    private static ActivityController<IMFriendProfileActivity> openContact(Activity screen, int listId,
            String account) throws Exception {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Header rows in pinned lists are plain Strings, so the instanceof check skips them
            // and only Contact rows are matched by user id.
            if (item instanceof Contact && account.equals(((Contact) item).getUser_id())) {
                // Clicks position i through the list's item click listener; no view or id is
                // needed for the listener this test reaches.
                list.performItemClick(null, i, 0);
                Intent profile = waitForStarted(screen, IMFriendProfileActivity.class);
                assertEquals(account, profile.getStringExtra("userID"));
                // setup runs the whole create-to-resume lifecycle, and the controller is returned
                // so callers can either get the activity or drive it further.
                return Robolectric.buildActivity(IMFriendProfileActivity.class, profile).setup();
            }
        }
        // Reached only when no Contact row carries the account, which fails the calling test.
        throw new AssertionError(account + " not listed");
    }

    /** The friend profile of a stranger, found through the add-friend search. */
    private static IMFriendProfileActivity search(HomeActivity home, String account) throws Exception {
        // Tab index 1 is the contact tab; its right bar button starts IMAddFriendActivity.
        IMHomeActivity contacts = ProfileTest.tab(home, 1);
        contacts.findViewById(R.id.rightBarItemButton).performClick();
        IMAddFriendActivity add = Robolectric.buildActivity(IMAddFriendActivity.class,
                waitForStarted(contacts, IMAddFriendActivity.class)).setup().get();
        EditText input = (EditText) add.findViewById(R.id.inputText);
        input.setText(account);
        // A key-down of ENTER in the input field is what starts the search; setting the text alone
        // does nothing.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent profile = waitForStarted(add, IMFriendProfileActivity.class);
        // A search result that is not a friend is started with notFriend set to true, so this
        // check confirms a stranger's profile opened.
        assertTrue(profile.getBooleanExtra("notFriend", false));
        return Robolectric.buildActivity(IMFriendProfileActivity.class, profile).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void strangerProfileShowsTheContactSendsMessageAndAsksForFriendship() throws Exception {
        String me = newAccount();
        String other = newAccount();
        createAccount(me, "secret1");
        XMPPTCPConnection peer = other(other);
        final List<Presence> received = new ArrayList<Presence>();
        // The listener runs on Smack's thread and appends every presence the peer receives,
        // including the subscription request the app is about to send.
        peer.addAsyncStanzaListener(stanza -> received.add((Presence) stanza), new StanzaTypeFilter(Presence.class));
        HomeActivity home = signIn(me, "secret1");

        IMFriendProfileActivity profile = search(home, other);
        AdapterView<?> rows = (AdapterView<?>) profile.findViewById(R.id.listView);
        // Rows 1 to 3 are maps whose toString is {label=value}, so the expected strings pair each
        // label with the searched account or the default gender; row 0 is not checked.
        assertEquals("{昵称=" + other + "}", rows.getAdapter().getItem(1).toString());
        assertEquals("{转转号=" + other + "}", rows.getAdapter().getItem(2).toString());
        assertEquals("{性别=男}", rows.getAdapter().getItem(3).toString());
        // For a stranger, the friend button and the follow button show the texts meant for adding
        // and following.
        assertEquals("加为好友", text(profile, R.id.friend_operation));
        assertEquals("关注", text(profile, R.id.pay_attention));

        profile.findViewById(R.id.send_message_button).performClick();
        assertEquals(other, waitForStarted(profile, IMSessionDetailActivity.class).getStringExtra("userID"));

        profile.findViewById(R.id.friend_operation).performClick();
        // The friend button first opens a confirmation dialog, and the request is sent only after
        // its positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("subscription request", () -> {
            // Iterates over a copy because the listener may append from another thread while the
            // check runs.
            for (Presence presence : new ArrayList<Presence>(received)) {
                if (presence.getType() == Presence.Type.subscribe) {
                    // Only the first subscribe presence counts, and its status must be the
                    // greeting text followed by my account name.
                    return ("嗨，我是" + me).equals(presence.getStatus());
                }
            }
            return false;
        });
        // The stored relationship is expected to settle at "to", the one-way state, because the
        // peer accepts my request automatically but never asks back.
        waitFor("request stored", () -> "to".equals(DBManager.getInstance().queryRelationShipByJid(jid(other))));
        // The request is also kept as a contact invite typed "requested", separately from the
        // relationship.
        assertEquals("requested", DBManager.getInstance().queryContactInviteByJid(jid(other)).getType());
    }

    @Test
    public void searchBeforeSignInReportsNotLoggedIn() throws Exception {
        // The array carries the callback's results out of the anonymous listener; answer[0] stays
        // null until the callback has run, which is what the wait checks.
        final Object[] answer = new Object[2];
        // This test never signs in, so the search is expected to answer with NOT_LOGIN and isExist
        // false.
        IMXMPPManagerImpl.getInstance().searchFriends(newAccount(), new IMXMPPManagerImpl.IMXMPPSearchAccountListener() {
            public void XMPPDidSearchAccountComplete(boolean isExist, com.jalvitix.carcar.model.CarcarErrorType description) {
                answer[0] = isExist;
                answer[1] = description;
            }
        });
        waitFor("search answer", () -> answer[0] != null);
        assertEquals(false, answer[0]);
        assertEquals(com.jalvitix.carcar.model.CarcarErrorType.NOT_LOGIN, answer[1]);
    }

    @Test
    public void searchingAMissingAccountKeepsTheSession() throws Exception {
        String me = newAccount();
        String other = newAccount();
        createAccount(me, "secret1");
        XMPPTCPConnection peer = other(other);
        IMHomeActivity contacts = ProfileTest.tab(signIn(me, "secret1"), 1);
        contacts.findViewById(R.id.rightBarItemButton).performClick();
        IMAddFriendActivity add = Robolectric.buildActivity(IMAddFriendActivity.class,
                waitForStarted(contacts, IMAddFriendActivity.class)).setup().get();
        EditText input = (EditText) add.findViewById(R.id.inputText);
        // A freshly generated account that was never created, so the search must come back empty.
        input.setText(newAccount());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("not found", () -> "未找到用户".equals(ShadowToast.getTextOfLatestToast()));
        // A message from the peer still being stored after the failed search proves the session
        // survived it.
        waitForStored(say(peer, me, "still here"));
    }

    @Test
    public void deletingAFriendEndsTheRelationOnBothSides() throws Exception {
        String me = newAccount();
        String other = newAccount();
        createAccount(me, "secret1");
        XMPPTCPConnection peer = other(other);
        HomeActivity home = signIn(me, "secret1");
        befriend(me, peer, other);

        final IMFriendProfileActivity profile = openContact(ProfileTest.tab(home, 1), R.id.contacts_list_view, other).get();
        assertEquals("删除好友", text(profile, R.id.friend_operation));
        profile.findViewById(R.id.friend_operation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The profile finishes itself once the deletion completes, so isFinishing marks the end of
        // the asynchronous delete.
        waitFor("friend deleted", () -> profile.isFinishing());
        assertEquals("none", DBManager.getInstance().queryRelationShipByJid(jid(other)));
        assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
        final Roster roster = Roster.getInstanceFor(peer);
        // Either outcome is accepted on the peer's side: the entry removed outright, or kept with
        // subscription type none.
        waitFor("peer loses the friend", () -> roster.getEntry(jid(me)) == null
                || roster.getEntry(jid(me)).getType() == RosterPacket.ItemType.none);
    }

    @Test
    public void followAndUnfollowAndTheFollowList() throws Exception {
        String me = newAccount();
        final String other = newAccount();
        createAccount(me, "secret1");
        createAccount(other, "secret2");
        HomeActivity home = signIn(me, "secret1");
        final IMFriendProfileActivity stranger = search(home, other);

        stranger.findViewById(R.id.pay_attention).performClick();
        waitFor("followed", () -> "取消关注".equals(text(stranger, R.id.pay_attention)));
        // queryAttentionShipByUid stores follow state as a string flag, "1" after following and
        // "0" after unfollowing, as asserted at both ends of this test.
        assertEquals("1", DBManager.getInstance().queryAttentionShipByUid(other));

        IMHomeActivity contacts = ProfileTest.tab(home, 1);
        ((AdapterView<?>) contacts.findViewById(R.id.contacts_list_view)).performItemClick(null, 1, 0);
        ActivityController<IMAttentionActivity> follows = Robolectric.buildActivity(IMAttentionActivity.class,
                waitForStarted(contacts, IMAttentionActivity.class)).setup();
        // Item 0 of the follow list is a String, the section header that sits above the followed
        // contacts.
        assertTrue(((AdapterView<?>) follows.get().findViewById(R.id.pinnedHeaderListView)).getAdapter().getItem(0)
                instanceof String);
        final IMFriendProfileActivity profile = openContact(follows.get(), R.id.pinnedHeaderListView, other).get();

        profile.findViewById(R.id.pay_attention).performClick();
        // Unfollowing, unlike following, asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("unfollowed", () -> "关注".equals(text(profile, R.id.pay_attention)));
        assertEquals("0", DBManager.getInstance().queryAttentionShipByUid(other));
        // Pausing and resuming makes the follow list reload; a count of 0 shows that the section
        // header also goes once its last contact is gone.
        follows.pause().resume();
        assertEquals(0, ((AdapterView<?>) follows.get().findViewById(R.id.pinnedHeaderListView)).getAdapter().getCount());
    }

    /** The first row of the follow list is its section; scrolled to the contact below it, the section stays pinned. */
    @Test
    public void followListPinsTheFirstSection() throws Exception {
        String me = newAccount();
        String other = newAccount();
        createAccount(me, "secret1");
        createAccount(other, "secret2");
        HomeActivity home = signIn(me, "secret1");
        final IMFriendProfileActivity stranger = search(home, other);
        stranger.findViewById(R.id.pay_attention).performClick();
        waitFor("followed", () -> "取消关注".equals(text(stranger, R.id.pay_attention)));
        IMHomeActivity contacts = ProfileTest.tab(home, 1);
        ((AdapterView<?>) contacts.findViewById(R.id.contacts_list_view)).performItemClick(null, 1, 0);
        IMAttentionActivity follows = Robolectric.buildActivity(IMAttentionActivity.class,
                waitForStarted(contacts, IMAttentionActivity.class)).setup().get();
        PinnedHeaderListView list = (PinnedHeaderListView) follows.findViewById(R.id.pinnedHeaderListView);
        // Configures the pinned header as if position 1, the followed contact below the header
        // row, were the first one visible.
        list.configureHeaderView(1);
        // Reads the list's private fields by reflection: the header must be visible and show the
        // text of section row 0.
        assertTrue((Boolean) ReflectionHelpers.getField(list, "mHeaderVisible"));
        assertEquals(list.getAdapter().getItem(0), ((TextView) ReflectionHelpers.getField(list, "mHeaderView")).getText().toString());
    }

    @Test
    public void blockedFriendsMessagesStopUntilUnblockedFromTheBlockList() throws Exception {
        final String me = newAccount();
        final String other = newAccount();
        createAccount(me, "secret1");
        XMPPTCPConnection peer = other(other);
        HomeActivity home = signIn(me, "secret1");
        befriend(me, peer, other);
        // A message stored before blocking sets the baseline that the blocked message is compared
        // against.
        waitForStored(say(peer, me, "before"));

        final IMFriendProfileActivity friend = openContact(ProfileTest.tab(home, 1), R.id.contacts_list_view, other).get();
        friend.findViewById(R.id.rightBarItemButton).performClick();
        // The right bar button opens a menu whose first item blocks a friend and, later on,
        // unblocks them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("blocked", () -> DBManager.getInstance().queryBlockList().size() == 1);
        // Blocking also ends the friendship, so the profile's friend button goes back to its add
        // text and the relationship drops to none.
        assertEquals("加为好友", text(friend, R.id.friend_operation));
        waitFor("no longer a friend", () -> "none".equals(DBManager.getInstance().queryRelationShipByJid(jid(other))));
        // The server itself refuses the blocked sender's message with an error stanza, and nothing
        // reaches the app's store.
        String blocked = sayRefused(peer, me, "while blocked");
        assertNull(DBManager.getInstance().queryMessageById(blocked));

        // Tab 3 holds the row that opens IMSettingActivity.
        IMHomeActivity meTab = ProfileTest.tab(home, 3);
        meTab.findViewById(R.id.tableRowSetting).performClick();
        IMSettingActivity settings = Robolectric.buildActivity(IMSettingActivity.class,
                waitForStarted(meTab, IMSettingActivity.class)).setup().get();
        settings.findViewById(R.id.black_list).performClick();
        Intent list = waitForStarted(settings, IMAttentionActivity.class);
        // The block list reuses IMAttentionActivity, told apart by the is_block extra and its own
        // title.
        assertTrue(list.getBooleanExtra("is_block", false));
        ActivityController<IMAttentionActivity> blockList = Robolectric.buildActivity(IMAttentionActivity.class, list).setup();
        assertEquals("我的黑名单", text(blockList.get(), R.id.title_text));
        IMFriendProfileActivity profile = openContact(blockList.get(), R.id.pinnedHeaderListView, other).get();

        profile.findViewById(R.id.rightBarItemButton).performClick();
        // The same first menu item now unblocks, and success is reported by a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("unblocked", () -> "移出黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, DBManager.getInstance().queryBlockList().size());
        // After a reload the block list is empty, and the final message shows that delivery has
        // resumed.
        blockList.pause().resume();
        assertEquals(0, ((AdapterView<?>) blockList.get().findViewById(R.id.pinnedHeaderListView)).getAdapter().getCount());
        waitForStored(say(peer, me, "after"));
    }

    @Test
    public void blockingAStrangerIsRecordedAndOffersTheUnblock() throws Exception {
        String me = newAccount();
        String other = newAccount();
        createAccount(me, "secret1");
        createAccount(other, "secret2");
        HomeActivity home = signIn(me, "secret1");
        IMFriendProfileActivity stranger = search(home, other);
        // A stranger found by search can be blocked too; the second click on the same menu item
        // removes the entry again.
        stranger.findViewById(R.id.rightBarItemButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("blocked", () -> DBManager.getInstance().queryBlockList().size() == 1);
        stranger.findViewById(R.id.rightBarItemButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("unblocked", () -> DBManager.getInstance().queryBlockList().isEmpty());
    }

    @Test
    public void settingsTogglesTakeEffectOnTheNextRequestAndMessage() throws Exception {
        final String me = newAccount();
        final String stranger = newAccount();
        createAccount(me, "secret1");
        XMPPTCPConnection peer = other(stranger);
        IMHomeActivity meTab = ProfileTest.tab(signIn(me, "secret1"), 3);
        meTab.findViewById(R.id.tableRowSetting).performClick();
        IMSettingActivity settings = Robolectric.buildActivity(IMSettingActivity.class,
                waitForStarted(meTab, IMSettingActivity.class)).setup().get();
        Button verify = (Button) settings.findViewById(R.id.friend_verify_toggle);
        Button strangers = (Button) settings.findViewById(R.id.receive_strange_msg_toggle);

        // Each toggle is flipped once: preference type 1 becomes true and type 2 becomes false, as
        // the next two asserts check for this account.
        verify.performClick();
        strangers.performClick();
        assertTrue(SharedPreferencesUtil.getPrefrenceByType(me, 1));
        assertFalse(SharedPreferencesUtil.getPrefrenceByType(me, 2));
        // This message is sent before the subscription request on the same connection, so by the
        // time the invite is stored it has already reached the app. The test then expects it to be
        // missing.
        String dropped = say(peer, me, "from a stranger");
        Roster.getInstanceFor(peer).createEntry(jid(me), me, null);
        // With the type 1 toggle on, the incoming request is kept as an invite for the user to
        // handle instead of being accepted, and the relationship stays "from".
        waitFor("request kept for the user", () -> DBManager.getInstance().queryAllContactInvites().size() == 1);
        assertEquals("from", DBManager.getInstance().queryRelationShipByJid(jid(stranger)));
        assertNull(DBManager.getInstance().queryMessageById(dropped));

        strangers.performClick();
        // Flipping the type 2 toggle back lets a message from a non-friend be stored again.
        waitForStored(say(peer, me, "now taken"));

        settings.findViewById(R.id.change_password).performClick();
        // Change password starts ForgotPassWordActivity with type 2 in its intent.
        assertEquals(2, waitForStarted(settings, ForgotPassWordActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void aboutShowsVersionChecksForUpdateAndOpensTermsAndFeedback() throws Exception {
        String me = newAccount();
        createAccount(me, "secret1");
        IMHomeActivity meTab = ProfileTest.tab(signIn(me, "secret1"), 3);
        meTab.findViewById(R.id.tableRowSetting).performClick();
        IMSettingActivity settings = Robolectric.buildActivity(IMSettingActivity.class,
                waitForStarted(meTab, IMSettingActivity.class)).setup().get();
        settings.findViewById(R.id.about_zhuanzhuan).performClick();
        IMAboutAppActivity about = Robolectric.buildActivity(IMAboutAppActivity.class,
                waitForStarted(settings, IMAboutAppActivity.class)).setup().get();
        assertEquals("转转 v1.0", text(about, R.id.version_code_txt));

        about.findViewById(R.id.branch_update).performClick();
        // The update check answers asynchronously with a toast, so the test waits for that text.
        waitFor("update answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        about.findViewById(R.id.zhuanzhuan_protocol).performClick();
        ServiceTermsActivity terms = Robolectric.buildActivity(ServiceTermsActivity.class,
                waitForStarted(about, ServiceTermsActivity.class)).setup().get();
        // The terms screen loads a bundled HTML asset into its WebView.
        assertEquals("file:///android_asset/userprotocal.html",
                shadowOf((WebView) terms.findViewById(R.id.webView1)).getLastLoadedUrl());
        // read returns -1 for an empty stream, so a positive first byte proves the asset exists
        // and has content.
        assertTrue(app().getAssets().open("userprotocal.html").read() > 0);

        about.findViewById(R.id.feed_back).performClick();
        waitForStarted(about, IMFeedBackActivity.class);
    }

    @Test
    public void feedbackFromTheServiceMenuIsStoredAndEmptyTextRefused() throws Exception {
        String me = newAccount();
        createAccount(me, "secret1");
        HomeActivity home = signIn(me, "secret1");
        home.findViewById(R.id.rightBarImage).performClick();
        // Item 1 of the home title bar menu opens feedback; HomeTest shows item 0 is the dial
        // entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        final IMFeedBackActivity feedback = Robolectric.buildActivity(IMFeedBackActivity.class,
                waitForStarted(home, IMFeedBackActivity.class)).setup().get();
        EditText input = (EditText) feedback.findViewById(R.id.editText);

        // Submitting with no text is refused with a toast and the screen stays open.
        feedback.findViewById(R.id.rightBarItemButton).performClick();
        assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // Builds 400 copies of 'a' by replacing the NUL chars of a blank array; the field keeps
        // only 300, and the counter shows 0 characters left.
        input.append(new String(new char[400]).replace('\0', 'a'));
        assertEquals(300, input.length());
        assertEquals("0", text(feedback, R.id.count));
        input.setText("");
        // Adding the account name makes the opinion unique, so finding it in the stub store can't
        // match text left by another run.
        String opinion = "座椅很干净 " + me;
        input.append(opinion);
        // Only checks that the counter changed for the new text; its exact value is not asserted.
        assertNotEquals("150", text(feedback, R.id.count));
        feedback.findViewById(R.id.rightBarItemButton).performClick();
        waitFor("feedback sent", () -> feedback.isFinishing());
        assertEquals("反馈上传成功", ShadowToast.getTextOfLatestToast());
        // The stub web service persists uploaded feedback to this JSON file, which is read back to
        // confirm the upload.
        String store = new String(Files.readAllBytes(Paths.get("stubs/run/web/store.json")), StandardCharsets.UTF_8);
        assertTrue(store.contains(opinion));
    }

    @Test
    public void afterBlockingAFriendTheFriendButtonAsksForFriendship() throws Exception {
        String me = newAccount();
        String other = newAccount();
        createAccount(me, "secret1");
        XMPPTCPConnection peer = other(other);
        HomeActivity home = signIn(me, "secret1");
        befriend(me, peer, other);
        IMFriendProfileActivity friend = openContact(ProfileTest.tab(home, 1), R.id.contacts_list_view, other).get();
        friend.findViewById(R.id.rightBarItemButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("no longer a friend", () -> "none".equals(DBManager.getInstance().queryRelationShipByJid(jid(other))));
        // Once the friendship has been ended by blocking, the friend button answers with a toast
        // instead of a dialog.
        friend.findViewById(R.id.friend_operation).performClick();
        assertEquals("添加好友", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatPhotoSurvivesRecreationAndAPhotoThatCannotBeSavedSendsNothing() throws Exception {
        String me = newAccount();
        String other = newAccount();
        createAccount(me, "secret1");
        createAccount(other, "secret2");
        IMFriendProfileActivity profile = search(signIn(me, "secret1"), other);
        profile.findViewById(R.id.send_message_button).performClick();
        ActivityController<IMSessionDetailActivity> chat = Robolectric.buildActivity(IMSessionDetailActivity.class,
                waitForStarted(profile, IMSessionDetailActivity.class)).setup();

        // no storage to save the picked photo in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        chat.get().findViewById(R.id.select_resource).performClick();
        // Lets the main looper run for 200 ms of posted work so the resource panel is showing
        // before its photo button is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        chat.get().findViewById(R.id.photo_button).performClick();
        // Takes the recorded pick intent so the result can be delivered back against it.
        Intent pick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        File photo = new File(app().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // An 80 by 60 PNG written to the cache directory acts as the picked image.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Waits for the latest dialog to be dismissed, which marks the end of the photo handling;
        // no conversation with the other account may exist afterwards.
        waitFor("photo handled", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(DBManager.getInstance().queryDialogById(other));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.get().findViewById(R.id.camera_button).performClick();
        Intent capture = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        // The camera intent names the file the photo must be written to, and the test writes a
        // JPEG there just as a camera would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        out = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The activity is recreated before the result arrives, so the output location has to
        // survive recreation for the photo to be found.
        chat.recreate();
        // A null data intent matches a camera that writes to EXTRA_OUTPUT and returns nothing
        // else.
        shadowOf(chat.get()).receiveResult(capture, Activity.RESULT_OK, null);
        // Exactly one message must end up in the conversation, proving the photo was sent once and
        // the earlier failed pick added nothing.
        waitFor("photo sent", () -> DBManager.getInstance().queryDialogById(other) != null
                && DBManager.getInstance().queryDialogById(other).getMessages().size() == 1);
    }
}
