/*
 * Stores Js records in the JS table as a string link, used as the primary key, plus one text data
 * column. bindValues writes both fields into a reused statement, and readKey and the two
 * readEntity methods read them back from a cursor starting at the given column offset. The key is
 * always whatever link the caller set.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.Js;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "JS".
 */
public class JsDao extends AbstractDao<Js, String> {

    public static final String TABLENAME = "JS";

    /**
     * Properties of entity Js.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Link is the primary key at ordinal 0, so a second plain insert with the same link hits
         * the PRIMARY KEY constraint rather than adding a row.
         */
        public final static Property Link = new Property(0, String.class, "link", true, "LINK");
        public final static Property Data = new Property(1, String.class, "data", false, "DATA");
    };

    public JsDao(DaoConfig config) {
        super(config);
    }

    public JsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"JS\" (" + //
                "\"LINK\" TEXT PRIMARY KEY NOT NULL," + // 0: link
                "\"DATA\" TEXT );"); // 1: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Js entity) {
        stmt.clearBindings();

        // A null link stays unbound after clearBindings, which the NOT NULL primary key then
        // rejects when the statement runs.
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(1, link);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(2, data);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset + 0, where offset is the position at which this
        // table's columns begin in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Js readEntity(Cursor cursor, int offset) {
        Js entity = new Js( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // link
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // data
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Js entity, int offset) {
        entity.setLink(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Js entity, long rowId) {
        // rowId is ignored because the string link, not the SQLite rowid, is the key.
        return entity.getLink();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Js entity) {
        if (entity != null) {
            return entity.getLink();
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
