// Stand-in for the IM SDK's server: one room per class id, kept in this process, with the users
// logged in to it, the messages between them and the class's assistant (uid 10001), who is always
// online.
package com.zaltenex.im;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class IMRoom {

    static final long ASSISTANT_UID = 10001;
    static final String ASSISTANT_NAME = "辅导老师";

    private static final Map<Long, IMRoom> ROOMS = new HashMap<>();

    final Map<Long, IMService> online = new ConcurrentHashMap<>();
    final Map<Long, String> names = new ConcurrentHashMap<>();
    /** Every message sent in the room, in order. */
    final CopyOnWriteArrayList<Message> messages = new CopyOnWriteArrayList<>();
    private long lastMessageId;

    private IMRoom() {
        names.put(ASSISTANT_UID, ASSISTANT_NAME);
    }

    static synchronized IMRoom of(long roomId) {
        IMRoom room = ROOMS.get(roomId);
        if (room == null) {
            room = new IMRoom();
            ROOMS.put(roomId, room);
        }
        return room;
    }

    synchronized long nextMessageId() {
        return ++lastMessageId;
    }

    boolean isOnline(long uid) {
        return uid == ASSISTANT_UID || online.containsKey(uid);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
