/*
 * Maps Dialog objects to the DIALOG table for the DAO base class. It creates and drops the table,
 * binds a Dialog's fields to statement parameters, and builds Dialogs from cursor rows.
 * Properties, createTable, bindValues and both readEntity methods share one column order, so a new
 * column has to be added at the same position in all of them. Every Dialog it attaches receives
 * this DAO's session, which its relation getters need.
 */
package cn.dorridex.carcar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DialogDao extends AbstractDao<Dialog, Long> {

    public static final String TABLENAME = "DIALOG";

    /**
     * Properties of entity Dialog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is parameter n+1 in bindValues and column offset+n in the readers.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Dialog_id = new Property(1, String.class, "dialog_id", false, "DIALOG_ID");
        public final static Property Update_time = new Property(2, long.class, "update_time", false, "UPDATE_TIME");
        public final static Property Contact_id = new Property(3, Long.class, "contact_id", false, "CONTACT_ID");
    };

    private DaoSession daoSession;

    public DialogDao(DaoConfig config) {
        super(config);
    }
    
    public DialogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS, running against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DIALOG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DIALOG_ID\" TEXT," + // 1: dialog_id
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 2: update_time
                "\"CONTACT_ID\" INTEGER);"); // 3: contact_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIALOG\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Dialog entity) {
        // Clears earlier values, so a field skipped below for being null is bound as NULL rather
        // than keeping the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so on insert SQLite assigns the row id, which
            // updateKeyAfterInsert writes back.
            stmt.bindLong(1, id);
        }
 
        String dialog_id = entity.getDialog_id();
        if (dialog_id != null) {
            stmt.bindString(2, dialog_id);
        }
        // Bound unconditionally because update_time is a primitive and its column is NOT NULL.
        stmt.bindLong(3, entity.getUpdate_time());
 
        Long contact_id = entity.getContact_id();
        if (contact_id != null) {
            stmt.bindLong(4, contact_id);
        }
    }

    @Override
    protected void attachEntity(Dialog entity) {
        super.attachEntity(entity);
        // Without this the attached Dialog keeps a null session, and its getContact, getMessages,
        // delete, update and refresh throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Dialog readEntity(Cursor cursor, int offset) {
        // offset lets the row start at a later column; e.g. offset 4 reads contact_id from column
        // 7.
        Dialog entity = new Dialog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dialog_id
            cursor.getLong(offset + 2), // update_time
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // contact_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Dialog entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialog_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdate_time(cursor.getLong(offset + 2));
        entity.setContact_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Dialog entity, long rowId) {
        // Stores the row id SQLite assigned, so the in-memory Dialog carries the key that
        // getMessages queries by.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Dialog entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
