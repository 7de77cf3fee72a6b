package com.zaltenex.liveclass.model;

import com.zaltenex.im.Message;
import com.zaltenex.im.User;

import java.util.List;

/**
 * An open IM conversation: the peer and the messages the service returned when it was opened.
 */
public class Conversation {

    private User user;

    private List<Message> messages;

    public Conversation(User user, List<Message> messages) {
        this.user = user;
        this.messages = messages;
    }

    public User getUser() {
        return user;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
