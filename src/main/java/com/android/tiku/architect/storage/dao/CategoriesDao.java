/*
 * Maps Categories objects to the four-column CATEGORIES table, where each row carries an optional
 * parent_id and level. Writes go through bindValues with one-based indexes. Reads go through
 * readEntity, with cursor offsets counted from the given start. updateKeyAfterInsert stores the
 * generated rowid back into the object. The Properties ordinals, the DDL column order, the bind
 * indexes and the cursor offsets all line up and must be changed together.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.Categories;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CATEGORIES".
 */
public class CategoriesDao extends AbstractDao<Categories, Long> {

    public static final String TABLENAME = "CATEGORIES";

    /**
     * Properties of entity Categories.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * parent_id is a plain INTEGER with no foreign-key constraint, and nothing here checks
         * that it names an existing row.
         */
        public final static Property Parent_id = new Property(2, Long.class, "parent_id", false, "PARENT_ID");
        public final static Property Level = new Property(3, Integer.class, "level", false, "LEVEL");
    };

    public CategoriesDao(DaoConfig config) {
        super(config);
    }

    public CategoriesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORIES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PARENT_ID\" INTEGER," + // 2: parent_id
                "\"LEVEL\" INTEGER );"); // 3: level
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORIES\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Categories entity) {
        // Clearing bindings first keeps null fields from picking up values left by an earlier row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        // A null parent_id is left unbound and stored as NULL; readEntity then returns null, not
        // 0.
        Long parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindLong(3, parent_id);
        }

        Integer level = entity.getLevel();
        if (level != null) {
            // The Integer level is widened to long for binding and read back with getInt.
            stmt.bindLong(4, level);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL; offset is 0 unless this entity's columns follow others in
        // the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Categories readEntity(Cursor cursor, int offset) {
        Categories entity = new Categories( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // parent_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // level
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Categories entity, int offset) {
        // Overwrites every field of an existing instance, setting a field to null wherever its
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParent_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLevel(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Categories entity, long rowId) {
        // For an insert with a null id, rowId is the value SQLite assigned to _id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Categories entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets the in-place readEntity above refresh an already loaded instance.
        return true;
    }

}
