/*
 * Owns one Smack XMPP connection as a shared singleton and runs the app's account, roster,
 * block-list, attention and chat-message traffic over it. Each public operation does its network
 * work on a new thread. The operation wraps the caller's listener in an IMXMPPCallBack, stores a
 * result code in an Android Message, and posts it to mHandler, which calls the listener back on
 * the handler's looper thread. A successful login starts a chain of follow-up loads (roster,
 * attention list, block list, device token), and each load writes its results into the local
 * database through DBManager. Incoming messages and presences reach processMessage and
 * processPresence through a stanza listener registered at connect time. They are stored and then
 * announced by app-wide broadcasts. The connection field is shared by all these threads: logout
 * and a failed login set it to null, and connectXMPP rebuilds it on next use.
 */
package com.jalvitix.carcar.imservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.dorridex.carcar.AttentionShip;
import cn.dorridex.carcar.Contact;
import cn.dorridex.carcar.ContactInvite;
import cn.dorridex.carcar.Dialog;
import cn.dorridex.carcar.Profile;
import cn.dorridex.carcar.RelationShip;
import cn.dorridex.carcar.User;
import cn.jpush.android.api.JPushInterface;

import com.jalvitix.carcar.CarApplication;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.attention.AttentionIQ;
import com.jalvitix.carcar.imservice.attention.AttentionIQProivder;
import com.jalvitix.carcar.imservice.block.BlockIQ;
import com.jalvitix.carcar.imservice.block.BlockListIQ;
import com.jalvitix.carcar.imservice.block.BlockListIQProvider;
import com.jalvitix.carcar.imservice.block.UnBlockIQ;
import com.jalvitix.carcar.imservice.device.DeviceIQ;
import com.jalvitix.carcar.imservice.resetpassword.ResetPasswordIQ;
import com.jalvitix.carcar.imservice.search.SearchIQ;
import com.jalvitix.carcar.imservice.search.SearchIQProvider;
import com.jalvitix.carcar.model.CarcarErrorType;
import com.jalvitix.carcar.model.RosterRequestStatus;
import com.jalvitix.carcar.model.RosterRequestType;
import com.jalvitix.carcar.ui.im.model.IMMessage;
import com.jalvitix.carcar.ui.im.model.IMReceiptType;
import com.jalvitix.carcar.ui.im.packetextension.BaseChildExtension;
import com.jalvitix.carcar.ui.im.packetextension.PresenceStatus;
import com.jalvitix.carcar.ui.im.packetextension.ServerReceipt;
import com.jalvitix.carcar.ui.usermanage.SelectRegistOrLoginActivity;
import com.jalvitix.carcar.util.JidUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.SharedPreferencesUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.QueryUserRequest;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

public class IMXMPPManagerImpl implements IMXMPPManager {
    /**
     * XMPP service domain: it is the domain part of every JID built here and the address that
     * custom IQs are sent to.
     */
    public final static String SERVER_NAME = "im.example";
    /**
     * The network host can be overridden by the carcar.xmpp.host system property; otherwise the
     * fixed default is used. SERVER_NAME still supplies the XMPP domain in both cases.
     */
    private final static String SERVER_HOST = System.getProperty("carcar.xmpp.host", "xmpp.host.example");
    private final static int SERVER_PORT = 5222;

    /**
     * Resource bound at login and appended by formatUserJID, so full JIDs produced by this class
     * end in "/CARCAR".
     */
    public final static String RESOURCE = "CARCAR";
    public final static String SECOND_RESOURCE = "SECOND_RESOURCE";
    private static final boolean local = false;

    /**
     * Lazily created by getInstance; every caller that goes through getInstance shares this
     * connection and handler.
     */
    private static IMXMPPManagerImpl instance;
    /**
     * Connect timeout in milliseconds (30 s), handed to the connection builder in both places that
     * build a connection.
     */
    private final static int CONNECTION_TIMEOUT = 30 * 1000;
    /**
     * Wait in milliseconds (60 s) for IQ replies that pass it to nextResultOrThrow; calls without
     * an argument use Smack's default reply timeout instead.
     */
    private final static int PACKET_REPLY_TIMEOUT = 60 * 1000;

    /**
     * Result codes carried in Message.what from worker threads to mHandler, whose switch picks the
     * listener call; the values must stay distinct, and 0 (the Message default) must stay unused.
     */
    private static final int LOGIN_FAILURE = 10;
    private static final int LOGIN_SUCCESS = 11;
    private static final int REGIST_ACCOUNT_FAILURE = 12;
    private static final int REGIST_ACCOUNT_SUCCESS = 13;
    private static final int ACCOUNT_SEARCH_FAILURE = 14;
    private static final int ACCOUNT_SEARCH_SUCCESS = 15;
    private static final int FRIEND_ADD_SUCCESS = 16;
    private static final int FRIEND_ADD_FAILURE = 17;
    private static final int ROSTER_DID_RELOAD = 18;
    private static final int ATTENTION_OPERATION_SUCCESS = 19;
    private static final int ATTENTION_OPERATION_FAILURE = 20;
    private static final int UPLOAD_DEVICE_TOKEN_SUCCESS = 21;
    private static final int UPLOAD_DEVICE_TOKEN_FAILURE = 22;
    private static final int CONFLICT_CONNECTION_CONDITION = 23;
    private static final int REMOVE_FRIEND_SUCCESS = 24;
    private static final int REMOVE_FRIEND_FAILURE = 25;
    private static final int RESET_PASSWORD_SUCCESS = 26;
    private static final int RESET_PASSWORD_FAILURE = 27;
    private static final int CHANGE_PASSWORD_SUCCESS = 28;
    private static final int CHANGE_PASSWORD_FAILURE = 29;
    private static final int ADD_BLOCK_LIST_SUCCESS = 30;
    private static final int ADD_BLOCK_LIST_FAILURE = 31;
    private static final int REMOVE_BLOCK_LIST_SUCCESS = 32;
    private static final int REMOVE_BLOCK_LIST_FAILURE = 33;

    /**
     * Shared between worker threads and the handler thread; it is null after logout or a failed
     * login until connectXMPP builds a new one.
     */
    private AbstractXMPPConnection mXmppConnection;
    /**
     * Kept in a field so the next connect or logout can unregister exactly the listener that was
     * added.
     */
    private StanzaListener packetListener;
    private ConnectionListener connectionListener;
    private RosterListener rosterListener;
    private String userName;
    private String passWord;
    /**
     * Set when the server closes the stream with a conflict and cleared at the start of every
     * login.
     */
    private boolean forceQuit = false;
    /**
     * Holds the conflict alert created by the handler so it is reachable after show().
     */
    protected AlertDialog dialog = null;

