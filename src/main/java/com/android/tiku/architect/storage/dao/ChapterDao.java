/*
 * Maps Chapter objects to the CHAPTER table, including a list of Knowledge items that has no
 * column of its own. knowledgesConverter turns that list into one TEXT value when binding and back
 * into a list when reading, so the whole list is stored and replaced with its chapter row. The
 * three counters and parent_id are plain INTEGER columns. AbstractDao calls bindValues,
 * readEntity, readKey and updateKeyAfterInsert in the same way as for the other tables.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.Chapter;
import com.android.tiku.architect.storage.bean.Knowledge;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "CHAPTER".
 */
public class ChapterDao extends AbstractDao<Chapter, Long> {

    public static final String TABLENAME = "CHAPTER";

    /**
     * Properties of entity Chapter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Parent_id = new Property(1, Long.class, "parent_id", false, "PARENT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Question_total = new Property(3, Integer.class, "question_total", false, "QUESTION_TOTAL");
        public final static Property Done_total = new Property(4, Integer.class, "done_total", false, "DONE_TOTAL");
        public final static Property Err_total = new Property(5, Integer.class, "err_total", false, "ERR_TOTAL");
        /**
         * Declared with type List, while its column, KNOWLEDGES, holds TEXT produced by
         * knowledgesConverter.
         */
        public final static Property Knowledges = new Property(6, List.class, "knowledges", false, "KNOWLEDGES");
    };

    /**
     * One converter per DAO instance, shared by bindValues and both readEntity methods so that
     * writes and reads use the same text form.
     */
    private final GsonListConverter<Knowledge> knowledgesConverter = new GsonListConverter<Knowledge>(Knowledge.class);

    public ChapterDao(DaoConfig config) {
        super(config);
    }

    public ChapterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAPTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"PARENT_ID\" INTEGER," + // 1: parent_id
                "\"NAME\" TEXT," + // 2: name
                "\"QUESTION_TOTAL\" INTEGER," + // 3: question_total
                "\"DONE_TOTAL\" INTEGER," + // 4: done_total
                "\"ERR_TOTAL\" INTEGER," + // 5: err_total
                "\"KNOWLEDGES\" TEXT );"); // 6: knowledges
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAPTER\"";
        // Dropping CHAPTER also discards the knowledge lists stored in its KNOWLEDGES column.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Chapter entity) {
        // Clearing first keeps a null field from binding the value left by a previous row on a
        // reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite assigns _id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindLong(2, parent_id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        // The three counters are each optional; a null count is stored as NULL, not 0.
        Integer question_total = entity.getQuestion_total();
        if (question_total != null) {
            stmt.bindLong(4, question_total);
        }

        Integer done_total = entity.getDone_total();
        if (done_total != null) {
            stmt.bindLong(5, done_total);
        }

        Integer err_total = entity.getErr_total();
        if (err_total != null) {
            stmt.bindLong(6, err_total);
        }

        List<Knowledge> knowledges = entity.getKnowledges();
        // Only a non-null list is converted, so a null list leaves KNOWLEDGES NULL, while an empty
        // list is still passed to the converter.
        if (knowledges != null) {
            stmt.bindString(7, knowledgesConverter.convertToDatabaseValue(knowledges));
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Chapter readEntity(Cursor cursor, int offset) {
        // A NULL KNOWLEDGES column yields a null list, never an empty one, so callers must check
        // for null before iterating.
        Chapter entity = new Chapter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // parent_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // question_total
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // done_total
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // err_total
            cursor.isNull(offset + 6) ? null : knowledgesConverter.convertToEntityProperty(cursor.getString(offset + 6)) // knowledges
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Chapter entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParent_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuestion_total(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDone_total(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setErr_total(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // Decodes KNOWLEDGES through the same converter as the constructor form, so both read
        // paths give the same list.
        entity.setKnowledges(cursor.isNull(offset + 6) ? null : knowledgesConverter.convertToEntityProperty(cursor.getString(offset + 6)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Chapter entity, long rowId) {
        // Stores the rowid SQLite assigned, since _id is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Chapter entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True because the in-place readEntity must be able to reset every field, knowledges
        // included.
        return true;
    }

}
