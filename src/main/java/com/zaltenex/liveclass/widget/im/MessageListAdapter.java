package com.zaltenex.liveclass.widget.im;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltenex.ghost.utils.DateUtils;
import com.zaltenex.im.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one IM conversation between me (self) and a peer: the messages, with a time row (type
 * 100) before a message more than 10 minutes (600 s) away from the last time row, and message rows
 * (type 200). Messages neither from nor to the peer are left out. Subclasses make and fill the
 * row views.
 */
public abstract class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ItemData {
        public static final int TYPE_TIME = 100;
        public static final int TYPE_MESSAGE = 200;

        private int type;
        private String time;
        private Message message;

        private ItemData(int type, String time, Message message) {
            this.type = type;
            this.time = time;
            this.message = message;
        }

        static ItemData fromTime(long time) {
            return new ItemData(TYPE_TIME, DateUtils.formatTime(time), null);
        }

        static ItemData fromMessage(Message message) {
            return new ItemData(TYPE_MESSAGE, null, message);
        }

        public int getType() {
            return type;
        }

        /**
         * The formatted time of a time row; null for a message row.
         */
        public String getTime() {
            return time;
        }

        /**
         * The message of a message row; null for a time row.
         */
        public Message getMessage() {
            return message;
        }
    }

    private static final long TIME_GAP = 600L;

    private List<ItemData> items = new ArrayList<>();
    private long selfId;
    private String selfName = "";
    private long peerId;
    private String peerName = "";
    /**
     * Times of the first and the last time row; 0 while there is none.
     */
    private long earliestShownTime = 0;
    private long latestShownTime = 0;

    public void setUserInfo(long selfId, String selfName, long peerId, String peerName) {
        this.selfId = selfId;
        this.selfName = selfName;
        this.peerId = peerId;
        this.peerName = peerName;
        notifyDataSetChanged();
    }

    public long getSelfId() {
        return selfId;
    }

    public String getSelfName() {
        return selfName;
    }

    public String getPeerName() {
        return peerName;
    }

    /**
     * Replaces the rows with these messages.
     */
    public void setMessages(List<Message> messages) {
        items.clear();
        earliestShownTime = 0;
        latestShownTime = 0;
        appendRows(messages);
        notifyDataSetChanged();
    }

    public void addMessage(Message message) {
        List<Message> messages = new ArrayList<>();
        messages.add(message);
        addMessages(messages);
    }

    public void addMessages(List<Message> messages) {
        appendRows(messages);
        notifyDataSetChanged();
    }

    /**
     * Puts older messages (oldest first) before the rows; the oldest one always gets a time row.
     */
    public void insertHistoryMessages(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<ItemData> head = new ArrayList<>();
        long firstTime = 0;
        long shownTime = 0;
        for (Message message : messages) {
            if (!isInConversation(message)) {
                continue;
            }
            if (head.isEmpty() || Math.abs(message.getTime() - shownTime) > TIME_GAP) {
                shownTime = message.getTime();
                if (head.isEmpty()) {
                    firstTime = shownTime;
                }
                head.add(ItemData.fromTime(shownTime));
            }
            head.add(ItemData.fromMessage(message));
        }
        if (head.isEmpty()) {
            return;
        }
        // The time row heading the present rows goes when it is close to the last old time row.
        if (!items.isEmpty() && items.get(0).getType() == ItemData.TYPE_TIME
                && Math.abs(earliestShownTime - shownTime) <= TIME_GAP) {
            items.remove(0);
        }
        items.addAll(0, head);
        earliestShownTime = firstTime;
        if (latestShownTime == 0) {
            latestShownTime = shownTime;
        }
        notifyDataSetChanged();
    }

    /**
     * Takes the new status of the message with the same id.
     */
    public void updateMessage(Message message) {
        for (int i = items.size() - 1; i >= 0; --i) {
            Message shown = items.get(i).getMessage();
            if (shown != null && shown.getId() == message.getId()) {
                shown.setStatus(message.getStatus());
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void clear() {
        items.clear();
        earliestShownTime = 0;
        latestShownTime = 0;
        notifyDataSetChanged();
    }

    public ItemData getItemData(int position) {
        return items.get(position);
    }

    public int getItemType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder(holder, position, items.get(position));
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, ItemData itemData);

    private boolean isInConversation(Message message) {
        return peerId > 0 && (message.getSenderUid() == peerId || message.getReceiverUid() == peerId);
    }

    private void appendRows(List<Message> messages) {
        if (messages == null) {
            return;
        }
        for (Message message : messages) {
            if (!isInConversation(message)) {
                continue;
            }
            if (latestShownTime == 0 || Math.abs(message.getTime() - latestShownTime) > TIME_GAP) {
                latestShownTime = message.getTime();
                items.add(ItemData.fromTime(latestShownTime));
                if (earliestShownTime == 0) {
                    earliestShownTime = latestShownTime;
                }
            }
            items.add(ItemData.fromMessage(message));
        }
    }
}
