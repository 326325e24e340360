/*
 * Holds one MESSAGE row: its text fields, two flags, the contact it belongs to and, in dialog_key,
 * the id of the Dialog whose getMessages lists it. After MessageDao attaches it to a DaoSession,
 * getContact lazily loads the Contact for contact_id and caches it until contact_id changes.
 * Before that, getContact, delete, update and refresh throw DaoException. A Dialog's message list
 * is not written back, so which dialog a message belongs to is stored only in dialog_key.
 */
package cn.dorridex.carcar;

import de.greenrobot.dao.DaoException;

public class Message {

    private Long id;
    private String msg_id;
    private String msg_type;
    private String msg_resource;
    /**
     * Stored as 1 or 0 in a NOT NULL column, and read back as true for any nonzero value.
     */
    private boolean msg_self;
    private boolean msg_read;
    private Long contact_id;
    /**
     * Matched against a Dialog's id by MessageDao._queryDialog_Messages.
     */
    private Long dialog_key;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageDao myDao;

    private Contact contact;
    /**
     * The contact_id the cached contact was loaded for; a mismatch with contact_id makes
     * getContact query again.
     */
    private Long contact__resolvedKey;

    public Message() {
    }

    public Message(Long id) {
        this.id = id;
    }

    public Message(Long id, String msg_id, String msg_type, String msg_resource, boolean msg_self, boolean msg_read, Long contact_id, Long dialog_key) {
        this.id = id;
        this.msg_id = msg_id;
        this.msg_type = msg_type;
        this.msg_resource = msg_resource;
        this.msg_self = msg_self;
        this.msg_read = msg_read;
        this.contact_id = contact_id;
        this.dialog_key = dialog_key;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMessageDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_resource() {
        return msg_resource;
    }

    public void setMsg_resource(String msg_resource) {
        this.msg_resource = msg_resource;
    }

    public boolean getMsg_self() {
        return msg_self;
    }

    public void setMsg_self(boolean msg_self) {
        this.msg_self = msg_self;
    }

    public boolean getMsg_read() {
        return msg_read;
    }

    public void setMsg_read(boolean msg_read) {
        this.msg_read = msg_read;
    }

    public Long getContact_id() {
        return contact_id;
    }

    public void setContact_id(Long contact_id) {
        this.contact_id = contact_id;
    }

    public Long getDialog_key() {
        return dialog_key;
    }

    public void setDialog_key(Long dialog_key) {
        this.dialog_key = dialog_key;
    }

    /** To-one relationship, resolved on first access. */
    public Contact getContact() {
        Long __key = this.contact_id;
        // Resolves again after setContact_id changes the key. While contact_id is null it queries
        // on every call, because the resolved key stays null.
        if (contact__resolvedKey == null || !contact__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContactDao targetDao = daoSession.getContactDao();
            // Queried without holding the lock; only the assignment of the result and its key is
            // synchronized.
            Contact contactNew = targetDao.load(__key);
            synchronized (this) {
                contact = contactNew;
            	contact__resolvedKey = __key;
            }
        }
        return contact;
    }

    public void setContact(Contact contact) {
        synchronized (this) {
            this.contact = contact;
            // Takes the id from the given contact, so a contact whose id is null leaves contact_id
            // null.
            contact_id = contact == null ? null : contact.getId();
            contact__resolvedKey = contact_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
