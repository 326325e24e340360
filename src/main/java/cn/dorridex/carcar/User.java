/*
 * Holds one USER row: a Long key, three text values, a current_login flag and a Long profile_id
 * that points at a Profile. UserDao fills it from a cursor and, on attach, passes a DaoSession
 * through __setDaoSession. getProfile, delete, update and refresh need that session and throw
 * DaoException without it. The loaded Profile is cached with the key it came from, so changing
 * profile_id makes the next getProfile go back to the database.
 */
package cn.dorridex.carcar;

import de.greenrobot.dao.DaoException;

public class User {

    private Long id;
    private String user_name;
    private String zhuanzhuan_id;
    private String user_password;
    /**
     * A primitive, so it is never null; UserDao stores it as 1 or 0 in a NOT NULL column.
     */
    private boolean current_login;
    private Long profile_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserDao myDao;

    private Profile profile;
    /**
     * The profile_id value that profile was loaded for; null until the first load or setProfile.
     */
    private Long profile__resolvedKey;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    public User(Long id, String user_name, String zhuanzhuan_id, String user_password, boolean current_login, Long profile_id) {
        this.id = id;
        this.user_name = user_name;
        this.zhuanzhuan_id = zhuanzhuan_id;
        this.user_password = user_password;
        this.current_login = current_login;
        this.profile_id = profile_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Caches this session's UserDao for delete, update and refresh; a null session clears it,
        // which makes those methods throw.
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getZhuanzhuan_id() {
        return zhuanzhuan_id;
    }

    public void setZhuanzhuan_id(String zhuanzhuan_id) {
        this.zhuanzhuan_id = zhuanzhuan_id;
    }

    public String getUser_password() {
        return user_password;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public boolean getCurrent_login() {
        return current_login;
    }

    public void setCurrent_login(boolean current_login) {
        this.current_login = current_login;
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
        // Loads again when no key is cached or profile_id differs from it. For example, cached 3
        // with profile_id changed to 4 by setProfile_id loads Profile 4, while an unchanged key
        // returns the cached object without a query.
        if (profile__resolvedKey == null || !profile__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProfileDao targetDao = daoSession.getProfileDao();
            Profile profileNew = targetDao.load(__key);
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
            // Sets profile_id from the object and marks it as resolved, so getProfile returns this
            // object with no load; null clears both.
            profile_id = profile == null ? null : profile.getId();
            profile__resolvedKey = profile_id;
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
