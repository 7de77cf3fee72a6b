package com.android.tiku.architect.storage.bean;

/**
 * A teaching material of a subject category (category_id).
 * Entity mapped to table "MATERIALE"; also the Gson model of the server's JSON.
 */
public class Materiale {

    private Long id;
    private String name;
    private Long category_id;

    public Materiale() {
    }

    public Materiale(Long id) {
        this.id = id;
    }

    public Materiale(Long id, String name, Long category_id) {
        this.id = id;
        this.name = name;
        this.category_id = category_id;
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

    public Long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

}
