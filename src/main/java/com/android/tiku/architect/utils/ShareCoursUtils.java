/*
 * Keeps the ids of shared courses as one list in EduPrefStore, reading the whole list, changing it
 * and writing it back on each change.
 */
package com.android.tiku.architect.utils;

import android.content.Context;

import com.android.tiku.architect.storage.sp.EduPrefStore;

import java.util.ArrayList;

public class ShareCoursUtils {
    /**
     * 保存分享课程id
     */
    public static void saveSharedCourseId(Context context, long shareCourseId) {
        // A missing list starts empty. The id is appended with no duplicate check, so saving it
        // twice stores it twice.
        ArrayList<Long> shareCourseIdList = EduPrefStore.getInstance().getSharedCourseIds(context);
        if (shareCourseIdList == null) {
            shareCourseIdList = new ArrayList<>();
        }
        shareCourseIdList.add(shareCourseId);
        EduPrefStore.getInstance().setSharedCourseIds(context, shareCourseIdList);
    }

    /**
     * 判断课程id是否已分享
     */
    public static boolean isCourseIdShared(Context context, long courseId) {
        ArrayList<Long> shareCourseIdList = EduPrefStore.getInstance().getSharedCourseIds(context);
        if (shareCourseIdList != null) {
            // A linear scan with unboxing; an absent list means nothing is shared.
            for (long shareCourseId : shareCourseIdList) {
                if (shareCourseId == courseId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 移除课程id
     */
    public static void removeSharedCourseId(Context context, long courseId) {
        ArrayList<Long> shareCourseIdList = EduPrefStore.getInstance().getSharedCourseIds(context);
        // Kept as a boxed Long so remove(Object) deletes the matching value rather than an element
        // by index. Only the first match goes, and nothing is written back when the id is absent.
        Long lastId = null;
        if (shareCourseIdList != null) {
            for (long shareCourseId : shareCourseIdList) {
                if (shareCourseId == courseId) {
                    lastId = shareCourseId;
                    break;
                }
            }
            if (lastId != null) {
                shareCourseIdList.remove(lastId);
                EduPrefStore.getInstance().setSharedCourseIds(context, shareCourseIdList);
            }
        }
    }
}
