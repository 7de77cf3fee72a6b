/*
 * Shows one message at a time in a floating panel and queues the rest. showOrQueue displays an
 * entity at once, or adds it to a thread-safe queue when the panel is already visible. showEntity
 * fills the views, sizes the scroll area and starts a five-second hide timer. When the timer
 * fires, showNext reports the dismissal and then either hides the panel or shows the next queued
 * entity. Timers are invalidated through a shared counter: each schedule, and each cancel of a
 * pending hide, bumps it, and a delayed message acts only if it still carries the current value.
 */
package com.zaltenex.liveclass.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltenex.ghost.utils.DisplayUtils;
import com.zaltenex.ghost.utils.StringUtils;
import com.zaltenex.liveclass.R;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BarrageWindow {

    /**
     * Its visibility decides whether showOrQueue shows an entity at once or queues it.
     */
    private View rootView;

    /**
     * While this is null, showEntity fills the views but skips the listener, the showing and the
     * hide timer, so nothing appears.
     */
    private View anchorView = null;

    private Context context;

    private ImageView answerIcon;
    private TextView titleText;
    private MyScrollView contentScroll;
    private TextView contentText;

    /**
     * Caps the content text width and is the divisor for the line estimate in showEntity. Example:
     * a 1080 px wide screen gives 1080 × 0.7 × 0.6 = 453.6, truncated to 453.
     */
    private int maxTextWidth;

    /**
     * Counter for hide requests. Each scheduleHide and each effective cancelHide increments it, so
     * a delayed message carrying an older value is ignored.
     */
    private Long messageToken = 0L;

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the window; showNext runs there when a hide fires.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Delayed hide: only acts if no newer schedule/cancel happened since it was posted
                    long token;
                    synchronized (messageToken) {
                        token = messageToken;
                    }
                    // Example: scheduleHide moves the counter from 4 to 5 and posts 5. A touch
                    // then cancels and bumps it to 6. When 5 arrives it no longer matches, so it
                    // is dropped.
                    if (token == ((Long) msg.obj).longValue()) {
                        showNext();
                    }
                    break;
                }

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * The entity last filled into the panel; showNext reports its result on dismissal.
     */
    private ContentEntity currentEntity = null;

    /**
     * Entities that arrived while the panel was visible, taken out in arrival order.
     */
    private ConcurrentLinkedQueue<ContentEntity> pendingQueue = new ConcurrentLinkedQueue<>();

    /**
     * Lock around hideScheduled and the counter update in scheduleHide and cancelHide.
     */
    private byte[] hideLock = new byte[0];

    /**
     * Set by scheduleHide and cleared by cancelHide. A cancel made while this is false leaves the
     * counter alone.
     */
    private boolean hideScheduled = false;

    private BarrageWindow.AnswerListener answerListener = null;

    public BarrageWindow(Context context, View view) {
        this.context = context;
        this.rootView = view;
        this.rootView.setVisibility(View.GONE);

        answerIcon = (ImageView) rootView.findViewById(R.id.answer_icon);
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        contentScroll = (MyScrollView) rootView.findViewById(R.id.content_parent);
        contentText = (TextView) rootView.findViewById(R.id.content_text);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

        maxTextWidth = (int) (DisplayUtils.getScreenWidth(context) * 0.7 * 0.6);
        contentText.setMaxWidth(maxTextWidth);

        // Touch inside the content pauses auto-hide: down and move cancel the pending hide, and up
        // or cancel give a fresh three-second delay. Outside touches report true; every other
        // event returns false.
        contentScroll
                .setDispatchTouchEvent(new MyScrollView.DispatchTouchEventListener() {
                    @Override
                    public boolean onDispatchTouchEvent(MotionEvent motionEvent) {
                        Log.i("555", "onTouch : " + motionEvent.getAction());
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                cancelHide();
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                scheduleHide(3000L);
                                break;
                            case MotionEvent.ACTION_OUTSIDE:
                                return true;
                            default:
                                break;
                        }
                        return false;
                    }
                });
    }

    public void setAnchorView(View anchor) {
        this.anchorView = anchor;
    }

    /**
     * The anchor is stored before deciding, so a queued entity is later shown with the most
     * recently given anchor.
     */
    public void showOrQueue(View anchor, ContentEntity entity) {
        setAnchorView(anchor);
        if (!isVisible()) {
            showEntity(entity);
        } else {
            pendingQueue.offer(entity);
        }
    }

    private boolean isVisible() {
        synchronized (rootView) {
            return rootView.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Fills the panel for one entity, starting the scroll at the top. Only with an anchor set does
     * it report the entity shown, make the panel visible and schedule the hide in five seconds.
     */
    private void showEntity(ContentEntity entity) {
        currentEntity = entity;
        contentScroll.setScrollY(0);

        if (currentEntity.type == 3) {
            titleText.setText(entity.getTitle());
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if ((currentEntity.type == 1) || currentEntity.type == 2) {
            answerIcon.setVisibility(View.VISIBLE);
        } else {
            answerIcon.setVisibility(View.GONE);
        }
        contentText.setText(entity.getText());

        // Estimates wrapped lines as the text width divided by maxTextWidth, rounded, plus one;
        // type 3 adds a line for the title. Example: 1000 px of text over 453 is 2.2, which rounds
        // to 2, giving 3 lines, or 4 with a title. Each newline then adds one more.
        int wid = Math.round(Layout.getDesiredWidth(entity.getText(), contentText.getPaint()) / maxTextWidth) + 1;
        if (currentEntity.type == 3) {
            wid++;
        }
        int lineNum = wid + StringUtils.countOccurrences(entity.getText().toString(), "\n");

        ViewGroup.LayoutParams lp = contentScroll.getLayoutParams();
        // Existing params keep their width and only get a wrap-content height; missing params get
        // wrap-content both ways.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Past three estimated lines, the scroll area is capped at three text lines plus top and
        // bottom padding plus 10 px. The rest is reached by scrolling.
        if (lineNum > 3 && contentScroll != null) {
            lp.height = contentText.getLineHeight() * 3
                    + context.getResources().getDimensionPixelSize(R.dimen.lc_barrage_window_content_padding) * 2 + 10;
        }

        contentScroll.setLayoutParams(lp);
        updateStyle();

        if (this.anchorView != null) {
            if (answerListener != null) {
                answerListener.onAnswerShown(currentEntity.getResult());
            }
            showWindow();
            scheduleHide(5000L);
        }
    }

    /**
     * Types 1 and 2 get the answer background with dark grey text; every other type gets the bar
     * colour with white text.
     */
    private void updateStyle() {
        if ((currentEntity.type == 1) || (currentEntity.type == 2)) {
            rootView.setBackgroundResource(R.drawable.lc_bg_answer);
            titleText.setTextColor(Color.parseColor("#434343"));
            contentText.setTextColor(Color.parseColor("#434343"));
        } else {
            rootView.setBackgroundColor(context.getResources().getColor(R.color.lc_channel_activity_bar_bg_color));
            titleText.setTextColor(Color.WHITE);
            contentText.setTextColor(Color.WHITE);
        }
    }

    public void showWindow() {
        synchronized (rootView) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs when a hide timer fires and can also be called directly. It reports dismissal of the
     * current entity. With an empty queue it hides the panel and cancels any pending hide;
     * otherwise it shows the next entity, which schedules its own timer.
     */
    public void showNext() {
        if (answerListener != null) {
            answerListener.onAnswerDismissed(currentEntity.getResult());
        }
        if (pendingQueue.isEmpty()) {
            synchronized (rootView) {
                rootView.setVisibility(View.GONE);
                cancelHide();
            }
        } else {
            ContentEntity entity = pendingQueue.poll();
            showEntity(entity);
        }
    }

    /**
     * Each call bumps the counter and posts a message carrying the new value, so only the latest
     * scheduled hide can take effect. Earlier posts are still delivered but ignored.
     */
    private void scheduleHide(long delay) {
        synchronized (hideLock) {
            hideScheduled = true;

            synchronized (messageToken) {
                Long token = messageToken;
                ++messageToken;

                Message hideMsg = messageHandler.obtainMessage(1);
                hideMsg.obj = messageToken;
                messageHandler.sendMessageDelayed(hideMsg, delay);
            }
        }
    }

    /**
     * Invalidates the pending hide by bumping the counter rather than removing the message, and
     * does so only while hideScheduled is set.
     */
    private void cancelHide() {
        synchronized (hideLock) {
            if (hideScheduled) {
                hideScheduled = false;

                synchronized (messageToken) {
                    Long token = messageToken;
                    ++messageToken;
                }
            }
        }
    }

    /**
     * Data for one panel entry. type 3 shows the title and types 1 or 2 show the answer icon and
     * style; type defaults to 0. result goes to AnswerListener on show and on dismiss.
     * BarrageWindow reads type directly, since there is no getter.
     */
    public static class ContentEntity {
        private int type = 0;
        private CharSequence text;
        private CharSequence title;

        private int result = 0;

        public ContentEntity() {
        }

        public void setType(int type) {
            this.type = type;
        }

        public CharSequence getText() {
            return text;
        }

        public void setText(CharSequence text) {
            this.text = text;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public CharSequence getTitle() {
            return title;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }
    }

    /**
     * Receives an entity's result when it appears and when showNext moves past it.
     */
    public interface AnswerListener {
        void onAnswerShown(int result);

        void onAnswerDismissed(int result);
    }

    public void setAnswerListener(BarrageWindow.AnswerListener listener) {
        this.answerListener = listener;
    }

}
