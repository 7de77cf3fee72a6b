package com.android.tiku.architect.storage;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.dao.PermissionDao;
import com.android.tiku.architect.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The users' box permissions as last fetched. A row's key is the user id followed by the box id,
 * StringUtils.intToString(userId, boxId).
 */
public class PermissionStorage {

    private static PermissionStorage instance;

    public static synchronized PermissionStorage getInstance() {
        if (instance == null) {
            instance = new PermissionStorage();
        }
        return instance;
    }

    private PermissionDao dao() {
        return BaseApplication.getDbProxy().getPermissionDao();
    }

    /**
     * The permission stored under the key (user id followed by box id), or null.
     */
    public Permission getPermission(String key) {
        return key == null ? null : dao().load(key);
    }

    /**
     * The user's stored permissions on the given boxes.
     */
    public List<Permission> loadPermissions(int userId, List<String> boxIds) {
        List<String> keys = new ArrayList<String>();
        if (boxIds != null) {
            for (String boxId : boxIds) {
                keys.add(String.valueOf(userId) + boxId);
            }
        }
        if (keys.isEmpty()) {
            return new ArrayList<Permission>();
        }
        return dao().queryBuilder().where(PermissionDao.Properties.Key.in(keys)).list();
    }

    /**
     * Stores the user's fetched permissions, replacing those of the same boxes; each gets the
     * user id and its key.
     */
    public void savePermissions(int userId, List<Permission> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return;
        }
        List<Permission> rows = new ArrayList<Permission>();
        for (Permission permission : permissions) {
            if (permission.getId() == null) {
                continue;
            }
            permission.setUserid(userId);
            permission.setKey(StringUtils.intToString(userId, permission.getId()));
            rows.add(permission);
        }
        dao().insertOrReplaceInTx(rows);
    }
}
