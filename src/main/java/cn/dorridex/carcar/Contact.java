/*
 * Holds one CONTACT row and lazily resolves the Profile named by profile_id through ProfileDao.
 * The AttentionShip, BlockShip and ContactInvite classes point at Contact rows by id and load them
 * through ContactDao. ContactDao builds instances from cursor rows and passes a DaoSession on
 * attach; getProfile and the delete, update and refresh shortcuts need it and throw DaoException
 * otherwise.
 */
package cn.dorridex.carcar;

import de.greenrobot.dao.DaoException;

public class Contact {

    /**
     * Null until inserted; ContactDao.updateKeyAfterInsert writes the new row id here, and the
     * other entities copy it into their contact_id.
     */
    private Long id;
    private String user_id;
    private String user_jid;
    private String letter;
    private Long profile_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContactDao myDao;

    private Profile profile;
    /**
     * profile_id at the time the cached profile was loaded or set; null means no cached value.
     */
    private Long profile__resolvedKey;

    public Contact() {
    }

    public Contact(Long id) {
        this.id = id;
    }

    public Contact(Long id, String user_id, String user_jid, String letter, Long profile_id) {
        this.id = id;
        this.user_id = user_id;
        this.user_jid = user_jid;
        this.letter = letter;
        this.profile_id = profile_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getContactDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_jid() {
        return user_jid;
    }

    public void setUser_jid(String user_jid) {
        this.user_jid = user_jid;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public Long getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(Long profile_id) {
        this.profile_id = profile_id;
    }

    /** To-one relationship, resolved on first access. */
    public Profile getProfile() {
        Long __key = this.profile_id;
        // Loads only on a cache miss: with profile_id 2 the first call queries profile 2 and later
        // calls reuse it until profile_id changes. A null profile_id never becomes a cached key,
        // so each call queries again.
        if (profile__resolvedKey == null || !profile__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProfileDao targetDao = daoSession.getProfileDao();
            Profile profileNew = targetDao.load(__key);
            // The lock covers only the two assignments, so the cached profile and its key always
            // change as a pair.
            synchronized (this) {
                profile = profileNew;
            	profile__resolvedKey = __key;
            }
        }
        return profile;
    }

    public void setProfile(Profile profile) {
        synchronized (this) {
            this.profile = profile;
            // An uninserted profile has a null id, making profile_id null and forcing the next
            // getProfile back to the database.
            profile_id = profile == null ? null : profile.getId();
            profile__resolvedKey = profile_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Throws when no session was attached, since myDao is set only through __setDaoSession.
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
