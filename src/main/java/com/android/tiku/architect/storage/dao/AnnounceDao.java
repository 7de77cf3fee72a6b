/*
 * Maps Announce objects to and from the seven-column ANNOUNCE table for greenDAO. createTable and
 * dropTable run DDL directly, while AbstractDao calls the instance methods. bindValues fills an
 * insert or update statement, readEntity and readKey build or refresh objects from a cursor, and
 * updateKeyAfterInsert copies the new row id back. All of these share the same column positions,
 * so Properties, the CREATE statement, the bind indexes and the cursor offsets must change
 * together.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.Announce;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ANNOUNCE".
 */
public class AnnounceDao extends AbstractDao<Announce, Long> {

    public static final String TABLENAME = "ANNOUNCE";

    /**
     * Properties of entity Announce.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 match the column order of the CREATE statement and the cursor offsets in
         * readEntity; Id is the primary key stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Serial_id = new Property(1, Long.class, "serial_id", false, "SERIAL_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Push_time = new Property(4, Long.class, "push_time", false, "PUSH_TIME");
        public final static Property Is_read = new Property(5, Boolean.class, "is_read", false, "IS_READ");
        public final static Property User_id = new Property(6, Long.class, "user_id", false, "USER_ID");
    };

    public AnnounceDao(DaoConfig config) {
        super(config);
    }

    public AnnounceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is kept; with false an existing table makes
        // execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ANNOUNCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"SERIAL_ID\" INTEGER," + // 1: serial_id
                "\"TITLE\" TEXT," + // 2: title
                "\"CONTENT\" TEXT," + // 3: content
                "\"PUSH_TIME\" INTEGER," + // 4: push_time
                "\"IS_READ\" INTEGER," + // 5: is_read
                "\"USER_ID\" INTEGER );"); // 6: user_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANNOUNCE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Announce entity) {
        // The statement may be reused for many rows, so clearing first makes every null field
        // below bind as SQL NULL rather than keep the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long serial_id = entity.getSerial_id();
        if (serial_id != null) {
            stmt.bindLong(2, serial_id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        Long push_time = entity.getPush_time();
        if (push_time != null) {
            stmt.bindLong(5, push_time);
        }

        Boolean is_read = entity.getIs_read();
        if (is_read != null) {
            // Booleans are stored as 1 or 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(6, is_read ? 1L : 0L);
        }

        Long user_id = entity.getUser_id();
        if (user_id != null) {
            // SQLite bind indexes start at 1, one more than the Property ordinal, so user_id
            // (ordinal 6) binds at 7.
            stmt.bindLong(7, user_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, 0 for a plain query; a NULL
        // _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Announce readEntity(Cursor cursor, int offset) {
        // Each SQL NULL is read as null, so absent values survive the round trip; for is_read, 1
        // becomes true, 0 false and NULL null.
        Announce entity = new Announce( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serial_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // push_time
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // is_read
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // user_id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Announce entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSerial_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPush_time(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setIs_read(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setUser_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Announce entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY and so stands for SQLite's rowid; writing it back lets
        // later updates and deletes find this row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Announce entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True because every field has a setter, which the in-place readEntity needs to refresh
        // loaded instances.
        return true;
    }

}
