package com.android.tiku.architect.model;

import java.util.List;

/**
 * The lessons of a recorded course: the current edition (newLessons), the older edition given
 * with it (oldLessons), and the lesson the user watched last.
 */
public class LessonAllListRes {

    public AllListData data;

    public boolean hasNewLesson() {
        return data != null && data.newLessons != null && data.newLessons.size() > 0;
    }

    public boolean hasOldLesson() {
        return data != null && data.oldLessons != null && data.oldLessons.size() > 0;
    }

    public static class AllListData {

        public List<DBLesson> newLessons;
        public List<DBLesson> oldLessons;
        public LastLearnLesson lastLearnLesson;
    }

    public static class LastLearnLesson {

        public LastLesson lastLesson;
    }

    /**
     * lesson_id 0 means none; watchTime is the position to resume at, ms.
     */
    public static class LastLesson {

        public int lesson_id;
        public long watchTime;
        public String title;
    }
}
