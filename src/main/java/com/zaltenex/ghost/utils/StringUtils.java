/*
 * Small string checks: null-or-empty, counting occurrences of a word and matching against the
 * platform web URL pattern.
 */
package com.zaltenex.ghost.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Counts non-overlapping matches by cutting the text after each first match and recursing,
     * e.g. "aaaa" with "aa" gives 2; both arguments must be non-null.
     */
    public static int countOccurrences(String text, String word) {
        int count = 0;
        if (text.contains(word)) {
            if (text.contains(word)) {
                text = text.substring(text.indexOf(word) + word.length());
                return countOccurrences(text, word) + 1;
            }
        }
        return count;
    }

    public static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return Patterns.WEB_URL.matcher(url).matches();
    }
}
