package com.android.tiku.architect.model;

/**
 * Number of questions the user has answered wrongly.
 */
public class TotalWrong {

    public int total;
}
