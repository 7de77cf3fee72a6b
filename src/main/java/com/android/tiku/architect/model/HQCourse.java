package com.android.tiku.architect.model;

/**
 * A recorded course the user has bought. start_time and end_time are passed on to the course
 * page as they come.
 */
public class HQCourse {

    public int course_id;
    public String name;
    public long start_time;
    public long end_time;
    public int first_category;
    public int second_category;
    public int category_id;
}
