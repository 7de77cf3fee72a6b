/*
 * Maps HomeItem objects to the HOME_ITEM table, keyed by a string id that the entity itself
 * supplies. createTable and dropTable manage the schema. bindValues writes an entity's four fields
 * into a reused insert or update statement, and the two readEntity methods rebuild or overwrite an
 * entity from a cursor row in the same column order that the Properties ordinals give.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.HomeItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HOME_ITEM".
 */
public class HomeItemDao extends AbstractDao<HomeItem, String> {

    public static final String TABLENAME = "HOME_ITEM";

    /**
     * Properties of entity HomeItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 match both the column order in createTable and the cursor offsets read
         * below; changing one means changing all three places.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Order = new Property(2, Integer.class, "order", false, "ORDER");
        public final static Property Pro = new Property(3, Boolean.class, "pro", false, "PRO");
    };

    public HomeItemDao(DaoConfig config) {
        super(config);
    }

    public HomeItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ORDER is quoted because it is an SQL keyword; PRO holds the Boolean as INTEGER 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"HOME_ITEM\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ORDER\" INTEGER," + // 2: order
                "\"PRO\" INTEGER );"); // 3: pro
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOME_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeItem entity) {
        // The statement is reused across entities, so old bindings are cleared first; a null field
        // is then simply left unbound and stored as NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer order = entity.getOrder();
        if (order != null) {
            // Bind positions are 1-based, one more than the Property ordinal: order, at ordinal 2,
            // goes to position 3.
            stmt.bindLong(3, order);
        }

        Boolean pro = entity.getPro();
        if (pro != null) {
            // true is written as 1 and read back with getShort(...) != 0, so a stored 1 returns
            // true and a stored 0 returns false.
            stmt.bindLong(4, pro ? 1L : 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public HomeItem readEntity(Cursor cursor, int offset) {
        HomeItem entity = new HomeItem( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // order
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // pro
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeItem entity, int offset) {
        // Overwrites every field of an existing object from the row, setting to null each field
        // whose column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPro(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(HomeItem entity, long rowId) {
        // The key is the caller-set string id, so the SQLite rowId is ignored and nothing is
        // written back to the entity.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(HomeItem entity) {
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
