package com.android.tiku.architect.storage;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.storage.bean.TimeKeeperBean;
import com.android.tiku.architect.storage.dao.TimeKeeperBeanDao;

import java.util.List;

/**
 * The study record of each user and recorded lesson, so playback resumes and study time adds up.
 */
public class TimeKeeperStorage {

    private static TimeKeeperStorage instance;

    public static synchronized TimeKeeperStorage getInstance() {
        if (instance == null) {
            instance = new TimeKeeperStorage();
        }
        return instance;
    }

    private TimeKeeperBeanDao dao() {
        return BaseApplication.getDbProxy().getTimeKeeperBeanDao();
    }

    /**
     * The user's record of the lesson, or null.
     */
    public TimeKeeperBean getTimeKeeperBean(int lessonId, int userId) {
        List<TimeKeeperBean> list = dao().queryBuilder()
                .where(TimeKeeperBeanDao.Properties.Lesson_id.eq(lessonId),
                        TimeKeeperBeanDao.Properties.User_id.eq(userId))
                .limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Stores the record as the user's one for its lesson, replacing the previous one.
     */
    public void saveTimeKeeperBean(TimeKeeperBean bean, int userId) {
        if (bean == null) {
            return;
        }
        bean.setUser_id(userId);
        if (bean.getId() == null && bean.getLesson_id() != null) {
            TimeKeeperBean old = getTimeKeeperBean(bean.getLesson_id(), userId);
            if (old != null) {
                bean.setId(old.getId());
            }
        }
        dao().insertOrReplace(bean);
    }
}
