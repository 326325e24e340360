/*
 * Maps Contact objects to the CONTACT table with greenDAO's AbstractDao. The base class runs
 * inserts, loads and updates and calls back here: bindValues fills a prepared statement, readKey
 * and both readEntity methods decode a cursor row, updateKeyAfterInsert stores the row id, and
 * attachEntity hands the session to each entity. The five columns keep one order throughout: 0 to
 * 4 in the table, Properties and cursor offsets, 1 to 5 in bind calls. The other entity classes
 * resolve their contact_id through this DAO's load.
 */
package cn.dorridex.carcar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ContactDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column index and true flags the primary key; the entity field
         * id is stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, String.class, "user_id", false, "USER_ID");
        public final static Property User_jid = new Property(2, String.class, "user_jid", false, "USER_JID");
        public final static Property Letter = new Property(3, String.class, "letter", false, "LETTER");
        public final static Property Profile_id = new Property(4, Long.class, "profile_id", false, "PROFILE_ID");
    };

    /**
     * Null unless the two-argument constructor is used; it is what attachEntity gives every loaded
     * or inserted Contact.
     */
    private DaoSession daoSession;

    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PROFILE_ID is an ordinary INTEGER with no foreign key, so a missing profile is only
        // noticed when getProfile loads it.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: user_id
                "\"USER_JID\" TEXT," + // 2: user_jid
                "\"LETTER\" TEXT," + // 3: letter
                "\"PROFILE_ID\" INTEGER);"); // 4: profile_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // Bindings from the previous use are cleared because a null field below is skipped and
        // must be written as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // On insert a null id stays unbound and SQLite picks the INTEGER PRIMARY KEY value, which
        // updateKeyAfterInsert copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }
 
        String user_jid = entity.getUser_jid();
        if (user_jid != null) {
            stmt.bindString(3, user_jid);
        }
 
        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(4, letter);
        }
 
        Long profile_id = entity.getProfile_id();
        if (profile_id != null) {
            stmt.bindLong(5, profile_id);
        }
    }

    @Override
    protected void attachEntity(Contact entity) {
        // The base class attaches first; the session then lets the entity resolve getProfile and
        // use its shortcuts.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at this entity's first column within the row, so a cursor need not start
        // with these columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Reads offset + 0 to offset + 4 in constructor order; every isNull check turns SQL NULL
        // into Java null rather than a number or string.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_jid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // letter
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // profile_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Refills an existing instance, writing nulls too, so it matches the row completely.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_jid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLetter(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProfile_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // rowId is the value SQLite returned for the insert; it becomes the entity's id and the
        // cache key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
        // Returns null for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true tells the base class entities may be modified in place, which the setters and this
        // DAO rely on.
        return true;
    }

}
