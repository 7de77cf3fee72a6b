/*
 * Holds one row of daily practice counts as plain mutable fields, with no logic of its own. All
 * fields are boxed, so a value missing from the row or the JSON stays null instead of becoming 0.
 * The no-argument constructor serves reflective creation, the id-only one builds a key-only
 * instance, and the six-argument one sets every field in declaration order.
 */
package com.android.tiku.architect.storage.bean;

/**
 * The practice totals of one user for one box or category (box_id) on one day (date, yyyy-MM-dd).
 * Entity mapped to table "PRATICE_TOTAL"; also the Gson model of the server's JSON.
 */
public class PraticeTotal {

    private Long id;
    private Integer user_id;
    private String box_id;
    private String date;
    /**
     * Boxed, so null means no count was recorded, not zero; code doing arithmetic on the counts
     * must check for null first.
     */
    private Integer total_answer;
    private Integer total_wrong;

    public PraticeTotal() {
    }

    public PraticeTotal(Long id) {
        this.id = id;
    }

    public PraticeTotal(Long id, Integer user_id, String box_id, String date, Integer total_answer, Integer total_wrong) {
        this.id = id;
        this.user_id = user_id;
        this.box_id = box_id;
        this.date = date;
        this.total_answer = total_answer;
        this.total_wrong = total_wrong;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getBox_id() {
        return box_id;
    }

    public void setBox_id(String box_id) {
        this.box_id = box_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getTotal_answer() {
        return total_answer;
    }

    public void setTotal_answer(Integer total_answer) {
        this.total_answer = total_answer;
    }

    public Integer getTotal_wrong() {
        return total_wrong;
    }

    public void setTotal_wrong(Integer total_wrong) {
        this.total_wrong = total_wrong;
    }

}
