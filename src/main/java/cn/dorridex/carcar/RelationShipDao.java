/*
 * Maps RelationShip objects to the RELATION_SHIP SQLite table for the DAO base class. Properties
 * gives each column its index, Java type and column name. That order (id, ship, jid, contact_id)
 * is shared by createTable, bindValues (at index plus one), readKey and both readEntity methods,
 * so adding or moving a column means changing all of them together. The base class calls
 * bindValues to write, readEntity to read, updateKeyAfterInsert after an insert, and attachEntity
 * to give each tracked entity this DAO's session.
 */
package cn.dorridex.carcar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class RelationShipDao extends AbstractDao<RelationShip, Long> {

    public static final String TABLENAME = "RELATION_SHIP";

    /**
     * Properties of entity RelationShip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is marked as the primary key (the true argument), and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ship = new Property(1, String.class, "ship", false, "SHIP");
        public final static Property Jid = new Property(2, String.class, "jid", false, "JID");
        public final static Property Contact_id = new Property(3, Long.class, "contact_id", false, "CONTACT_ID");
    };

    private DaoSession daoSession;

    public RelationShipDao(DaoConfig config) {
        super(config);
    }
    
    public RelationShipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, calling this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RELATION_SHIP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SHIP\" TEXT," + // 1: ship
                "\"JID\" TEXT," + // 2: jid
                "\"CONTACT_ID\" INTEGER);"); // 3: contact_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RELATION_SHIP\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RelationShip entity) {
        // Clears earlier bindings first because a null field is skipped below rather than bound,
        // and it must reach SQLite as NULL instead of a value left from a previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so the INTEGER PRIMARY KEY column gets a row id assigned
        // by SQLite on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ship = entity.getShip();
        if (ship != null) {
            stmt.bindString(2, ship);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(3, jid);
        }
 
        Long contact_id = entity.getContact_id();
        if (contact_id != null) {
            stmt.bindLong(4, contact_id);
        }
    }

    @Override
    protected void attachEntity(RelationShip entity) {
        super.attachEntity(entity);
        // Gives the entity the session passed to the two-argument constructor; with the
        // one-argument constructor that is null and the entity stays detached.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RelationShip readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, for example 0 for a plain
        // query on this table; each null column becomes a null field.
        RelationShip entity = new RelationShip( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ship
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // jid
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // contact_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RelationShip entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setShip(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContact_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RelationShip entity, long rowId) {
        // Copies SQLite's row id into the entity, so an entity inserted with a null id carries its
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RelationShip entity) {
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
