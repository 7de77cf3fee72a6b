/*
 * Holds one knowledge point's id, name and the user's question counts for it as plain fields.
 * Chapter lists these, and KnowledgeStorage loads them by id and stores them, replacing rows with
 * the same id.
 */
package com.android.tiku.architect.storage.bean;

/**
 * A knowledge point with the user's question totals for it.
 * Entity mapped to table "KNOWLEDGE"; also the Gson model of the server's JSON.
 */
public class Knowledge {

    /**
     * Key used by KnowledgeStorage lookups, which parse the caller's string ids to Long and skip
     * any that are not numbers.
     */
    private Long id;
    private String name;
    /**
     * The counts are boxed Integers, so each may be null when unset; unbox them only after a null
     * check.
     */
    private Integer question_total;
    private Integer done_total;
    private Integer error_total;

    public Knowledge() {
    }

    public Knowledge(Long id) {
        this.id = id;
    }

    public Knowledge(Long id, String name, Integer question_total, Integer done_total, Integer error_total) {
        this.id = id;
        this.name = name;
        this.question_total = question_total;
        this.done_total = done_total;
        this.error_total = error_total;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getQuestion_total() {
        return question_total;
    }

    public void setQuestion_total(Integer question_total) {
        this.question_total = question_total;
    }

    public Integer getDone_total() {
        return done_total;
    }

    public void setDone_total(Integer done_total) {
        this.done_total = done_total;
    }

    public Integer getError_total() {
        return error_total;
    }

    public void setError_total(Integer error_total) {
        this.error_total = error_total;
    }

}
