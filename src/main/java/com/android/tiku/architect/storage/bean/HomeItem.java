package com.android.tiku.architect.storage.bean;

/**
 * An entry of the old home screens' menu grid: order is its grid position, pro whether it has paid
 * content for the current box.
 * Entity mapped to table "HOME_ITEM"; also the Gson model of the server's JSON.
 */
public class HomeItem {

    private String id;
    private String name;
    private Integer order;
    private Boolean pro;

    public HomeItem() {
    }

    public HomeItem(String id) {
        this.id = id;
    }

    public HomeItem(String id, String name, Integer order, Boolean pro) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.pro = pro;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Boolean getPro() {
        return pro;
    }

    public void setPro(Boolean pro) {
        this.pro = pro;
    }

}
