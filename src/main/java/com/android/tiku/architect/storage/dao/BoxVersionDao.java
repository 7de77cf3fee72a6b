/*
 * Maps BoxVersion objects to the two-column BOX_VERSION table, which holds an _id key and a REAL
 * version. It works like the other DAOs here: static DDL methods create and drop the table,
 * bindValues handles writes, readEntity and readKey handle cursor reads, and updateKeyAfterInsert
 * handles generated keys.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.BoxVersion;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BOX_VERSION".
 */
public class BoxVersionDao extends AbstractDao<BoxVersion, Long> {

    public static final String TABLENAME = "BOX_VERSION";

    /**
     * Properties of entity BoxVersion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A Double maps to a REAL column; for example, 2.5 is written with bindDouble and read
         * back with getDouble.
         */
        public final static Property Version = new Property(1, Double.class, "version", false, "VERSION");
    };

    public BoxVersionDao(DaoConfig config) {
        super(config);
    }

    public BoxVersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOX_VERSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"VERSION\" REAL );"); // 1: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOX_VERSION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BoxVersion entity) {
        // Clearing first keeps a null version stored as SQL NULL when the statement is reused.
        stmt.clearBindings();

        Long id = entity.getId();
        // Without an id, SQLite picks the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Double version = entity.getVersion();
        if (version != null) {
            stmt.bindDouble(2, version);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, which start at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public BoxVersion readEntity(Cursor cursor, int offset) {
        // A NULL VERSION stays null rather than becoming 0.0.
        BoxVersion entity = new BoxVersion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1) // version
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BoxVersion entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BoxVersion entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity so it can be updated or deleted
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(BoxVersion entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Allows refresh through the in-place readEntity, which relies on BoxVersion's setters.
        return true;
    }

}
