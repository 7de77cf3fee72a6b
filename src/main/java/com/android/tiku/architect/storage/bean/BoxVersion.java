package com.android.tiku.architect.storage.bean;

/**
 * The content version of a question box (id = box id) that is stored locally; a higher version on
 * the server means the box's local data is out of date.
 * Entity mapped to table "BOX_VERSION"; also the Gson model of the server's JSON.
 */
public class BoxVersion {

    private Long id;
    private Double version;

    public BoxVersion() {
    }

    public BoxVersion(Long id) {
        this.id = id;
    }

    public BoxVersion(Long id, Double version) {
        this.id = id;
        this.version = version;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getVersion() {
        return version;
    }

    public void setVersion(Double version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "BoxVersion{id=" + id + ", version=" + version + "}";
    }
}
