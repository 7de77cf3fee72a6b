/*
 * Maps Course objects to the three-column COURSE table, storing each course's list of CourseSecond
 * children as one TEXT value. childrenConverter converts the list when bindValues writes a row and
 * converts it back in both readEntity forms. The id, name and children use the same column
 * positions in Properties, the DDL, the bind indexes and the cursor offsets.
 */
package com.android.tiku.architect.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.tiku.architect.storage.bean.Course;
import com.android.tiku.architect.storage.bean.CourseSecond;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "COURSE".
 */
public class CourseDao extends AbstractDao<Course, Long> {

    public static final String TABLENAME = "COURSE";

    /**
     * Properties of entity Course.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Typed as List for the entity, while the CHILDREN column itself holds text from
         * childrenConverter.
         */
        public final static Property Children = new Property(2, List.class, "children", false, "CHILDREN");
    };

    /**
     * Created once per DAO and used for every row in both directions.
     */
    private final GsonListConverter<CourseSecond> childrenConverter = new GsonListConverter<CourseSecond>(CourseSecond.class);

    public CourseDao(DaoConfig config) {
        super(config);
    }

    public CourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CHILDREN\" TEXT );"); // 2: children
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Course entity) {
        // Clearing first makes a null name or children list bind as NULL instead of an earlier
        // row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns it on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        List<CourseSecond> children = entity.getChildren();
        // A null children list is stored as NULL and reads back as null; any non-null list, empty
        // included, goes through the converter.
        if (children != null) {
            stmt.bindString(3, childrenConverter.convertToDatabaseValue(children));
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Course readEntity(Cursor cursor, int offset) {
        // Children are rebuilt from the stored text; a NULL column gives a null list, so code
        // iterating children must check for null.
        Course entity = new Course( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : childrenConverter.convertToEntityProperty(cursor.getString(offset + 2)) // children
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Course entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChildren(cursor.isNull(offset + 2) ? null : childrenConverter.convertToEntityProperty(cursor.getString(offset + 2)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Course entity, long rowId) {
        // Writes the assigned rowid back so the same object can later be updated or deleted by
        // key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Course entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Allows the in-place readEntity to refresh an existing Course.
        return true;
    }

}
