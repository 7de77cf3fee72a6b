package com.android.tiku.architect.model;

/**
 * A live class the user has bought, placed by its categories.
 */
public class LiveClass {

    public int first_category;
    public int second_category;
    public int category_id;
}
