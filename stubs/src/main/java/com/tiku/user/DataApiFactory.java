// Stand-in for the sign-in SDK's entry point: keeps the settings init is given and hands out the
// in-process user API (UserApi), whose accounts live in memory. Like a server it outlives the app:
// one per process, kept when init runs again at the next app start.
package com.tiku.user;

import android.util.Log;

import okhttp3.OkHttpClient;

public class DataApiFactory {

    private static final DataApiFactory instance = new DataApiFactory();

    private IUserApi userApi = new UserApi();
    private String host;
    private String appId;

    public static DataApiFactory getInstance() {
        return instance;
    }

    public void init(OkHttpClient client, String host, String userAgent, String devId, String brand,
                     int platform, String appVersion, String deviceInfo, String appId,
                     String appKey, String appSecret) {
        this.host = host;
        this.appId = appId;
        Log.i("DataApiFactory", "init for app " + appId + " at " + host + ", device " + devId);
    }

    public IUserApi getUserApi() {
        return userApi;
    }
}
