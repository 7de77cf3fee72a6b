/*
 * Builds one greenDAO session over an open SQLiteDatabase that owns a DAO for each of the thirteen
 * entity tables. The constructor takes each DAO's config from the shared map, clones it, gives the
 * clone an identity scope of the requested type, builds the DAO on that clone with this session,
 * and registers the DAO under its entity class so session-level calls route by class. The configs
 * stay as fields because clear() empties their identity scopes. The getters hand out the DAOs
 * built here, which live as long as the session.
 */
package com.android.tiku.architect.storage.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import com.android.tiku.architect.storage.bean.Announce;
import com.android.tiku.architect.storage.bean.BoxVersion;
import com.android.tiku.architect.storage.bean.Categories;
import com.android.tiku.architect.storage.bean.Chapter;
import com.android.tiku.architect.storage.bean.Course;
import com.android.tiku.architect.storage.bean.HomeItem;
import com.android.tiku.architect.storage.bean.Js;
import com.android.tiku.architect.storage.bean.Knowledge;
import com.android.tiku.architect.storage.bean.Materiale;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.PraticeTotal;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.bean.TimeKeeperBean;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies; each one's identity scope is the entity cache that its DAO and
     * clear() share.
     */
    private final DaoConfig announceDaoConfig;
    private final DaoConfig boxVersionDaoConfig;
    private final DaoConfig categoriesDaoConfig;
    private final DaoConfig chapterDaoConfig;
    private final DaoConfig courseDaoConfig;
    private final DaoConfig homeItemDaoConfig;
    private final DaoConfig jsDaoConfig;
    private final DaoConfig knowledgeDaoConfig;
    private final DaoConfig materialeDaoConfig;
    private final DaoConfig permissionDaoConfig;
    private final DaoConfig praticeTotalDaoConfig;
    private final DaoConfig questionBoxDaoConfig;
    private final DaoConfig timeKeeperBeanDaoConfig;

    /**
     * Built once in the constructor from the matching config field; the getters return these same
     * instances, never new ones.
     */
    private final AnnounceDao announceDao;
    private final BoxVersionDao boxVersionDao;
    private final CategoriesDao categoriesDao;
    private final ChapterDao chapterDao;
    private final CourseDao courseDao;
    private final HomeItemDao homeItemDao;
    private final JsDao jsDao;
    private final KnowledgeDao knowledgeDao;
    private final MaterialeDao materialeDao;
    private final PermissionDao permissionDao;
    private final PraticeTotalDao praticeTotalDao;
    private final QuestionBoxDao questionBoxDao;
    private final TimeKeeperBeanDao timeKeeperBeanDao;

    /**
     * Precondition: daoConfigMap must hold an entry for every one of the thirteen DAO classes
     * looked up below, since a missing entry makes get() return null and the clone() call then
     * throws. The type argument picks the identity scope kind for all thirteen configs alike.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The superclass keeps db; the DAOs built below reach the database through their configs
        // and this session.
        super(db);

        // Cloning lets this session set its own identity scope on a copy instead of on the map's
        // entry, which other sessions built from the same map also read.
        announceDaoConfig = daoConfigMap.get(AnnounceDao.class).clone();
        announceDaoConfig.initIdentityScope(type);

        boxVersionDaoConfig = daoConfigMap.get(BoxVersionDao.class).clone();
        boxVersionDaoConfig.initIdentityScope(type);

        categoriesDaoConfig = daoConfigMap.get(CategoriesDao.class).clone();
        categoriesDaoConfig.initIdentityScope(type);

        chapterDaoConfig = daoConfigMap.get(ChapterDao.class).clone();
        chapterDaoConfig.initIdentityScope(type);

        courseDaoConfig = daoConfigMap.get(CourseDao.class).clone();
        courseDaoConfig.initIdentityScope(type);

        homeItemDaoConfig = daoConfigMap.get(HomeItemDao.class).clone();
        homeItemDaoConfig.initIdentityScope(type);

        jsDaoConfig = daoConfigMap.get(JsDao.class).clone();
        jsDaoConfig.initIdentityScope(type);

        knowledgeDaoConfig = daoConfigMap.get(KnowledgeDao.class).clone();
        knowledgeDaoConfig.initIdentityScope(type);

        materialeDaoConfig = daoConfigMap.get(MaterialeDao.class).clone();
        materialeDaoConfig.initIdentityScope(type);

        permissionDaoConfig = daoConfigMap.get(PermissionDao.class).clone();
        permissionDaoConfig.initIdentityScope(type);

        praticeTotalDaoConfig = daoConfigMap.get(PraticeTotalDao.class).clone();
        praticeTotalDaoConfig.initIdentityScope(type);

        questionBoxDaoConfig = daoConfigMap.get(QuestionBoxDao.class).clone();
        questionBoxDaoConfig.initIdentityScope(type);

        timeKeeperBeanDaoConfig = daoConfigMap.get(TimeKeeperBeanDao.class).clone();
        timeKeeperBeanDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its identity scope, because each DAO takes
        // its config, and with it that scope, at construction.
        announceDao = new AnnounceDao(announceDaoConfig, this);
        boxVersionDao = new BoxVersionDao(boxVersionDaoConfig, this);
        categoriesDao = new CategoriesDao(categoriesDaoConfig, this);
        chapterDao = new ChapterDao(chapterDaoConfig, this);
        courseDao = new CourseDao(courseDaoConfig, this);
        homeItemDao = new HomeItemDao(homeItemDaoConfig, this);
        jsDao = new JsDao(jsDaoConfig, this);
        knowledgeDao = new KnowledgeDao(knowledgeDaoConfig, this);
        materialeDao = new MaterialeDao(materialeDaoConfig, this);
        permissionDao = new PermissionDao(permissionDaoConfig, this);
        praticeTotalDao = new PraticeTotalDao(praticeTotalDaoConfig, this);
        questionBoxDao = new QuestionBoxDao(questionBoxDaoConfig, this);
        timeKeeperBeanDao = new TimeKeeperBeanDao(timeKeeperBeanDaoConfig, this);

        // Registration keys each DAO by entity class, so a session-level generic call given an
        // Announce, for example, reaches announceDao; an entity class left unregistered would have
        // no DAO for such calls.
        registerDao(Announce.class, announceDao);
        registerDao(BoxVersion.class, boxVersionDao);
        registerDao(Categories.class, categoriesDao);
        registerDao(Chapter.class, chapterDao);
        registerDao(Course.class, courseDao);
        registerDao(HomeItem.class, homeItemDao);
        registerDao(Js.class, jsDao);
        registerDao(Knowledge.class, knowledgeDao);
        registerDao(Materiale.class, materialeDao);
        registerDao(Permission.class, permissionDao);
        registerDao(PraticeTotal.class, praticeTotalDao);
        registerDao(QuestionBox.class, questionBoxDao);
        registerDao(TimeKeeperBean.class, timeKeeperBeanDao);
    }

    /**
     * Empties the entity cache of all thirteen tables without touching the database, so the next
     * load reads rows fresh instead of returning cached objects; entities already handed out keep
     * their current state.
     */
    public void clear() {
        announceDaoConfig.getIdentityScope().clear();
        boxVersionDaoConfig.getIdentityScope().clear();
        categoriesDaoConfig.getIdentityScope().clear();
        chapterDaoConfig.getIdentityScope().clear();
        courseDaoConfig.getIdentityScope().clear();
        homeItemDaoConfig.getIdentityScope().clear();
        jsDaoConfig.getIdentityScope().clear();
        knowledgeDaoConfig.getIdentityScope().clear();
        materialeDaoConfig.getIdentityScope().clear();
        permissionDaoConfig.getIdentityScope().clear();
        praticeTotalDaoConfig.getIdentityScope().clear();
        questionBoxDaoConfig.getIdentityScope().clear();
        timeKeeperBeanDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the single DAO built in the constructor; repeated calls give the same object.
     */
    public AnnounceDao getAnnounceDao() {
        return announceDao;
    }

    public BoxVersionDao getBoxVersionDao() {
        return boxVersionDao;
    }

    public CategoriesDao getCategoriesDao() {
        return categoriesDao;
    }

    public ChapterDao getChapterDao() {
        return chapterDao;
    }

    public CourseDao getCourseDao() {
        return courseDao;
    }

    public HomeItemDao getHomeItemDao() {
        return homeItemDao;
    }

    public JsDao getJsDao() {
        return jsDao;
    }

    public KnowledgeDao getKnowledgeDao() {
        return knowledgeDao;
    }

    public MaterialeDao getMaterialeDao() {
        return materialeDao;
    }

    public PermissionDao getPermissionDao() {
        return permissionDao;
    }

    public PraticeTotalDao getPraticeTotalDao() {
        return praticeTotalDao;
    }

    public QuestionBoxDao getQuestionBoxDao() {
        return questionBoxDao;
    }

    public TimeKeeperBeanDao getTimeKeeperBeanDao() {
        return timeKeeperBeanDao;
    }

}
