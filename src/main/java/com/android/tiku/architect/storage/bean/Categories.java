package com.android.tiku.architect.storage.bean;

import android.text.TextUtils;

/**
 * A node of the category tree: level 2 is an exam (second category), level 3 a subject category
 * under it (parent_id). Question boxes hang under level-3 categories.
 * Entity mapped to table "CATEGORIES"; also the Gson model of the server's JSON.
 */
public class Categories {

    private Long id;
    private String name;
    private Long parent_id;
    private Integer level;

    public Categories() {
    }

    public Categories(Long id) {
        this.id = id;
    }

    public Categories(Long id, String name, Long parent_id, Integer level) {
        this.id = id;
        this.name = name;
        this.parent_id = parent_id;
        this.level = level;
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

    public Long getParent_id() {
        return parent_id;
    }

    public void setParent_id(Long parent_id) {
        this.parent_id = parent_id;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * The short tab title of a box of this category: the box name without a leading category name
     * and the separators after it, e.g. "会计基础" and "会计基础-2017版" give "2017版". The box name
     * is kept whole when nothing would be left, and the category name stands in when the box has
     * no name.
     */
    public static String getShortName(String categoryName, String boxName) {
        if (TextUtils.isEmpty(boxName)) {
            return categoryName == null ? "" : categoryName;
        }
        if (!TextUtils.isEmpty(categoryName) && boxName.startsWith(categoryName)) {
            String rest = boxName.substring(categoryName.length()).replaceFirst("^[\\s\\-_·:：|/]+", "");
            if (rest.length() > 0) {
                return rest;
            }
        }
        return boxName;
    }
}
