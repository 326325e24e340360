/*
 * Holds one CONTACT_INVITE row of six plain values plus contact_id, lazily resolved to a Contact
 * through ContactDao. ContactInviteDao builds instances from cursor rows and passes a DaoSession
 * on attach. getContact and the delete, update and refresh shortcuts need that session and throw
 * DaoException on an instance never loaded or inserted. The cached contact and its key are written
 * together under the object's lock.
 */
package cn.dorridex.carcar;

import de.greenrobot.dao.DaoException;

public class ContactInvite {

    /**
     * Null before insertion; ContactInviteDao.updateKeyAfterInsert stores the row id here.
     */
    private Long id;
    private String status;
    private String type;
    private String user_id;
    private String jid;
    private String validate_info;
    private Long contact_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContactInviteDao myDao;

    private Contact contact;
    /**
     * contact_id value matching the cached contact; null means the next getContact must load.
     */
    private Long contact__resolvedKey;

    public ContactInvite() {
    }

    public ContactInvite(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the table's column order, matching how ContactInviteDao.readEntity passes
     * cursor values.
     */
    public ContactInvite(Long id, String status, String type, String user_id, String jid, String validate_info, Long contact_id) {
        this.id = id;
        this.status = status;
        this.type = type;
        this.user_id = user_id;
        this.jid = jid;
        this.validate_info = validate_info;
        this.contact_id = contact_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getContactInviteDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getValidate_info() {
        return validate_info;
    }

    public void setValidate_info(String validate_info) {
        this.validate_info = validate_info;
    }

    public Long getContact_id() {
        return contact_id;
    }

    public void setContact_id(Long contact_id) {
        this.contact_id = contact_id;
    }

    /** To-one relationship, resolved on first access. */
    public Contact getContact() {
        Long __key = this.contact_id;
        // Cache hit only when the stored key equals contact_id: after loading contact 8,
        // setContact_id(9) makes the next call load 9. If contact_id is null the key stays null,
        // so every call queries again and needs an attached session.
        if (contact__resolvedKey == null || !contact__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContactDao targetDao = daoSession.getContactDao();
            Contact contactNew = targetDao.load(__key);
            // Only the paired write is locked; the load runs outside, so concurrent callers may
            // both query but the pair stays consistent.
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
            // An unsaved contact with a null id leaves contact_id null, and getContact will then
            // not trust the cache.
            contact_id = contact == null ? null : contact.getId();
            contact__resolvedKey = contact_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is non-null only after __setDaoSession got a session; a detached invite cannot be
        // deleted through itself.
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
