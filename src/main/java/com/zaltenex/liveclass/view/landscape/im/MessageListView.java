/*
 * Shows one private conversation as a chat list: each message becomes a left or right bubble row,
 * and time header rows are inserted between messages that are far apart in time. MessageListView
 * turns Message lists into a flat list of Data rows owned by its Adapter, edits that list directly
 * through getItems and then calls notifyDataSetChanged. loadConversation resets the rows, the
 * header times and the history marker; appendMessages and prependHistory then add rows at the
 * bottom or the top, and updateMessageStatus patches one row in place. Long-pressing a bubble
 * opens a copy popup, and tapping a right bubble's error icon posts a resend check on the RxBus.
 */
package com.zaltenex.liveclass.view.landscape.im;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltenex.ghost.utils.DateUtils;
import com.zaltenex.ghost.utils.DisplayUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.im.Message;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.im.CheckReSendMessageEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊消息列表
 */

public class MessageListView extends RecyclerView {
    private static class Data {
        /**
         * 对应adapter返回的viewType
         * 1 - 左边的普通消息
         * 2 - 右边的普通消息
         * 3 - 时间消息
         */
        public int viewType;
    }

    /**
     * Picks right-hand type 2 when the sender is selfId, otherwise left type 1; with selfId 42, a
     * message whose fromId is 42 becomes a right bubble.
     */
    private static class MessageData extends Data {
        public Message message;

        public static MessageData fromMessage(long selfId, Message message) {
            MessageData md = new MessageData();
            md.viewType = (message.getFromId() == selfId) ? 2 : 1;
            md.message = message;
            return md;
        }
    }

    private static class TimeData extends Data {
        public String text;

        public static TimeData fromTime(long time) {
            TimeData td = new TimeData();
            td.viewType = 3;
            td.text = DateUtils.formatTime(time);
            return td;
        }

        /**
         * Used for the fixed history marker row, which reuses time row type 3.
         */
        public static TimeData fromText(String text) {
            TimeData td = new TimeData();
            td.viewType = 3;
            td.text = text;
            return td;
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class MessageViewHolder extends ViewHolder {
        protected ImageView iconView;
        protected TextView messageText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.lc_im_message_item_icon);
            messageText = (TextView) itemView.findViewById(R.id.lc_im_message_item_msg);
        }
    }

    /**
     * Only right (own) rows carry the send-status views, so only they can show loading or a resend
     * icon.
     */
    private static class RightMessageViewHolder extends MessageViewHolder {
        protected ImageView errorIcon;
        protected ProgressBar loadingBar;

