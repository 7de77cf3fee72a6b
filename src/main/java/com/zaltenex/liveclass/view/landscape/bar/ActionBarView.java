/*
 * Shows the landscape action bar and turns taps into bus events instead of acting on them
 * directly; the presenter then calls back the show, hide and disable methods to reflect the new
 * state. Its life follows the CallbackFragment callbacks it registers for. onViewCreated looks up
 * the buttons, builds the countdown popup and the more-action animation, then binds the presenter,
 * so setPresenter must come before the fragment view is created. Granting mic permission runs a
 * countdown in a popup. When the countdown ends, the popup is dismissed and SetMicOpenEvent(true)
 * is posted.
 */
package com.zaltenex.liveclass.view.landscape.bar;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.ChangeScreenOrientationEvent;
import com.zaltenex.liveclass.flow.message.ShowLandscapeTextInputViewEvent;
import com.zaltenex.liveclass.flow.message.ShowQuickChatViewEvent;
import com.zaltenex.liveclass.flow.message.handup.SwitchHandUpEvent;
import com.zaltenex.liveclass.flow.message.mic.SetMicOpenEvent;
import com.zaltenex.liveclass.flow.message.mic.SwitchMicEvent;
import com.zaltenex.liveclass.widget.CallbackFragment;
import com.zaltenex.liveclass.widget.MicImageView;

