/*
 * Fragment for the quick-phrase panel. It holds four default and four recent phrase views on a
 * right-hand pad that slides in and out by animating translationX, plus a surrounding space that
 * hides the pad when tapped. The presenter's validateMessage receives a tapped phrase's tag, not
 * its shown text, and the returned code picks a warning that is posted on RxBus after the panel
 * hides. setPresenter must be called before onCreateView, which attaches this view and fills both
 * phrase lists; onDestroyView detaches it. Visibility is read from the pad's current translation,
 * and animateTranslation tracks the last target so that repeated show or hide calls don't restart
 * the slide.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.ShowChatWarnMessageEvent;

import java.util.List;

public class QuickChatView extends Fragment implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener, QuickChatContract.View {
    /*
    * 最近的常用语 TextView 列表
    */
    private TextView[] recentViews;
    /*
    * 常用语 TextView 列表
    */
    private TextView[] defaultViews;
    /*
    * 面板外的空白区域，点击后隐藏面板
    */
    private View panelSpace;
    /*
    * 右侧常用语面板，通过平移滑入滑出
    */
    private View rightPad;
    /*
    * 动画
    */
    private ValueAnimator slideAnimator;
    /*
    * 动画当前的目标值
    */
    private float targetTranslation = 4000.0F;

    private QuickChatContract.Presenter presenter;

    public void setPresenter(QuickChatContract.Presenter presenter) {
        CLog.info("LC:QuickChatView", "setPresenter");
        this.presenter = presenter;
    }

    /**
     * Does nothing; onDestroyView is where the presenter is detached.
     */
    @Override
    public void detachPresenter() {

    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLog.info("LC:QuickChatView", "onCreateView");
        android.view.View root = inflater.inflate(R.layout.lc_fragment_quick_chat, container, false);

        this.panelSpace = root.findViewById(R.id.lc_quickchat_space);
        this.panelSpace.setOnClickListener(this);
        this.panelSpace.setClickable(false); // 默认点击事件穿透，点击空白区域不会回调

        rightPad = root.findViewById(R.id.lc_quickchat_right_pad);
        rightPad.setTranslationX(4000.0F); // 一开始常用语列表容器移动到右侧屏幕外，不显示
        // Reset because a recreated view starts at 4000 again, so a target left over from an
        // earlier view, such as 0, must not make the next showPanel look like a repeat and be
        // skipped.
        targetTranslation = 4000.0F;

        // Each list has four fixed slots; the presenter's lists are cut to this length when they
        // are displayed.
        recentViews = new TextView[4];
        defaultViews = new TextView[4];
        recentViews[0] = (TextView) root.findViewById(R.id.lc_quickchat_recent_1);
        recentViews[1] = (TextView) root.findViewById(R.id.lc_quickchat_recent_2);
        recentViews[2] = (TextView) root.findViewById(R.id.lc_quickchat_recent_3);
        recentViews[3] = (TextView) root.findViewById(R.id.lc_quickchat_recent_4);
        defaultViews[0] = (TextView) root.findViewById(R.id.lc_quickchat_default_1);
        defaultViews[1] = (TextView) root.findViewById(R.id.lc_quickchat_default_2);
        defaultViews[2] = (TextView) root.findViewById(R.id.lc_quickchat_default_3);
        defaultViews[3] = (TextView) root.findViewById(R.id.lc_quickchat_default_4);

        for (TextView recentView : recentViews) {
            recentView.setOnClickListener(this);
        }
        for (TextView defaultView : defaultViews) {
            defaultView.setOnClickListener(this);
        }

        // Attached only after the pad and phrase views are looked up, since the presenter may call
        // showPanel or refreshRecent on this view.
        this.presenter.attachView(this);

        fillDefaultPhrases();
        refreshRecent();

        return root;
    }

    @Override
    public void onDestroyView() {
        CLog.info("LC:QuickChatView", "onDestroyView");
        super.onDestroyView();
        // After detaching, the presenter's null checks keep it from calling into the destroyed
        // views.
        this.presenter.detachView();
    }

    @Override
    public void onClick(android.view.View v) {
        // The only other views given this listener are the phrase views, so any other id is a
        // phrase tap.
        if (v.getId() == R.id.lc_quickchat_space) {
            hidePanel();
        } else {
            sendQuickPhrase(v);
        }
    }

    private void sendQuickPhrase(android.view.View v) {
        // The tag holds the raw phrase set by fillDefaultPhrases or refreshRecent, such as "1"
        // rather than its decorated label.
        String message = (String) v.getTag();

        // Each handled code hides the panel and posts a warning, including code 0 with an empty
        // string; any other code is only logged and the panel stays open.
        int result = this.presenter.validateMessage(message);
        if (result == 0) {
            showWarning("");
            return;
        }
        if (result == 1) {
            String toast = getString(R.string.lc_chat_limited);
            showWarning(toast);
            return;
        }
        if (result == 2) {
            String toast = getString(R.string.lc_chat_limited_me);
            showWarning(toast);
            return;
        }
        if (result == 3) {
            showWarning(getString(R.string.lc_chat_time_limited, this.presenter.getTimeLimit()));
            return;
        }
        if (result == 4) {
            showWarning(getString(R.string.lc_chat_len_limited, this.presenter.getLengthLimit()));
            return;
        }
        if (result == 6) {
            showWarning(getString(R.string.lc_chat_url_limited));
            return;
        }
        if (result == 7) {
            showWarning(getString(R.string.lc_chat_repeat_limited));
            return;
        } else {
            Log.w("LC:QuickChatView", "send msg fail resp: " + (result));
        }
    }

    private void showWarning(String warning) {
        hidePanel();
        RxBus.getDefault().post(new ShowChatWarnMessageEvent(warning));
    }

    private void fillDefaultPhrases() {
        List<String> defaultPhrases = this.presenter.getDefaultPhrases();
        if (defaultPhrases.size() > 0) {
            int len = Math.min(defaultPhrases.size(), defaultViews.length);
            for (int i = 0; i < len; ++i) {
                String origin = defaultPhrases.get(i);
                CharSequence sequence = defaultPhrases.get(i);
                SpannableString spannableString = null;
                // Only the phrases "1" and "2" get a parenthesised suffix. The spans run from
                // index 1 to the end, which covers exactly the suffix because the phrase is one
                // character: "1" becomes a five-character label whose characters 1 to 4 are drawn
                // in lc_white_40 at 10 dp.
                if ("1".equals(sequence)) {
                    sequence = sequence + "(认同)";
                    spannableString = new SpannableString(sequence);
                } else if ("2".equals(sequence)) {
                    sequence = sequence + "(不认同)";
                    spannableString = new SpannableString(sequence);
                }

                if (spannableString != null) {
                    spannableString.setSpan(
                            new ForegroundColorSpan(getActivity().getResources().getColor(R.color.lc_white_40)),
                            1, sequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(
                            new AbsoluteSizeSpan(10, true),
                            1, sequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                defaultViews[i].setText(spannableString != null ? spannableString : sequence);
                defaultViews[i].setTag(origin);
            }
        }
    }

    @Override
    public boolean isPanelVisible() {
        // Hidden means shifted right by at least the pad's width. With width 300, a translation of
        // 300 reads as hidden and 299 as visible, so a slide that is partway done counts as
        // visible.
        return rightPad.getTranslationX() < rightPad.getWidth();
    }

    @Override
    public void showPanel() {
        CLog.info("LC:QuickChatView", "updateConversation");
        // Making the space clickable lets taps outside the pad reach onClick and hide the panel.
        panelSpace.setClickable(true);
        animateTranslation(0);
    }

    @Override
    public void hidePanel() {
        CLog.info("LC:QuickChatView", "hideView");
        panelSpace.setClickable(false);
        // Sliding right by exactly the pad's width puts it just off-screen, the point
        // isPanelVisible treats as hidden.
        animateTranslation(rightPad.getWidth());
    }

    private void animateTranslation(float target) {
        // When the target matches the last request, the slide is either running or finished, so it
        // is not restarted.
        if (targetTranslation == target) {
            return;
        }
        targetTranslation = target;
        // Pulls the pad from the initial far offset to just off-screen, so the whole 500 ms slide
        // is visible. For example, a 300-wide pad at 4000 jumps to 300, then animates from 300 to
        // 0.
        if (rightPad.getTranslationX() > rightPad.getWidth()) {
            rightPad.setTranslationX(rightPad.getWidth());
        }
        // Cancelling stops the old animator from writing translationX alongside the new one, and
        // starting from the current translation lets a reversal partway through carry on from
        // where the pad is.
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }

        CLog.info("LC:QuickChatView", "start show animation");
        slideAnimator = ValueAnimator.ofFloat(rightPad.getTranslationX(), target);
        slideAnimator.setDuration(500);
        slideAnimator.addUpdateListener(this);
        slideAnimator.setTarget(this);
        slideAnimator.start();
    }

    @Override
    public void refreshRecent() {
        List<String> recentPhrases = this.presenter.getRecentPhrases();
        // A null or empty list leaves the views untouched; with more than four phrases only the
        // first four, which are the newest, are shown.
        if (recentPhrases != null && recentPhrases.size() > 0) {
            int len = Math.min(recentPhrases.size(), recentViews.length);
            for (int i = 0; i < len; ++i) {
                recentViews[i].setText(recentPhrases.get(i));
                recentViews[i].setTag(recentPhrases.get(i).toString());
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame writes the interpolated value straight to the pad's translation.
        float offset = (float) animation.getAnimatedValue();
        rightPad.setTranslationX(offset);
    }
}
