package com.android.tiku.architect.storage;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.PermissionTwo;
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
     * Whether the permission under the key lets the user do locked papers: none stored, a free
     * box, or an open first or second lock.
     */
    public boolean isOpen(String key) {
        Permission permission = getPermission(key);
        if (permission == null || permission.getPermisson() != null) {
            return true;
        }
        List<PermissionTwo> locks = permission.getPermissionTwos();
        if (locks == null || locks.isEmpty()) {
            return false;
        }
        boolean open = Boolean.TRUE.equals(locks.get(0).getPermission());
        if (locks.size() > 1) {
            open |= Boolean.TRUE.equals(locks.get(1).getPermission());
        }
        return open;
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
