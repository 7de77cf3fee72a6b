/*
 * Maps Materiale entities, each an id, a name and a category id, to the MATERIALE table. The Long
 * id is SQLite's rowid alias, so an insert without an id gets one assigned and written back
 * through updateKeyAfterInsert. The other methods convert the three fields between entity and
 * statement or cursor in ordinal order.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.Materiale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MATERIALE".
 */
public class MaterialeDao extends AbstractDao<Materiale, Long> {

    public static final String TABLENAME = "MATERIALE";

    /**
     * Properties of entity Materiale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Category_id is a plain INTEGER column with no foreign-key constraint in the table
         * definition, so nothing in this table checks that the category exists.
         */
        public final static Property Category_id = new Property(2, Long.class, "category_id", false, "CATEGORY_ID");
    };

    public MaterialeDao(DaoConfig config) {
        super(config);
    }

    public MaterialeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MATERIALE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CATEGORY_ID\" INTEGER );"); // 2: category_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATERIALE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Materiale entity) {
        stmt.clearBindings();

        // A null id is left unbound, which lets SQLite assign a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        // A null category_id is stored as NULL and read back as null, not 0.
        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(3, category_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Materiale readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order: offset + 0 is id, offset + 1 is name and
        // offset + 2 is category_id.
        Materiale entity = new Materiale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // category_id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Materiale entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Sets all three fields, so values from a previous load are overwritten, nulls included.
        entity.setCategory_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Materiale entity, long rowId) {
        // Copies the assigned rowid into the entity and returns it as the key; for example, an
        // insert given rowId 7 leaves getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Materiale entity) {
        // A null entity yields a null key, as does an entity not yet inserted without an id.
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
