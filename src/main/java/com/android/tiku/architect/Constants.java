package com.android.tiku.architect;

/**
 * App-wide constants and the few values set at start (BaseApplication).
 */
public class Constants {

    /** WeChat app id; the manifest's WX_APP_ID meta-data carries the same value. */
    public static final String WX_APP_ID = "wx0000tiku000000";

    /** Read from the manifest's WX_APP_ID meta-data when the application starts. */
    public static String wxAppId = WX_APP_ID;

    /** Service name a live class is entered with. */
    public static final String LIVE_ENTER_PARAM = "tiku";

    /** The app's properties file in assets (PropertiesUtils); all names refer to the same file. */
    public static final String PROPERTIES_FILE = "config.properties";
    public static final String PROPERTIES_FILE_NAME = PROPERTIES_FILE;
    public static final String PROPERTIES_NAME = PROPERTIES_FILE;
    public static final String CONFIG_FILE = PROPERTIES_FILE;

    /** The stored remote configuration, loaded at start. */
    public static String storedConfig;
}
