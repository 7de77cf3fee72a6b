/*
 * A horizontal chat row: a one-line name column 100 dp wide, and a message that fills the rest, up
 * to two lines, ending with an ellipsis when longer. Web addresses in the message become clickable
 * spans. A click goes to the registered listener together with the URL and this row.
 */
package com.zaltenex.liveclass.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltenex.ghost.utils.DisplayUtils;
import com.zaltenex.liveclass.R;

public class ChatLineLayout extends LinearLayout implements MyURLSpan.OnURLClickListener {

    private TextView nameView;
    private TextView messageView;
    private OnChatClickListener chatClickListener;

    public ChatLineLayout(Context context) {
        this(context, null);
    }

    public ChatLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both text views use 16 sp white text. The message's weight of 1 lets it take the width the
     * name column leaves.
     */
    public ChatLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.TOP);

        nameView = new TextView(context);
        nameView.setLines(1);
        nameView.setTextSize(16);
        nameView.setTextColor(getResources().getColor(R.color.lc_white));
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        addView(nameView, new LinearLayout.LayoutParams(
                DisplayUtils.dpToPx(context, 100.0F) /* 100dp */, LinearLayout.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setMaxLines(2);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        messageView.setTextSize(16);
        messageView.setTextColor(getResources().getColor(R.color.lc_white));
        // With this mask, setText in bind turns web addresses into URLSpans, which bind then reads
        // back.
        messageView.setAutoLinkMask(Linkify.WEB_URLS);
        messageView.setGravity(Gravity.CENTER_VERTICAL);
        addView(messageView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * An empty or null name or message hides that view instead of showing blank space; with both
     * empty, the row shows nothing.
     */
    public void bind(CharSequence name, CharSequence message) {
        if (TextUtils.isEmpty(name)) {
            nameView.setVisibility(GONE);
        } else {
            nameView.setVisibility(VISIBLE);
            nameView.setText(name);
        }

        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(GONE);
        } else {
            messageView.setVisibility(VISIBLE);
            messageView.setText(message);
            CharSequence text = messageView.getText();
            // Only spannable text can carry the autolink spans; other text is left as it was set.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] uRLSpans = sp.getSpans(0, end, URLSpan.class);
                // The copy keeps the existing spans. Each URL range also gets a MyURLSpan pointing
                // at this row, so a click can reach onURLClick.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                for (URLSpan uRLSpan : uRLSpans) {
                    MyURLSpan myURLSpan = new MyURLSpan(
                            ChatLineLayout.this, uRLSpan.getURL());
                    // Exclusive-exclusive keeps the new span from growing when text is inserted at
                    // either edge of the URL range.
                    style.setSpan(myURLSpan, sp.getSpanStart(uRLSpan), sp.getSpanEnd(uRLSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                messageView.setText(style);
            }
        }
    }

    public void setOnChatClickListener(OnChatClickListener listener) {
        this.chatClickListener = listener;
    }

    /**
     * The view argument is not used; the listener always gets this row. Without a listener, the
     * click does nothing here.
     */
    @Override
    public void onURLClick(final String url, View view) {
        if (chatClickListener != null) {
            chatClickListener.onChatClick(url, ChatLineLayout.this);
        }
    }

    public interface OnChatClickListener {
        void onChatClick(String url, ChatLineLayout layout);
    }

}
