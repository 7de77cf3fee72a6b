package com.zaltenex.liveclass;

/**
 * Application ids of the live class.
 * NONE ... CAMERA: the app the teacher is using (SuiteService.getAppId, OnAppUsingEvent) and the
 * app a video stream belongs to (the low 4 bytes of VideoStreamInfo.a).
 * MEDIA: the media session whose configs YYService sets. VIDEO_APP_ID and MEDIA_VIDEO: the app
 * under which this client publishes its own camera; it is CAMERA so that the other users' camera
 * views take the stream.
 */
public class AppId {

    public static final int NONE = 0;

    public static final int WHITEBOARD = 1;

    public static final int DESK_SHARE = 2;

    public static final int WEB_SHARE = 3;

    public static final int VIDEO = 4;

    public static final int CAMERA = 5;

    public static final int MEDIA = 100;

    public static final int VIDEO_APP_ID = CAMERA;

    public static final int MEDIA_VIDEO = CAMERA;
}