    static {
        // Providers must be registered before any stanza is parsed, so a static initializer is
        // used; without them the search, attention and block-list replies and the receipt
        // extension would not be parsed into these classes.
        ProviderManager.addIQProvider("query", "jabber:iq:search", new SearchIQProvider());
        ProviderManager.addIQProvider("query", "jabber:iq:attention", new AttentionIQProivder());
        ProviderManager.addExtensionProvider("server_received", "urn:xmpp:receipts", new ServerReceipt.Provider());
        ProviderManager.addIQProvider(BlockListIQ.BLOCK_ELEMENT, BlockListIQ.NAMESPACE, new BlockListIQProvider());
        // Manual mode stops Smack from answering subscription requests itself, leaving
        // processPresence to decide whether to approve.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
    }

    public boolean isForceQuit() {
        return forceQuit;
    }

    public void setForceQuit(boolean forceQuit) {
        this.forceQuit = forceQuit;
    }
    /**
     * Return Singleton Instance of XMPP Subsystem
     */
    public synchronized static IMXMPPManagerImpl getInstance() {
        if (instance == null) {
            instance = new IMXMPPManagerImpl();
        }
        return instance;
    }

    /**
     * Builds a TLS-required connection to SERVER_HOST:SERVER_PORT for domain SERVER_NAME. Empty
     * usernames are allowed because registAccount and resetPassword connect before any login.
     * Automatic reconnection is turned on for this connection object.
     */
    public IMXMPPManagerImpl() {
        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        builder.setHost(SERVER_HOST);
        builder.setServiceName(SERVER_NAME);
        builder.setDebuggerEnabled(false);
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        builder.allowEmptyOrNullUsernames();
        builder.setPort(SERVER_PORT);
        builder.setConnectTimeout(CONNECTION_TIMEOUT);
        XMPPTCPConnectionConfiguration configuration = builder.build();
        mXmppConnection = new XMPPTCPConnection(configuration);
        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(mXmppConnection);
        reconnectionManager.enableAutomaticReconnection();
    }

    /**
     * Rebuilds the connection with the constructor's settings if it was nulled, then connects only
     * when not already connected. It returns false only when connect() throws; an
     * already-connected connection returns true without touching its listeners.
     */
    private synchronized boolean connectXMPP() {
        boolean isConnected = true;
        if (mXmppConnection == null) {
            XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
            builder.setHost(SERVER_HOST);
            builder.setServiceName(SERVER_NAME);
            builder.setDebuggerEnabled(false);
            builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            builder.allowEmptyOrNullUsernames();
            builder.setPort(SERVER_PORT);
            builder.setConnectTimeout(CONNECTION_TIMEOUT);
            XMPPTCPConnectionConfiguration configuration = builder.build();
            mXmppConnection = new XMPPTCPConnection(configuration);
            ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(mXmppConnection);
            reconnectionManager.enableAutomaticReconnection();
        }
        try {
            if (!mXmppConnection.isConnected()) {
                mXmppConnection.connect();
                // Listeners are attached after each fresh connect; the connection and stanza
                // listeners then process events from this session onward.
                registConnectionListener();
                registPacketListener();
                Log.v("smack","connected to server!");
            }
        } catch (SmackException | IOException | XMPPException e) {
            isConnected = false;
            e.printStackTrace();
        }
        return isConnected;
    }

    /**
     * Requires a non-null connection; true only for a connected session that has completed login.
     */
    public boolean isAuthenticated() {
        return mXmppConnection.isConnected() && mXmppConnection.isAuthenticated();
    }

    public static boolean isFormatJID(String user) {
        return user.endsWith("@"+SERVER_NAME) || user.endsWith("@"+SERVER_NAME+"/" + RESOURCE);
    }

    public static String formatUserJID(String user) {
        return new StringBuilder().append(user).append("@").append(SERVER_NAME).append("/").append(RESOURCE).toString();
    }

    private void registConnectionListener() {
        // A connection object reused after disconnect() still holds the listener of its last connect.
        mXmppConnection.removeConnectionListener(connectionListener);
        // Only connectionClosedOnError does any work; the other callbacks are empty.
        connectionListener = new ConnectionListener() {

            @Override
            public void reconnectionSuccessful() {

            }

            @Override
            public void reconnectionFailed(Exception e) {

            }

            @Override
            public void reconnectingIn(int seconds) {

            }

            @Override
            public void connectionClosedOnError(Exception e) {
                if (e instanceof XMPPException.StreamErrorException) {
                    XMPPException.StreamErrorException streamException = (XMPPException.StreamErrorException) e;
                    StreamError error = streamException.getStreamError();
                    // A conflict stream error means the server ended this session because the same
                    // account bound the same resource elsewhere; other close errors are left to
                    // the reconnection manager.
                    if (error.getCondition() == StreamError.Condition.conflict) {
                        forceQuit = true;
                        // The alert must be built on the handler's looper thread, so only a code
                        // is posted from this listener thread.
                        mHandler.sendEmptyMessage(CONFLICT_CONNECTION_CONDITION);
                    }
                }
            }

            @Override
            public void connectionClosed() {

            }

            @Override
            public void connected(XMPPConnection connection) {

            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {

            }
        };
        mXmppConnection.addConnectionListener(connectionListener);
    }

    /**
     * Registered as a sync listener, so Smack delivers stanzas in arrival order and holds back the
     * next one while the database work below runs.
     */
    private void registPacketListener() {
        // Removing the previous listener first means a reconnect does not leave two listeners
        // storing every message twice.
        mXmppConnection.removeSyncStanzaListener(packetListener);
        packetListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                if (packet instanceof org.jivesoftware.smack.packet.Message) {
                    org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
                    processMessage(message);
                } else if (packet instanceof Presence) {
                    processPresence((Presence) packet);
                }
            }
        };

