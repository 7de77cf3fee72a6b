package com.android.tiku.architect.storage.bean;

import java.util.List;

/**
 * A first-level course category with its second-level categories (children).
 * Entity mapped to table "COURSE"; also the Gson model of the server's JSON.
 */
public class Course {

    private Long id;
    private String name;
    private List<CourseSecond> children;

    public Course() {
    }

    public Course(Long id) {
        this.id = id;
    }

    public Course(Long id, String name, List<CourseSecond> children) {
        this.id = id;
        this.name = name;
        this.children = children;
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

    public List<CourseSecond> getChildren() {
        return children;
    }

    public void setChildren(List<CourseSecond> children) {
        this.children = children;
    }

}
