/*
 * Runs the sign-in screen: the name and password go to the user API on an I/O thread, and the
 * result is handled back on the main thread. The login button is enabled only while both fields
 * hold text. It is disabled while a request runs and re-enabled on each failure path. On success
 * the user and the credentials are stored, and a local broadcast and a push connection follow. The
 * screen then routes onward by priority: channel parameters first, then a redirect intent, then
 * the phone-verification and course-selection checks. These routing targets come from launch
 * extras, read in onCreate and read again on each new intent.
 */
package com.android.tiku.architect.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.base.BaseWebViewActivity;
import com.android.tiku.architect.common.ui.MyEditText;
import com.android.tiku.architect.dataloader.UserDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.service.YYPushService;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.ChannelHelper;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.PropertiesUtils;
import com.android.tiku.architect.utils.PushUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.duowan.mobile.utils.YLog;
import com.tiku.user.DataApiFactory;
import com.tiku.user.entity.DialogWrapper;
import com.tiku.user.entity.MsgInfo;
import com.tiku.user.exception.LoginException;
import com.tiku.user.response.UserResponseRes;
import com.umeng.analytics.MobclickAgent;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.et_username)
    MyEditText etUsername;

    @Bind(R.id.et_password)
    MyEditText etPassword;

    @Bind(R.id.btn_login)
    Button btnLogin;

    @Bind(R.id.tv_register)
    TextView tvRegister;

    @Bind(R.id.tv_forget_pwd)
    TextView tvForgetPwd;

    @Bind(R.id.btn_skip)
    Button btnSkip;

    /**
     * Turns the MsgInfo of a failed login into a dialog; created in onCreate and used by the login
     * error handler.
     */
    private DialogWrapper dialogWrapper;

    /**
     * Channel to open after login; when non-null it takes precedence over redirectIntent.
     */
    private ChannelHelper.ChannelParams channelParams;

    /**
     * Activity to launch after a successful login when no channel parameters are present.
     */
    private Intent redirectIntent;

    /**
     * When true, the home screen is started along with the channel or redirect target; it is false
     * when the extra is absent.
     */
    private boolean showHome;

    /**
     * Opens login so that a successful sign-in leads into the given channel.
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity context, such as the
     * application context.
     */
    public static void startWithChannel(Context context, ChannelHelper.ChannelParams params,
                                        boolean showHome) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("extra_channel_params", params);
        intent.putExtra("extra_show_home", showHome);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Omits the show-home extra, so parseIntent reads false and only the redirect intent is
     * started after login.
     */
    public static void startWithRedirect(Context context, Intent srIntent) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("extra_redirect_intent", srIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 登录后跳转到指定页面，并可选择是否先打开首页
     */
    public static void startWithRedirectAndHome(Context context,
                                                Intent srIntent, boolean showHome) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("extra_redirect_intent", srIntent);
        intent.putExtra("extra_show_home", showHome);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // Must follow setContentView, because the binder requires every bound view to exist in the
        // inflated layout.
        ButterKnife.bind(this);
        btnLogin.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        // Starts disabled; only the text watchers below enable it.
        btnLogin.setEnabled(false);

        // The saved name is filled in before the watchers are attached, so this setText does not
        // enable the button, which stays disabled until either field is edited.
        String username = EduPrefStore.getInstance().getUserName(this);
        if (!TextUtils.isEmpty(username)) {
            etUsername.setText(username);
        }

        parseIntent(getIntent());

        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Usable only when both fields are non-empty. For example, typing a name while the
                // password is empty keeps the button disabled, with its text in translucent white
                // (alpha 0x44).
                if (TextUtils.isEmpty(s)
                        || TextUtils.isEmpty(etPassword.getText())) {
                    btnLogin.setEnabled(false);
                    btnLogin.setTextColor(Color.parseColor("#44ffffff"));

                } else {
                    btnLogin.setEnabled(true);
                    btnLogin.setTextColor(getResources().getColor(
                            android.R.color.white));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Mirror of the name watcher: the new password text is checked against the current
                // name text.
                if (TextUtils.isEmpty(s)
                        || TextUtils.isEmpty(etUsername.getText())) {
                    btnLogin.setEnabled(false);
                    btnLogin.setTextColor(Color.parseColor("#44ffffff"));
                } else {
                    btnLogin.setEnabled(true);
                    btnLogin.setTextColor(getResources().getColor(
                            android.R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Dialog clicks that carry a URL open it in the web view. The default handler only shows a
        // failure toast, and only if no user is logged in by then.
        dialogWrapper = new DialogWrapper(this);
        dialogWrapper
                .setDialogWrapperClickListener(new DialogWrapper.DialogWrapperClickListener() {
                    @Override
                    public void onDialogClickWithUrl(String urlStr) {
                        if (!TextUtils.isEmpty(urlStr)) {
                            Intent intent = new Intent(LoginActivity.this,
                                    BaseWebViewActivity.class);
                            intent.putExtra("url",
                                    urlStr);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onDefaultDialogHandler() {
                        if (!UserHelper.isLogined(LoginActivity.this)) {
                            ToastUtils.showShort(getApplicationContext(),
                                    "登陆失败，请重新尝试");
                        }
                    }
                });
    }

    private void parseIntent(Intent intent) {
        // Absent extras yield null and false, so each call overwrites all three fields. For
        // example, a new intent from startWithRedirect clears channel parameters set by an earlier
        // startWithChannel launch and resets showHome to false.
        channelParams = intent.getParcelableExtra("extra_channel_params");
        redirectIntent = intent.getParcelableExtra("extra_redirect_intent");
        showHome = intent.getBooleanExtra("extra_show_home", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads the routing targets when an existing instance receives a new launch intent.
        parseIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                MobclickAgent.onEvent(this, "The_user_login");
                HiidoUtil.onEvent(this, "The_user_login");
                // Disabled so repeated taps cannot start overlapping requests; every error and
                // response branch below re-enables it.
                btnLogin.setEnabled(false);
                login();
                break;
            case R.id.tv_register:
                MobclickAgent.onEvent(this, "register");
                HiidoUtil.onEvent(this, "register");
                ActUtils.toRegisterAct(this, false);
                break;
            case R.id.btn_skip:
                // Goes straight to home without storing any user.
                ActUtils.startHomeAct(this, true);
                break;
            case R.id.tv_forget_pwd:
                Intent intent = new Intent(this, BaseWebViewActivity.class);
                intent.putExtra("url",
                        "http://www.learning.example/user_center/v2/html/getpwd.html");
                startActivity(intent);
                break;
        }
    }

    private void login() {
        // The request is kept in the inherited subscriptions collection. The trimmed field values
        // are sent, so leading or trailing spaces in the password are dropped.
        subscriptions.add(DataApiFactory.getInstance().getUserApi().login(etUsername.getText().toString().trim(),
                        etPassword.getText().toString().trim())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {

                    @Override
                    public void call() {
                        // The later subscribeOn(mainThread) governs this action, so the loading
                        // view is shown on the main thread. The first subscribeOn, nearest the
                        // source, keeps the login call itself on the I/O thread.
                        showLoading2();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserResponseRes>() {

                    @Override
                    public void onCompleted() {

                    }

                    // Runs on the main thread because of observeOn, so it may touch views
                    // directly.
                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        btnLogin.setEnabled(true);
                        YLog.error(this, e);
                        // A LoginException carries a status and possibly a MsgInfo. With a MsgInfo
                        // the dialog wrapper decides what to show; without one, the message and
                        // status are toasted, so message x with status 5 appears as x( 5 ). Any
                        // other error is reported as a network failure.
                        if (e instanceof LoginException) {
                            int status = ((LoginException) e).getStatus();
                            YLog.error(this, "%s status: %d ", e.getMessage(),
                                    status);
                            MsgInfo msgInfo = ((LoginException) e).getMsgInfo();
                            if (msgInfo != null && dialogWrapper != null) {
                                dialogWrapper.analyzeMsgInfo(msgInfo);
                            } else {
                                ToastUtils.showShort(LoginActivity.this, e.getMessage()
                                        + "( " + ((LoginException) e).getStatus() + " )");
                            }
                        } else {
                            ToastUtils.showShort(LoginActivity.this, "网络异常，请重新尝试！");
                        }
                    }

                    @Override
                    public void onNext(UserResponseRes responseRes) {
                        handleLoginResponse(responseRes);
                    }

                    private void handleLoginResponse(UserResponseRes responseRes) {
                        // A null response is treated as a failed login rather than as an error.
                        if (responseRes == null) {
                            hideLoading();
                            btnLogin.setEnabled(true);
                            ToastUtils.showShort(LoginActivity.this, "登陆失败，请重新尝试！");
                            return;
                        }
                        if (responseRes.isSuccessful()) {
                            hideLoading();
                            btnLogin.setEnabled(true);
                            // If conversion yields null, the loading view is already hidden and
                            // the button enabled, but nothing is stored and no screen is opened.
                            User user = UserHelper
                                    .convertUserResponseToUser(responseRes.data);
                            if (user != null) {
                                // Stamps the time before saving, so the stored user records this
                                // sign-in.
                                user.lastLoginTime = System.currentTimeMillis();
                                UserHelper.saveUser(LoginActivity.this, user);
                                Log.d("User", "User----" + user.Passport);
                                // The credentials saved here are the same trimmed values that were
                                // sent.
                                EduPrefStore.getInstance().savePassword(
                                        LoginActivity.this,
                                        etPassword.getText().toString().trim());
                                EduPrefStore.getInstance().saveUserName(
                                        LoginActivity.this,
                                        etUsername.getText().toString().trim());

                                ToastUtils.showShort(getApplicationContext(), "登录成功");
                                // Announces the login within the app process through a local
                                // broadcast.
                                LocalBroadcastManager.getInstance(getApplicationContext())
                                        .sendBroadcast(new Intent("com.android.tiku.action.LOGIN_SUCCESS"));
                                // Called after saveUser, so the user it checks for has already
                                // been stored.
                                tryStartPushService();

                                // The tag is read from the properties file under the current
                                // prefix plus userTag; a missing key passes null on, as
                                // Properties.getProperty returns null.
                                addUserTag(PropertiesUtils.getInstance()
                                        .getProperties(LoginActivity.this,
                                                Constants.PROPERTIES_FILE).getProperty(
                                                PropertiesUtils.getInstance()
                                                        .getPrefix() + "userTag"));

                                GlobalUtils.onEventProxy(getApplicationContext(), "User_Login");

                                // Channel parameters take precedence. With showHome, home is
                                // started together with the channel activity and this screen
                                // finishes; otherwise the channel is joined directly and this
                                // screen stays open. Either way, the remaining routes are skipped.
                                if (channelParams != null) {
                                    if (showHome) {
                                        Intent channelIntent = TikuLiveActivityProxy.buildIntent(
                                                LoginActivity.this,
                                                channelParams);
                                        ActUtils.startHomeWithAnother(LoginActivity.this,
                                                channelIntent);
                                        finish();
                                    } else {
                                        // 加入频道
                                        ChannelHelper helper = new ChannelHelper(
                                                LoginActivity.this,
                                                channelParams.mSid,
                                                channelParams.mSsid,
                                                channelParams.mCourseName,
                                                channelParams.mLessonId);
                                        helper.joinChannel(true);
                                    }
                                    return;
                                }

                                // 登录完成后的重定向投递机制
                                if (redirectIntent != null) {
                                    if (showHome) {
                                        // startActivities stacks the home intent below the
                                        // redirect target, so leaving the target returns to home.
                                        Intent[] intents = new Intent[]{
                                                ActUtils.buildHomeIntent(
                                                        LoginActivity.this,
                                                        0),
                                                redirectIntent};
                                        startActivities(intents);
                                    } else {
                                        startActivity(redirectIntent);
                                    }

                                    // This screen is finished after handing off to the redirect
                                    // target.
                                    finish();
                                    return;
                                }

                                // 未验证手机号则跳转手机号绑定界面
                                if (user.IsMobileVerified) {
                                    // 已经手机验证
                                    if (EduPrefStore.getInstance().isCourseSelected(LoginActivity.this)) {
                                        // Reached only for users with a verified mobile number who
                                        // have already selected a course; without a course they go
                                        // to course management instead.
                                        ActUtils.startHomeAct(LoginActivity.this, true);
                                    } else {
                                        // 否则跳转到课程管理页面
                                        ActUtils.toCourseMangerAct(LoginActivity.this, true, true, true);
                                    }
                                } else {
                                    // Reached when the mobile number is not verified, whether or
                                    // not a course is selected.
                                    ActUtils.toPhoneVerifyAct(LoginActivity.this, false);
                                }
                            }
                        } else {
                            // Shows the server's message and code, so message m with code 3 toasts
                            // as m ( 3 ).
                            hideLoading();
                            btnLogin.setEnabled(true);
                            ToastUtils.showShort(LoginActivity.this, responseRes.rMsg
                                    + " ( " + responseRes.rCode + " )");
                        }
                    }

                }));
    }

    /**
     * Registers the given tag for the user through UserDataLoader, valid from now for 52 weeks;
     * the outcome is only logged.
     */
    private void addUserTag(String tag) {
        IBaseLoadHandler baseLoadHandler = new IBaseLoadHandler() {

            @Override
            public void onDataBack(Object response) {
                LogUtils.d(this, "addUserTag success, code=" + response);
            }

            @Override
            public void onDataFail(DataFailType info) {
                LogUtils.e(this, "addUserTag fail");
            }
        };

        String ID = "1";
        // The end is 1000L*60*60*24*7*52 = 31,449,600,000 ms after now. The long literal keeps
        // this product from overflowing int, whose limit is about 2.1 billion. start and end read
        // the clock separately, so they can differ by slightly more than that amount.
        long start = System.currentTimeMillis();
        // 标签有效期为52周
        long end = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 7 * 52;
        UserDataLoader.getInstance().addUserTag(this, null, baseLoadHandler, ID, tag, start, end);
    }

    /**
     * Connects the push service only when a user is stored and receiving pushes is switched on.
     * The service intent carries the saved exam ID and the user object, and PushUtils registration
     * follows the service start.
     */
    private void tryStartPushService() {
        LogUtils.i(this, String.format(
                "tryStartPushService, has user=%s, choose to receive=%s", UserHelper.getUser(this) != null,
                EduPrefStore.getInstance().isReceivePush(
                        LoginActivity.this)));
        if (UserHelper.getUser(this) != null
                && EduPrefStore.getInstance().isReceivePush(LoginActivity.this)) {
            Intent service = YYPushService.createIntent(getApplicationContext(), "com.android.tiku.yy_push.ACTION_CONNECT");
            // 登录成功，连接push server
            service.putExtra("examId",
                    EduPrefStore.getInstance().getSavedExamId(getApplicationContext()));

            service.putExtra("user", UserHelper.getUser(getApplicationContext()));
            startService(service);
            PushUtils.register(getApplicationContext());
        }

    }


}
