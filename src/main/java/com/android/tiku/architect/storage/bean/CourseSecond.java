package com.android.tiku.architect.storage.bean;

/**
 * A second-level course category (an exam) under a Course; courseId is the parent Course's id,
 * filled in by the app. Kept inside Course's row as JSON.
 */
public class CourseSecond {

    private Long id;
    private String name;
    private Long courseId;

    public CourseSecond() {
    }

    public CourseSecond(Long id, String name, Long courseId) {
        this.id = id;
        this.name = name;
        this.courseId = courseId;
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

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }
}
