package com.android.tiku.architect.model;

/**
 * Ids of the user's wrong questions in a material, chapter or knowledge point.
 */
public class ErrorQuestionTotalInfo {

    public long[] question_ids;
}
