/*
 * Holds one BLOCK_SHIP row with the same shape as AttentionShip and lazily resolves the Contact
 * named by contact_id. BlockShipDao creates instances from cursor rows and passes a DaoSession
 * when it attaches them; without that session getContact, delete, update and refresh throw
 * DaoException.
 */
package cn.dorridex.carcar;

import de.greenrobot.dao.DaoException;

public class BlockShip {

    /**
     * Null before insertion; BlockShipDao.updateKeyAfterInsert fills in the row id SQLite
     * assigned.
     */
    private Long id;
    private String ship;
    private String jid;
    private Long contact_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BlockShipDao myDao;

    private Contact contact;
    /**
     * Key of the currently cached contact; compared with contact_id on each getContact call.
     */
    private Long contact__resolvedKey;

    public BlockShip() {
    }

    public BlockShip(Long id) {
        this.id = id;
    }

    public BlockShip(Long id, String ship, String jid, Long contact_id) {
        this.id = id;
        this.ship = ship;
        this.jid = jid;
        this.contact_id = contact_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBlockShipDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getShip() {
        return ship;
    }

    public void setShip(String ship) {
        this.ship = ship;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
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
        // A cached contact is reused only while its key equals contact_id: after loading contact
        // 3, calling setContact_id(4) makes the next call load 4. With contact_id null the cached
        // key stays null, so the lookup repeats every time.
        if (contact__resolvedKey == null || !contact__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContactDao targetDao = daoSession.getContactDao();
            Contact contactNew = targetDao.load(__key);
            // The load happens outside the lock; only the paired assignment is guarded so contact
            // and key never disagree.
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
            // Taking the id from the contact keeps contact_id and the cache in step; an uninserted
            // contact yields null here and the cache is not trusted on the next read.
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
