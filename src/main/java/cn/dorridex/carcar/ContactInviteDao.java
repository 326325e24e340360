/*
 * Maps ContactInvite objects to the CONTACT_INVITE table using greenDAO's AbstractDao. The base
 * class performs inserts, loads and updates and calls back here. bindValues turns fields into
 * statement bindings, readKey and the two readEntity methods decode cursor rows,
 * updateKeyAfterInsert saves the row id, and attachEntity gives each entity its session. All seven
 * columns share one order: 0 to 6 in the table, Properties and cursor offsets, and 1 to 7 in bind
 * calls, so adding a column means changing every one of these places together.
 */
package cn.dorridex.carcar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ContactInviteDao extends AbstractDao<ContactInvite, Long> {

    public static final String TABLENAME = "CONTACT_INVITE";

    /**
     * Properties of entity ContactInvite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column index used by queries and cursor reads; true marks id
         * as the primary key in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Status = new Property(1, String.class, "status", false, "STATUS");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property User_id = new Property(3, String.class, "user_id", false, "USER_ID");
        public final static Property Jid = new Property(4, String.class, "jid", false, "JID");
        public final static Property Validate_info = new Property(5, String.class, "validate_info", false, "VALIDATE_INFO");
        public final static Property Contact_id = new Property(6, Long.class, "contact_id", false, "CONTACT_ID");
    };

    /**
     * Set only by the two-argument constructor; otherwise attached invites get a null session and
     * their active methods throw.
     */
    private DaoSession daoSession;

    public ContactInviteDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session passed here is the one attachEntity later gives to each ContactInvite.
     */
    public ContactInviteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Six TEXT columns follow the key; CONTACT_ID is a plain INTEGER without a foreign key, so
        // the database never checks it against CONTACT.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_INVITE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STATUS\" TEXT," + // 1: status
                "\"TYPE\" TEXT," + // 2: type
                "\"USER_ID\" TEXT," + // 3: user_id
                "\"JID\" TEXT," + // 4: jid
                "\"VALIDATE_INFO\" TEXT," + // 5: validate_info
                "\"CONTACT_ID\" INTEGER);"); // 6: contact_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_INVITE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContactInvite entity) {
        // The statement is reused, so old bindings are dropped first; each null field below then
        // skips its bind and becomes SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound on insert so SQLite assigns the INTEGER PRIMARY KEY;
        // updateKeyAfterInsert then stores it on the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(2, status);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(4, user_id);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(5, jid);
        }
 
        String validate_info = entity.getValidate_info();
        if (validate_info != null) {
            stmt.bindString(6, validate_info);
        }
 
        Long contact_id = entity.getContact_id();
        if (contact_id != null) {
            stmt.bindLong(7, contact_id);
        }
    }

    @Override
    protected void attachEntity(ContactInvite entity) {
        // After base attachment the entity receives the session that getContact, delete, update
        // and refresh require.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the _id column at offset is read, letting the base class find a key without
        // building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContactInvite readEntity(Cursor cursor, int offset) {
        // Columns offset + 0 to offset + 6 feed the constructor in order; each isNull check keeps
        // SQL NULL as Java null.
        ContactInvite entity = new ContactInvite( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // status
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // jid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // validate_info
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // contact_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactInvite entity, int offset) {
        // Rewrites all seven fields of an existing instance, nulls included, so no value from an
        // older row remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStatus(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setJid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValidate_info(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContact_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContactInvite entity, long rowId) {
        // The row id SQLite reported becomes the entity's id and is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContactInvite entity) {
        // Null entities and uninserted ones both give a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class treat invites as mutable, matching the setters the readEntity
        // overload uses.
        return true;
    }

}