        public RightMessageViewHolder(View itemView) {
            super(itemView);
            errorIcon = (ImageView) itemView.findViewById(R.id.lc_im_message_item_err);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.lc_im_message_item_loading);
        }
    }

    private static class TimeViewHolder extends ViewHolder {
        private TextView timeText;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.lc_im_message_item_time);
        }
    }

    /**
     * Holds the flat row list; row positions are stored as view tags at bind time so that click
     * handlers can find the Data behind a view.
     */
    private static class Adapter extends RecyclerView.Adapter<MessageListView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
        private Context context = null;
        /**
         * 消息条目，包含了左边的普通消息和右边的普通消息，以及时间消息
         */
        private List<Data> items = new ArrayList<>();

        /**
         * 聊天气泡的最大显示宽度
         */
        private int maxBubbleWidth = -1;

        /**
         * 长按的条目位置
         */
        private int pressedPosition = -1;

        private MessageActionPopup actionPopup = null;

        public Adapter(Context context) {
            this.context = context;
        }

        /**
         * Copies into the adapter's own list, so later changes to the argument list do not reach
         * it.
         */
        public void setItems(List<Data> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Returns the live list; callers that change it must call notifyDataSetChanged themselves.
         */
        public List<Data> getItems() {
            return items;
        }

        /**
         * The initial -1 means onBindViewHolder applies no width cap.
         */
        public void setMaxBubbleWidth(int maxWidth) {
            this.maxBubbleWidth = maxWidth;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder vh = null;
            if (viewType == 2) {
                View view = inflater.inflate(R.layout.lc_item_im_message_right, parent, false);
                RightMessageViewHolder holder = new RightMessageViewHolder(view);
                holder.messageText.setLongClickable(true);
                holder.messageText.setOnLongClickListener(this);
                holder.errorIcon.setClickable(true);
                holder.errorIcon.setOnClickListener(this);
                vh = holder;
            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.lc_item_im_message_left, parent, false);
                MessageViewHolder holder = new MessageViewHolder(view);
                holder.messageText.setLongClickable(true);
                holder.messageText.setOnLongClickListener(this);
                vh = holder;
            } else if (viewType == 3) {
                View view = inflater.inflate(R.layout.lc_item_im_time, parent, false);
                vh = new TimeViewHolder(view);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Tags are rewritten on every bind, which keeps them matched to positions after
            // notifyDataSetChanged.
            if (holder instanceof MessageViewHolder) {
                MessageViewHolder mvh = (MessageViewHolder) holder;
                MessageData md = (MessageData) items.get(position);
                mvh.messageText.setText(md.message.getContent());
                if (maxBubbleWidth > 0) {
                    mvh.messageText.setMaxWidth(maxBubbleWidth);
                }
                if (holder instanceof MessageViewHolder) {
                    MessageViewHolder mh = (MessageViewHolder) holder;
                    mh.messageText.setTag(position);
                }
                if (holder instanceof RightMessageViewHolder) {
                    // 右边的消息需要提供重发按钮
                    RightMessageViewHolder rvh = (RightMessageViewHolder) holder;
                    rvh.errorIcon.setTag(position);
                    // Status 0 shows the loading bar, 1 shows the error icon and any other value
                    // hides both; updateMessageStatus repeats this mapping, so the two must match.
                    int status = md.message.getStatus();
                    if (status == 0) {
                        rvh.errorIcon.setVisibility(View.GONE);
                        rvh.loadingBar.setVisibility(View.VISIBLE);
                    } else if (status == 1) {
                        rvh.errorIcon.setVisibility(View.VISIBLE);
                        rvh.loadingBar.setVisibility(View.GONE);
                    } else {
                        rvh.errorIcon.setVisibility(View.GONE);
                        rvh.loadingBar.setVisibility(View.GONE);
                    }
                }
            } else if (holder instanceof TimeViewHolder) {
                TimeData td = (TimeData) items.get(position);
                TimeViewHolder th = (TimeViewHolder) holder;
                th.timeText.setText("" + td.text);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Reads the position tagged at bind time and posts a resend check carrying the message's
         * id and recipient id.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.lc_im_message_item_err) {
                // 触发重发
                int position = (int) view.getTag();
                Data data = items.get(position);
                if (data instanceof MessageData) {
                    MessageData md = (MessageData) data;
                    RxBus.getDefault().post(new CheckReSendMessageEvent(md.message.getId(), md.message.getToId()));
                }
            }
        }

        /**
         * Consumes the long press only for message rows, after opening the copy popup above the
         * pressed bubble.
         */
        @Override
        public boolean onLongClick(View view) {
            int id = view.getId();
            if (id == R.id.lc_im_message_item_msg) {
                int position = (int) view.getTag();
                Data data = items.get(position);
                if (data instanceof MessageData) {
                    showActionPopup(view, position);
                    return true;
                }
            }
            return false;
        }

        /**
         * One popup is created lazily and reused; its listener reads pressedPosition, so it copies
         * the row pressed last. Dismissing first lets it reappear at the new anchor. Offsets place
         * it near the bubble's middle and lift it above: a 200x60px view at density 2 gives x =
         * 100 - 40 = 60 and y = -60 - 80 = -140.
         */
        private void showActionPopup(View view, int position) {
            this.pressedPosition = position;
            if (actionPopup == null) {
                actionPopup = new MessageActionPopup(context);
                actionPopup.setListener(new MessageActionPopup.Listener() {
                    @Override
                    public void onActionSelected() {
                        copyMessage(pressedPosition);
                        dismissActionPopup();
                    }
                });
            }
            if (actionPopup.isShowing()) {
                actionPopup.dismiss();
            }
            // 显示在view的上方（前方）位置
            actionPopup.showAsDropDown(view,
                    view.getWidth() / 2 - DisplayUtils.dpToPx(context, 20.0F),
                    -view.getHeight() - DisplayUtils.dpToPx(context, 40.0F));
        }

        private void dismissActionPopup() {
            if (actionPopup != null && actionPopup.isShowing()) {
                actionPopup.dismiss();
            }
        }

        /**
         * The bounds check covers a list that changed after the long press; only message rows are
         * copied, as plain text labelled im_msg.
         */
        private void copyMessage(int position) {
            if (position >= 0 && position < items.size()) {
                Data data = items.get(position);
                if (data instanceof MessageData) {
                    MessageData md = (MessageData) data;
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("im_msg", md.message.getContent());
                    clipboard.setPrimaryClip(clip);
                }
            }
        }
    }

    /**
     * 当前登录帐号的ID
     */
    private long selfId = 0;

    /**
     * 聊天记录对应会话的ID
     */
    private long conversationId = 0;

    /**
     * 最老的显示时间
     */
    private long earliestShownTime = 0;
    /**
     * 最新的显示时间
     */
    private long latestShownTime = 0;

    /**
     * 标记使能显示"以上是历史消息"
     */
    private boolean historyMarkerPending = true;

    /**
     * Created once in setupViews; every public method works on its live item list.
     */
    private MessageListView.Adapter adapter = null;

    public MessageListView(Context context) {
        super(context);
        setupViews(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public MessageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void setupViews(Context context) {
        LinearLayoutManager ll = new LinearLayoutManager(context);
        // Stacks rows from the bottom, so a short conversation sits at the bottom of the list.
        ll.setStackFromEnd(true);
        setLayoutManager(ll);

        adapter = new MessageListView.Adapter(context);
        setAdapter(adapter);

        setupListeners();
    }

    public void setBubbleMaxWidth(int dlgWidth) {
        // Caps bubbles at the dialog width minus 100dp; a 1116px dialog at density 2 leaves 916px.
        adapter.setMaxBubbleWidth(dlgWidth - DisplayUtils.dpToPx(getContext(), 100.0F));
    }

    /**
     * 加载指定ID的会话和对应的消息列表
     *
     * @param selfId   登录帐号的ID
     * @param convId   会话条目的ID
     * @param messages 会话对应的消息列表
     */
    public void loadConversation(long selfId, long convId, List<Message> messages) {
        // Dismissed because the rows under the popup are about to be replaced.
        adapter.dismissActionPopup();

        this.selfId = selfId;

        this.conversationId = convId;

        // Zero means no header yet, so the first kept message gets a header whenever its time is
        // above 600.
        this.earliestShownTime = 0;
        this.latestShownTime = 0;
        this.historyMarkerPending = true;
        List<Data> shownItems = new ArrayList<>(messages.size());
        // Only messages sent by or to the peer are kept; all others are dropped.
        for (Message message : messages) {
            if (message.getFromId() == conversationId ||
                    message.getToId() == conversationId) {
                // Compared with the last header, not with the previous message: times 1000, 1300
                // and 1700 give headers at 1000 and 1700 only, because 1300 is 300 past 1000 and
                // 1700 is 700 past it.
                if (Math.abs(message.getTime() - latestShownTime) > 600L) {
                    latestShownTime = message.getTime();
                    shownItems.add(TimeData.fromTime(latestShownTime));
                    // Remembers the first header so that prependHistory can measure older messages
                    // against it.
                    if (earliestShownTime <= 0) {
                        earliestShownTime = latestShownTime;
                    }
                }

                shownItems.add(MessageData.fromMessage(this.selfId, message));
            }
        }

        // The marker goes after all loaded rows and labels them as history; if no row was kept, it
        // stays pending so that prependHistory places it instead.
        if (shownItems.size() > 0 && historyMarkerPending) {
            historyMarkerPending = false;

            // Show history marker
            shownItems.add(TimeData.fromText("以上是历史消息"));
        }

        adapter.setItems(shownItems);

        adapter.notifyDataSetChanged();

        // 滚动到最底部
        scrollToPosition(adapter.getItemCount() - 1);
    }

    public void prependHistory(List<Message> messages) {
        if (messages != null && messages.size() > 0) {
            // Edits the adapter's live list directly; historyCount is the row count before any
            // insert.
            List<Data> shownItems = adapter.getItems();
            int historyCount = shownItems.size();
            // Still pending only when the load kept no rows, so the marker ends up below every
            // prepended message.
            if (historyMarkerPending) {
                historyMarkerPending = false;

                shownItems.add(0, TimeData.fromText("以上是历史消息"));
            }
            // 逐条插入到列表头部，所以这里逆序遍历
            for (int i = messages.size() - 1; i >= 0; --i) {
                Message message = messages.get(i);
                adapter.getItems().add(0, MessageData.fromMessage(selfId, message));

                // The oldest message always gets a header, and the others get one when they are
                // more than 600 from the last header placed. With earliest 5000 and times 3000,
                // 4200, 4700: 4700 (300 off) gets none, 4200 (800 off) gets one, and 3000 is
                // forced, giving H3000 m3000 H4200 m4200 m4700.
                if (i == 0 || Math.abs(message.getTime() - earliestShownTime) > 600L) {
                    earliestShownTime = message.getTime();

                    shownItems.add(0, TimeData.fromTime(earliestShownTime));
                }
            }
            adapter.notifyDataSetChanged();

            // Two rows or fewer count as empty and scroll to the bottom; otherwise the target is
            // the number of rows added plus 3, so 10 rows before and 5 added give 15 - 10 + 3 = 8.
            if (historyCount <= 2) {
                // 如果没有消息，那插入后滚动到最底部
                scrollToPosition(adapter.getItemCount() - 1);
            } else {
                scrollToPosition(shownItems.size() - historyCount + 3);
            }
        }
    }

    /**
     * Uses the same peer filter and header rule as loadConversation, but never moves
     * earliestShownTime or adds the marker.
     */
    public void appendMessages(List<Message> messages) {
        if (messages != null && messages.size() > 0) {
            List<Data> shownItems = adapter.getItems();
            for (Message message : messages) {
                if (message.getFromId() == conversationId ||
                        message.getToId() == conversationId) {
                    if (Math.abs(message.getTime() - latestShownTime) > 600L) {
                        latestShownTime = message.getTime();

                        shownItems.add(TimeData.fromTime(latestShownTime));
                    }
                    shownItems.add(MessageData.fromMessage(selfId, message));
                }
            }
            adapter.notifyDataSetChanged();

            // 滚动到最底部
            scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * A locally sent message goes through the same peer filter and header rule as any other
     * message.
     */
    public void appendMessage(Message message) {
        List<Message> messages = new ArrayList<Message>();
        messages.add(message);

        appendMessages(messages);
    }

    /**
     * Searches newest first by id and changes the stored message's status in place, so later binds
     * show it too. A visible row is then patched directly instead of rebinding the list; a row off
     * screen is left to its next bind, and an unknown id changes nothing.
     */
    public void updateMessageStatus(Message message) {
        List<Data> shownItems = adapter.getItems();
        if (shownItems.size() > 0) {
            int i = shownItems.size() - 1;

            for (; i >= 0; --i) {
                Data data = shownItems.get(i);
                if (data instanceof MessageData) {
                    MessageData md = (MessageData) data;
                    if (md.message != null &&
                            md.message.getId() == message.getId()) {
                        md.message.setStatus(message.getStatus());
                        break;
                    }
                }
            }
            // i is -1 here when no row matched.
            if (i >= 0) {
                LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
                View itemView = llm.findViewByPosition(i);
                if (itemView != null) {
                    ImageView errorIcon = (ImageView) itemView.findViewById(R.id.lc_im_message_item_err);
                    ProgressBar loadingBar = (ProgressBar) itemView.findViewById(R.id.lc_im_message_item_loading);
                    int status = message.getStatus();
                    // Same status mapping as onBindViewHolder.
                    if (status == 0) {
                        errorIcon.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                    } else if (status == 1) {
                        errorIcon.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                    } else {
                        errorIcon.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Any touch-down or scroll state change closes the copy popup; returning false lets touches
     * still reach the rows.
     */
    private void setupListeners() {
        addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    adapter.dismissActionPopup();
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                adapter.dismissActionPopup();
            }
        });
    }
}
