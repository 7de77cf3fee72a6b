/*
 * Popup that shows the user's answer and, once known, the correct one. showResult picks either a
 * waiting state that stays until the close button is pressed, or a result state that hides itself
 * after five seconds through an Rx timer. hide cancels any pending timer and posts
 * UpdatePopupVisibleEvent. showResult should run before the popup is shown, since the texts start
 * out unset.
 */
package com.zaltenex.liveclass.view.portrait.answercard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.widget.DynamicPopupWindow;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.ui.UpdatePopupVisibleEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AnswerPopup extends DynamicPopupWindow {

    private TextView mainText;
    private TextView minorText;
    private ImageView faceView;
    private ImageView iconView;
    private View closeButton;

    /**
     * Pending auto-dismiss timer. There is at most one, because scheduling cancels any previous
     * timer first.
     */
    private Subscription autoDismissSubscription;

    public AnswerPopup(Context context) {
        super(context);

        View root = LayoutInflater.from(context).inflate(R.layout.lc_popup_answer, null, false);
        setContentView(root);

        closeButton = root.findViewById(R.id.lc_popup_answer_close);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();

                // 浮层消失，发通知
                RxBus.getDefault().post(new UpdatePopupVisibleEvent());
            }
        });
        mainText = (TextView) root.findViewById(R.id.lc_popup_answer_main);
        minorText = (TextView) root.findViewById(R.id.lc_popup_answer_minor);
        iconView = (ImageView) root.findViewById(R.id.lc_popup_answer_icon);
        faceView = (ImageView) root.findViewById(R.id.lc_popup_answer_face);
    }

    public void showResult(String correctAnswer, String myAnswer, boolean isChoice) {
        // Stops a dismiss left over from an earlier result, so it cannot hide the new content
        // early.
        cancelAutoDismiss();

        // An empty or null correct answer means the teacher has not published one yet. The popup
        // stays until closed, which is why the close button is shown.
        if (TextUtils.isEmpty(correctAnswer)) {
            mainText.setText("你的答案：" + myAnswer);
            minorText.setText("请等待老师公布正确答案");
            if (isChoice) {
                iconView.setImageResource(R.drawable.lc_icon_lamp);
            } else {
                iconView.setImageResource(R.drawable.lc_icon_chair);
            }
            faceView.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            mainText.setText("正确答案：" + correctAnswer);
            minorText.setText("你的答案：" + myAnswer);
            if (isChoice) {
                faceView.setVisibility(View.VISIBLE);
                // The comparison ignores case, so "B" against "b" counts as correct and shows the
                // smiling face. The face appears only for choice questions.
                faceView.setImageResource(correctAnswer.equalsIgnoreCase(myAnswer) ? R.drawable.lc_icon_face_smile : R.drawable.lc_icon_face_cry);
            } else {
                mainText.setText("正确答案：" + correctAnswer);
                minorText.setText("你的答案：" + myAnswer);
                faceView.setVisibility(View.INVISIBLE);
            }
            // The close button is hidden in the result state; the popup relies on the five-second
            // timer instead.
            closeButton.setVisibility(View.GONE);

            scheduleAutoDismiss();
        }
    }

    private void scheduleAutoDismiss() {
        cancelAutoDismiss();
        // Emits once after five seconds. observeOn moves hide onto the main thread, since it
        // changes the window.
        autoDismissSubscription = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        onTimeout(tick);
                    }

                    private void onTimeout(Long tick) {
                        hide();
                    }
                });
    }

    private void cancelAutoDismiss() {
        if (autoDismissSubscription != null) {
            autoDismissSubscription.unsubscribe();
            autoDismissSubscription = null;
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Any hide, from the close button or from hidePopups, also drops a pending timer.
        cancelAutoDismiss();
        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
    }
}
