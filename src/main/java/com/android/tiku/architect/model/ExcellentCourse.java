package com.android.tiku.architect.model;

/**
 * A course of the bundled excellent-course list (old home). Type 1 is a video course opened by
 * courseId, type 2 a package opened by url. Lists sort by sort, ascending.
 */
public class ExcellentCourse implements Comparable<ExcellentCourse> {

    public int type;
    public String courseId;
    /**
     * 1: free.
     */
    public int isFree;
    public String url;
    public String name;
    public String img;
    public int sort;

    @Override
    public int compareTo(ExcellentCourse another) {
        return sort < another.sort ? -1 : (sort == another.sort ? 0 : 1);
    }
}
