/*
 * Maps PraticeTotal entities to rows of the PRATICE_TOTAL SQLite table through the hooks
 * greenDAO's AbstractDao calls when it inserts, updates and queries. One column order is written
 * down four times: the Properties ordinals, the CREATE TABLE list, the bind indexes (ordinal plus
 * one) and the cursor offsets (offset plus ordinal). A column added or moved must change all four.
 * createTable has to run before any insert or query. Each of the six columns is nullable, so every
 * field is null-checked on the way in and on the way out.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.PraticeTotal;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PRATICE_TOTAL".
 */
public class PraticeTotalDao extends AbstractDao<PraticeTotal, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable.
     */
    public static final String TABLENAME = "PRATICE_TOTAL";

    /**
     * Properties of entity PraticeTotal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes "_id" the key column that readKey and getKey
         * work with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, Integer.class, "user_id", false, "USER_ID");
        public final static Property Box_id = new Property(2, String.class, "box_id", false, "BOX_ID");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        public final static Property Total_answer = new Property(4, Integer.class, "total_answer", false, "TOTAL_ANSWER");
        public final static Property Total_wrong = new Property(5, Integer.class, "total_wrong", false, "TOTAL_WRONG");
    };

    public PraticeTotalDao(DaoConfig config) {
        super(config);
    }

    public PraticeTotalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of the statement
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PRATICE_TOTAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: user_id
                "\"BOX_ID\" TEXT," + // 2: box_id
                "\"DATE\" TEXT," + // 3: date
                "\"TOTAL_ANSWER\" INTEGER," + // 4: total_answer
                "\"TOTAL_WRONG\" INTEGER );"); // 5: total_wrong
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRATICE_TOTAL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PraticeTotal entity) {
        // The compiled statement is reused from one entity to the next. A null field skips its
        // bind, so without this reset it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When id is null it stays unbound, so the INTEGER PRIMARY KEY gets NULL and SQLite
            // picks a new rowid. updateKeyAfterInsert then stores that rowid on the entity.
            stmt.bindLong(1, id);
        }

        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }

        String box_id = entity.getBox_id();
        if (box_id != null) {
            stmt.bindString(3, box_id);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }

        Integer total_answer = entity.getTotal_answer();
        if (total_answer != null) {
            stmt.bindLong(5, total_answer);
        }

        Integer total_wrong = entity.getTotal_wrong();
        if (total_wrong != null) {
            stmt.bindLong(6, total_wrong);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor: 0 for a plain query, or a
        // later index when its columns follow another table's.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PraticeTotal readEntity(Cursor cursor, int offset) {
        // Each column is read at offset + ordinal. With offset 4, id comes from column 4 and
        // total_wrong from column 9. A NULL column becomes a null field, not 0.
        PraticeTotal entity = new PraticeTotal( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // box_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // date
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // total_answer
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // total_wrong
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PraticeTotal entity, int offset) {
        // Same mapping as the constructor form above, but it fills an entity that already exists.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setBox_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTotal_answer(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTotal_wrong(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PraticeTotal entity, long rowId) {
        // Gets the rowid of the insert. Because _id aliases the rowid, row 12 gives the entity id
        // 12.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(PraticeTotal entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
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
