/*
 * Shows the published answer text and hides itself five seconds after each setAnswer, using
 * delayed Handler message 100. hide clears any pending message and posts UpdatePopupVisibleEvent.
 */
package com.zaltenex.liveclass.view.portrait.answercard;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.weak.WeakEventHandler;
import com.zaltenex.ghost.widget.DynamicPopupWindow;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.ui.UpdatePopupVisibleEvent;

/**
 * <p>
 * 显示答案的浮层
 */
public class PublishPopup extends DynamicPopupWindow {

    private TextView answerText;
    /**
     * Handler bound to this popup. Message 100 ends up in handleEvent, which hides the popup.
     */
    private Handler handler = new MyEventHandler().bind(this);

    private static class MyEventHandler extends WeakEventHandler<PublishPopup> {
        @Override
        public void handleEvent(PublishPopup publishPopup, int i) {
            publishPopup.hide();
            RxBus.getDefault().post(new UpdatePopupVisibleEvent());
        }
    }

    public PublishPopup(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.lc_popup_publish_answer, null, false);
        setContentView(root);

        answerText = (TextView) root.findViewById(R.id.lc_popup_publish);
    }

    public void setAnswer(String answer) {
        answerText.setText(answer);
        // Dropping the pending message before resending restarts the five-second countdown on
        // every new answer.
        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100,5000);
    }

    @Override
    public void hide() {
        super.hide();
        // Removes the pending message so it cannot fire after a manual hide.
        handler.removeMessages(100);
        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
    }
}
