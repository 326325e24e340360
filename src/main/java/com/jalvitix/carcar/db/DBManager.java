/*
 * Keeps the app's local chat data in one greenDAO session: contacts with their profiles, the
 * logged-in user, roster subscriptions, friend requests, follow and block rows, dialogs and
 * messages. Most write methods first cut the jid to its bare form and then call
 * insertContactWithJid, so a Contact and its Profile exist before the row that points at them is
 * saved. Lookups use query builders limited to one row, which return null when nothing matches.
 * The synchronized methods share the instance lock, so no other synchronized method can run
 * between one's check for a key and its insert.
 */
package com.jalvitix.carcar.db;

import android.database.sqlite.SQLiteDatabase;

import cn.dorridex.carcar.AttentionShip;
import cn.dorridex.carcar.AttentionShipDao;
import cn.dorridex.carcar.BlockShip;
import cn.dorridex.carcar.BlockShipDao;
import cn.dorridex.carcar.Contact;
import cn.dorridex.carcar.ContactDao;
import cn.dorridex.carcar.ContactInvite;
import cn.dorridex.carcar.ContactInviteDao;
import cn.dorridex.carcar.DaoMaster;
import cn.dorridex.carcar.DaoSession;
import cn.dorridex.carcar.Dialog;
import cn.dorridex.carcar.DialogDao;
import cn.dorridex.carcar.Message;
import cn.dorridex.carcar.MessageDao;
import cn.dorridex.carcar.Profile;
import cn.dorridex.carcar.ProfileDao;
import cn.dorridex.carcar.RelationShip;
import cn.dorridex.carcar.RelationShipDao;
import cn.dorridex.carcar.User;
import cn.dorridex.carcar.UserDao;

import com.jalvitix.carcar.CarApplication;
import com.jalvitix.carcar.model.RosterRequestStatus;
import com.jalvitix.carcar.model.RosterRequestType;
import com.jalvitix.carcar.ui.im.model.IMMessage;
import com.jalvitix.carcar.util.PinYinUtil;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;

/**
 * Singleton over the greenDAO session of the local database. Every jid is stored bare (without
 * resource); "insert" methods update the row with the same key when there is one.
 */
public class DBManager {
    /**
     * File name of the SQLite database; a different name makes the app open a new, empty database.
     */
    private static final String DB_NAME = "carcar-db";

    /**
     * Built on the first getInstance call and then kept for the life of the process.
     */
    private static DBManager instance;

    /**
     * Every method uses this session, and all its DAOs work on the one writable database opened in
     * the constructor.
     */
    private DaoSession daoSession;

