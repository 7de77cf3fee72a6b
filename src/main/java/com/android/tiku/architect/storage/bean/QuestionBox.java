package com.android.tiku.architect.storage.bean;

/**
 * A question box (subject) as the server sends it: id, name, category_id (its subject category) and
 * second_category (its exam). permission (0 free, 1 activated, 2 not activated) and isSelected are
 * set by the app.
 * Entity mapped to table "QUESTION_BOX"; also the Gson model of the server's JSON.
 */
public class QuestionBox {

    private Long id;
    private String name;
    private Integer category_id;
    private Integer second_category;
    private Integer permission;
    private Boolean isSelected;

    public QuestionBox() {
    }

    public QuestionBox(Long id) {
        this.id = id;
    }

    public QuestionBox(Long id, String name, Integer category_id, Integer second_category, Integer permission, Boolean isSelected) {
        this.id = id;
        this.name = name;
        this.category_id = category_id;
        this.second_category = second_category;
        this.permission = permission;
        this.isSelected = isSelected;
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

    public Integer getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Integer category_id) {
        this.category_id = category_id;
    }

    public Integer getSecond_category() {
        return second_category;
    }

    public void setSecond_category(Integer second_category) {
        this.second_category = second_category;
    }

    public Integer getPermission() {
        return permission;
    }

    public void setPermission(Integer permission) {
        this.permission = permission;
    }

    /** False when never set. */
    public boolean getIsSelected() {
        return isSelected != null && isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

}
