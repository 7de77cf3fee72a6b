package com.android.tiku.architect.storage;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.storage.bean.Js;
import com.android.tiku.architect.storage.dao.JsDao;

/**
 * Question scripts cached by their URL.
 */
public class JsStorage {

    private static JsStorage instance;

    public static synchronized JsStorage getInstance() {
        if (instance == null) {
            instance = new JsStorage();
        }
        return instance;
    }

    private JsDao dao() {
        return BaseApplication.getDbProxy().getJsDao();
    }

    /**
     * The cached script of this URL, or null.
     */
    public Js getByLink(String link) {
        return link == null ? null : dao().load(link);
    }

    /**
     * Caches the script, replacing an older copy of the same URL.
     */
    public void save(Js js) {
        dao().insertOrReplace(js);
    }
}
