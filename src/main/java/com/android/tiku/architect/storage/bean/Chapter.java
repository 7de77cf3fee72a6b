package com.android.tiku.architect.storage.bean;

import java.util.List;

/**
 * A chapter of a teaching material as the server sends it: parent_id is null or 0 for top-level
 * chapters, knowledges the knowledge points directly under it; the totals count the user's questions.
 * Entity mapped to table "CHAPTER"; also the Gson model of the server's JSON.
 */
public class Chapter {

    private Long id;
    private Long parent_id;
    private String name;
    private Integer question_total;
    private Integer done_total;
    private Integer err_total;
    private List<Knowledge> knowledges;

    public Chapter() {
    }

    public Chapter(Long id) {
        this.id = id;
    }

    public Chapter(Long id, Long parent_id, String name, Integer question_total, Integer done_total, Integer err_total, List<Knowledge> knowledges) {
        this.id = id;
        this.parent_id = parent_id;
        this.name = name;
        this.question_total = question_total;
        this.done_total = done_total;
        this.err_total = err_total;
        this.knowledges = knowledges;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParent_id() {
        return parent_id;
    }

    public void setParent_id(Long parent_id) {
        this.parent_id = parent_id;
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

    public Integer getErr_total() {
        return err_total;
    }

    public void setErr_total(Integer err_total) {
        this.err_total = err_total;
    }

    public List<Knowledge> getKnowledges() {
        return knowledges;
    }

    public void setKnowledges(List<Knowledge> knowledges) {
        this.knowledges = knowledges;
    }

}
