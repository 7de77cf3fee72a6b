/*
 * Small wrap-content popup with a single copy action; tapping it calls the registered Listener,
 * which decides what to copy and whether to dismiss the popup.
 */
package com.zaltenex.liveclass.view.landscape.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltenex.liveclass.R;

/**
 * 消息操作弹出界面
 */

public class MessageActionPopup extends PopupWindow implements View.OnClickListener {
    public interface Listener {
        public void onActionSelected();
    }

    /**
     * Null until setListener; a tap made before that is ignored by notifyListener.
     */
    private MessageActionPopup.Listener listener;

    public MessageActionPopup(Context context) {
        // Wrap-content size lets the inflated layout decide how large the popup is.
        super(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        View contentView = LayoutInflater.from(context).inflate(R.layout.lc_message_action_popup, null, false);
        setContentView(contentView);

        TextView copyButton = (TextView) contentView.findViewById(R.id.lc_message_action_copy);
        copyButton.setClickable(true);
        copyButton.setOnClickListener(this);
    }

    public void setListener(MessageActionPopup.Listener listener) {
        this.listener = listener;
    }

    /**
     * The popup itself is the click listener, and the copy view is the only view it was registered
     * on.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lc_message_action_copy) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onActionSelected();
        }
    }
}
