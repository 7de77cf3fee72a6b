package com.android.tiku.architect.model;

/**
 * Number of questions the user has answered.
 */
public class TotalAnswer {

    public int total;
}
