package com.android.tiku.architect.model;

/**
 * Practice totals of a category; either part may be missing from the reply.
 */
public class TempPraticeTotal {

    public TotalAnswer total_answer;
    public TotalWrong total_wrong;
}
