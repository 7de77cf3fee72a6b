package com.android.tiku.architect.storage;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.storage.bean.BoxVersion;
import com.android.tiku.architect.storage.dao.BoxVersionDao;

/**
 * The content version of each question box held locally.
 */
public class BoxVersionStorage {

    private static BoxVersionStorage instance;

    public static synchronized BoxVersionStorage getInstance() {
        if (instance == null) {
            instance = new BoxVersionStorage();
        }
        return instance;
    }

    private BoxVersionDao dao() {
        return BaseApplication.getDbProxy().getBoxVersionDao();
    }

    /**
     * The stored version of the box, or null when none is stored.
     */
    public BoxVersion getBoxVersion(Long boxId) {
        return boxId == null ? null : dao().load(boxId);
    }

    /**
     * Stores the version, replacing the box's previous one.
     */
    public void saveBoxVersion(BoxVersion boxVersion) {
        dao().insertOrReplace(boxVersion);
    }
}