    private DBManager() {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes,
        // so stored rows do not survive a schema change.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(CarApplication.getApplication(), DB_NAME, null);
        // Opens the database, creating it on first use, on the calling thread, so the first
        // getInstance call does disk work.
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    /**
     * Synchronized so two threads making the first call at once cannot build two sessions over the
     * same file.
     */
    public synchronized static DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    /**
     * Cuts everything from the first slash, e.g. "u1@host/phone" becomes "u1@host"; a jid without
     * a slash comes back unchanged and null stays null.
     */
    private static String bareJid(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    /**
     * Keeps the part before the first '@', e.g. "u1@host" gives "u1"; a string without '@' comes
     * back whole. The contact and profile user ids are this value.
     */
    private static String jidToUid(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    /** Section key of the contact list: first letter of the nick name, or of the account. */
    private static String letterOf(Contact contact) {
        Profile profile = contact.getProfile();
        // Falls back to the user id when there is no profile or the nick name is null or empty, so
        // a contact whose profile is new gets the letter of "u1".
        String name = profile != null && profile.getNick_name() != null && profile.getNick_name().length() > 0
                ? profile.getNick_name() : contact.getUser_id();
        // An empty string goes to PinYinUtil when both names are missing.
        return PinYinUtil.getFirstLetter(name == null ? "" : name);
    }

    // ---------------------------------------------------------------- contacts and profiles

    public synchronized Contact insertContactWithJid(String jid) {
        // Creates the contact with uid, profile and letter when missing, and gives a stored
        // contact without a profile a new one; a stored contact that already has a profile comes
        // back untouched, so its letter is not recomputed here.
        String bare = bareJid(jid);
        ContactDao dao = daoSession.getContactDao();
        Contact contact = dao.queryBuilder().where(ContactDao.Properties.User_jid.eq(bare)).limit(1).unique();
        if (contact == null) {
            contact = new Contact();
            contact.setUser_jid(bare);
            contact.setUser_id(jidToUid(bare));
            // The profile is set before the letter because letterOf reads the nick name from it; a
            // newly created profile has no nick name yet, so the letter comes from the uid.
            contact.setProfile(insertUserProfile(contact.getUser_id()));
            contact.setLetter(letterOf(contact));
            // greenDAO's insert gives the entity its row id, which the relation rows later link to
            // through setContact.
            dao.insert(contact);
        } else if (contact.getProfile() == null) {
            contact.setProfile(insertUserProfile(contact.getUser_id()));
            contact.setLetter(letterOf(contact));
            dao.update(contact);
        }
        return contact;
    }

    /**
     * Matches on the uid part only; returns null when no contact has it.
     */
    public Contact queryContactByUid(String uid) {
        return daoSession.getContactDao().queryBuilder()
                .where(ContactDao.Properties.User_id.eq(uid)).limit(1).unique();
    }

    /**
     * The letter is recomputed because it comes from the nick name that the reply may have
     * changed.
     */
    public synchronized void updateContactWithResponse(Contact contact, QueryUserResponse response) {
        Profile profile = contact.getProfile();
        if (profile == null) {
            profile = insertUserProfile(contact.getUser_id());
            contact.setProfile(profile);
        }
        // This writes the profile row itself; the contact update below stores only the letter and
        // the profile link.
        updateProfileWithResponse(profile, response);
        contact.setLetter(letterOf(contact));
        daoSession.getContactDao().update(contact);
    }

    /** Returns the profile row of this user id, creating an empty one when there is none. */
    public synchronized Profile insertUserProfile(String uid) {
        ProfileDao dao = daoSession.getProfileDao();
        Profile profile = dao.queryBuilder().where(ProfileDao.Properties.User_id.eq(uid)).limit(1).unique();
        if (profile == null) {
            profile = new Profile();
            profile.setUser_id(uid);
            // The new row holds only the user id; every other field stays null until
            // updateProfileWithResponse fills it.
            dao.insert(profile);
        }
        return profile;
    }

    /**
     * Writes the whole entity back; the profile must already have a row id, such as one from
     * insertUserProfile.
     */
    public void updateProfile(Profile profile) {
        daoSession.getProfileDao().update(profile);
    }

    /**
     * Every field takes the reply's value even when that value is null, so the reply replaces the
     * stored data instead of merging with it.
     */
    public void updateProfileWithResponse(Profile profile, QueryUserResponse response) {
        // The reply's user name is used only when the profile has no user id, so an existing key
        // is never overwritten.
        if (profile.getUser_id() == null) {
            profile.setUser_id(response.getUsername());
        }
        profile.setNick_name(response.getNick_name());
        profile.setSex(response.getSex());
        profile.setBirthday(response.getBirthday());
        profile.setHometown(response.getHometown());
        profile.setSchool(response.getSchool());
        profile.setJob(response.getJob());
        profile.setSignature(response.getSignature());
        profile.setPhone(response.getPhone());
        profile.setAvatar(response.getAvatar());
        profile.setPics(response.getPics());
        profile.setDriving_licence(response.getDriving_licence());
        profile.setCar_licence(response.getCar_licence());
        profile.setIdentify_card(response.getIdentify_card());
        daoSession.getProfileDao().update(profile);
    }

    // ---------------------------------------------------------------- users

    /** Returns the user row of this id; no other user stays marked as the current login. */
    public synchronized User insertUser(String userName) {
        UserDao dao = daoSession.getUserDao();
        // Clears the flag on every flagged row first; this method does not set the flag on the
        // user it returns.
        for (User other : dao.queryBuilder().where(UserDao.Properties.Current_login.eq(true)).list()) {
            other.setCurrent_login(false);
            dao.update(other);
        }
        User user = queryUserByUserName(userName);
        if (user == null) {
            user = new User();
            user.setUser_name(userName);
            // A new row holds only the user name.
            dao.insert(user);
        }
        return user;
    }

    /**
     * Returns null when no row is flagged as the current login.
     */
    public User queryCurrentUser() {
        return daoSession.getUserDao().queryBuilder()
                .where(UserDao.Properties.Current_login.eq(true)).limit(1).unique();
    }

    public User queryUserByUserName(String userName) {
        return daoSession.getUserDao().queryBuilder()
                .where(UserDao.Properties.User_name.eq(userName)).limit(1).unique();
    }

    /**
     * The session picks the DAO from the entity's class, so this works for any entity type here;
     * the entity must already have a row.
     */
    public void updateEntity(Object entity) {
        daoSession.update(entity);
    }

    // ---------------------------------------------------------------- roster relations

    public void insertRelationShip(RosterEntry entry) {
        // getUser gives the entry's jid; the resource is cut off in the call below.
        insertRelationShipByJid(entry.getUser(), entry.getType());
    }

    /**
     * Keeps one relation row per bare jid: an existing row takes the new type and contact,
     * otherwise a new row is made.
     */
    public synchronized void insertRelationShipByJid(String jid, RosterPacket.ItemType type) {
        String bare = bareJid(jid);
        Contact contact = insertContactWithJid(bare);
        RelationShipDao dao = daoSession.getRelationShipDao();
        RelationShip ship = dao.queryBuilder().where(RelationShipDao.Properties.Jid.eq(bare)).limit(1).unique();
        if (ship == null) {
            ship = new RelationShip();
            ship.setJid(bare);
        }
        // The enum name is stored, e.g. ItemType.both becomes "both", the value
        // queryAllFriendContacts filters on.
        ship.setShip(type.name());
        ship.setContact(contact);
        // With a key set, insertOrReplace replaces that row; with none it inserts a new one.
        dao.insertOrReplace(ship);
    }

    /**
     * Matches on the contact's row id, not the jid; a null contact gives null.
     */
    public RelationShip queryRelationShipByContact(Contact contact) {
        if (contact == null) {
            return null;
        }
        return daoSession.getRelationShipDao().queryBuilder()
                .where(RelationShipDao.Properties.Contact_id.eq(contact.getId())).limit(1).unique();
    }

    /** Returns the subscription name (none/to/from/both) or null. */
    public String queryRelationShipByJid(String jid) {
        RelationShip ship = daoSession.getRelationShipDao().queryBuilder()
                .where(RelationShipDao.Properties.Jid.eq(bareJid(jid))).limit(1).unique();
        return ship == null ? null : ship.getShip();
    }

    /**
     * Goes from uid to contact to relation; null at any step gives null.
     */
    public String queryRelationShipByUid(String uid) {
        RelationShip ship = queryRelationShipByContact(queryContactByUid(uid));
        return ship == null ? null : ship.getShip();
    }

    public Collection<RelationShip> queryAllRelationShip() {
        // Every stored relation, whatever its subscription.
        return daoSession.getRelationShipDao().loadAll();
    }

    /** Contacts whose roster subscription is both ways. */
    public Collection<Contact> queryAllFriendContacts() {
        List<Contact> contacts = new ArrayList<Contact>();
        List<RelationShip> ships = daoSession.getRelationShipDao().queryBuilder()
                .where(RelationShipDao.Properties.Ship.eq(RosterPacket.ItemType.both.name())).list();
        for (RelationShip ship : ships) {
            // Relations with no linked contact are skipped.
            if (ship.getContact() != null) {
                contacts.add(ship.getContact());
            }
        }
        return contacts;
    }

    // ---------------------------------------------------------------- friend requests

    /** A null validate keeps the verification text already stored. */
    public synchronized void insertContactInvite(String status, String type, String jid, String validate) {
        // Same find-or-create by bare jid as the relation rows; status, type and contact are
        // overwritten on every call.
        String bare = bareJid(jid);
        Contact contact = insertContactWithJid(bare);
        ContactInvite invite = queryContactInviteByJid(bare);
        if (invite == null) {
            invite = new ContactInvite();
            invite.setJid(bare);
        }
        invite.setStatus(status);
        invite.setType(type);
        // The user id is the contact's, which is the uid part of the jid.
        invite.setUser_id(contact.getUser_id());
        invite.setContact(contact);
        if (validate != null) {
            invite.setValidate_info(validate);
        }
        daoSession.getContactInviteDao().insertOrReplace(invite);
    }

    /** Sets the status of the stored request; without one, stores it as a request from that jid. */
    public synchronized void insertContactInviteStatus(String status, String jid) {
        // queryContactInviteByJid strips the resource itself, so the jid may still carry one.
        ContactInvite invite = queryContactInviteByJid(jid);
        if (invite == null) {
            // A new row gets type request and no verification text.
            insertContactInvite(status, RosterRequestType.request.name(), jid, null);
        } else {
            invite.setStatus(status);
            daoSession.getContactInviteDao().update(invite);
        }
    }

    public ContactInvite queryContactInviteByJid(String jid) {
        return daoSession.getContactInviteDao().queryBuilder()
                .where(ContactInviteDao.Properties.Jid.eq(bareJid(jid))).limit(1).unique();
    }

    public void removeContactInviteByJid(String jid) {
        ContactInviteDao dao = daoSession.getContactInviteDao();
        // Deletes every row with this bare jid in one transaction; when none matches, nothing is
        // deleted.
        dao.deleteInTx(dao.queryBuilder().where(ContactInviteDao.Properties.Jid.eq(bareJid(jid))).list());
    }

    /** Requests from others that are still waiting for an answer. */
    public List<ContactInvite> queryAllContactInvites() {
        // Both conditions must hold: status not_agreed and type request.
        return daoSession.getContactInviteDao().queryBuilder()
                .where(ContactInviteDao.Properties.Status.eq(RosterRequestStatus.not_agreed.name()),
                        ContactInviteDao.Properties.Type.eq(RosterRequestType.request.name())).list();
    }

    // ---------------------------------------------------------------- attention and block lists

    public synchronized void insertAttentionShipByJid(String jid, String ship) {
        // One follow row per bare jid, keeping the ship string as given.
        String bare = bareJid(jid);
        Contact contact = insertContactWithJid(bare);
        AttentionShipDao dao = daoSession.getAttentionShipDao();
        AttentionShip attention = dao.queryBuilder().where(AttentionShipDao.Properties.Jid.eq(bare)).limit(1).unique();
        if (attention == null) {
            attention = new AttentionShip();
            attention.setJid(bare);
        }
        attention.setShip(ship);
        attention.setContact(contact);
        dao.insertOrReplace(attention);
    }

    public String queryAttentionShipByUid(String uid) {
        // Goes from uid to contact to follow row by contact id; null when either is missing.
        Contact contact = queryContactByUid(uid);
        if (contact == null) {
            return null;
        }
        AttentionShip attention = daoSession.getAttentionShipDao().queryBuilder()
                .where(AttentionShipDao.Properties.Contact_id.eq(contact.getId())).limit(1).unique();
        return attention == null ? null : attention.getShip();
    }

    public List<AttentionShip> queryAttentionList() {
        // Only rows whose ship equals "1"; rows with other values stay stored but are left out.
        return daoSession.getAttentionShipDao().queryBuilder()
                .where(AttentionShipDao.Properties.Ship.eq("1")).list();
    }

    public void clearAttentionShip() {
        // Removes every follow row; the contacts they linked to stay.
        daoSession.getAttentionShipDao().deleteAll();
    }

    /**
     * One block row per bare jid, kept the same way as the follow rows.
     */
    public synchronized void insertBlockShipByJid(String jid, String ship) {
        String bare = bareJid(jid);
        Contact contact = insertContactWithJid(bare);
        BlockShipDao dao = daoSession.getBlockShipDao();
        BlockShip block = dao.queryBuilder().where(BlockShipDao.Properties.Jid.eq(bare)).limit(1).unique();
        if (block == null) {
            block = new BlockShip();
            block.setJid(bare);
        }
        block.setShip(ship);
        block.setContact(contact);
        dao.insertOrReplace(block);
    }

    public BlockShip queryBlockShipByContact(Contact contact) {
        if (contact == null) {
            return null;
        }
        return daoSession.getBlockShipDao().queryBuilder()
                .where(BlockShipDao.Properties.Contact_id.eq(contact.getId())).limit(1).unique();
    }

    /**
     * Only rows whose ship equals "1".
     */
    public List<BlockShip> queryBlockList() {
        return daoSession.getBlockShipDao().queryBuilder()
                .where(BlockShipDao.Properties.Ship.eq("1")).list();
    }

    public void clearBlockShip() {
        // Removes every block row; the contacts stay.
        daoSession.getBlockShipDao().deleteAll();
    }

    // ---------------------------------------------------------------- dialogs and messages

    /** Returns the dialog with this peer account, creating it (with the contact if known). */
    public synchronized Dialog insertDialogWithDid(String did) {
        // Goes through queryDialogById, so an existing dialog comes back with a list even when it
        // holds no messages.
        Dialog dialog = queryDialogById(did);
        if (dialog == null) {
            dialog = new Dialog();
            dialog.setDialog_id(did);
            // Update time starts at creation; queryAllDialog orders by it.
            dialog.setUpdate_time(System.currentTimeMillis());
            // The dialog id is used as a uid; when no contact has it yet, the link stays null and
            // this method never fills it in later.
            dialog.setContact(queryContactByUid(did));
            daoSession.getDialogDao().insert(dialog);
            // Set after the insert so callers can add messages to the new dialog's list without
            // querying.
            dialog.setMessages(new ArrayList<Message>());
        }
        return dialog;
    }

    /**
     * Callers add each message they store to getMessages(); a dialog without messages gets a list
     * that takes them.
     */
    public Dialog queryDialogById(String did) {
        Dialog dialog = daoSession.getDialogDao().queryBuilder()
                .where(DialogDao.Properties.Dialog_id.eq(did)).limit(1).unique();
        if (dialog != null && dialog.getMessages().isEmpty()) {
            dialog.setMessages(new ArrayList<Message>());
        }
        return dialog;
    }

    /** Dialogs holding at least one message, the latest updated first. */
    public List<Dialog> queryAllDialog() {
        List<Dialog> dialogs = new ArrayList<Dialog>();
        // The query sorts newest first; dialogs with no messages are dropped, so a dialog that was
        // created but never used is not listed.
        for (Dialog dialog : daoSession.getDialogDao().queryBuilder().orderDesc(DialogDao.Properties.Update_time).list()) {
            if (!dialog.getMessages().isEmpty()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** Stores the message in the dialog; a message is read when it is one's own. */
    public synchronized Message insertMessage(IMMessage iMessage, Dialog dialog, Contact contact) {
        MessageDao dao = daoSession.getMessageDao();
        // Looked up by message id, so storing the same message twice keeps one row; the id is set
        // only when the row is created.
        Message message = queryMessageById(iMessage.getMessageId());
        if (message == null) {
            message = new Message();
            message.setMsg_id(iMessage.getMessageId());
        }
        // A null message type is stored as null.
        message.setMsg_type(iMessage.getType() == null ? null : iMessage.getType().getStrValue());
        message.setMsg_resource(iMessage.getContent());
        message.setMsg_self(iMessage.isSelf());
        // The read flag copies the self flag, so an incoming message starts unread, and storing it
        // again marks it unread again.
        message.setMsg_read(iMessage.isSelf());
        message.setContact(contact);
        // Links by the dialog's row id, so the dialog must already be inserted, as
        // insertDialogWithDid does.
        message.setDialog_key(dialog.getId());
        dao.insertOrReplace(message);
        return message;
    }

    public Message queryMessageById(String msgId) {
        // Returns null when no message with this id is stored.
        return daoSession.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.Msg_id.eq(msgId)).limit(1).unique();
    }
}
