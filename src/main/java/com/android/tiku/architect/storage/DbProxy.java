package com.android.tiku.architect.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.tiku.architect.storage.dao.AnnounceDao;
import com.android.tiku.architect.storage.dao.BoxVersionDao;
import com.android.tiku.architect.storage.dao.CategoriesDao;
import com.android.tiku.architect.storage.dao.ChapterDao;
import com.android.tiku.architect.storage.dao.CourseDao;
import com.android.tiku.architect.storage.dao.DaoMaster;
import com.android.tiku.architect.storage.dao.DaoSession;
import com.android.tiku.architect.storage.dao.HomeItemDao;
import com.android.tiku.architect.storage.dao.JsDao;
import com.android.tiku.architect.storage.dao.KnowledgeDao;
import com.android.tiku.architect.storage.dao.MaterialeDao;
import com.android.tiku.architect.storage.dao.PermissionDao;
import com.android.tiku.architect.storage.dao.PraticeTotalDao;
import com.android.tiku.architect.storage.dao.QuestionBoxDao;
import com.android.tiku.architect.storage.dao.TimeKeeperBeanDao;

import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Opens the app's database once (BaseApplication.initDb) and hands out its DAOs. The session keeps
 * no identity scope, so every query returns fresh objects and update() writes by primary key.
 */
public class DbProxy {

    public static final String DB_NAME = "tiku.db";

    private final Context context;
    private DaoSession daoSession;

    public DbProxy(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Creates the tables on first use. A newer schema version drops and recreates them, which only
     * loses cached data: everything here can be fetched again.
     */
    public void init() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession(IdentityScopeType.None);
    }

    public AnnounceDao getAnnounceDao() {
        return daoSession.getAnnounceDao();
    }

    public BoxVersionDao getBoxVersionDao() {
        return daoSession.getBoxVersionDao();
    }

    public CategoriesDao getCategoriesDao() {
        return daoSession.getCategoriesDao();
    }

    public ChapterDao getChapterDao() {
        return daoSession.getChapterDao();
    }

    public CourseDao getCourseDao() {
        return daoSession.getCourseDao();
    }

    public HomeItemDao getHomeItemDao() {
        return daoSession.getHomeItemDao();
    }

    public JsDao getJsDao() {
        return daoSession.getJsDao();
    }

    public KnowledgeDao getKnowledgeDao() {
        return daoSession.getKnowledgeDao();
    }

    public MaterialeDao getMaterialeDao() {
        return daoSession.getMaterialeDao();
    }

    public PermissionDao getPermissionDao() {
        return daoSession.getPermissionDao();
    }

    public PraticeTotalDao getPraticeTotalDao() {
        return daoSession.getPraticeTotalDao();
    }

    public QuestionBoxDao getQuestionBoxDao() {
        return daoSession.getQuestionBoxDao();
    }

    public TimeKeeperBeanDao getTimeKeeperBeanDao() {
        return daoSession.getTimeKeeperBeanDao();
    }
}
