/*
 * Settings screen with a back arrow, links to the password-reset and about screens, and a logout
 * button. onResume refreshes the button's visibility from the login state, so it follows logins
 * and logouts made elsewhere. Logging out forgets the user, stops the kick-out ticker and the push
 * service, shows a toast and starts the home screen.
 */
package com.android.tiku.architect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.kickuser.KickUserTimeTicker;
import com.android.tiku.architect.service.YYPushService;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

/**
 * 设置: change password, about, and logging out (shown only when logged in).
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private View logoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        findViewById(R.id.tv_arrow_title).setOnClickListener(this);
        findViewById(R.id.rlyt_setting_reset_password).setOnClickListener(this);
        findViewById(R.id.rlyt_setting_about).setOnClickListener(this);
        logoutView = findViewById(R.id.btn_setting_logout);
        logoutView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume rather than once in onCreate, because the login state can
        // change while this screen is in the background.
        logoutView.setVisibility(UserHelper.isLogined(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_arrow_title:
                finish();
                break;
            case R.id.rlyt_setting_reset_password:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            case R.id.rlyt_setting_about:
                startActivity(new Intent(this, AppAboutActivity.class));
                break;
            case R.id.btn_setting_logout:
                logout();
                break;
        }
    }

    /** Forgets the user, stops the kick-out check and the push service, and starts the home anew. */
    private void logout() {
        // The user is forgotten first, and then the kick-out ticker and the push service tied to
        // that session are stopped.
        UserHelper.logout(this);
        KickUserTimeTicker.getInstance().stop();
        // The intent only has to name the service for stopService to match it, so no push data is
        // passed.
        stopService(YYPushService.getServiceIntent(this, null));
        ToastUtils.showShort(getApplicationContext(), "已退出登录");
        ActUtils.startHomeAct(this, true);
    }
}
