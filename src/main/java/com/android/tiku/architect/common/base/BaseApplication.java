/*
 * Application object that sets up logging, crash reporting, analytics, DNS logging, the database,
 * the HTTP client and the user API in onCreate. It then reads the WeChat app id from manifest
 * metadata, loads the stored config and registers push in the main process only. It also keeps the
 * list of live activities that BaseActivity adds and removes, which backs getTopActivity,
 * finishAllActivities and exitApp. The HTTP client is given reLoginInterceptor: when the saved
 * user's last login is older than the expiry time, it starts a single background re-login and lets
 * the request continue unchanged.
 */
package com.android.tiku.architect.common.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.net.HttpUtils;
import com.android.tiku.architect.net.dns.DnsLog;
import com.android.tiku.architect.net.dns.DnsService;
import com.android.tiku.architect.storage.DbProxy;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.AppUtils;
import com.android.tiku.architect.utils.ChannelUtils;
import com.android.tiku.architect.utils.DeviceInfo;
import com.android.tiku.architect.utils.DeviceUtils;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.Manifest;
import com.android.tiku.architect.utils.PushUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.utils.helper.ReLoginHelper;
import com.android.tiku.architect.utils.local_log.CrashHandler;
import com.android.tiku.architect.utils.local_log.FeedbackController;
import com.android.tiku.architect.utils.local_log.FeedbackLogLevelEnum;
import com.android.tiku.architect.utils.local_log.LocalLog;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tiku.user.DataApiFactory;
import com.tiku.user.response.UserResponseRes;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.OnStatisListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null before that runs.
     */
    private static BaseApplication instance;
    private static DbProxy dbProxy;
    public static String versionName;
    public static String appId;
    public static String stringAppId;
    /**
     * Stops two re-logins from running at once; it is read and written only inside
     * synchronized(BaseApplication.this).
     */
    private boolean reLoginInProgress = false;

    @Override
    public void onCreate() {
        super.onCreate();

        LocalLog.init(null, null, true);
        LogUtils.isDebug = true;
        initCrashHandler();
        versionName = Manifest.getVersionName(this.getApplicationContext());
        appId = Manifest.getAppId(this.getApplicationContext());
        stringAppId = Manifest.getStringAppId(this.getApplicationContext());
        // Assigned before initHiido, whose listener calls getInstance.
        instance = this;
        initHiido();
        initDns();
        initDb();

        // reLoginInterceptor is a field initialiser, so it already exists when onCreate passes it
        // here.
        HttpUtils.init(this, reLoginInterceptor);
        DeviceInfo deviceInfo = DeviceInfo.getInstance(this
                .getApplicationContext());
        // Shares the client from HttpUtils and passes the user agent, device info, and the app id,
        // key and secret read from the manifest.
        DataApiFactory.getInstance().init(HttpUtils.getClient(), "uagent.company.example", getUserAgent(),
                deviceInfo.devId, deviceInfo.brand, 2,
                AppUtils.getUserAppVersion(this.getApplicationContext()),
                deviceInfo.toJson(), Manifest.getAppId(this.getApplicationContext()),
                Manifest.getUserAppKey(this.getApplicationContext()),
                Manifest.getUserAppSecret(this.getApplicationContext()));
        //微信初始化
        try {
            final ApplicationInfo info;
            info = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            // If the package lookup fails, the error is only logged and WeChat registration is
            // skipped.
            Constants.wxAppId = info.metaData.getString("WX_APP_ID");
            WXAPIFactory.createWXAPI(this, Constants.wxAppId).registerApp(
                    Constants.wxAppId);
        } catch (PackageManager.NameNotFoundException e) {
            LocalLog.e(this, "wx app id init fail", e);
        }
        // The stored config is loaded after the network and user API are set up.
        Constants.storedConfig = EduPrefStore.getInstance().getStoredConfig(this);
        initPush();

    }

    private void initDns() {
        DnsLog.setLog(new DnsLog.ILog() {
            @Override
            public void log(String content) {
                LogUtils.i(this, content);
            }

            @Override
            public void logError(Throwable e) {
                LogUtils.e(this, "", e);
            }
        });
    }

    private void initHiido() {
        String appkey = Manifest.MetaData.getString(this, "HIIDO_APPKEY");
        String channel = ChannelUtils.getChannel(this);
        Log.d("BaseApplication","initHiido: "+channel);
        HiidoSDK.a().b().e = true;
        HiidoSDK.a().a(this.getApplicationContext(), appkey, Manifest.getAppId(this),
                channel, new OnStatisListener() {

                    @Override
                    public long a() {
                        // Reports the saved user id, or -1 when no user is saved.
                        Integer userId = UserHelper.getUserId(BaseApplication.getInstance());
                        return (userId == null ? -1 : userId);
                    }
                });

        //友盟
        String umengKey = Manifest.getUmengKey(this);

        // Analytics starts with the same channel as the crash and statistics setup.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, umengKey, channel));

    }

    public static BaseApplication getInstance() {
        return instance;
    }

    private void initDb() {
        dbProxy = new DbProxy(this);
        dbProxy.init();
    }

    public static DbProxy getDbProxy() {
        return dbProxy;
    }

    public static String getTag() {
        return BaseApplication.class.getSimpleName();
    }

    /**
     * Kept in creation order: BaseActivity adds itself in onCreate and removes itself in
     * onDestroy, so the last entry is the most recently created live activity.
     */
    private ArrayList<FragmentActivity> activities = new ArrayList<FragmentActivity>();

    public void addActivity(FragmentActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(FragmentActivity activity) {
        activities.remove(activity);
    }

    /**
     * finish所有Activity
     */
    public void finishAllActivities() {
        // Only requests finish; each entry leaves the list later, when that activity's onDestroy
        // runs.
        for (Activity activity : activities) {
            if (activity != null)
                activity.finish();
        }
    }

    /**
     * 退出app
     */
    public void exitApp() {
        for (Activity activity : activities) {
            if (activity != null)
                activity.finish();
        }
        // Stops the DNS service, then ends the process at once, right after asking each activity
        // to finish.
        this.stopService(new Intent(this, DnsService.class));
        System.exit(0);
    }

    /**
     * 获取堆栈最上层Activity
     */
    public Activity getTopActivity() {
        // Returns the most recently added activity, or null when none are registered.
        if (activities != null && activities.size() != 0) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }


    /**
     * user agent信息
     */
    public static String getUserAgent() {
        // Builds a string such as "Android <release>;Build/<build id>".
        String uagent = "Android " + Build.VERSION.RELEASE + ";Build/" + Build.ID;
        return uagent;
    }

    /**
     * 初始化崩溃处理
     */
    private void initCrashHandler() {
        // 初始化
        String channel = ChannelUtils.getChannel(this);
        // The feedback controller is set up before CrashHandler, because the crash listener sends
        // reports through it.
        FeedbackController.getInstance().init(Manifest.getAppId(this),
                "http://fb.company.example/feedback.php", channel,
                "1", String.valueOf(Manifest.getVersionCode(this)), Manifest.getVersionName(this), DeviceUtils.collectDeviceInfo(this), null);

        // 检测本地崩溃文件
        File crashFile = new File(Environment.getExternalStorageDirectory(), LocalLog.LOG_DIR_NAME
                + File.separator + LocalLog.CRASH_FILE);
        // Creates an empty crash file in external storage if it is missing; if creation fails, the
        // error is printed and setup continues with the same path.
        if (!crashFile.exists()) {
            try {
                crashFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 保存本地崩溃文件路径
        CrashHandler.getInstance().init(crashFile.getAbsolutePath(), null,
                this, new CrashHandler.OnCrashListener() {

                    @Override
                    public void onSendCrashInfoToServer(String crashInfo,
                                                        CrashHandler crashHandler) {
                        Log.i("app", "onSendCrashInfoToServer");
                        // When no user is saved, the report is sent with an empty name and id 0.
                        User user = UserHelper.getUser(BaseApplication.getInstance());
                        FeedbackController.getInstance().feedbackAsync("App crash", crashInfo, user != null ? user.Name : "",
                                user != null ? user.Id : 0, FeedbackLogLevelEnum.CRASH, crashHandler);
                    }

                    @Override
                    public void onSendStat(String classtag) {
                    }
                });
    }

    private void initPush() {
        // Only the main process registers for push; other processes skip registration but still
        // set the logger.
        if (isMainProcess()) {
            PushUtils.register(this);
        }
        Logger.setLogger(this, new LoggerInterface() {

            @Override
            public void a(String message, Throwable throwable) {
                Log.d("BaseApplication", message, throwable);

            }

            @Override
            public void a(String message) {
                Log.d("BaseApplication", message);
            }
        });
    }

    private boolean isMainProcess() {
        // Looks for a running process whose pid is this one and whose name is the package name;
        // returns false when no entry matches.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    // 重新登录拦截器
    private Interceptor reLoginInterceptor = new Interceptor() {
        // Runs for each request. If the saved user's lastLoginTime is more than EXPIRE_TIME ago,
        // it starts an asynchronous re-login with the stored token and sign, but never more than
        // one at a time. The current request is not held back and proceeds as it was.
        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request request = chain.request();

            User user = UserHelper.getUser(BaseApplication.this);
            if (null != user
                    && (System.currentTimeMillis() - user.lastLoginTime) > ReLoginHelper.EXPIRE_TIME) {
                boolean startReLogin = false;
                // The check and set happen under one lock, so only one caller starts a re-login;
                // callers that find one in progress skip it.
                synchronized (BaseApplication.this) {
                    if (!reLoginInProgress) {
                        reLoginInProgress = true;
                        startReLogin = true;
                    }
                }
                if (startReLogin) {
                    String token = EduPrefStore.getInstance().getToken(getApplicationContext());
                    String sign = EduPrefStore.getInstance().getSign(getApplicationContext());
                    // The call runs on the io scheduler and delivers on the main thread.
                    // onCompleted or onError clears the flag, so a later expired request can start
                    // a new attempt.
                    DataApiFactory.getInstance().getUserApi().reLogin(token, sign).subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserResponseRes>() {
                        @Override
                        public void onCompleted() {
                            synchronized (BaseApplication.this) {
                                reLoginInProgress = false;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            synchronized (BaseApplication.this) {
                                reLoginInProgress = false;
                            }
                        }

                        @Override
                        public void onNext(UserResponseRes userResponseRes) {
                            handleUserResponse(userResponseRes);
                        }

                        public void handleUserResponse(UserResponseRes res) {
                            // An unsuccessful or empty response saves nothing, so lastLoginTime
                            // stays old and the next request starts another attempt.
                            if (res != null && res.isSuccessful()) {
                                if (res.data != null) {
                                    User user = UserHelper.convertUserResponseToUser(res.data);
                                    // A fresh login time keeps the interceptor from starting
                                    // another re-login until EXPIRE_TIME passes again.
                                    user.lastLoginTime=System.currentTimeMillis();
                                    UserHelper.saveUser(getApplicationContext(), user);
                                    LocalLog.i(this,"Login by interceptor got an user and save");
                                }
                            }
                        }
                    });
                }
            }
            // Proceeds with the unchanged request whether or not a re-login was started.
            return chain.proceed(request);
        }
    };
}
