package com.zaltenex.liveclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * What the host app tells the live class: who the user is, which class to join and which
 * activity shows it. Every setter returns this launcher, so the values chain; launch() hands the
 * launcher to the activity (through LiveClass.INSTANCE) and starts it.
 */
public class LiveClassLauncher {

    private Context context;
    private String token;
    private String appVersion = "";
    private String appName = "";
    private int appType;
    private String roomId;
    private long courseId;
    private long lessonId;
    private Class<? extends Activity> activityClass = LiveClassActivity.class;
    private String appId = "";
    private String serviceId = "";
    private String imKey = "";
    private long userId;
    private long uid;
    private String userName = "";
    private String courseName = "";

    public LiveClassLauncher setContext(Context context) {
        this.context = context;
        return this;
    }

    public LiveClassLauncher setToken(String token) {
        this.token = token;
        return this;
    }

    public LiveClassLauncher setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public LiveClassLauncher setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public LiveClassLauncher setAppType(int appType) {
        this.appType = appType;
        return this;
    }

    /**
     * The class channel (top channel id) as text.
     */
    public LiveClassLauncher setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public LiveClassLauncher setCourseId(long courseId) {
        this.courseId = courseId;
        return this;
    }

    /**
     * The lesson, the sub-channel of the class channel.
     */
    public LiveClassLauncher setLessonId(long lessonId) {
        this.lessonId = lessonId;
        return this;
    }

    public LiveClassLauncher setActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    public LiveClassLauncher setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public LiveClassLauncher setServiceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public LiveClassLauncher setImKey(String imKey) {
        this.imKey = imKey;
        return this;
    }

    /**
     * The user's id in the consultation IM.
     */
    public LiveClassLauncher setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    /**
     * The user's account in the class channel.
     */
    public LiveClassLauncher setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public LiveClassLauncher setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public LiveClassLauncher setCourseName(String courseName) {
        this.courseName = courseName;
        return this;
    }

    /**
     * Starts the class activity with this launcher; the context is only kept until then.
     */
    public void launch() {
        LiveClass.INSTANCE.setLauncher(this);
        Context ctx = context;
        context = null;
        Intent intent = new Intent(ctx, activityClass);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public String getToken() {
        return token;
    }

    public String getAppVersion() {
        return appVersion != null ? appVersion : "";
    }

    public String getAppName() {
        return appName != null ? appName : "";
    }


    public String getRoomId() {
        return roomId;
    }

    public long getCourseId() {
        return courseId;
    }

    public long getLessonId() {
        return lessonId;
    }

    public String getAppId() {
        return appId;
    }



    public long getUserId() {
        return userId;
    }

    public long getUid() {
        return uid;
    }

    public String getUserName() {
        return userName != null ? userName : "";
    }

    /**
     * The class title: the course the host app names, else the app's name.
     */
    public String getCourseName() {
        return courseName != null && !courseName.isEmpty() ? courseName : getAppName();
    }

    /**
     * The organisation of the class; the host app names none.
     */
    public long getOrgId() {
        return 0;
    }

    /**
     * The distribution channel of the host app; the host app names none.
     */
    public String getApkChannel() {
        return "";
    }

    /**
     * The skin of the coupon pages; the default one.
     */
    public String getSkinId() {
        return "";
    }

    /**
     * The WeChat app id the goods pages pay with; the host app pays with its own (onWeChatPay).
     */
    public String getWechatAppId() {
        return "";
    }

    /**
     * The terminal's version as the goods pages want it: the app version.
     */
    public String getTermVersion() {
        return getAppVersion();
    }
}
