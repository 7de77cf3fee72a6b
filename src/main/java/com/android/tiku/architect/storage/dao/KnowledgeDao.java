/*
 * Maps Knowledge rows, a name and three question counters, to the KNOWLEDGE table keyed by a Long
 * id. The id column is an INTEGER PRIMARY KEY, so an entity inserted without an id gets one from
 * SQLite, and updateKeyAfterInsert copies it back. bindValues and the two readEntity methods move
 * the five fields between entity and table in Properties ordinal order.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.Knowledge;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "KNOWLEDGE".
 */
public class KnowledgeDao extends AbstractDao<Knowledge, Long> {

    public static final String TABLENAME = "KNOWLEDGE";

    /**
     * Properties of entity Knowledge.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The column is named _id rather than ID, so queries and raw SQL must use that name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Question_total = new Property(2, Integer.class, "question_total", false, "QUESTION_TOTAL");
        public final static Property Done_total = new Property(3, Integer.class, "done_total", false, "DONE_TOTAL");
        public final static Property Error_total = new Property(4, Integer.class, "error_total", false, "ERROR_TOTAL");
    };

    public KnowledgeDao(DaoConfig config) {
        super(config);
    }

    public KnowledgeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid alias and, unlike the string-keyed tables,
        // has no NOT NULL, so a NULL id lets SQLite assign one.
        db.execSQL("CREATE TABLE " + constraint + "\"KNOWLEDGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"QUESTION_TOTAL\" INTEGER," + // 2: question_total
                "\"DONE_TOTAL\" INTEGER," + // 3: done_total
                "\"ERROR_TOTAL\" INTEGER );"); // 4: error_total
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KNOWLEDGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Knowledge entity) {
        stmt.clearBindings();

        // When id is null it stays unbound after clearBindings, so SQLite picks the rowid; for
        // example, with a highest existing rowid of 41 the new row usually gets 42.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        // Integer counters are widened to long by bindLong and read back with getInt; a NULL
        // column comes back as null, not 0.
        Integer question_total = entity.getQuestion_total();
        if (question_total != null) {
            stmt.bindLong(3, question_total);
        }

        Integer done_total = entity.getDone_total();
        if (done_total != null) {
            stmt.bindLong(4, done_total);
        }

        Integer error_total = entity.getError_total();
        if (error_total != null) {
            stmt.bindLong(5, error_total);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset + 0; a NULL there yields null rather than the 0 that getLong
        // would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Knowledge readEntity(Cursor cursor, int offset) {
        Knowledge entity = new Knowledge( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // question_total
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // done_total
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // error_total
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Knowledge entity, int offset) {
        // Refills an existing entity in place; its offsets must stay in step with the constructor
        // version above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQuestion_total(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDone_total(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setError_total(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Knowledge entity, long rowId) {
        // Writes the SQLite-assigned rowId into the entity so that later update and delete calls,
        // which key on getId(), find the row; for example, rowId 42 makes getId() return 42.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Knowledge entity) {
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
