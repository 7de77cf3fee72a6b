package com.zaltenex.liveclass.flow.service.auth;

/**
 * Result of AuthService.auth, on the main thread.
 */
public interface AuthListener {

    /**
     * token: ticket for the YY login; sessionToken: token of this class session; keyRoomId: the
     * class channel (top sid); classId: the lesson channel (sub sid).
     */
    void onAuthSuccess(String token, String sessionToken, String keyRoomId, String classId);

    /**
     * errorCode: the server's code (409 = account locked, with a page in html) or -1 when the
     * server could not be reached; message: what went wrong; uid: the user concerned.
     */
    void onAuthError(int errorCode, String message, String uid, String html);
}
