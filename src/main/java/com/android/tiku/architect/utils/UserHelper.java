/*
 * Keeps the logged-in user as Gson JSON in shared preferences under the key User, and derives
 * login state, id and passport from it. toUser parses a login response in the schema chosen by
 * sCurrVersion, saveUser stores it, getUser reparses it on each call and logout blanks it. Also
 * maps the user-service response to User and loads avatars with Picasso.
 */
package com.android.tiku.architect.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.tiku.architect.model.User;
import com.android.tiku.daoyou.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.tiku.user.response.UserResponseRes;

public class UserHelper {
    private static Gson gson;

    private static Gson getGson() {
        // Created on first use and reused for every conversion.
        if (gson == null) gson = new GsonBuilder().create();
        return gson;
    }

    public static boolean isLogined(Context context) {
        // Logged in means a stored user with a non-empty passport; after logout the stored JSON is
        // empty, so this returns false.
        return !TextUtils.isEmpty(getUserPassport(context));
    }

    public static User toUser(String userJson) {
        User user;
        // Under the default php_new version, the JSON is read as PhpApiUser, whose faceUrl maps to
        // face, and then copied into User; the old version reads User directly.
        if (isOldApi()) {
            user = getGson().fromJson(userJson, new TypeToken<User>() {
            }.getType());
        } else {
            PhpApiUser phpApiUser = getGson().fromJson(userJson, new TypeToken<PhpApiUser>() {
            }.getType());
            user = new User(phpApiUser.id, phpApiUser.name, phpApiUser.passport,
                               phpApiUser.userType, phpApiUser.face, phpApiUser.addTime,
                               phpApiUser.isOld, phpApiUser.webId, phpApiUser.isMobileVerified,
                               phpApiUser.mob, phpApiUser.nickName, phpApiUser.secInfo);
        }
        return user;
    }

    public static void saveUser(Context context, User user) {
        String userJson = getGson().toJson(user, new TypeToken<User>() {
        }.getType());
        SpUtils.put(context, SP_USER_KEY, userJson);
    }

    public static User getUser(Context context) {

        // Parsed again on every call, so each caller gets a fresh User that reflects the latest
        // save.
        String json = (String) SpUtils.get(context, SP_USER_KEY, "");
        User user = null;
        if (!TextUtils.isEmpty(json)) {
            user = getGson().fromJson(json, new TypeToken<User>() {
            }.getType());
        }
        return user;
    }

    public static void logout(Context context) {
        // Writes an empty string instead of removing the key; getUser treats empty as no user.
        SpUtils.put(context, SP_USER_KEY, "");
    }

    public static Integer getUserId(Context context) {
        // 0 stands for a missing context or no stored user.
        if (context == null) return 0;
        User user = getUser(context);
        return user != null ? user.Id : Integer.valueOf(0);
    }

    /** Shows a user's face in view; an empty face (which Picasso refuses) shows the default avatar. */
    public static void showFace(Context context, String face, ImageView view) {
        if (TextUtils.isEmpty(face)) {
            view.setImageResource(R.mipmap.icon_brush_rank_user_default_img);
        } else {
            Picasso.with(context).load(face).error(R.mipmap.icon_brush_rank_user_default_img).into(view);
        }
    }

    public static String getUserPassport(Context context) {
        User user = getUser(context);
        return user != null ? user.Passport : null;
    }

    public static boolean isOldApi() {
        return sCurrVersion.equals(LOGIN_API_VERSION_OLD);
    }

    public static User getUserFromMultiProcessSp(Context context) {
        // Opens the QuestionBank file in multi-process mode, so it is reloaded from disk and shows
        // writes made by another process.
        SharedPreferences sp = context.getSharedPreferences("QuestionBank", Context.MODE_MULTI_PROCESS);
        String json = sp.getString(SP_USER_KEY, "");
        User user = null;
        if (!TextUtils.isEmpty(json)) {
            user = getGson().fromJson(json, new TypeToken<User>() {
            }.getType());
        }
        return user;
    }

    public static User convertUserResponseToUser(UserResponseRes.UserResponseData responseUser) {
        // uid fills both the id and the web id. The add time is the current time in milliseconds,
        // isOld is false, and isMobileVerified is true only for 1.
        return responseUser == null ? null : new User(Integer.valueOf(responseUser.uid), responseUser.uName,
                                                         responseUser.token,
                                                         Integer.valueOf(responseUser.userRole), responseUser.faceUrl,
                                                         String.valueOf(System.currentTimeMillis()),
                                                         false, Integer.valueOf(responseUser.uid),
                                                         responseUser.isMobileVerified == 1,
                                                         responseUser.phone, responseUser.nickName,
                                                         responseUser.secInfo);
    }

    public static final String LOGIN_API_VERSION_OLD = "old";
    public static final String LOGIN_API_VERSION_PHP_NEW = "php_new";
    /**
     * A mutable global read by isOldApi and toUser; it defaults to the php_new schema.
     */
    public static String sCurrVersion = LOGIN_API_VERSION_PHP_NEW;
    public static final String SP_USER_KEY = "User";

    public static class PhpApiHelper {
        public static final String CLIENTTYPE = "Android";
        public static final String SCHOOLTYPE = "hqwx";
        public static final String SECRETKEY = "edu_key";
    }

    public static class PhpApiUser {
        public Integer id;
        public String name;
        public String mob;
        public String nickName;
        public String passport;
        public Integer userType;
        @SerializedName("faceUrl")
        public String face;
        public String addTime;
        public boolean isOld; //是否是老验证方式
        public boolean isMobileVerified; //手机号是否验证
        public Integer webId;
        public String secInfo;
    }
}
