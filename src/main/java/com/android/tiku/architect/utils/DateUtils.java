package com.android.tiku.architect.utils;

import java.util.Calendar;

/**
 * Date helpers.
 */
public class DateUtils {

    /**
     * Whether both times fall on the same calendar day.
     */
    public static boolean sameDate(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
