/*
 * Static string helpers: null and empty checks, adding tracking query parameters to ad URLs, IPv4
 * checks, reading a stream, joining lists and trimming decimal zeros. handleAdUrl is the one
 * helper that reads app state, taking the passport and exam choice from UserHelper, EduPrefStore
 * and GlobalUtils; wrapToAdd and nameValuePairsContainsKey serve only it.
 */
package com.android.tiku.architect.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.tiku.architect.storage.sp.EduPrefStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class StringUtils {
    public static boolean isNullString(String str) {
        // True for null, for empty, or for the literal text null in any case, such as "NULL".
        if (TextUtils.isEmpty(str) || str.toLowerCase().equals("null"))
            return true;
        return false;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String intToString(long scheduleId, long mobileLiveId) {
        // Plain decimal concatenation, so 12 and 345 give "12345".
        return String.valueOf(scheduleId) + String.valueOf(mobileLiveId);
    }

    public static String handleAdUrl(Context context,String url) {
        // The package unique name union uses the saved exam id; every other package uses
        // GlobalUtils.getSecondIdOrName.
        String examParam = "exam=" + (Manifest.getPackageUniqueName(context).equals("union") ? EduPrefStore.getInstance()
                .getSavedExamId(context) : GlobalUtils.getSecondIdOrName(context));
        String tokenParam = "token=" + UserHelper.getUserPassport(context);
        String token24Param = "zaltenex_token=" + UserHelper.getUserPassport(context);

        List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url), "UTF-8");

        StringBuilder builder = new StringBuilder(url);
        if (params != null && params.size() != 0) {
            if (!nameValuePairsContainsKey(params, "os")) {
                builder.append(wrapToAdd(builder.toString(), "os=android"));
            }
            if (!nameValuePairsContainsKey(params, "token")) {
                builder.append(wrapToAdd(builder.toString(), tokenParam));
            }
            if (!nameValuePairsContainsKey(params, "zaltenex_token")) {
                builder.append(wrapToAdd(builder.toString(), token24Param));
            }
            if (!nameValuePairsContainsKey(params, "exam") && !TextUtils.isEmpty(examParam)) {
                builder.append(wrapToAdd(builder.toString(), examParam));
            }
        } else {
            builder.append(url.charAt(url.length() - 1) == '?' ? "" : "?")
                   .append("os=android")
                   .append("&")
                   .append(tokenParam)
                   .append("&")
                   .append(token24Param)
                   .append("&")
                   .append(examParam);
        }

        return builder.toString();
    }

    private static String wrapToAdd(String url, String key) {
        // Avoids a doubled & when the URL already ends with one.
        return (url.charAt(url.length() - 1) == '&' ? "" : "&") + key;
    }

    private static boolean nameValuePairsContainsKey(List<NameValuePair> params, String key) {
        for (NameValuePair pair : params) {
            if (pair.getName().equalsIgnoreCase(key)) return true;
        }
        return false;
    }

    public static boolean isIp(String ipStr) {
        if (isEmpty(ipStr)) return false;
        ipStr = ipStr.trim();
        String reg = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                     "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                     "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                     "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        return ipStr.matches(reg);
    }

    public static String inputStreamTOString(InputStream in, String encoding) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] body = new byte[4096];
        int i = -1;
        // Copies in 4 KB chunks and decodes once at the end, so multi-byte characters split across
        // chunks stay intact. The stream is not closed here.
        while ((i = in.read(body, 0, body.length)) != -1) {
            outStream.write(body, 0, i);
        }
        return new String(outStream.toByteArray(), encoding);
    }

    public static <T> String contactUsingToString(List<T> list, String separator) {
        // Returns "" for null or empty; [1, 2, 3] with "," gives "1,2,3".
        if (list == null || list.size() == 0) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); ++i) {
            builder.append(list.get(i).toString());
            if (i != list.size() - 1) builder.append(separator);
        }
        return builder.toString();
    }

    public static String subZeroAndDot(String s) {
        // Applies only when a dot follows the first character. Trailing zeros go, then a trailing
        // dot, so "1.500" gives "1.5" and "2.00" gives "2", while "100" is unchanged.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }
}
