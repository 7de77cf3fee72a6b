// Stand-in for the IM SDK's message between two users. Status 0 sending, 1 failed, 2 sent; time
// in seconds.
package com.zaltenex.im;

public class Message {

    private final long id;
    private final long senderUid;
    private final long receiverUid;
    private final String content;
    private final long time;
    private int status;

    public Message(long id, long senderUid, long receiverUid, String content, long time, int status) {
        this.id = id;
        this.senderUid = senderUid;
        this.receiverUid = receiverUid;
        this.content = content;
        this.time = time;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public long getSenderUid() {
        return senderUid;
    }

    /** The same as getSenderUid. */
    public long getSenderId() {
        return senderUid;
    }

    /** The same as getSenderUid. */
    public long getFromId() {
        return senderUid;
    }

    public long getReceiverUid() {
        return receiverUid;
    }

    /** The same as getReceiverUid. */
    public long getToId() {
        return receiverUid;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    Message copy() {
        return new Message(id, senderUid, receiverUid, content, time, status);
    }
}
