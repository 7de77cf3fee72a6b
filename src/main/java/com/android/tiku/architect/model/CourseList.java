package com.android.tiku.architect.model;

import java.util.List;

/**
 * Courses related to the current exam (old home).
 */
public class CourseList {

    public List<Course> course;

    public static class Course {

        public String course_id;
        /**
         * Goods id; null for a free course.
         */
        public String good_id;
        public String name;
        public String img;
    }
}
