/*
 * Maps TimeKeeperBean entities to the TIME_KEEPER_BEAN table for greenDAO's AbstractDao, which
 * uses these methods to bind inserts and updates and to rebuild entities from query cursors. The
 * first four columns hold boxed Long or Integer fields and go through null checks. The last four
 * hold primitive long or int fields, are declared NOT NULL, and are bound and read with no check.
 * The Properties ordinals, createTable, the bind indexes (ordinal plus one) and the cursor offsets
 * share one column order, so moving or adding a column means changing all four.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.TimeKeeperBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TIME_KEEPER_BEAN".
 */
public class TimeKeeperBeanDao extends AbstractDao<TimeKeeperBean, Long> {

    public static final String TABLENAME = "TIME_KEEPER_BEAN";

    /**
     * Properties of entity TimeKeeperBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, Integer.class, "user_id", false, "USER_ID");
        public final static Property Lesson_id = new Property(2, Integer.class, "lesson_id", false, "LESSON_ID");
        public final static Property Course_id = new Property(3, Integer.class, "course_id", false, "COURSE_ID");
        /**
         * A primitive long, unlike the boxed ids above, so this field has no null state and its
         * column is NOT NULL.
         */
        public final static Property Current_time = new Property(4, long.class, "current_time", false, "CURRENT_TIME");
        public final static Property Current_position = new Property(5, long.class, "current_position", false, "CURRENT_POSITION");
        public final static Property Total_play_time = new Property(6, long.class, "total_play_time", false, "TOTAL_PLAY_TIME");
        /**
         * An int in Java, stored in an INTEGER NOT NULL column and widened to long when bound.
         */
        public final static Property Completed = new Property(7, int.class, "completed", false, "COMPLETED");
    };

    public TimeKeeperBeanDao(DaoConfig config) {
        super(config);
    }

    public TimeKeeperBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because the last four columns are NOT NULL, an insert that left them unbound would fail;
        // bindValues binds all four on every call.
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_KEEPER_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: user_id
                "\"LESSON_ID\" INTEGER," + // 2: lesson_id
                "\"COURSE_ID\" INTEGER," + // 3: course_id
                "\"CURRENT_TIME\" INTEGER NOT NULL," + // 4: current_time
                "\"CURRENT_POSITION\" INTEGER NOT NULL," + // 5: current_position
                "\"TOTAL_PLAY_TIME\" INTEGER NOT NULL," + // 6: total_play_time
                "\"COMPLETED\" INTEGER NOT NULL );"); // 7: completed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIME_KEEPER_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TimeKeeperBean entity) {
        // The statement is reused across entities. Clearing it first makes a null user_id,
        // lesson_id or course_id bind as NULL rather than as the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so SQLite assigns the rowid of the new row.
            stmt.bindLong(1, id);
        }

        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }

        Integer lesson_id = entity.getLesson_id();
        if (lesson_id != null) {
            stmt.bindLong(3, lesson_id);
        }

        Integer course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindLong(4, course_id);
        }
        // No null check here: the getters return primitives, so these four columns get a value on
        // every insert or update, as NOT NULL requires.
        stmt.bindLong(5, entity.getCurrent_time());
        stmt.bindLong(6, entity.getCurrent_position());
        stmt.bindLong(7, entity.getTotal_play_time());
        stmt.bindLong(8, entity.getCompleted());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TimeKeeperBean readEntity(Cursor cursor, int offset) {
        // The nullable columns map NULL to null. The NOT NULL ones are read directly with getLong
        // or getInt. With offset 2, current_time is read from column 6 and completed from column
        // 9.
        TimeKeeperBean entity = new TimeKeeperBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lesson_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // course_id
            cursor.getLong(offset + 4), // current_time
            cursor.getLong(offset + 5), // current_position
            cursor.getLong(offset + 6), // total_play_time
            cursor.getInt(offset + 7) // completed
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TimeKeeperBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLesson_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCourse_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // Read without isNull because the NOT NULL columns and the unconditional binds mean rows
        // written through this DAO always hold a value here.
        entity.setCurrent_time(cursor.getLong(offset + 4));
        entity.setCurrent_position(cursor.getLong(offset + 5));
        entity.setTotal_play_time(cursor.getLong(offset + 6));
        entity.setCompleted(cursor.getInt(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TimeKeeperBean entity, long rowId) {
        // Puts the rowid from the insert into the entity, so a row inserted with a null id carries
        // its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TimeKeeperBean entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Tells the base class that entities of this type can be updated after they are loaded.
        return true;
    }

}
