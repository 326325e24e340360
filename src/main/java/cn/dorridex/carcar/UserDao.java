/*
 * Maps User objects to the USER SQLite table for the DAO base class. Properties fixes each
 * column's index, Java type and name. createTable, bindValues (at index plus one), readKey and
 * both readEntity methods all rely on the same order: id, user_name, zhuanzhuan_id, user_password,
 * current_login, profile_id. Changing one of them means changing all. The base class drives the
 * calls: bindValues for writes, readEntity for reads, updateKeyAfterInsert after an insert, and
 * attachEntity to give each tracked User this DAO's session.
 */
package cn.dorridex.carcar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_name = new Property(1, String.class, "user_name", false, "USER_NAME");
        public final static Property Zhuanzhuan_id = new Property(2, String.class, "zhuanzhuan_id", false, "ZHUANZHUAN_ID");
        public final static Property User_password = new Property(3, String.class, "user_password", false, "USER_PASSWORD");
        /**
         * The only NOT NULL column besides the key; it is declared as boolean.class because User
         * holds a primitive.
         */
        public final static Property Current_login = new Property(4, boolean.class, "current_login", false, "CURRENT_LOGIN");
        public final static Property Profile_id = new Property(5, Long.class, "profile_id", false, "PROFILE_ID");
    };

    private DaoSession daoSession;

    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The IF NOT EXISTS prefix makes creating the table again harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_NAME\" TEXT," + // 1: user_name
                "\"ZHUANZHUAN_ID\" TEXT," + // 2: zhuanzhuan_id
                "\"USER_PASSWORD\" TEXT," + // 3: user_password
                "\"CURRENT_LOGIN\" INTEGER NOT NULL ," + // 4: current_login
                "\"PROFILE_ID\" INTEGER);"); // 5: profile_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clears old bindings so that a null field, which is skipped below, is written as NULL
        // rather than a value left from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(2, user_name);
        }
 
        String zhuanzhuan_id = entity.getZhuanzhuan_id();
        if (zhuanzhuan_id != null) {
            stmt.bindString(3, zhuanzhuan_id);
        }
 
        String user_password = entity.getUser_password();
        if (user_password != null) {
            stmt.bindString(4, user_password);
        }
        // Always bound because the flag cannot be null: true is stored as 1 and false as 0.
        stmt.bindLong(5, entity.getCurrent_login() ? 1L: 0L);
 
        Long profile_id = entity.getProfile_id();
        if (profile_id != null) {
            stmt.bindLong(6, profile_id);
        }
    }

    @Override
    protected void attachEntity(User entity) {
        super.attachEntity(entity);
        // Hands over the session from the two-argument constructor; with the one-argument
        // constructor it is null and the User stays detached.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity starts. Nullable columns become null
        // fields, and current_login is true for any non-zero stored value, so 1 gives true and 0
        // gives false.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // zhuanzhuan_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_password
            cursor.getShort(offset + 4) != 0, // current_login
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // profile_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing User in place, using the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setZhuanzhuan_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_password(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCurrent_login(cursor.getShort(offset + 4) != 0);
        entity.setProfile_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Stores SQLite's new row id in the entity so it carries its key after the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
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
