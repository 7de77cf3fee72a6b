package com.android.tiku.architect.model;

/**
 * An exam category a new user can pick when registering; level 1 groups, level 2 exams.
 */
public class IntentCourseCategory {

    public int id;
    public int level;
    public String name;
}
