// Stand-in for the IM SDK's user, as seen by one IMService: type 1 online (consult), 2 offline
// (leave a message); hasUnread while that user's messages wait unread.
package com.zaltenex.im;

public class User {

    private final long uid;
    private final String name;
    private final int type;
    private final boolean unread;

    public User(long uid, String name, int type, boolean unread) {
        this.uid = uid;
        this.name = name;
        this.type = type;
        this.unread = unread;
    }

    public long getUid() {
        return uid;
    }

    /** The same as getUid. */
    public long getId() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean hasUnread() {
        return unread;
    }
}
