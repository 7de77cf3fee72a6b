/*
 * Ties the thirteen table DAOs into one schema. Static helpers create or drop every table, the
 * constructor registers each DAO class with the base class, and newSession hands the resulting
 * configurations to a DaoSession. OpenHelper creates all tables when the database is first
 * created, and DevOpenHelper handles a version change by dropping and recreating them, losing
 * stored rows. Adding a table means adding its DAO to createAllTables, dropAllTables and the
 * constructor alike.
 */
package com.android.tiku.architect.storage.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper and the base class; raising it makes SQLiteOpenHelper call
     * onUpgrade on databases created with an older value.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The tables do not depend on each other, so order does not matter; with ifNotExists
        // false, an existing table makes execSQL throw and the tables after it are not created.
        AnnounceDao.createTable(db, ifNotExists);
        BoxVersionDao.createTable(db, ifNotExists);
        CategoriesDao.createTable(db, ifNotExists);
        ChapterDao.createTable(db, ifNotExists);
        CourseDao.createTable(db, ifNotExists);
        HomeItemDao.createTable(db, ifNotExists);
        JsDao.createTable(db, ifNotExists);
        KnowledgeDao.createTable(db, ifNotExists);
        MaterialeDao.createTable(db, ifNotExists);
        PermissionDao.createTable(db, ifNotExists);
        PraticeTotalDao.createTable(db, ifNotExists);
        QuestionBoxDao.createTable(db, ifNotExists);
        TimeKeeperBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AnnounceDao.dropTable(db, ifExists);
        BoxVersionDao.dropTable(db, ifExists);
        CategoriesDao.dropTable(db, ifExists);
        ChapterDao.dropTable(db, ifExists);
        CourseDao.dropTable(db, ifExists);
        HomeItemDao.dropTable(db, ifExists);
        JsDao.dropTable(db, ifExists);
        KnowledgeDao.dropTable(db, ifExists);
        MaterialeDao.dropTable(db, ifExists);
        PermissionDao.dropTable(db, ifExists);
        PraticeTotalDao.dropTable(db, ifExists);
        QuestionBoxDao.dropTable(db, ifExists);
        TimeKeeperBeanDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because it leaves onUpgrade to subclasses; the version it opens with is always
     * SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used since onCreate only runs for a new database, where no table exists
            // yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so a table missing from the old schema does not stop the drop;
            // onCreate then rebuilds every table empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registering builds a DaoConfig for each DAO in daoConfigMap, which both newSession
        // methods pass on.
        registerDaoClass(AnnounceDao.class);
        registerDaoClass(BoxVersionDao.class);
        registerDaoClass(CategoriesDao.class);
        registerDaoClass(ChapterDao.class);
        registerDaoClass(CourseDao.class);
        registerDaoClass(HomeItemDao.class);
        registerDaoClass(JsDao.class);
        registerDaoClass(KnowledgeDao.class);
        registerDaoClass(MaterialeDao.class);
        registerDaoClass(PermissionDao.class);
        registerDaoClass(PraticeTotalDao.class);
        registerDaoClass(QuestionBoxDao.class);
        registerDaoClass(TimeKeeperBeanDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps one object per key within the session, so loading the same row twice
        // returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
