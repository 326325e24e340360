/*
 * Maps Message objects to the MESSAGE table for the DAO base class and answers the query behind
 * Dialog.getMessages. bindValues writes fields as statement parameters, and the two readEntity
 * methods rebuild them from a cursor, all following the column order of Properties and
 * createTable. The messages query is built once under this DAO's lock, then handed out per thread
 * with the dialog key set as its only parameter on each call. Attached messages receive this DAO's
 * session so their getContact works.
 */
package cn.dorridex.carcar;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n maps to parameter n+1 in bindValues and to column offset+n when reading;
         * Dialog_key also names the column the messages query filters on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msg_id = new Property(1, String.class, "msg_id", false, "MSG_ID");
        public final static Property Msg_type = new Property(2, String.class, "msg_type", false, "MSG_TYPE");
        public final static Property Msg_resource = new Property(3, String.class, "msg_resource", false, "MSG_RESOURCE");
        public final static Property Msg_self = new Property(4, boolean.class, "msg_self", false, "MSG_SELF");
        public final static Property Msg_read = new Property(5, boolean.class, "msg_read", false, "MSG_READ");
        public final static Property Contact_id = new Property(6, Long.class, "contact_id", false, "CONTACT_ID");
        public final static Property Dialog_key = new Property(7, Long.class, "dialog_key", false, "DIALOG_KEY");
    };

    private DaoSession daoSession;

    /**
     * Built on first use by _queryDialog_Messages and reused for every later dialog.
     */
    private Query<Message> dialog_MessagesQuery;

    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MSG_ID\" TEXT," + // 1: msg_id
                "\"MSG_TYPE\" TEXT," + // 2: msg_type
                "\"MSG_RESOURCE\" TEXT," + // 3: msg_resource
                "\"MSG_SELF\" INTEGER NOT NULL ," + // 4: msg_self
                "\"MSG_READ\" INTEGER NOT NULL ," + // 5: msg_read
                "\"CONTACT_ID\" INTEGER," + // 6: contact_id
                "\"DIALOG_KEY\" INTEGER);"); // 7: dialog_key
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // Clears earlier bindings, so a null field skipped below ends up as NULL instead of the
        // previous message's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindString(2, msg_id);
        }
 
        String msg_type = entity.getMsg_type();
        if (msg_type != null) {
            stmt.bindString(3, msg_type);
        }
 
        String msg_resource = entity.getMsg_resource();
        if (msg_resource != null) {
            stmt.bindString(4, msg_resource);
        }
        // Booleans go in as 1 or 0; the reader treats any nonzero value as true.
        stmt.bindLong(5, entity.getMsg_self() ? 1L: 0L);
        stmt.bindLong(6, entity.getMsg_read() ? 1L: 0L);
 
        Long contact_id = entity.getContact_id();
        if (contact_id != null) {
            stmt.bindLong(7, contact_id);
        }
 
        Long dialog_key = entity.getDialog_key();
        if (dialog_key != null) {
            // Left unbound when null, which leaves DIALOG_KEY NULL, so no Dialog id matches it in
            // the messages query.
            stmt.bindLong(8, dialog_key);
        }
    }

    @Override
    protected void attachEntity(Message entity) {
        super.attachEntity(entity);
        // Gives the message this DAO's session; without it getContact, delete, update and refresh
        // throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Columns are read at offset+ordinal; e.g. with offset 0, msg_self is column 4 and
        // dialog_key is column 7.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msg_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msg_type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msg_resource
            cursor.getShort(offset + 4) != 0, // msg_self
            cursor.getShort(offset + 5) != 0, // msg_read
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // contact_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // dialog_key
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsg_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsg_type(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsg_resource(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsg_self(cursor.getShort(offset + 4) != 0);
        entity.setMsg_read(cursor.getShort(offset + 5) != 0);
        entity.setContact_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDialog_key(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // Writes the assigned row id back, so the in-memory message carries the key of its new
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // Answers null for a null message rather than throwing.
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
    
    /** Internal query to resolve the "messages" to-many relationship of Dialog. */
    public List<Message> _queryDialog_Messages(Long dialog_key) {
        // The DAO's lock ensures only one thread builds and stores the shared query.
        synchronized (this) {
            if (dialog_MessagesQuery == null) {
                QueryBuilder<Message> queryBuilder = queryBuilder();
                // eq(null) only reserves the parameter slot; setParameter below fills it on each
                // call.
                queryBuilder.where(Properties.Dialog_key.eq(null));
                // T is the alias the query builder gives this table; rows come back in ascending
                // _id order.
                queryBuilder.orderRaw("T.'_id' ASC");
                dialog_MessagesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for this thread, so setting its parameter
        // cannot disturb a call running on another thread.
        Query<Message> query = dialog_MessagesQuery.forCurrentThread();
        // Parameter 0 is the DIALOG_KEY condition; passing Dialog id 7 lists the messages whose
        // DIALOG_KEY is 7.
        query.setParameter(0, dialog_key);
        return query.list();
    }

 
}
