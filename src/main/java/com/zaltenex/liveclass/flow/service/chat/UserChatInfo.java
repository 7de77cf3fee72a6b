package com.zaltenex.liveclass.flow.service.chat;

/**
 * One row of the class chat: a message (type 100) from a user, or an information line (type 200)
 * such as a limit notice. name and content may carry spans for display. role "25" is a student;
 * any other role is a teacher or assistant.
 */
public class UserChatInfo {

    public static final int TYPE_MESSAGE = 100;
    public static final int TYPE_INFO = 200;

    public static final String ROLE_STUDENT = "25";

    private int type = TYPE_MESSAGE;
    private long uid;
    private String nickname = "";
    private String role = "";
    private CharSequence name = "";
    private CharSequence content = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname != null ? nickname : "";
    }

    /**
     * Never null; empty when unknown.
     */
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role != null ? role : "";
    }

    /**
     * The sender's name as shown before the message; empty for information lines.
     */
    public CharSequence getName() {
        return name;
    }

    public void setName(CharSequence name) {
        this.name = name != null ? name : "";
    }

    /**
     * The content with its spans (e.g. the warning icon of an information line); never null.
     */
    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content != null ? content : "";
    }
}
