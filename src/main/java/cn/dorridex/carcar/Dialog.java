/*
 * Holds one row of the DIALOG table. Once a DialogDao attaches it to a DaoSession, it lazily loads
 * its Contact through contact_id and its Message list through MessageDao, using its own id as the
 * key. The session arrives through __setDaoSession, and until then the relation getters and
 * delete, update and refresh throw DaoException. Relation results are cached on the object and
 * guarded by its own monitor. A loaded list stays until it is reset or replaced, and a loaded
 * contact stays until contact_id changes.
 */
package cn.dorridex.carcar;

import java.util.List;
import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END

public class Dialog {

    private Long id;
    private String dialog_id;
    /**
     * Primitive long, so it is never null; the table declares its column NOT NULL to match.
     */
    private long update_time;
    private Long contact_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DialogDao myDao;

    private Contact contact;
    /**
     * The contact_id value the cached contact was loaded for; getContact reloads whenever this
     * differs from contact_id.
     */
    private Long contact__resolvedKey;

    /**
     * Null means not loaded yet; getMessages fills it and resetMessages clears it.
     */
    private List<Message> messages;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Dialog() {
    }

    public Dialog(Long id) {
        this.id = id;
    }

    public Dialog(Long id, String dialog_id, long update_time, Long contact_id) {
        this.id = id;
        this.dialog_id = dialog_id;
        this.update_time = update_time;
        this.contact_id = contact_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDialogDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDialog_id() {
        return dialog_id;
    }

    public void setDialog_id(String dialog_id) {
        this.dialog_id = dialog_id;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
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
        // Reloads when nothing was resolved yet or contact_id changed since, e.g. resolved for 5
        // and then setContact_id(6). While contact_id stays null the resolved key stays null too,
        // so every call queries again.
        if (contact__resolvedKey == null || !contact__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContactDao targetDao = daoSession.getContactDao();
            // The load runs outside the lock; only publishing the result together with its key is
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
            // Keeps the key and the cached object in step, so the next getContact returns this
            // object without a query.
            contact_id = contact == null ? null : contact.getId();
            contact__resolvedKey = contact_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Message> getMessages() {
        if (messages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageDao targetDao = daoSession.getMessageDao();
            List<Message> messagesNew = targetDao._queryDialog_Messages(id);
            synchronized (this) {
                // Another thread may have filled the list while this one was querying; its list
                // wins and this result is dropped.
                if(messages == null) {
                    messages = messagesNew;
                }
            }
        }
        return messages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMessages() {
        messages = null;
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

    // KEEP METHODS - put your custom methods here
    /**
     * Replaces the loaded messages. The to-many query answers an immutable empty list for a dialog
     * without messages, so DBManager hands such a dialog a list that takes new messages.
     */
    public synchronized void setMessages(List<Message> messages) {
        // A later resetMessages discards this list, and the next getMessages queries again.
        this.messages = messages;
    }
    // KEEP METHODS END

}
