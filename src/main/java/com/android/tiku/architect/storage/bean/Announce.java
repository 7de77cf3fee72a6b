package com.android.tiku.architect.storage.bean;

/**
 * An announcement of the server for one user. serial_id, title, content (HTML), push_time (ms) and
 * is_read come with the server's JSON; id is the local row and user_id the owner, set on saving.
 * Entity mapped to table "ANNOUNCE"; also the Gson model of the server's JSON.
 */
public class Announce {

    private Long id;
    private Long serial_id;
    private String title;
    private String content;
    private Long push_time;
    private Boolean is_read;
    private Long user_id;

    public Announce() {
    }

    public Announce(Long id) {
        this.id = id;
    }

    public Announce(Long id, Long serial_id, String title, String content, Long push_time, Boolean is_read, Long user_id) {
        this.id = id;
        this.serial_id = serial_id;
        this.title = title;
        this.content = content;
        this.push_time = push_time;
        this.is_read = is_read;
        this.user_id = user_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSerial_id() {
        return serial_id;
    }

    public void setSerial_id(Long serial_id) {
        this.serial_id = serial_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getPush_time() {
        return push_time;
    }

    public void setPush_time(Long push_time) {
        this.push_time = push_time;
    }

    public Boolean getIs_read() {
        return is_read;
    }

    public void setIs_read(Boolean is_read) {
        this.is_read = is_read;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

}
