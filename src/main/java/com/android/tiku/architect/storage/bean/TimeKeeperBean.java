/*
 * Holds one study-progress row as plain mutable fields. The identifying fields (id, user, lesson,
 * course) are boxed and may be null. The three time values and completed are primitives, so they
 * are never null and read 0 when not set or absent from the JSON. The eight-argument constructor
 * assigns every field in declaration order, and the id-only one builds a key-only instance.
 */
package com.android.tiku.architect.storage.bean;

/**
 * The study record of one user for one recorded lesson: positions and times in ms, completed the
 * finish state reported by TimeKeeper.
 * Entity mapped to table "TIME_KEEPER_BEAN"; also the Gson model of the server's JSON.
 */
public class TimeKeeperBean {

    private Long id;
    private Integer user_id;
    private Integer lesson_id;
    private Integer course_id;
    /**
     * Primitive long, so a value that was never set reads as 0 and cannot be told apart from a
     * recorded 0.
     */
    private long current_time;
    private long current_position;
    private long total_play_time;
    /**
     * Plain int holding the finish state as given; nothing here checks its value.
     */
    private int completed;

    public TimeKeeperBean() {
    }

    public TimeKeeperBean(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order, and swapping current_time and current_position still compiles
     * because both are long.
     */
    public TimeKeeperBean(Long id, Integer user_id, Integer lesson_id, Integer course_id, long current_time, long current_position, long total_play_time, int completed) {
        this.id = id;
        this.user_id = user_id;
        this.lesson_id = lesson_id;
        this.course_id = course_id;
        this.current_time = current_time;
        this.current_position = current_position;
        this.total_play_time = total_play_time;
        this.completed = completed;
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

    public Integer getLesson_id() {
        return lesson_id;
    }

    public void setLesson_id(Integer lesson_id) {
        this.lesson_id = lesson_id;
    }

    public Integer getCourse_id() {
        return course_id;
    }

    public void setCourse_id(Integer course_id) {
        this.course_id = course_id;
    }

    public long getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    public long getCurrent_position() {
        return current_position;
    }

    public void setCurrent_position(long current_position) {
        this.current_position = current_position;
    }

    public long getTotal_play_time() {
        return total_play_time;
    }

    public void setTotal_play_time(long total_play_time) {
        this.total_play_time = total_play_time;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

}
