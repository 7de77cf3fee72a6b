package com.android.tiku.architect.model;

import java.io.Serializable;

/**
 * The signed-in account. UserHelper keeps it as Gson JSON in SharedPreferences, so every field is
 * a plain public field that survives a round trip; logged in means Passport is non-empty.
 */
public class User implements Serializable {

    public Integer Id;
    public String Name;
    /**
     * Login token; sent as "token" to the data APIs.
     */
    public String Passport;
    public Integer UserType;
    public String Face;
    public String AddTime;
    /**
     * 是否是老验证方式
     */
    public boolean IsOld;
    public Integer WebId;
    /**
     * 手机号是否验证
     */
    public boolean IsMobileVerified;
    public String Mob;
    public String nickName;
    public String secInfo;
    public String secToken;
    /**
     * When the account last logged in, in ms; the re-login interceptor compares it with
     * ReLoginHelper.EXPIRE_TIME.
     */
    public long lastLoginTime;

    public User() {
    }

    public User(Integer id, String name, String passport, Integer userType, String face, String addTime,
                boolean isOld, Integer webId, boolean isMobileVerified, String mob, String nickName,
                String secInfo) {
        this.Id = id;
        this.Name = name;
        this.Passport = passport;
        this.UserType = userType;
        this.Face = face;
        this.AddTime = addTime;
        this.IsOld = isOld;
        this.WebId = webId;
        this.IsMobileVerified = isMobileVerified;
        this.Mob = mob;
        this.nickName = nickName;
        this.secInfo = secInfo;
    }

    @Override
    public String toString() {
        return "User{" +
                "Id=" + Id +
                ", Name='" + Name + '\'' +
                ", UserType=" + UserType +
                ", IsMobileVerified=" + IsMobileVerified +
                ", nickName='" + nickName + '\'' +
                ", lastLoginTime=" + lastLoginTime +
                '}';
    }
}
