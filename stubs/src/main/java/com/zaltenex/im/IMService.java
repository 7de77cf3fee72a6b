// Stand-in for the IM SDK's service: one-to-one messages between the users of a class's room.
// login answers onLoginSucceeded, then onUserListChanged. A student consults the assistant
// (uid 10001); the assistant (logging in with that uid) consults the students who logged in. A
// message is delivered to its receiver's IMService (onNewMessage, unread unless that
// conversation is open) and the sender gets its status (2 sent, or 1 failed when the sender is
// out of the room or the receiver is not in it). A login of the same user elsewhere puts the
// earlier one out (onError). Callbacks come on the main looper.
package com.zaltenex.im;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public class IMService {

    static final int MESSAGE_MAX_LENGTH = 200;
    static final int PAGE_SIZE = 20;

    private final CopyOnWriteArraySet<IMListener> listeners = new CopyOnWriteArraySet<>();
    private final Map<Long, Integer> unread = new HashMap<>();
    /** Per conversation, how many of its latest messages were given out already. */
    private final Map<Long, Integer> given = new HashMap<>();
    /** The messages this user sent, by id. */
    private final Map<Long, Message> sent = new HashMap<>();

    private IMRoom room;
    private long roomId;
    private long uid;
    private String name;
    private long openUid;
    private boolean multiTalk;

    /**
     * Logs in to the IM room of class roomId as user uid.
     */
    public void login(long roomId, long uid, String name) {
        logout();
        this.roomId = roomId;
        this.uid = uid;
        this.name = name;
        if (uid <= 0) {
            notifyListeners(listener -> listener.onLoginFailed(1, uid, "no user"));
            return;
        }
        room = IMRoom.of(roomId);
        IMService previous = room.online.put(uid, this);
        if (previous != null && previous != this) {
            // The same user logged in elsewhere: the earlier login is put out.
            previous.room = null;
            previous.notifyListeners(listener -> listener.onError(2, "logged in elsewhere"));
        }
        room.names.put(uid, name == null || name.isEmpty() ? "学生" + uid : name);
        multiTalk = getAssistantList().size() > 1;
        notifyListeners(listener -> listener.onLoginSucceeded());
        notifyListeners(listener -> listener.onUserListChanged(getAssistantList()));
        usersChanged(room, this);
    }

    /**
     * Logs in again as the user of the last login.
     */
    public void relogin() {
        login(roomId, uid, name);
    }

    public void logout() {
        if (room != null) {
            IMRoom left = room;
            left.online.remove(uid, this);
            room = null;
            usersChanged(left, this);
        }
    }

    public void addListener(IMListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IMListener listener) {
        listeners.remove(listener);
    }

    /**
     * The users this user can consult: the assistant for a student, the students for the
     * assistant.
     */
    public List<User> getAssistantList() {
        List<User> users = new ArrayList<>();
        if (room == null) {
            return users;
        }
        if (uid != IMRoom.ASSISTANT_UID) {
            users.add(getUserInfo(IMRoom.ASSISTANT_UID));
        } else {
            for (long other : room.online.keySet()) {
                if (other != uid) {
                    users.add(getUserInfo(other));
                }
            }
        }
        return users;
    }

    public long getAssistantUid() {
        return IMRoom.ASSISTANT_UID;
    }

    /**
     * Whether the consultation entrance shows: there is someone to consult.
     */
    public boolean shouldShowntrance() {
        return !getAssistantList().isEmpty();
    }

    /**
     * Whether there is more than one user to consult.
     */
    public boolean isMultiTalkEnable() {
        return getAssistantList().size() > 1;
    }

    public int getMessageMaxLength() {
        return MESSAGE_MAX_LENGTH;
    }

    public int getTotalUnreadMessageCount() {
        int total = 0;
        for (int count : unread.values()) {
            total += count;
        }
        return total;
    }

    /**
     * The user uid of the room, or null when the room has no such user.
     */
    public User getUserInfo(long uid) {
        if (room == null || !room.names.containsKey(uid)) {
            return null;
        }
        Integer count = unread.get(uid);
        return new User(uid, room.names.get(uid), room.isOnline(uid) ? 1 : 2, count != null && count > 0);
    }

    /**
     * Opens the conversation with uid: its unread messages count as read, and the latest page of
     * its messages is returned.
     */
    public List<Message> openConversation(final long uid) {
        openUid = uid;
        Integer count = unread.remove(uid);
        if (count != null && count > 0) {
            notifyListeners(listener -> listener.onUnreadCountChanged(uid));
        }
        List<Message> all = conversation(uid);
        int from = Math.max(0, all.size() - PAGE_SIZE);
        given.put(uid, all.size() - from);
        return new ArrayList<>(all.subList(from, all.size()));
    }

    public void closeConversation(long uid) {
        if (openUid == uid) {
            openUid = 0;
        }
    }

    /**
     * The page of messages with uid before those already given.
     */
    public void queryHistoryMessage(final long uid) {
        if (room == null) {
            notifyListeners(listener -> listener.onQueryHistoryMessageError(1, "not logged in"));
            return;
        }
        List<Message> all = conversation(uid);
        Integer count = given.get(uid);
        int end = all.size() - (count != null ? count : 0);
        int from = Math.max(0, end - PAGE_SIZE);
        given.put(uid, all.size() - from);
        final List<Message> page = new ArrayList<>(all.subList(from, Math.max(from, end)));
        notifyListeners(listener -> listener.onQueryHistoryMessageResult(true, uid, page));
    }

    /**
     * Sends content to uid. The message returned is sending (status 0) until the status callback.
     */
    public Message sendMessage(long uid, String content) {
        long id = room != null ? room.nextMessageId() : 0;
        Message message = new Message(id, this.uid, uid, content, System.currentTimeMillis() / 1000, 0);
        sent.put(id, message);
        deliver(message);
        return message;
    }

    /**
     * Sends again the message messageId that this user sent to conversationId.
     */
    public void resendMessage(long conversationId, long messageId) {
        Message message = sent.get(messageId);
        if (message != null && message.getReceiverUid() == conversationId) {
            message.setStatus(0);
            deliver(message);
        }
    }

    private void deliver(final Message message) {
        final IMRoom target = room;
        IMRoom.post(() -> {
            boolean delivered = target != null && room == target && target.isOnline(message.getReceiverUid());
            message.setStatus(delivered ? 2 : 1);
            if (delivered) {
                boolean stored = false;
                for (Message old : target.messages) {
                    if (old.getId() == message.getId()) {
                        old.setStatus(2);
                        stored = true;
                    }
                }
                if (!stored) {
                    target.messages.add(message.copy());
                    given.computeIfPresent(message.getReceiverUid(), (peer, count) -> count + 1);
                }
                IMService receiver = target.online.get(message.getReceiverUid());
                if (receiver != null) {
                    receiver.receive(message.copy());
                }
            }
            for (IMListener listener : listeners) {
                listener.onMessageStatusChanged(message);
            }
        });
    }

    private void receive(Message message) {
        long from = message.getSenderUid();
        given.computeIfPresent(from, (peer, count) -> count + 1);
        if (from != openUid) {
            Integer count = unread.get(from);
            unread.put(from, count != null ? count + 1 : 1);
        }
        List<Message> messages = Collections.singletonList(message);
        for (IMListener listener : listeners) {
            listener.onNewMessage(messages);
        }
    }

    /**
     * The room's messages between this user and uid, oldest first, as copies.
     */
    private List<Message> conversation(long uid) {
        List<Message> messages = new ArrayList<>();
        if (room != null) {
            for (Message message : room.messages) {
                if ((message.getSenderUid() == this.uid && message.getReceiverUid() == uid)
                        || (message.getSenderUid() == uid && message.getReceiverUid() == this.uid)) {
                    messages.add(message.copy());
                }
            }
        }
        return messages;
    }

    /**
     * Tells the assistant, who consults the students, that the students changed.
     */
    private static void usersChanged(IMRoom room, IMService changed) {
        for (final IMService user : room.online.values()) {
            if (user != changed && user.uid == IMRoom.ASSISTANT_UID) {
                user.notifyListeners(listener -> listener.onUserListChanged(user.getAssistantList()));
                final boolean multiTalk = user.isMultiTalkEnable();
                if (multiTalk != user.multiTalk) {
                    user.multiTalk = multiTalk;
                    user.notifyListeners(listener -> listener.onMultiTalkChanged(multiTalk));
                }
            }
        }
    }

    private void notifyListeners(final Consumer<IMListener> call) {
        IMRoom.post(() -> {
            for (IMListener listener : listeners) {
                call.accept(listener);
            }
        });
    }
}
