/*
 * Renders the landscape title bar: exit button, class name with online count, chat switch and
 * setting button, plus the full-screen setting popup. CallbackFragment lifecycle callbacks bind
 * the widgets and attach the presenter, which then calls back into updateTitle, updateSetting and
 * setViewVisible. User actions go out as an RxBus quit-confirmation event, as presenter setters
 * for chat and camera, and as StateReporter reports. Visibility is the hosting fragment's own
 * shown or hidden state, changed through fragment transactions.
 */
package com.zaltenex.liveclass.view.landscape.title;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.utils.TipUtils;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.StateReporter;
import com.zaltenex.liveclass.flow.message.activity.ConfirmQuitClassEvent;
import com.zaltenex.liveclass.widget.CallbackFragment;

public class TitleView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TitleContract.View, CallbackFragment.Callback {
    private CallbackFragment callbackFragment;

    private TitleContract.Presenter presenter;

    private ImageView exitButton;
    private TextView classNameView;
    private CheckBox chatSwitch;
    private ImageView settingButton;

    /**
     * Non-null only while the popup is open or about to open; its dismiss listener resets it to
     * null.
     */
    private SettingPopup settingPopup;

    public TitleView(CallbackFragment callbackFragment) {
        this.callbackFragment = callbackFragment;
        this.callbackFragment.addCallback(this);
    }

    public void setPresenter(TitleContract.Presenter presenter) {
        CLog.i("LC:TitleView", "setPresenter");

        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(android.view.View view) {
        CLog.i("LC:TitleView", "onCreateView");

        exitButton = (ImageView) view.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);

        classNameView = (TextView) view.findViewById(R.id.class_name);

        chatSwitch = (CheckBox) view.findViewById(R.id.chat_switch);
        // Set before the listener is attached, so this default fires no report or toast.
        chatSwitch.setChecked(true);
        chatSwitch.setOnCheckedChangeListener(this);

        settingButton = (ImageView) view.findViewById(R.id.class_setting);
        settingButton.setOnClickListener(this);

        presenter.attachView(this);

        // Runs after the listener is attached. updateTitle detaches it while syncing the switch,
        // so a presenter value of false does not fire onCheckedChanged here.
        updateTitle();
        updateSetting();
    }

    @Override
    public void onDetach2() {

    }

    @Override
    public void onDestroyView2() {
        CLog.i("LC:TitleView", "onDestroyView");

        // After detaching, presenter callbacks no longer reach this view's widgets.
        presenter.detachView();
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onHiddenChanged2(boolean hidden) {

    }

    @Override
    public void updateTitle() {
        String className = presenter.getClassName() + " (" + presenter.getOnlineCount() + "人) ";
        CLog.d("LC:TitleView", "updateTitle " + className);

        // class 在线人数
        SpannableString spannableString = new SpannableString(className);
        // Example: title "Math" with 12 online gives "Math (12人) ". lastIndexOf finds index 5, so
        // the span shrinks "(12人) " to 75% size. The last "(" is used so that a bracket inside the
        // title does not shrink part of it.
        spannableString.setSpan(new RelativeSizeSpan(0.75f), className.lastIndexOf("("), className.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        classNameView.setText(spannableString);

        // 讨论开关
        chatSwitch.setOnCheckedChangeListener(null);
        // Removing the listener around setChecked keeps a sync from the presenter from reporting,
        // calling setChatEnabled back, or showing a toast.
        chatSwitch.setChecked(presenter.isChatEnabled());
        chatSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void updateSetting() {
        // Exceptions from the presenter or the widget are logged, and the button is left as it
        // was.
        try {
            boolean enabled = presenter.isSettingEnabled();
            CLog.i("LC:TitleView", "updateSetting" + enabled);

            // 设置
            settingButton.setVisibility(enabled ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        }catch (Exception e){
            CLog.e("LC:TitleView", "updateSetting fail: "+e.getMessage());
        }
    }

    @Override
    public void dismissSettingPopup() {
        if (settingPopup != null) {
            settingPopup.dismiss();
        }
    }

    @Override
    public void setViewVisible(boolean visible) {
        // Only a real change commits a transaction. commitAllowingStateLoss lets a hide that comes
        // after the activity saved its state, such as on pause, go through instead of throwing.
        if (callbackFragment.isVisible() != visible) {
            try {
                FragmentTransaction ft = callbackFragment.getFragmentManager().beginTransaction();
                if (visible) {
                    ft.show(callbackFragment);
                } else {
                    ft.hide(callbackFragment);
                }
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                CLog.e("LC:TitleView", "setViewVisible exception " + e.getMessage());
            }
        }
    }

    @Override
    public boolean isViewVisible() {
        // Reads the fragment's own flag, so it reflects a setViewVisible change only once that
        // transaction has run.
        return callbackFragment.isVisible();
    }

    private void onExitClick() {
        CLog.i("LC:TitleView", "onExitClick");

        // Reports first, then asks for confirmation through ConfirmQuitClassEvent; nothing here
        // ends the class itself.
        StateReporter.reportQuitClass();

        RxBus.getDefault().post(new ConfirmQuitClassEvent());
    }

    private void onSettingClick() {
        CLog.i("LC:TitleView", "onSettingClick");

        // A new popup is built for each opening after a dismiss, so it reads the current camera
        // state from the presenter.
        if (settingPopup == null) {
            settingPopup = new SettingPopup(callbackFragment.getActivity(), presenter.isCameraOn());
            settingPopup.setSettingListener(new SettingPopup.SettingListener() {
                @Override
                public void onCameraToggled(boolean enable) {
                    presenter.setCameraEnabled(enable);
                }
            });
            settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clears the listeners and the field so the next click builds a fresh popup;
                    // dismissSettingPopup also ends up here.
                    TitleView.this.settingPopup.setSettingListener(null);
                    TitleView.this.settingPopup.setOnDismissListener(null);
                    TitleView.this.settingPopup = null;
                }
            });
        }

        android.view.View rootView = callbackFragment.getActivity().findViewById(R.id.lc_liveclass_root);
        // The popup is MATCH_PARENT in both directions, so placing it at 0,0 over the activity
        // root covers the whole screen.
        settingPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(android.view.View v) {
        int viewId = v.getId();

        if (viewId == R.id.btn_exit) {
            onExitClick();
        } else if (viewId == R.id.class_setting) {
            onSettingClick();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CLog.i("LC:TitleView", "onCheckedChanged " + isChecked);

        // Runs only for user toggles, since programmatic syncs detach this listener.
        if (isChecked) {
            StateReporter.reportOpenChat();
        } else {
            StateReporter.reportCloseChat();
        }

        presenter.setChatEnabled(isChecked);

        TipUtils.showToastResId(callbackFragment.getActivity() ,isChecked ? R.string.lc_open_discuss : R.string.lc_close_discuss);
    }
}
