// Stand-in for the sign-in SDK's message to the user: a dialog's title, text and the page its
// button leads to (none when url is empty).
package com.tiku.user.entity;

public class MsgInfo {

    public String title;
    public String content;
    public String url;

    public MsgInfo(String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }
}
