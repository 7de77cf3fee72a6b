/*
 * Gathers diagnostic facts into a java.util.Properties: the app's version name and code from the
 * package manager, then each declared field of Build and Build.VERSION read by reflection. The
 * string form is the Properties map's own toString, such as {versionName=..., MODEL=...}.
 */
package com.android.tiku.architect.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.android.tiku.architect.utils.local_log.LocalLog;

import java.lang.reflect.Field;
import java.util.Properties;

public class DeviceUtils {
	/**
	 * collect app version and device build info as a string
	 */
	public static String collectDeviceInfo(Context context) {
		Properties prop = new Properties();
		collectDeviceInfo(prop, context);
		return prop.toString();
	}

	/**
	 * collect app version and device build info into prop
	 */
	public static void collectDeviceInfo(Properties prop, Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as "not set"; versionCode goes in as a boxed
				// int.
				String versionName = pi.versionName == null ? "not set" : pi.versionName;
				prop.put("versionName", versionName);
				prop.put("versionCode", pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LocalLog.e("", "Error while collect package info", e);
			// If the app's own package cannot be found, no Build fields are collected at all.
			return;
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				// get(null) reads static fields; a failure on any one field ends the whole method,
				// skipping the remaining Build fields and all Build.VERSION fields.
				prop.put(field.getName(), field.get(null));
			} catch (Exception e) {
				LocalLog.e("", "Error while collect crash info", e);
				return;
			}
		}

		Field[] infos = Build.VERSION.class.getDeclaredFields();
		for (Field info : infos) {
			try {
				info.setAccessible(true);
				// Here a failing field is skipped and the loop goes on, and a name shared with a
				// Build field overwrites the earlier value.
				prop.put(info.getName(), info.get(null));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获得用户设备的 android id
	 */
	public static String getDeviceId(Context context) {
		// Reads the ANDROID_ID value from the system's secure settings.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
