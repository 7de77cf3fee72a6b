package com.android.tiku.architect.model;

/**
 * Question counts of one knowledge point for the user, keyed by knowledge id in the reply.
 */
public class KnowledgeQuestionInfo {

    public int question_total;
    public int done_total;
    public int err_total;
}
