package cn.dorridex.carcar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1004;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ProfileDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        ContactInviteDao.createTable(db, ifNotExists);
        RelationShipDao.createTable(db, ifNotExists);
        AttentionShipDao.createTable(db, ifNotExists);
        DialogDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        BlockShipDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ProfileDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        ContactInviteDao.dropTable(db, ifExists);
        RelationShipDao.dropTable(db, ifExists);
        AttentionShipDao.dropTable(db, ifExists);
        DialogDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        BlockShipDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ProfileDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(ContactInviteDao.class);
        registerDaoClass(RelationShipDao.class);
        registerDaoClass(AttentionShipDao.class);
        registerDaoClass(DialogDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(BlockShipDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
