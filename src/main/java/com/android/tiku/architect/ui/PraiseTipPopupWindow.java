/*
 * Wires the three buttons of an already inflated content view to one PraiseListener. Each view id
 * maps to an index that picks the callback at click time. The static helpers inflate that content
 * view for the caller to pass to the constructor.
 */
package com.android.tiku.architect.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.android.tiku.daoyou.R;

/**
 * The "do you like the app?" popup. Its content (layout_popup_prase_tip) has the buttons
 * praise_tip_praise, praise_tip_feedback and praise_tip_close, which go to the PraiseListener.
 */
public class PraiseTipPopupWindow extends PopupWindow {

    public interface PraiseListener {
        void onPraise(View v);

        void onFeedback(View v);

        void onClose(View v);
    }

    private PraiseListener praiseListener;

    public PraiseTipPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // ColorDrawable(0) is fully transparent, so only the inflated layout shows.
        setBackgroundDrawable(new ColorDrawable(0));
        bind(contentView, R.id.praise_tip_praise, 0);
        bind(contentView, R.id.praise_tip_feedback, 1);
        bind(contentView, R.id.praise_tip_close, 2);
    }

    /**
     * Inflates the popup's content layout without a parent.
     */
    public static View inflateContentView(Context context, int layoutRes) {
        // With a null root the inflater ignores the layout params of the top element; the popup's
        // size comes from the constructor instead.
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }

    /**
     * Same as inflateContentView (the name the older home screens use).
     */
    public static View createContentView(Context context, int layoutRes) {
        return inflateContentView(context, layoutRes);
    }

    public void setPraiseListener(PraiseListener listener) {
        this.praiseListener = listener;
    }

    private void bind(View contentView, int id, final int which) {
        View button = contentView.findViewById(id);
        // A layout lacking one of the ids just leaves that button unbound.
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after construction. With
                // none set, every button only dismisses; with one set, the popup stays open and
                // the listener decides.
                if (praiseListener == null) {
                    dismiss();
                    return;
                }
                switch (which) {
                    case 0:
                        praiseListener.onPraise(v);
                        break;
                    case 1:
                        praiseListener.onFeedback(v);
                        break;
                    // Index 2, and any other index, goes to onClose.
                    default:
                        praiseListener.onClose(v);
                        break;
                }
            }
        });
    }
}
