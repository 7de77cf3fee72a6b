package com.android.tiku.architect.utils;

import android.content.Context;

import com.android.tiku.architect.common.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the app's .properties files from assets (config.properties, home_item_id_config.properties,
 * ...). One set of files serves every flavour of the app: a flavour's own keys begin with
 * getPrefix(), and DEFAULT_CONFIG names the entry used when no flavour or category entry exists.
 */
public class PropertiesUtils {
    /** Key of the fallback entry in home_item_id_config.properties. */
    public static final String DEFAULT_CONFIG = "default";

    private static final PropertiesUtils instance = new PropertiesUtils();

    private final Map<String, Properties> cache = new HashMap<String, Properties>();

    public static PropertiesUtils getInstance() {
        return instance;
    }

    /**
     * The properties of assets/fileName, read once and kept; null when there is no such file.
     */
    public synchronized Properties getProperties(Context context, String fileName) {
        if (cache.containsKey(fileName)) {
            return cache.get(fileName);
        }
        Properties properties = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            properties = new Properties();
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            LogUtils.w(this, "no properties file " + fileName + ": " + e.getMessage());
            properties = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        cache.put(fileName, properties);
        return properties;
    }

    /**
     * The key prefix of this flavour: the last part of the package name and "_", e.g. "daoyou_".
     */
    public String getPrefix() {
        BaseApplication app = BaseApplication.getInstance();
        return app == null ? "" : Manifest.getPackageUniqueName(app) + "_";
    }
}
