/*
 * Maps QuestionBox entities to the QUESTION_BOX table for greenDAO's AbstractDao, converting each
 * nullable column between SQLite and Java types. The Properties ordinals, the createTable column
 * list, the bind indexes (ordinal plus one) and the cursor offsets (offset plus ordinal) all
 * describe one column order and must change together. The only real type conversion is isSelected.
 * It is a Boolean in Java and an INTEGER 0 or 1 in the table, because SQLite has no boolean type.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.QuestionBox;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "QUESTION_BOX".
 */
public class QuestionBoxDao extends AbstractDao<QuestionBox, Long> {

    public static final String TABLENAME = "QUESTION_BOX";

    /**
     * Properties of entity QuestionBox.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Category_id = new Property(2, Integer.class, "category_id", false, "CATEGORY_ID");
        public final static Property Second_category = new Property(3, Integer.class, "second_category", false, "SECOND_CATEGORY");
        public final static Property Permission = new Property(4, Integer.class, "permission", false, "PERMISSION");
        /**
         * Boolean in Java but stored in the INTEGER column IS_SELECTED; bindValues and both
         * readEntity methods convert between the two.
         */
        public final static Property IsSelected = new Property(5, Boolean.class, "isSelected", false, "IS_SELECTED");
    };

    public QuestionBoxDao(DaoConfig config) {
        super(config);
    }

    public QuestionBoxDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint string makes the statement fail if the table already exists; "IF NOT
        // EXISTS " makes it a no-op instead.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"QUESTION_BOX\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CATEGORY_ID\" INTEGER," + // 2: category_id
                "\"SECOND_CATEGORY\" INTEGER," + // 3: second_category
                "\"PERMISSION\" INTEGER," + // 4: permission
                "\"IS_SELECTED\" INTEGER );"); // 5: isSelected
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUESTION_BOX\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QuestionBox entity) {
        // Clears the last box's values from the reused statement. Without this, a null field here
        // would be written with that box's value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so SQLite assigns the rowid for a new row.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(3, category_id);
        }

        Integer second_category = entity.getSecond_category();
        if (second_category != null) {
            stmt.bindLong(4, second_category);
        }

        Integer permission = entity.getPermission();
        if (permission != null) {
            stmt.bindLong(5, permission);
        }

        Boolean isSelected = entity.getIsSelected();
        if (isSelected != null) {
            // true is stored as 1 and false as 0. A null leaves the column NULL, so the column
            // holds three states.
            stmt.bindLong(6, isSelected ? 1L : 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the position where this entity's columns start.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public QuestionBox readEntity(Cursor cursor, int offset) {
        // Columns sit at offset + ordinal. With offset 0, name is column 1 and isSelected column
        // 5. Each NULL becomes a null field.
        QuestionBox entity = new QuestionBox( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // category_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // second_category
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // permission
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // isSelected
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuestionBox entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSecond_category(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPermission(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        // Any non-zero stored value reads back as true. So 1 gives true, 0 gives false and NULL
        // gives null, matching what bindValues writes.
        entity.setIsSelected(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QuestionBox entity, long rowId) {
        // Writes the rowid SQLite returned for the insert into the entity. _id aliases the rowid,
        // so both are the same number.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(QuestionBox entity) {
        // A null entity gives a null key rather than an exception.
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
