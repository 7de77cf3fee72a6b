package com.android.tiku.architect.utils.helper;

/**
 * When the login must be renewed: a login older than EXPIRE_TIME (ms, compared with
 * User.lastLoginTime) makes the application's interceptor log in again with the stored token.
 */
public class ReLoginHelper {

    public static final long EXPIRE_TIME = 24L * 60 * 60 * 1000;
}
