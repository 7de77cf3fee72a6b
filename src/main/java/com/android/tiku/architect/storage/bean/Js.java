package com.android.tiku.architect.storage.bean;

/**
 * A cached question script: link is the script's URL, data its converted text.
 * Entity mapped to table "JS"; also the Gson model of the server's JSON.
 */
public class Js {

    private String link;
    private String data;

    public Js() {
    }

    public Js(String link) {
        this.link = link;
    }

    public Js(String link, String data) {
        this.link = link;
        this.data = data;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