public class ActionBarView implements View.OnClickListener,
        ActionBarContract.View, CallbackFragment.Callback {

    private ActionBarContract.Presenter presenter;

    /**
     * Shown and hidden by setPanelVisible. It uses INVISIBLE rather than GONE, so the panel keeps
     * its layout space.
     */
    private View chatToolsPanel;

    private Button handUpButton;
    private MicImageView micImageView;
    private Button quickReplyButton;
    private Button showChatButton;
    private Button moreActionButton;
    private Button toPortraitButton;

    /**
     * Created in onViewCreated. showMicClosed, showCountdown and hideCountdown all dereference it.
     */
    private CountdownPopup countdownPopup;

    private MoreActionAnimation moreActionAnimation;
    private CallbackFragment fragment;

    public ActionBarView(CallbackFragment fragment) {
        this.fragment = fragment;
        this.fragment.addCallback(this);
    }

    public void setPresenter(ActionBarContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View v) {
        CLog.info("LC:ActionBarView", "onCreateView");
        this.chatToolsPanel = v.findViewById(R.id.chat_tools_panel);
        this.handUpButton = (Button) v.findViewById(R.id.btn_handup);
        this.handUpButton.setOnClickListener(this);
        this.micImageView = (MicImageView) v.findViewById(R.id.speak_mode_view);
        this.micImageView.setOnClickListener(this);
        // The mic view starts hidden and slightly shrunk. It becomes visible only when the
        // presenter reports an open or closed mic.
        this.micImageView.setScaleX(0.93f);
        this.micImageView.setScaleY(0.93f);
        this.micImageView.setVisibility(View.GONE);

        this.quickReplyButton = (Button) v.findViewById(R.id.btn_quick_reply);
        this.quickReplyButton.setOnClickListener(this);
        this.showChatButton = (Button) v.findViewById(R.id.show_chat_view);
        this.showChatButton.setOnClickListener(this);
        this.moreActionButton = (Button) v.findViewById(R.id.lc_btn_more_action);
        this.moreActionButton.setOnClickListener(this);
        this.toPortraitButton = (Button) v.findViewById(R.id.lc_btn_to_portrait);
        this.toPortraitButton.setOnClickListener(this);

        this.countdownPopup = new CountdownPopup(fragment.getActivity());

        moreActionAnimation = new MoreActionAnimation();
        moreActionAnimation.addMainView(moreActionButton);
        // The order matters: MoreActionAnimation offsets each visible view by the summed widths of
        // itself and the visible views listed before it. The chat button, first in the list,
        // therefore slides the shortest distance.
        int[] viewIds = {R.id.show_chat_view, R.id.btn_quick_reply, R.id.speak_mode_view,
                R.id.btn_handup, R.id.lc_wbc_btn_redo, R.id.lc_wbc_btn_undo,
                R.id.lc_wbc_btn_erase, R.id.lc_wbc_btn_text, R.id.lc_wbc_btn_drawings,
                R.id.lc_wbc_btn_colors, R.id.lc_wbc_btn_pages, R.id.lc_wbc_btn_thumb};
        for (int id : viewIds) {
            View view = v.findViewById(id);
            moreActionAnimation.addSecondaryView(view);
        }
        moreActionAnimation.initPositions();

        // Chat starts disabled. bindView is called last because it immediately calls back into the
        // fields set above, and its refreshChatState replaces this with the real state.
        setChatEnabled(false);
        presenter.bindView(this);
    }

    @Override
    public void onDetach2() {
        // Dismisses the countdown popup so it does not stay on screen after the fragment detaches.
        hideCountdown();
    }

    @Override
    public void onDestroyView2() {
        CLog.info("LC:ActionBarView", "onDestroyView");
        micImageView.reset();
        micImageView.release();
        hideCountdown();
        // The presenter is unbound after the mic view is released, so later presenter events skip
        // this view.
        presenter.unbindView();
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onHiddenChanged2(boolean hidden) {
    }

    @Override
    public void setPanelVisible(boolean visible) {
        chatToolsPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setMoreActionVisible(boolean visible) {
        resetMoreActions();
        // visible=true hides the button. The secondary views are collapsed first, so they slide
        // away together with it.
        moreActionButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showMicOpen() {
        micImageView.setVisibility(View.VISIBLE);
        micImageView.setOpened();
    }

    @Override
    public void showMicClosed() {
        // While the countdown popup is up, a closed-mic report is ignored. The mic view stays
        // hidden as showCountdown left it.
        if (countdownPopup.isShowing()) {
            // Do nothing
        } else {
            micImageView.setVisibility(View.VISIBLE);
            micImageView.setClosed();
        }
    }

    @Override
    public void disableMic() {
        // Disabling also cancels any running countdown, so a countdown can't post SetMicOpenEvent
        // once the mic is disabled.
        micImageView.setClosed();
        micImageView.setVisibility(View.GONE);
        hideCountdown();
    }

    private void hideMicView() {
        micImageView.setVisibility(View.GONE);
        micImageView.reset();
    }

    @Override
    public void showCountdown() {
        // The guard keeps a second permission event from restarting the countdown. The popup is
        // full-screen, anchored on the live-class root.
        if (countdownPopup.isShowing()) {
            // Do nothing
        } else {
            showMoreActions();
            View view = fragment.getActivity().findViewById(R.id.lc_liveclass_root);
            countdownPopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

            int[] location = new int[2];
            moreActionButton.getLocationInWindow(location);
            // The countdown icon flies to a point 2.5 button widths left of the more-action
            // button, at its vertical centre. For example, a button at x=1000 with width 80 and
            // y=40 with height 61 gives 800 and 40+30=70; the height is halved with integer
            // division.
            float positionX = location[0] - moreActionButton.getWidth() * 2.5f;
            float positionY = location[1] + moreActionButton.getHeight() / 2;
            countdownPopup.showAnimation(positionX, positionY, new CountdownAnimation.Listener() {
                @Override
                public void onFinished() {
                    // Runs only if the animation finishes unstopped. On finishing it closes the
                    // popup and asks for the mic to open via the bus.
                    hideCountdown();
                    RxBus.getDefault().post(new SetMicOpenEvent(true));
                }
            });
            // The mic view is hidden once the countdown starts. It comes back only through
            // showMicOpen or showMicClosed after the popup closes.
            hideMicView();
        }
    }

    @Override
    public void hideCountdown() {
        // Called from several paths whether or not a countdown is running. CountdownAnimation.stop
        // does nothing when it is not running.
        countdownPopup.stopAnimation();
        countdownPopup.dismiss();
    }

    @Override
    public void setVolume(int volume) {
        micImageView.setVolume(volume);
    }

    @Override
    public void showHandUpRaised() {
        handUpButton.setEnabled(true);
        // Both the raised and the down state re-enable the button, which onHandUpClick disabled
        // while the switch was pending.
        handUpButton.setBackgroundResource(R.drawable.lc_btn_has_hand_up);
    }

    @Override
    public void showHandDown() {
        handUpButton.setEnabled(true);
        handUpButton.setBackgroundResource(R.drawable.lc_btn_hand_up);
    }

    @Override
    public void disableHandUp() {
        handUpButton.setEnabled(false);
        handUpButton.setBackgroundResource(R.drawable.lc_btn_hand_up_disable);
    }

    @Override
    public void setChatEnabled(boolean enabled) {
        if (enabled) {
            showChatButton.setBackgroundResource(R.drawable.lc_btn_chat);
            quickReplyButton.setBackgroundResource(R.drawable.lc_btn_chat_quick_reply);
        } else {
            showChatButton.setBackgroundResource(R.drawable.lc_btn_chat_disable);
            quickReplyButton.setBackgroundResource(R.drawable.lc_btn_chat_quick_reply_disable);
        }
        showChatButton.setEnabled(enabled);
        quickReplyButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.speak_mode_view) {
            onSpeakModeClick();
        } else if (id == R.id.btn_handup) {
            onHandUpClick();
        } else if (id == R.id.show_chat_view) {
            onShowChatClick();
        } else if (id == R.id.btn_quick_reply) {
            onQuickReplyClick();
        } else if (id == R.id.lc_btn_more_action) {
            onMoreActionClick();
        } else if (id == R.id.lc_btn_to_portrait) {
            onToPortraitClick();
        }
    }

    private void onSpeakModeClick() {
        RxBus.getDefault().post(new SwitchMicEvent());
    }

    private void onHandUpClick() {
        // The button stays disabled until the presenter reports a new hand-up state, so repeated
        // taps are blocked.
        handUpButton.setEnabled(false);
        RxBus.getDefault().post(new SwitchHandUpEvent());
    }

    private void onShowChatClick() {
        // Opens the landscape text input with an empty starting text.
        RxBus.getDefault().post(new ShowLandscapeTextInputViewEvent(""));
    }

    private void onQuickReplyClick() {
        CLog.debug("LC:ActionBarView", "onQuickChatClick");
        RxBus.getDefault().post(new ShowQuickChatViewEvent());
    }

    private void onMoreActionClick() {
        CLog.debug("LC:ActionBarView","onMoreActionClick");
        // toggle reads the more-action button's rotation to decide whether to expand or collapse.
        moreActionAnimation.toggle();
    }

    private void onToPortraitClick() {
        CLog.debug("LC:ActionBarView", "onToPortraitClick");
        RxBus.getDefault().post(new ChangeScreenOrientationEvent(ScreenOrientation.Portrait));
    }

    @Override
    public void showMoreActions() {
        moreActionAnimation.expand();
    }

    private void resetMoreActions() {
        moreActionAnimation.collapse();
    }
}
