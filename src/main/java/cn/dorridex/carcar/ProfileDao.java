/*
 * Maps Profile objects to the PROFILE table for the DAO base class. createTable and dropTable
 * manage the table, bindValues turns a Profile into statement parameters, and the readers turn
 * cursor rows back into Profiles. All of them follow one column order, fixed by the ordinals in
 * Properties, so a field added to Profile needs the same position in each. The DAO keeps no
 * session and does not override attachEntity, which matches Profile having no relations or
 * active-entity methods.
 */
package cn.dorridex.carcar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ProfileDao extends AbstractDao<Profile, Long> {

    /**
     * The table name is also written literally in createTable and dropTable, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "PROFILE";

    /**
     * Properties of entity Profile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is column n in createTable, parameter n+1 in bindValues and column offset+n
         * when reading; e.g. Phone, ordinal 9, is bound at 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, String.class, "user_id", false, "USER_ID");
        public final static Property Nick_name = new Property(2, String.class, "nick_name", false, "NICK_NAME");
        public final static Property Sex = new Property(3, Integer.class, "sex", false, "SEX");
        public final static Property Birthday = new Property(4, Long.class, "birthday", false, "BIRTHDAY");
        public final static Property Hometown = new Property(5, String.class, "hometown", false, "HOMETOWN");
        public final static Property School = new Property(6, String.class, "school", false, "SCHOOL");
        public final static Property Job = new Property(7, String.class, "job", false, "JOB");
        public final static Property Signature = new Property(8, String.class, "signature", false, "SIGNATURE");
        public final static Property Phone = new Property(9, String.class, "phone", false, "PHONE");
        public final static Property Avatar = new Property(10, String.class, "avatar", false, "AVATAR");
        public final static Property Pics = new Property(11, String.class, "pics", false, "PICS");
        public final static Property Driving_licence = new Property(12, String.class, "driving_licence", false, "DRIVING_LICENCE");
        public final static Property Car_licence = new Property(13, String.class, "car_licence", false, "CAR_LICENCE");
        public final static Property Identify_card = new Property(14, String.class, "identify_card", false, "IDENTIFY_CARD");
    };

    /**
     * Used without a session; this DAO needs none because Profile has no relations.
     */
    public ProfileDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; this DAO keeps no reference of its own.
     */
    public ProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS, an existing PROFILE table is left as it is instead of raising an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so a row inserted without an id gets a row id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"PROFILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: user_id
                "\"NICK_NAME\" TEXT," + // 2: nick_name
                "\"SEX\" INTEGER," + // 3: sex
                "\"BIRTHDAY\" INTEGER," + // 4: birthday
                "\"HOMETOWN\" TEXT," + // 5: hometown
                "\"SCHOOL\" TEXT," + // 6: school
                "\"JOB\" TEXT," + // 7: job
                "\"SIGNATURE\" TEXT," + // 8: signature
                "\"PHONE\" TEXT," + // 9: phone
                "\"AVATAR\" TEXT," + // 10: avatar
                "\"PICS\" TEXT," + // 11: pics
                "\"DRIVING_LICENCE\" TEXT," + // 12: driving_licence
                "\"CAR_LICENCE\" TEXT," + // 13: car_licence
                "\"IDENTIFY_CARD\" TEXT);"); // 14: identify_card
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS turns a missing table into a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROFILE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Profile entity) {
        // Clears values left from the last bind, so each field skipped below for being null goes
        // in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, letting SQLite choose the row id that
        // updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user_id = entity.getUser_id();
        // Every String field follows this pattern: it is bound only when non-null.
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }
 
        String nick_name = entity.getNick_name();
        if (nick_name != null) {
            stmt.bindString(3, nick_name);
        }
 
        Integer sex = entity.getSex();
        // The Integer is widened to long for bindLong, since statements bind whole numbers as
        // long.
        if (sex != null) {
            stmt.bindLong(4, sex);
        }
 
        Long birthday = entity.getBirthday();
        if (birthday != null) {
            // birthday is bound as its long value unchanged; null leaves parameter 5 NULL.
            stmt.bindLong(5, birthday);
        }
 
        String hometown = entity.getHometown();
        if (hometown != null) {
            stmt.bindString(6, hometown);
        }
 
        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(7, school);
        }
 
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(8, job);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(9, signature);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(10, phone);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(11, avatar);
        }
 
        String pics = entity.getPics();
        if (pics != null) {
            stmt.bindString(12, pics);
        }
 
        String driving_licence = entity.getDriving_licence();
        if (driving_licence != null) {
            stmt.bindString(13, driving_licence);
        }
 
        String car_licence = entity.getCar_licence();
        if (car_licence != null) {
            stmt.bindString(14, car_licence);
        }
 
        String identify_card = entity.getIdentify_card();
        if (identify_card != null) {
            // The last parameter, 15, matches identify_card's ordinal 14 plus one.
            stmt.bindString(15, identify_card);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, answering null where it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Profile readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, because getInt and getLong cannot return null and
        // would give a number in its place.
        Profile entity = new Profile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nick_name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sex
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // birthday
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // hometown
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // school
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // job
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // signature
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // phone
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // avatar
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // pics
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // driving_licence
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // car_licence
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // identify_card
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Profile entity, int offset) {
        // Overwrites every field of an existing Profile from the row, turning NULL columns into
        // null fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNick_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // sex goes through the same NULL check, so an absent value stays null instead of becoming
        // a number.
        entity.setSex(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBirthday(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setHometown(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSchool(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setJob(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSignature(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPhone(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAvatar(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPics(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDriving_licence(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCar_licence(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIdentify_card(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Profile entity, long rowId) {
        // Copies the row id SQLite assigned into the Profile, so the object now carries its key.
        entity.setId(rowId);
        // The same row id is returned as the key.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Profile entity) {
        // A null Profile answers null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Answers true, telling the base class a Profile may be changed in place, as
        // updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }
    
}
