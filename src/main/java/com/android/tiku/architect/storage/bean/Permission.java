package com.android.tiku.architect.storage.bean;

import java.util.List;

/**
 * The user's permission on one question box (id = box id, userid = user). A non-null permisson means
 * the box is free; otherwise permissionTwos tells the locks. key is the local row key: user id
 * followed by box id (StringUtils.intToString(userid, id)).
 * Entity mapped to table "PERMISSION"; also the Gson model of the server's JSON.
 */
public class Permission {

    private String key;
    private Integer id;
    private Integer userid;
    private Boolean permisson;
    private List<PermissionTwo> permissionTwos;

    public Permission() {
    }

    public Permission(String key) {
        this.key = key;
    }

    public Permission(String key, Integer id, Integer userid, Boolean permisson, List<PermissionTwo> permissionTwos) {
        this.key = key;
        this.id = id;
        this.userid = userid;
        this.permisson = permisson;
        this.permissionTwos = permissionTwos;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public Boolean getPermisson() {
        return permisson;
    }

    public void setPermisson(Boolean permisson) {
        this.permisson = permisson;
    }

    public List<PermissionTwo> getPermissionTwos() {
        return permissionTwos;
    }

    public void setPermissionTwos(List<PermissionTwo> permissionTwos) {
        this.permissionTwos = permissionTwos;
    }

}
