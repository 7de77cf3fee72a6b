/*
 * Persists Permission entities in the PERMISSION table under a string key, with the nested
 * PermissionTwo list flattened into one JSON text column. bindValues turns the list into JSON
 * through this DAO's GsonListConverter, and the two readEntity methods parse it back, so that
 * converter alone shapes the column's content. The key is supplied by the caller, so inserts leave
 * it unchanged.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.PermissionTwo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "PERMISSION".
 */
public class PermissionDao extends AbstractDao<Permission, String> {

    public static final String TABLENAME = "PERMISSION";

    /**
     * Properties of entity Permission.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Key, at ordinal 0, is the primary key; Id is an ordinary integer column and does not
         * identify the row.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Id = new Property(1, Integer.class, "id", false, "ID");
        public final static Property Userid = new Property(2, Integer.class, "userid", false, "USERID");
        public final static Property Permisson = new Property(3, Boolean.class, "permisson", false, "PERMISSON");
        /**
         * Declared with the raw List.class; the element type PermissionTwo is known only to the
         * converter below.
         */
        public final static Property PermissionTwos = new Property(4, List.class, "permissionTwos", false, "PERMISSION_TWOS");
    };

    /**
     * One converter per DAO, built with the PermissionTwo element class so Gson parses the stored
     * JSON array into PermissionTwo objects rather than generic maps.
     */
    private final GsonListConverter<PermissionTwo> permissionTwosConverter = new GsonListConverter<PermissionTwo>(PermissionTwo.class);

    public PermissionDao(DaoConfig config) {
        super(config);
    }

    public PermissionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PERMISSON keeps the spelling of the entity field; PERMISSION_TWOS holds the JSON array
        // text.
        db.execSQL("CREATE TABLE " + constraint + "\"PERMISSION\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL," + // 0: key
                "\"ID\" INTEGER," + // 1: id
                "\"USERID\" INTEGER," + // 2: userid
                "\"PERMISSON\" INTEGER," + // 3: permisson
                "\"PERMISSION_TWOS\" TEXT );"); // 4: permissionTwos
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERMISSION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Permission entity) {
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        Integer userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(3, userid);
        }

        // true is stored as 1 and false as 0; reading uses getShort(...) != 0.
        Boolean permisson = entity.getPermisson();
        if (permisson != null) {
            stmt.bindLong(4, permisson ? 1L : 0L);
        }

        // A null list leaves column 5 unbound, so it is stored as NULL and reads back as null,
        // while an empty list is written as "[]" and reads back as an empty list, so the two cases
        // stay distinct.
        List<PermissionTwo> permissionTwos = entity.getPermissionTwos();
        if (permissionTwos != null) {
            stmt.bindString(5, permissionTwosConverter.convertToDatabaseValue(permissionTwos));
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Permission readEntity(Cursor cursor, int offset) {
        // The isNull check runs before the converter, so a NULL column never reaches Gson and the
        // list stays null.
        Permission entity = new Permission( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // userid
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // permisson
            cursor.isNull(offset + 4) ? null : permissionTwosConverter.convertToEntityProperty(cursor.getString(offset + 4)) // permissionTwos
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Permission entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUserid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPermisson(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        // Parses the JSON again on each refill, giving the entity a new list instead of changing
        // its old one.
        entity.setPermissionTwos(cursor.isNull(offset + 4) ? null : permissionTwosConverter.convertToEntityProperty(cursor.getString(offset + 4)));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Permission entity, long rowId) {
        // rowId is ignored; the caller-set string key is the row's identity.
        return entity.getKey();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Permission entity) {
        if (entity != null) {
            return entity.getKey();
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
