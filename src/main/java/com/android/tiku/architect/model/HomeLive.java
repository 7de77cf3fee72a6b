package com.android.tiku.architect.model;

/**
 * The next live lesson shown on the home page. startTime and endTime are in seconds.
 */
public class HomeLive {

    public String image;
    public String sectionName;
    public String teacherName;
    public long startTime;
    public long endTime;
    /**
     * H5 page opened when the live panel is tapped (old homes).
     */
    public String examinationUrlH5;
}
