package com.android.tiku.architect.model;

/**
 * A lesson of a recorded course with its play urls (hd, md, sd).
 */
public class DBLesson {

    private Integer lesson_id;
    private String title;
    private String hd_url;
    private String md_url;
    private String sd_url;
    /**
     * 0: not published yet, cannot be played; 1: published.
     */
    private Integer status;
    /**
     * When the lesson is (to be) published, ms.
     */
    private Long publish_date;
    /**
     * 0: learning, 1: finished; absent when never studied.
     */
    private Integer studyProgress;

    public Integer getLesson_id() {
        return lesson_id;
    }

    public String getTitle() {
        return title;
    }

    public String getHd_url() {
        return hd_url;
    }

    public String getMd_url() {
        return md_url;
    }

    public String getSd_url() {
        return sd_url;
    }

    /**
     * A lesson without a status counts as published.
     */
    public int getSafeStatus() {
        return status == null ? 1 : status.intValue();
    }

    public long getSafePublish_date() {
        return publish_date == null ? 0L : publish_date.longValue();
    }

    /**
     * -1 when the lesson was never studied, so no label is drawn.
     */
    public int getSafeStudyProgress() {
        return studyProgress == null ? -1 : studyProgress.intValue();
    }
}
