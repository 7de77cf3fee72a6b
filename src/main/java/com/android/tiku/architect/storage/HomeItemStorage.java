/*
 * Looks up the stored home menu items named by a comma-separated id string, through a lazily
 * created single instance that asks the application's database proxy for its DAO on every call.
 */
package com.android.tiku.architect.storage;

import android.text.TextUtils;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.storage.bean.HomeItem;
import com.android.tiku.architect.storage.dao.HomeItemDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of the old home screens.
 */
public class HomeItemStorage {

    private static HomeItemStorage instance;

    /**
     * Synchronized so that two threads calling first still share one instance.
     */
    public static synchronized HomeItemStorage getInstance() {
        if (instance == null) {
            instance = new HomeItemStorage();
        }
        return instance;
    }

    private HomeItemDao dao() {
        return BaseApplication.getDbProxy().getHomeItemDao();
    }

    /**
     * The stored items whose ids are in the comma-separated list (as home_item_id_config.properties
     * holds them, e.g. "1,2,11"); never null.
     */
    public List<HomeItem> getHomeItems(String ids) {
        List<String> idList = new ArrayList<String>();
        if (!TextUtils.isEmpty(ids)) {
            for (String id : TextUtils.split(ids, ",")) {
                // Pieces are trimmed and blank ones dropped, so " 1, ,11" yields ["1", "11"].
                if (!TextUtils.isEmpty(id.trim())) {
                    idList.add(id.trim());
                }
            }
        }
        // Returning early keeps the query from being built with an empty IN list.
        if (idList.isEmpty()) {
            return new ArrayList<HomeItem>();
        }
        return dao().queryBuilder().where(HomeItemDao.Properties.Id.in(idList)).list();
    }
}