        // Passes only chat messages and presences; IQ replies are left to the packet collectors
        // used by the request methods.
        StanzaFilter filter = new StanzaFilter() {
            @Override
            public boolean accept(Stanza packet) {
                return packet instanceof org.jivesoftware.smack.packet.Message || packet instanceof Presence;
            }
        };
        mXmppConnection.addSyncStanzaListener(packetListener, filter);
    }

    private void processMessage(org.jivesoftware.smack.packet.Message message) {
        // Messages that carry a receipt extension are treated as receipts and never stored as chat
        // messages.
        if (message.getExtension("urn:xmpp:receipts") != null) {
            ExtensionElement extension = message.getExtension("urn:xmpp:receipts");
            String elementName = extension.getElementName();
            if (elementName.equals(IMReceiptType.server_received.name())) {
                ServerReceipt serverReceipt = ServerReceipt.from(message);
                String id = serverReceipt.getId();
            }
        } else {
            try {
                // The full sender JID is reduced to a bare JID and then to an account id, which is
                // the key for the contact lookup.
                String from = message.getFrom();
                String jid = JidUtil.fullJidToJid(from);
                String uid = JidUtil.jidToAccount(jid);
                Contact contact = DBManager.getInstance().queryContactByUid(uid);
                // An unknown sender gets a contact row at once, and its profile is fetched over
                // HTTP in the background while the message is processed.
                if (contact == null) {
                    contact = DBManager.getInstance().insertContactWithJid(jid);
                    loadProfileByContact(contact);
                }
                IMMessage iMessage = new IMMessage(message);
                // The dialog key is taken from the full sender JID, while the contact key above
                // came from the bare JID.
                String did = JidUtil.jidToAccount(message.getFrom());
                // Store the message if the relationship is both; otherwise only when preference type 2 is set
                if ((RosterPacket.ItemType.both.name().equals(DBManager.getInstance().queryRelationShipByJid(jid)))  || (!RosterPacket.ItemType.both.name().equals(DBManager.getInstance().queryRelationShipByJid(jid))&&SharedPreferencesUtil.getPrefrenceByType(MemoryCache.getInstance().getUserName(), 2))) {
                     // Reached when the relationship is both, or when preference type 2 is on for
                     // the current user; for example, a sender with relationship "from" and the
                     // preference off is dropped without a trace.
                     Dialog dialog = DBManager.getInstance().insertDialogWithDid(did);
                    dialog.setContact(contact);
                    dialog.getMessages();
                    cn.dorridex.carcar.Message dMessage = DBManager.getInstance().insertMessage(iMessage, dialog, contact);
                    // The stored message is also appended to the dialog's in-memory list so the
                    // dialog object holds it without a reload.
                    dialog.getMessages().add(dMessage);
                    // The update time is set to now before update(), so the dialog is stored with
                    // this message's arrival time.
                    dialog.setUpdate_time(System.currentTimeMillis());
                    dialog.update();
                    // The broadcast carries only the message id; receivers read the message itself
                    // from the database.
                    Intent intent = new Intent("com.jalvitix.carcar.im.recievemessage");
                    intent.putExtra("imNewMessage",iMessage.getMessageId());
                    CarApplication.getApplication().sendBroadcast(intent);
                    Log.v("message", message.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void processPresence(Presence presence) {
        // Every presence, including plain availability updates, ensures a contact row and starts
        // an HTTP profile fetch.
        System.out.println("Presence:" + presence);
        String jid = presence.getFrom();
        Contact contact = DBManager.getInstance().insertContactWithJid(jid);
        loadProfileByContact(contact);

        // The other side cancelled: the pending invite and the relationship are deleted, and the
        // UI is told to refresh.
        if (presence.getType() == Presence.Type.unsubscribe) {
            ContactInvite invite = DBManager.getInstance().queryContactInviteByJid(jid);
            if (invite != null) {
                invite.delete();
            }
            RelationShip relationShip = DBManager.getInstance().queryRelationShipByContact(contact);
            if (relationShip != null) {
                relationShip.delete();
            }
            Intent intent = new Intent();
            intent.setAction("com.jalvitix.carcar.im.refresh");
            CarApplication.getApplication().sendBroadcast(intent);
        }

        if (presence.getType() == Presence.Type.subscribe) {
            // Preference type 1 for the current user means incoming requests need approval; when
            // it is off, the else branch accepts them at once.
            if (SharedPreferencesUtil.getPrefrenceByType(MemoryCache.getInstance().getUserName(), 1)) {
                String status = presence.getStatus();
                ContactInvite invite = DBManager.getInstance().queryContactInviteByJid(jid);
                // A new request is stored when there is no invite, or when the invite was not one
                // this user sent (type "requested"). A request from someone this user already
                // asked is treated as mutual and approved below.
                if (invite==null|| !invite.getType().equals(RosterRequestType.requested.name())) {
                    // Records the incoming side as "from" with a not_agreed invite that carries
                    // the sender's status text, then notifies the UI.
                    DBManager.getInstance().insertRelationShipByJid(jid, RosterPacket.ItemType.from);
                    DBManager.getInstance().insertContactInvite(RosterRequestStatus.not_agreed.name(), RosterRequestType.request.name(), jid, status);
                    Intent intent = new Intent();
                    intent.setAction("com.jalvitix.carcar.im.notification");
                    CarApplication.getApplication().sendBroadcast(intent);
                } else {
                    // Mutual request: the subscribed reply goes out at once, and both sides are
                    // marked as friends whether or not the send succeeded.
                    Presence subscribedPresence = new Presence(Presence.Type.subscribed);
                    subscribedPresence.setTo(jid);
                    try {
                        mXmppConnection.sendStanza(subscribedPresence);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DBManager.getInstance().insertRelationShipByJid(jid, RosterPacket.ItemType.both);
                    DBManager.getInstance().insertContactInviteStatus(RosterRequestStatus.agreed.name(), jid);
                    Intent intent = new Intent();
                    intent.setAction("com.jalvitix.carcar.im.notification");
                    CarApplication.getApplication().sendBroadcast(intent);
                }
            } else {
                // The empty listener is not optional, because mHandler calls the listener without
                // a null check. The database writes below run immediately, before the roster
                // request finishes on its own thread.
                agreedRosterRequest(jid, new IMXMPPAddFriendListener() {
                    @Override
                    public void XMPPDidAddFriend(boolean success) {

                    }
                });
                DBManager.getInstance().insertRelationShipByJid(jid, RosterPacket.ItemType.both);
                DBManager.getInstance().insertContactInviteStatus(RosterRequestStatus.agreed.name(), jid);
                Intent intent = new Intent();
                intent.setAction("com.jalvitix.carcar.im.refresh");
                CarApplication.getApplication().sendBroadcast(intent);
            }
        }
    }

    /**
     * Fetches the attention list with an IQ get on a background thread. A failed request leaves
     * the list empty, so nothing is inserted and nothing is cleared. Only a null list from a
     * successful reply clears the attention table.
     */
    private void loadAttentionEntity() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                AttentionIQ iq = new AttentionIQ();
                iq.setType(IQ.Type.get);
                iq.setTo(SERVER_NAME);
                List<String> attentionList = new ArrayList<String>();
                try {
                    PacketCollector collector = mXmppConnection.createPacketCollectorAndSend(new StanzaIdFilter(iq.getStanzaId()), iq);
                    AttentionIQ response = collector.nextResultOrThrow(PACKET_REPLY_TIMEOUT);
                    attentionList = response.getJidList();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (attentionList == null) {
                    DBManager.getInstance().clearAttentionShip();
                    return;
                }
                for (String jid : attentionList) {
                    // Each JID is stored with flag "1", and its contact row and profile are
                    // refreshed.
                    DBManager.getInstance().insertAttentionShipByJid(jid,"1");
                    Contact contact = DBManager.getInstance().insertContactWithJid(jid);
                    loadProfileByContact(contact);
                }
            }
        }).start();
    }

    /**
     * Fetches the block list on a background thread. Unlike the attention load, an empty result
     * clears the block table, and so does a failed request, because the list then keeps its
     * initial empty value.
     */
    private void loadBolockList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                BlockListIQ iq = new BlockListIQ(IQ.Type.get);
                iq.setTo(SERVER_NAME);
                List<String> blockList = new ArrayList<String>();
                try {
                    // This overload lets Smack filter for the reply to this IQ, which has the same
                    // effect as the explicit StanzaIdFilter used elsewhere.
                    PacketCollector collector = mXmppConnection.createPacketCollectorAndSend(iq);
                    BlockListIQ response = collector.nextResultOrThrow(PACKET_REPLY_TIMEOUT);
                    blockList = response.getJidList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (blockList.size()>0){
	                for (String jid : blockList) {
		                DBManager.getInstance().insertBlockShipByJid(jid,"1");
		                Contact contact = DBManager.getInstance().insertContactWithJid(jid);
		                loadProfileByContact(contact);
	                }
                }else {
	                DBManager.getInstance().clearBlockShip();
                }
            }
        }).start();
    }

    @Override
    public void registAccount(String account, String password, String nickName, IMXMPPRegistAccountListener ls) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                IMXMPPCallBack<IMXMPPRegistAccountListener> rCallBack = new IMXMPPCallBack(ls);
                msg.obj = rCallBack;
                if (connectXMPP()) {
                    AccountManager accountManager = AccountManager.getInstance(mXmppConnection);
                    try {
                        Map<String, String> attributs = new HashMap<String, String>();
                        attributs.put("nickname", nickName);
                        accountManager.createAccount(account, password, attributs);
                        msg.what = REGIST_ACCOUNT_SUCCESS;
                    } catch (NoResponseException e) {
                        rCallBack.description = CarcarErrorType.NO_RESPONSE;
                        msg.what = REGIST_ACCOUNT_FAILURE;
                        e.printStackTrace();
                    } catch (XMPPErrorException e) {
                        // The server's error condition name is looked up in CarcarErrorType, so
                        // the listener receives a mapped error rather than the raw XMPP condition.
                        XMPPError xError = e.getXMPPError();
                        if (xError != null) {
                            String code = xError.getCondition().toString();
                            CarcarErrorType error = CarcarErrorType.getEnumByCode(code);
                            rCallBack.description = error;
                        } else {
                            rCallBack.description = CarcarErrorType.REGISTER_ERROR;
                        }
                        msg.what = REGIST_ACCOUNT_FAILURE;
                    } catch (NotConnectedException e) {
                        rCallBack.description = CarcarErrorType.NOT_CONNECT;
                        msg.what = REGIST_ACCOUNT_FAILURE;
                        e.printStackTrace();
                    }
                } else {
                    // A failed connect is reported as NOT_CONNECT without attempting registration.
                    msg.what = REGIST_ACCOUNT_FAILURE;
                    rCallBack.description = CarcarErrorType.NOT_CONNECT;
                    System.out.println("Connection fail!");
                }
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    public void changePassword(String account, String newPassword, IMXMPPChangePassListener ls) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                IMXMPPCallBack<IMXMPPChangePassListener> cCallBack = new IMXMPPCallBack(ls);
                msg.obj = cCallBack;

                try {
                    AccountManager accountManager = AccountManager.getInstance(mXmppConnection);
                    accountManager.changePassword(newPassword);
                    msg.what = CHANGE_PASSWORD_SUCCESS;
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                    msg.what = CHANGE_PASSWORD_FAILURE;
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                    msg.what = CHANGE_PASSWORD_FAILURE;
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    msg.what = CHANGE_PASSWORD_FAILURE;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void resetPassword(ResetPasswordIQ iq, IMXMPPResetPassListener ls) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                IMXMPPCallBack<IMXMPPResetPassListener> rCallBack = new IMXMPPCallBack(ls);
                msg.obj = rCallBack;
                if (connectXMPP()) {
                    try {
                        PacketCollector collector = mXmppConnection.createPacketCollectorAndSend(new StanzaIdFilter(iq.getStanzaId()), iq);
                        IQ response = collector.nextResultOrThrow();
                        if (response.getType() == IQ.Type.result) {
                            msg.what = RESET_PASSWORD_SUCCESS;
                        } else {
                            msg.what = RESET_PASSWORD_FAILURE;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = RESET_PASSWORD_FAILURE;
                    }
                } else {
                    msg.what = RESET_PASSWORD_FAILURE;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void uploadToken(DeviceIQ iq, IMXMPPUploadDeviceListener ls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                IMXMPPCallBack<IMXMPPUploadDeviceListener> uCallBack = new IMXMPPCallBack(ls);
                msg.obj = uCallBack;
                try {
                    PacketCollector collector = mXmppConnection.createPacketCollectorAndSend(new StanzaIdFilter(iq.getStanzaId()), iq);
                    IQ response = collector.nextResultOrThrow();
                    if (response.getType() == IQ.Type.result) {
                        msg.what = UPLOAD_DEVICE_TOKEN_SUCCESS;
                    } else {
                        msg.what = UPLOAD_DEVICE_TOKEN_FAILURE;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void login(final String username, final String password, IMXMPPLoginListener ls) {
        // Credentials and the forceQuit reset are applied on the calling thread before the worker
        // starts.
        userName = username;
        passWord = password;
        forceQuit = false;

        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                IMXMPPCallBack<IMXMPPLoginListener> lCallBack = new IMXMPPCallBack(ls);
                msg.obj = lCallBack;
                if (connectXMPP()) {
                    try {
                        // An already authenticated connection counts as success without a second
                        // login, so repeated calls are harmless.
                        if (mXmppConnection.isAuthenticated()) {
                            msg.what = LOGIN_SUCCESS;
                        } else {
                            mXmppConnection.login(username, password, RESOURCE);
                            msg.what = LOGIN_SUCCESS;
                            Log.v("smack","login success!");
                        }
                    } catch (XMPPException | SmackException | IOException e) {
                        msg.what = LOGIN_FAILURE;
                        // After a failed login the connection is closed and dropped, so the next
                        // connectXMPP builds a fresh one instead of reusing a half-open session.
                        mXmppConnection.disconnect();
                        mXmppConnection = null;
                        e.printStackTrace();
                    }
                } else {
                    msg.what = LOGIN_FAILURE;
                    // Only connection failures carry a description; authentication failures reach
                    // the listener with no reason.
                    lCallBack.description = CarcarErrorType.NOT_CONNECT;
                }
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    public void logout() {
        if (mXmppConnection != null) {
            mXmppConnection.removeAsyncStanzaListener(packetListener);
            mXmppConnection.removeConnectionListener(connectionListener);
            Roster roster = Roster.getInstanceFor(mXmppConnection);
            roster.removeRosterListener(rosterListener);
            mXmppConnection.disconnect();
            ReconnectionManager.getInstanceFor(mXmppConnection).disableAutomaticReconnection();
            mXmppConnection = null;
        }
    }

    @Override
    public void searchFriends(final String keyword, IMXMPPSearchAccountListener ls) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                IMXMPPCallBack<IMXMPPSearchAccountListener> sCallBack = new IMXMPPCallBack(ls);
                msg.obj = sCallBack;
                if (connectXMPP()) {
                    try {
                        if (mXmppConnection.isAuthenticated()) {
                            String selfJid = mXmppConnection.getUser();
                            String key = JidUtil.accountToJid(keyword);
                            if (selfJid.equals(key)) {
                                msg.what = ACCOUNT_SEARCH_FAILURE;
                            } else {
                                SearchIQ searchIQ = new SearchIQ(keyword);
                                searchIQ.setTo(SERVER_NAME);
                                PacketCollector collector = mXmppConnection.createPacketCollectorAndSend(new StanzaIdFilter(searchIQ.getStanzaId()), searchIQ);
                                SearchIQ searchResult = collector.nextResultOrThrow(PACKET_REPLY_TIMEOUT);
                                if (searchResult.getResult().equals("exist")) {
                                    msg.what = ACCOUNT_SEARCH_SUCCESS;
                                } else {
                                    msg.what = ACCOUNT_SEARCH_FAILURE;
                                    sCallBack.description = CarcarErrorType.USER_NOT_FOUND;
                                }
                            }
                        } else {
                            msg.what = ACCOUNT_SEARCH_FAILURE;
                            sCallBack.description = CarcarErrorType.NOT_LOGIN;
                        }
                    } catch (SmackException | XMPPErrorException e) {
                        e.printStackTrace();
                        sCallBack.description = CarcarErrorType.USER_NOT_FOUND;
                        msg.what = ACCOUNT_SEARCH_FAILURE;
                    }
                } else {
                    msg.what = ACCOUNT_SEARCH_FAILURE;
                    sCallBack.description = CarcarErrorType.NOT_CONNECT;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void sendXMPPMessage(final IMMessage iMessage) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (mXmppConnection == null || !mXmppConnection.isAuthenticated()) {
                    Log.v("xmpp", "not login!");
                    return;
                }
                org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
                message.setBody(iMessage.getPacketString());
                message.setTo(iMessage.getTo());
                // The send time is added in whole epoch seconds as text; for example,
                // 1700000000123 ms becomes "1700000000".
                BaseChildExtension extension = new BaseChildExtension("jabber:extension:sendtime", "query", System.currentTimeMillis() / 1000 + "");
                message.addExtension(extension);

                // The stanza id is set to the local message id, so the sent stanza and the stored
                // message share one identifier.
                message.setStanzaId(iMessage.getMessageId());
                message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
                try {
                    mXmppConnection.sendStanza(message);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Attaches a roster listener that only logs. It is called from the login-success branch and
     * needs a non-null connection; otherwise it does nothing.
     */
    public void registRosterListener() {
        if (mXmppConnection != null) {
            Roster roster = Roster.getInstanceFor(mXmppConnection);
            rosterListener = new RosterListener() {

                @Override
                public void entriesAdded(Collection<String> addresses) {
                    System.out.println("entries did added " + addresses);
                }

                @Override
                public void entriesUpdated(Collection<String> addresses) {
                    System.out.println("entries updated " + addresses);
                }

                @Override
                public void entriesDeleted(Collection<String> addresses) {
                    System.out.println("entries deleted " + addresses);
                }

                @Override
                public void presenceChanged(Presence presence) {
                    System.out.println("entries presence changed ");
                    if (presence.getType().equals(Presence.Type.subscribe)) {
                        System.out.println("收到 subscribe presence");
                    }
                }

            };
            roster.addRosterListener(rosterListener);
        }
    }

    @Override
    public void loadRosterEntity() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (mXmppConnection != null) {
                    Roster roster = Roster.getInstanceFor(mXmppConnection);
                    try {
                        roster.reloadAndWait();
                        Collection<RosterEntry> entries = roster.getEntries();
                        System.out.println("Roster did load Roster: " + entries);
                        for (RosterEntry entry : entries) {
                            DBManager.getInstance().insertRelationShip(entry);
                        }
                        Message msg = new Message();
                        msg.what = ROSTER_DID_RELOAD;
                        mHandler.sendMessage(msg);
                        Intent intent = new Intent("com.jalvitix.carcar.contactdidreload");
                        CarApplication.getApplication().sendBroadcast(intent);
                    } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Sends a caller-built attention IQ and maps the reply type to success or failure. A null
     * connection after logout or a failed login ends as failure through the caught
     * NullPointerException.
     */
    public void attentionOperation(final AttentionIQ iq, final IMXMPPAttentionListener ls){
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                IMXMPPCallBack<IMXMPPAttentionListener> aCallBack = new IMXMPPCallBack(ls);
                msg.obj = aCallBack;
                try {
                    PacketCollector collector = mXmppConnection.createPacketCollectorAndSend(new StanzaIdFilter(iq.getStanzaId()), iq);
                    IQ response = collector.nextResultOrThrow();
                    if (response.getType() == IQ.Type.result) {
                        msg.what = ATTENTION_OPERATION_SUCCESS;
                    } else {
                        msg.what = ATTENTION_OPERATION_FAILURE;
                    }
                } catch (SmackException.NotConnectedException | XMPPErrorException | NullPointerException | SmackException.NoResponseException e) {
                    msg.what = ATTENTION_OPERATION_FAILURE;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Same request pattern as attentionOperation, but for blocking. The callback's description is
     * never set, so the listener always receives null for it.
     */
    public void addToBlockList(final BlockIQ iq, final IMXMPPAddToBlockListener ls){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                IMXMPPCallBack<IMXMPPAddToBlockListener> aCallBack = new IMXMPPCallBack(ls);
                msg.obj = aCallBack;
                try {
                    PacketCollector collector = mXmppConnection.createPacketCollectorAndSend(new StanzaIdFilter(iq.getStanzaId()), iq);
                    IQ response = collector.nextResultOrThrow();
                    if (response.getType() == IQ.Type.result) {
                        msg.what = ADD_BLOCK_LIST_SUCCESS;
                    } else {
                        msg.what = ADD_BLOCK_LIST_FAILURE;
                    }
                } catch (SmackException.NotConnectedException | XMPPErrorException | NullPointerException | SmackException.NoResponseException e) {
                    msg.what = ADD_BLOCK_LIST_FAILURE;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Mirror of addToBlockList for unblocking; both outcomes go to one merged handler case.
     */
    public void removeFromBlockList(final UnBlockIQ iq, final IMXMPPRemoveFromBlockListener ls){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                IMXMPPCallBack<IMXMPPRemoveFromBlockListener> rCallBack = new IMXMPPCallBack(ls);
                msg.obj = rCallBack;
                try {
                    PacketCollector collector = mXmppConnection.createPacketCollectorAndSend(new StanzaIdFilter(iq.getStanzaId()), iq);
                    IQ response = collector.nextResultOrThrow();
                    if (response.getType() == IQ.Type.result) {
                        msg.what = REMOVE_BLOCK_LIST_SUCCESS;
                    } else {
                        msg.what = REMOVE_BLOCK_LIST_FAILURE;
                    }
                } catch (SmackException.NotConnectedException | XMPPErrorException | NullPointerException | SmackException.NoResponseException e) {
                    msg.what = REMOVE_BLOCK_LIST_FAILURE;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }
    @Override
    public void removeRosterEntity(final String jid, IMXMPPRemoveFriendListener ls) {
        final String userJid = JidUtil.fullJidToJid(jid);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                IMXMPPCallBack<IMXMPPRemoveFriendListener> rCallBack = new IMXMPPCallBack(ls);
                msg.obj = rCallBack;
                try {
                    if (!mXmppConnection.isAuthenticated()) {
                        throw new SmackException.NotLoggedInException();
                    }
                    if (mXmppConnection.isAnonymous()) {
                        throw new IllegalStateException("Anonymous users can't have a roster.");
                    }
                    RosterPacket packet = new RosterPacket();
                    packet.setType(IQ.Type.set);
                    RosterPacket.Item item = new RosterPacket.Item(userJid, null);
                    item.setItemType(RosterPacket.ItemType.remove);
                    packet.addRosterItem(item);
                    mXmppConnection.createPacketCollectorAndSend(packet).nextResultOrThrow();
                    Presence unsubscriptionPresence = new Presence(Presence.Type.unsubscribe);
                    unsubscriptionPresence.setTo(userJid);
                    mXmppConnection.sendStanza(unsubscriptionPresence);
                    msg.what = REMOVE_FRIEND_SUCCESS;
                } catch (SmackException.NotLoggedInException e) {
                    msg.what = REMOVE_FRIEND_FAILURE;
                    e.printStackTrace();
                } catch (SmackException.NoResponseException | XMPPErrorException | SmackException.NotConnectedException e) {
                    msg.what = REMOVE_FRIEND_FAILURE;
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void addRosterEntity(final String jid, final String status, IMXMPPAddFriendListener ls) {
        final String userJid = JidUtil.fullJidToJid(jid);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                IMXMPPCallBack<IMXMPPAddFriendListener> fCallBack = new IMXMPPCallBack(ls);
                msg.obj = fCallBack;
                Roster roster = Roster.getInstanceFor(mXmppConnection);
                try {
                    createEntryWithStatus(userJid, status);
                    msg.what = FRIEND_ADD_SUCCESS;
                } catch (SmackException.NotLoggedInException e) {
                    msg.what = FRIEND_ADD_FAILURE;
                    e.printStackTrace();
                } catch (SmackException.NoResponseException | XMPPErrorException | SmackException.NotConnectedException e) {
                    msg.what = FRIEND_ADD_FAILURE;
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Synchronous and throwing; callers must run it off the main thread. It adds a roster item
     * with no name or groups and waits for the server's result. Only then does it send a subscribe
     * presence that carries the caller's status text in a PresenceStatus extension, which the
     * receiver reads as the invite's message.
     */
    public void createEntryWithStatus(String user, String status) throws SmackException.NotLoggedInException, SmackException.NoResponseException, XMPPErrorException, SmackException.NotConnectedException {
        if (!mXmppConnection.isAuthenticated()) {
            throw new SmackException.NotLoggedInException();
        }
        if (mXmppConnection.isAnonymous()) {
            throw new IllegalStateException("Anonymous users can't have a roster.");
        }

        // Create and send roster entry creation packet.
        RosterPacket rosterPacket = new RosterPacket();
        rosterPacket.setType(IQ.Type.set);
        RosterPacket.Item item = new RosterPacket.Item(user, null);
        rosterPacket.addRosterItem(item);
        mXmppConnection.createPacketCollectorAndSend(rosterPacket).nextResultOrThrow();

        Presence subscriptionPresence = new Presence(Presence.Type.subscribe);
        PresenceStatus presenceStatus = new PresenceStatus();
        presenceStatus.setStatus(status);
        subscriptionPresence.setTo(user);
        subscriptionPresence.addExtension(presenceStatus);
        mXmppConnection.sendStanza(subscriptionPresence);
    }

    @Override
    public void agreedRosterRequest(final String jid, IMXMPPAddFriendListener ls) {
        final String userJid = JidUtil.fullJidToJid(jid);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                IMXMPPCallBack<IMXMPPAddFriendListener> fCallBack = new IMXMPPCallBack(ls);
                msg.obj = fCallBack;
                Roster roster = Roster.getInstanceFor(mXmppConnection);
                try {
                    roster.createEntry(userJid, null, null);
                    Presence subscriptionPresence = new Presence(Presence.Type.subscribed);
                    subscriptionPresence.setTo(userJid);
                    mXmppConnection.sendStanza(subscriptionPresence);
                    msg.what = FRIEND_ADD_SUCCESS;
                } catch (SmackException.NotLoggedInException e) {
                    msg.what = FRIEND_ADD_FAILURE;
                    e.printStackTrace();
                } catch (SmackException.NoResponseException | XMPPErrorException | SmackException.NotConnectedException e) {
                    msg.what = FRIEND_ADD_FAILURE;
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Runs on the handler thread after a roster reload and starts one HTTP profile fetch per
     * stored relationship.
     */
    private void loadRosterProfile() {
        Collection<RelationShip> ships = DBManager.getInstance().queryAllRelationShip();
        for (RelationShip ship : ships) {
            Contact contact = ship.getContact();
            loadProfileByContact(contact);
        }
    }

    private void loadAttentionProfile() {
        List<AttentionShip> attentionList = DBManager.getInstance().queryAttentionList();
        for (AttentionShip ship : attentionList) {
            Contact contact = ship.getContact();
            loadProfileByContact(contact);
        }
    }

    /**
     * Builds the device registration IQ from the app's device tag and the JPush registration id.
     * It passes a null listener, so its outcome is reported to no caller.
     */
    private void uploadToken() {
        DeviceIQ iq = new DeviceIQ(IQ.Type.set);
        iq.setDeviceType("android");
        iq.setLanguage("ch");
        iq.setTo(SERVER_NAME);
        iq.setDeviceTag(CarApplication.getApplication().getDeviceTag());
        iq.setJpushToken(JPushInterface.getRegistrationID(CarApplication.getApplication()));
        uploadToken(iq, null);
    }

    /**
     * Queries the user by contact id over HTTP. Only a 200 response is applied; a contact without
     * a profile first gets a new profile row linked and saved, so that updateContactWithResponse
     * has a profile to fill.
     */
    private void loadProfileByContact(final Contact contact) {
        QueryUserRequest req = new QueryUserRequest(contact.getUser_id());
        WebServiceManager.getInstance().requestAsyncHttpClient(req, QueryUserResponse.class, new WebServiceManager.HttpClientListener() {
            @Override
            public void onHttpResponse(Object httpResponse, int statusCode, KError error) {
                if (statusCode == 200) {
                    Profile profile = contact.getProfile();
                    if (profile == null) {
                        profile = DBManager.getInstance().insertUserProfile(contact.getUser_id());
                        contact.setProfile(profile);
                        contact.update();
                    }
                    QueryUserResponse response = (QueryUserResponse) httpResponse;
                    DBManager.getInstance().updateContactWithResponse(contact, response);
                }
            }
        });
    }

    /**
     * Carries a listener and an optional error from a worker thread to mHandler inside
     * Message.obj; each result code implies the listener type that the handler casts to.
     */
    private class IMXMPPCallBack<T> {
        public IMXMPPCallBack(T ls) {
            listener = ls;
        }

        T listener;
        CarcarErrorType description;
    }

    /**
     * The Handler(Callback) constructor binds to the looper of the thread that creates this
     * instance, so the first getInstance call must happen on a looper thread, normally the main
     * thread. Every listener callback runs there.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case LOGIN_SUCCESS: {
                    IMXMPPCallBack<IMXMPPLoginListener> lcallBack = (IMXMPPCallBack<IMXMPPLoginListener>) msg.obj;
                    // Login callers such as the conflict dialog pass a null listener, so only this
                    // branch and the login-failure branch check for null.
                    if (lcallBack.listener != null) {
                        lcallBack.listener.XMPPDidLoginSuccess();
                    }
                    System.out.println("Login success!");
                    // Follow-up work after login: the roster, attention and block loads and the
                    // token upload each start their own thread and post their own results.
                    registRosterListener();
                    loadRosterEntity();
                    loadAttentionEntity();
                    loadBolockList();
                    uploadToken();
                }
                break;
                case LOGIN_FAILURE: {
                    IMXMPPCallBack<IMXMPPLoginListener> lcallBack = (IMXMPPCallBack<IMXMPPLoginListener>) msg.obj;
                    if (lcallBack.listener != null) {
                        lcallBack.listener.XMPPDidLoginFailure();
                    }
                }
                break;
                case REGIST_ACCOUNT_SUCCESS: {
                    // The registration session was never logged in, so it is closed here. The next
                    // login's connectXMPP then reconnects this same object.
                    if (mXmppConnection != null) {
                        mXmppConnection.disconnect();
                    }
                    IMXMPPCallBack<IMXMPPRegistAccountListener> rCallBack = (IMXMPPCallBack<IMXMPPRegistAccountListener>) msg.obj;
                    rCallBack.listener.XMPPDidRegistAccountSuccess();
                }
                break;
                case REGIST_ACCOUNT_FAILURE: {
                    IMXMPPCallBack<IMXMPPRegistAccountListener> rCallBack = (IMXMPPCallBack<IMXMPPRegistAccountListener>) msg.obj;
                    rCallBack.listener.XMPPDidRegistAccountFailure(rCallBack.description);
                }
                break;
                case ACCOUNT_SEARCH_SUCCESS: {
                    IMXMPPCallBack<IMXMPPSearchAccountListener> sCallBack = (IMXMPPCallBack<IMXMPPSearchAccountListener>) msg.obj;
                    sCallBack.listener.XMPPDidSearchAccountComplete(true, null);
                }
                break;
                case ACCOUNT_SEARCH_FAILURE: {
                    IMXMPPCallBack<IMXMPPSearchAccountListener> sCallBack = (IMXMPPCallBack<IMXMPPSearchAccountListener>) msg.obj;
                    sCallBack.listener.XMPPDidSearchAccountComplete(false, sCallBack.description);
                }
                break;
                case FRIEND_ADD_SUCCESS: {
                    IMXMPPCallBack<IMXMPPAddFriendListener> fCallBack = (IMXMPPCallBack<IMXMPPAddFriendListener>) msg.obj;
                    fCallBack.listener.XMPPDidAddFriend(true);
                }
                break;
                case FRIEND_ADD_FAILURE: {
                    IMXMPPCallBack<IMXMPPAddFriendListener> fCallBack = (IMXMPPCallBack<IMXMPPAddFriendListener>) msg.obj;
                    fCallBack.listener.XMPPDidAddFriend(false);
                }
                break;
                case REMOVE_FRIEND_SUCCESS: {
                    IMXMPPCallBack<IMXMPPRemoveFriendListener> rCallBack = (IMXMPPCallBack<IMXMPPRemoveFriendListener>) msg.obj;
                    rCallBack.listener.XMPPDidRemoveFriend(true);
                }
                break;
                case REMOVE_FRIEND_FAILURE: {
                    IMXMPPCallBack<IMXMPPRemoveFriendListener> rCallBack = (IMXMPPCallBack<IMXMPPRemoveFriendListener>) msg.obj;
                    rCallBack.listener.XMPPDidRemoveFriend(false);
                }
                break;
                case ROSTER_DID_RELOAD: {
                    loadRosterProfile();
                }
                break;
                case ATTENTION_OPERATION_SUCCESS: {
                    IMXMPPCallBack<IMXMPPAttentionListener> aCallBack = (IMXMPPCallBack<IMXMPPAttentionListener>) msg.obj;
                    aCallBack.listener.XMPPDiddealAttention(true);
                }
                break;
                case ATTENTION_OPERATION_FAILURE: {
                    IMXMPPCallBack<IMXMPPAttentionListener> aCallBack = (IMXMPPCallBack<IMXMPPAttentionListener>) msg.obj;
                    aCallBack.listener.XMPPDiddealAttention(false);
                }
                break;
                case CHANGE_PASSWORD_SUCCESS: {
                    IMXMPPCallBack<IMXMPPChangePassListener> cCallBack = (IMXMPPCallBack<IMXMPPChangePassListener>) msg.obj;
                    cCallBack.listener.XMPPDidChangePassword(true);
                }
                break;
                case CHANGE_PASSWORD_FAILURE: {
                    IMXMPPCallBack<IMXMPPChangePassListener> cCallBack = (IMXMPPCallBack<IMXMPPChangePassListener>) msg.obj;
                    cCallBack.listener.XMPPDidChangePassword(false);
                }
                break;
                case RESET_PASSWORD_SUCCESS: {
                    IMXMPPCallBack<IMXMPPResetPassListener> rCallBack = (IMXMPPCallBack<IMXMPPResetPassListener>) msg.obj;
                    rCallBack.listener.XMPPDidResetPassword(true);
                }
                break;
                case RESET_PASSWORD_FAILURE: {
                    IMXMPPCallBack<IMXMPPResetPassListener> rCallBack = (IMXMPPCallBack<IMXMPPResetPassListener>) msg.obj;
                    rCallBack.listener.XMPPDidResetPassword(false);
                }
                break;
                case CONFLICT_CONNECTION_CONDITION: {
                        // The alert needs a current activity to attach to; without one the
                        // conflict is only recorded in forceQuit.
                        final Activity topActivity = CarApplication.getApplication().getCurrentActivity();
                        if(topActivity != null) {
                            dialog = new AlertDialog.Builder(topActivity)
                                    .setMessage("您的账号在其他设备登陆，您已被迫下线，要重新登陆吗")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @SuppressLint("NewApi")
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            // Cancel: log out, mark the stored user as no longer
                                            // logged in, clear the memory cache, and replace the
                                            // whole task with the register-or-login screen through
                                            // finishAffinity.
                                            dialogInterface.dismiss();//取消弹出框
                                            IMXMPPManagerImpl.this.logout();
                                            User user = MemoryCache.getInstance().getUser();
                                            // The user is read from MemoryCache before Destroy()
                                            // clears the cache.
                                            user.setCurrent_login(false);
                                            user.update();

                                            MemoryCache.Destroy();
                                            Intent intent = new Intent();
                                            intent.setClass(topActivity, SelectRegistOrLoginActivity.class);
                                            topActivity.startActivity(intent);
                                            topActivity.finishAffinity();
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialogInterface.dismiss();
                                            // Confirm: logout drops the old connection, and login
                                            // then builds a new one with the credentials saved for
                                            // the cached user. The null listener is allowed by the
                                            // login branches.
                                            IMXMPPManagerImpl.this.logout();
                                            User user = MemoryCache.getInstance().getUser();
                                            String userName = user.getUser_name();
                                            String userPwd = user.getUser_password();
                                            IMXMPPManagerImpl.this.login(userName, userPwd, null);
                                        }
                                    }).create();
                            // Touching outside the alert does not dismiss it, so the user has to
                            // pick one of the two buttons.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                }
                break;
                case ADD_BLOCK_LIST_SUCCESS: {
                    IMXMPPCallBack<IMXMPPAddToBlockListener> aCallBack = (IMXMPPCallBack<IMXMPPAddToBlockListener>) msg.obj;
                    aCallBack.listener.XMPPDidAddToBlock(true,aCallBack.description);
                }
                break;
                case ADD_BLOCK_LIST_FAILURE: {
                    IMXMPPCallBack<IMXMPPAddToBlockListener> aCallBack = (IMXMPPCallBack<IMXMPPAddToBlockListener>) msg.obj;
                    aCallBack.listener.XMPPDidAddToBlock(false, aCallBack.description);
                }
                break;
                // Both unblock codes share one branch, and the success flag is derived from which
                // code arrived.
                case REMOVE_BLOCK_LIST_SUCCESS:
                case REMOVE_BLOCK_LIST_FAILURE: {
                    IMXMPPCallBack<IMXMPPRemoveFromBlockListener> rCallBack = (IMXMPPCallBack<IMXMPPRemoveFromBlockListener>) msg.obj;
                    rCallBack.listener.XMPPDidRemoveFromBlock(msg.what == REMOVE_BLOCK_LIST_SUCCESS, rCallBack.description);
                }
                break;

                default:
                    break;
            }
            // Returning false lets Handler.handleMessage also run, which is a no-op for a plain
            // Handler.
            return false;
        }
    });

    /**
     * Called on mHandler's thread; the failure callback carries no reason.
     */
    public static interface IMXMPPLoginListener {
        public void XMPPDidLoginSuccess();

        public void XMPPDidLoginFailure();
    }

    /**
     * The failure description is NOT_CONNECT, NO_RESPONSE, REGISTER_ERROR or the CarcarErrorType
     * mapped from the server's error condition.
     */
    public static interface IMXMPPRegistAccountListener {
        public void XMPPDidRegistAccountSuccess();

        public void XMPPDidRegistAccountFailure(CarcarErrorType description);
    }

    /**
     * isExist is true only when the server answered "exist"; the description is null on success
     * and on a search for the user's own account.
     */
    public static interface IMXMPPSearchAccountListener {
        public void XMPPDidSearchAccountComplete(boolean isExist, CarcarErrorType description);
    }

    /**
     * Shared by addRosterEntity and agreedRosterRequest; both report through the same pair of
     * result codes.
     */
    public static interface IMXMPPAddFriendListener {
        public void XMPPDidAddFriend(boolean isSuccess);
    }

    /**
     * Success means the server acknowledged the roster removal and the unsubscribe presence was
     * sent.
     */
    public static interface IMXMPPRemoveFriendListener {
        public void XMPPDidRemoveFriend(boolean isSuccess);
    }

    public static interface IMXMPPGetAttentionListener{
        public void XMPPDidGetAttention(boolean success);
    }

    /**
     * Receives the outcome of attentionOperation; a reply of any type other than result counts as
     * false.
     */
    public static interface IMXMPPAttentionListener{
        public void XMPPDiddealAttention(boolean success);
    }

    /**
     * Receives the outcome of resetPassword; a failed connect, an error reply and an exception are
     * all reported as false.
     */
    public static interface IMXMPPResetPassListener{
        public void XMPPDidResetPassword(boolean success);
    }

    /**
     * Receives the outcome of changePassword; every caught failure is reported as false, with no
     * cause.
     */
    public static interface IMXMPPChangePassListener{
        public void XMPPDidChangePassword(boolean success);
    }

    public static interface IMXMPPUploadDeviceListener {
        public void XMPPDidUploadDevice(boolean success);
    }

    /**
     * The description parameter is null in every call made here.
     */
    public static interface IMXMPPAddToBlockListener{
        public void XMPPDidAddToBlock(boolean success,CarcarErrorType description);
    }
    /**
     * Same contract as the add-to-block listener, reached through the merged handler case.
     */
    public static interface IMXMPPRemoveFromBlockListener{
        public void XMPPDidRemoveFromBlock(boolean success,CarcarErrorType description);
    }
}
