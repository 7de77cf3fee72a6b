package com.android.tiku.architect.storage.bean;

/**
 * One lock of a box permission as the server sends it: permission tells whether the user holds it,
 * lock_type which part of the box it locks (1 locks the videos). Kept inside Permission's row as
 * JSON.
 */
public class PermissionTwo {

    private Boolean permission;
    private Integer lock_type;

    public PermissionTwo() {
    }

    public PermissionTwo(Boolean permission, Integer lock_type) {
        this.permission = permission;
        this.lock_type = lock_type;
    }

    /** False when the server left it out. */
    public Boolean getPermission() {
        return permission != null && permission;
    }

    public void setPermission(Boolean permission) {
        this.permission = permission;
    }

    public Integer getLock_type() {
        return lock_type;
    }

    public void setLock_type(Integer lock_type) {
        this.lock_type = lock_type;
    }
}
