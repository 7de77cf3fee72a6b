/*
 * Base activity that shares lifecycle bookkeeping across screens. It registers itself in
 * BaseApplication's activity list, keeps an Rx subscription set that is disposed on destroy, and
 * cancels HTTP requests that carry its environment tag. A theme requested while the activity is
 * paused is held and applied on the next onResume. Loading state is shown through a view in the
 * layout when getLoadingViewId is non-zero, and otherwise through a dialog fragment found by its
 * tag. A kick-out broadcast receiver registered in onCreate shows a dialog only in the
 * application's top activity, and the dialog's buttons log the user out and restart at the home
 * and login screens.
 */
package com.android.tiku.architect.common.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.activity.LoginActivity;
import com.android.tiku.architect.frg.BaseFullLoadingFragment;
import com.android.tiku.architect.kickuser.KickUserTimeTicker;
import com.android.tiku.architect.net.HttpUtils;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.service.YYPushService;
import com.android.tiku.architect.theme.BaseThemeConfig;
import com.android.tiku.architect.theme.IThemable;
import com.android.tiku.architect.theme.ThemePlugin;
import com.android.tiku.architect.theme.ThemeUtils;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tiku.user.entity.DialogWrapper;
import com.tiku.user.entity.MsgInfo;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import rx.subscriptions.CompositeSubscription;

@SuppressLint({"InflateParams", "ClickableViewAccessibility", "ShowToast"})
public abstract class BaseActivity extends FragmentActivity implements
        IEnvironment, IThemable {

    // Created in onCreate and unsubscribed in onDestroy, so it is null before onCreate runs.
    protected CompositeSubscription subscriptions;
    // Set while the loading view or loading dialog is shown, and cleared by hideLoading and
    // hideDialogFragment.
    protected boolean isLoading;

    // Set when a theme request arrives while the activity is paused; onResume applies it and
    // clears the flag.
    private boolean themePending = false;
    private boolean paused = false;
    private boolean resumed = false;
    // Creation time in milliseconds, used to make the environment tag differ between instances of
    // the same class.
    private final long createTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();

        // Pairs with removeActivity in onDestroy; the application uses this list for
        // getTopActivity and finishAllActivities.
        BaseApplication.getInstance().addActivity(this);
        Log.i("BaseActivity", "onCreate: " + getClass().getSimpleName());
        //注册被踢受到的广播
        IntentFilter filter = new IntentFilter();
        // Only the kick-out action is listened for; the receiver decides whether this particular
        // activity reacts.
        filter.addAction("zaltenex.intent.action_KICK_OUT");
        if (kickOutReceiver != null) {
            // On API 33 and later the receiver is registered as not exported, so only broadcasts
            // sent from within this app reach it.
            if (Build.VERSION.SDK_INT >= 33) {
                this.registerReceiver(kickOutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(kickOutReceiver, filter);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Applies any theme queued by applyThemeWhenResumed while the activity was paused.
        getEnvironment();
        MobclickAgent.onResume(this);
        HiidoUtil.onResume(this);
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        MobclickAgent.onPause(this);
        HiidoUtil.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    public String getInstanceTag() {
        // Gives a suffix such as ":12345" built from the creation time.
        return ":" + createTime;
    }

    @Override
    public String getEnvironmentTag() {
        // Produces a tag such as "LoginActivity:12345"; onDestroy cancels HTTP requests that carry
        // this tag.
        return this.getClass().getSimpleName() + getInstanceTag();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(this, "onDestroy getEnvironmentTag=" + getEnvironmentTag());

        // Cancels requests tagged for this instance before the activity is torn down.
        HttpUtils.cancelByTag(HttpUtils.getClient(), getEnvironmentTag());
        BaseApplication.getInstance().removeActivity(this);
        super.onDestroy();
        // Subscriptions are disposed after super.onDestroy; the receiver is unregistered under the
        // same non-null check used when it was registered in onCreate.
        subscriptions.unsubscribe();
        if (kickOutReceiver != null) {
            this.unregisterReceiver(kickOutReceiver);
        }
    }

    // Empty hook; UIHandler forwards its messages here for as long as the activity is still
    // reachable.
    protected void onUiMessage(Activity activity, Message msg) {

    }

    /**
     * 如果当前activity未暂停则立即设置主题,否则等到onResume时再设置
     */
    protected void applyThemeWhenResumed(boolean skip) {
        // Does nothing when themes are disabled for this activity. While paused it only sets
        // themePending, so any number of requests made during a pause lead to one apply on resume.
        if (isThemeEnable()) {
            if (isPaused()) {
                themePending = true;
            } else {
                applyThemeToWindow(skip);
            }
        }
    }

    /**
     * 如有待设置的主题则立即设置
     */
    private void getEnvironment() {
        // A queued theme is always applied with skip false, whatever skip value the original
        // request passed.
        if (themePending) {
            applyThemeToWindow(false);
            themePending = false;
        }
    }

    public void applyThemeToWindow(boolean skip) {
        // Runs the subclass hook first; unless skip is true, ThemeUtils then themes the whole
        // decor view tree.
        applyTheme();
        if (!skip)
            ThemeUtils.applyTheme(getWindow().getDecorView());
    }

    @Override
    public boolean isThemeEnable() {
        return !BaseThemeConfig.getInstance().isThemeDisabled(this);
    }

    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

    @Override
    public void applyTheme() {

    }

    /**
     * 显示指定的dialogfragment,不存在时创建
     */
    public BaseDialogFragment showDialogFragment(
            Class<? extends BaseDialogFragment> cls) {
        // The fragment is looked up by its class's simple name, so only one instance per class is
        // added and later calls return the existing one.
        BaseDialogFragment f = (BaseDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(cls.getSimpleName());
        if (f == null) {
            // 创建, 同时添加和commit
            try {
                // The class needs an accessible no-argument constructor; if instantiation fails,
                // the error is printed, null is returned and isLoading is left unchanged.
                f = cls.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(f, cls.getSimpleName());
                ft.commit();
                // Runs the commit at once so that a following findFragmentByTag, for example in
                // hideDialogFragment, finds the fragment.
                getSupportFragmentManager().executePendingTransactions();
                isLoading = true;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    /**
     * Remove the specified FragmentDialog.
     */
    public void hideDialogFragment(Class<? extends BaseDialogFragment> cls) {
        BaseDialogFragment f = (BaseDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(cls.getSimpleName());
        if (f != null) {
            // Dismisses the dialog and then removes the fragment; when no fragment has the tag,
            // nothing happens and isLoading keeps its value.
            f.dismiss();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(f).commit();
            isLoading = false;
        }
    }

    // Subclasses can override this to use another loading dialog; it is used only when
    // getLoadingViewId returns 0.
    protected Class<? extends BaseDialogFragment> getLoadingFragmentClass() {
        return BaseFullLoadingFragment.class;
    }

    protected View getContentView() {
        return this.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * 显示 Loading
     */
    public void showLoading2() {
        // With a non-zero getLoadingViewId, that view must be present in the content layout,
        // because its visibility is set without a null check.
        if (getContentView() != null) {
            isLoading = true;
            if (getLoadingViewId() != 0) {
                getContentView().findViewById(getLoadingViewId()).setVisibility(View.VISIBLE);
            } else {
                showDialogFragment(getLoadingFragmentClass());
            }
        }
    }

    /**
     * 隐藏 loading
     */
    public void hideLoading() {
        if (getContentView() != null) {
            isLoading = false;
            if (getLoadingViewId() != 0) {
                getContentView().findViewById(getLoadingViewId()).setVisibility(View.GONE);
            } else {
                hideDialogFragment(getLoadingFragmentClass());
            }
        }
    }

    // Each BaseActivity registers its own receiver, so every open screen receives the broadcast;
    // each one compares its class name with the top activity, so only the top one reacts.
    protected BroadcastReceiver kickOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String topActivity = null;
            // The top activity is the last entry in the application's activity list.
            if (BaseApplication.getInstance().getTopActivity() != null) {
                topActivity = BaseApplication.getInstance().getTopActivity()
                        .getComponentName().getClassName();
            }
            if ("zaltenex.intent.action_KICK_OUT".equals(action)) {
                if (!TextUtils.isEmpty(topActivity) && topActivity.equals(BaseActivity.this.getClass().getName())) {
                    String message = intent
                            .getStringExtra("kick_out_msg");
                    // The dialog appears only when the extra carries a message, but the kick timer
                    // is stopped in either case.
                    if (!TextUtils.isEmpty(message)) {
                        showKickOutDialog(message);
                    }
                    KickUserTimeTicker.getInstance().stop();
                }
            }

        }
    };

    /**
     * 被踢出时的弹窗
     */
    private void showKickOutDialog(String msg) {
        final DialogWrapper dialogWrapper = new DialogWrapper(this);
        MsgInfo msgInfo;
        // The message extra is parsed as MsgInfo JSON; on malformed JSON the method returns and no
        // dialog is shown.
        try {
            msgInfo = new Gson().fromJson(msg, MsgInfo.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        dialogWrapper.analyzeMsgInfo(msgInfo);
        dialogWrapper
                .setDialogWrapperClickListener(new DialogWrapper.DialogWrapperClickListener() {
                    @Override
                    public void onDialogClickWithUrl(String schemeUrl) {
                        // Both buttons first log out and finish all activities, then navigate.
                        getDataLoadHandler();
                        // A non-empty URL opens the web view. Otherwise home starts as a new task
                        // with login stacked above it.
                        if (!TextUtils.isEmpty(schemeUrl)) {
                            Intent intent = new Intent(BaseActivity.this, BaseWebViewActivity.class);
                            intent.putExtra("url", schemeUrl);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(BaseActivity.this, HomeActivityV3.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Intent loginIntent = new Intent(BaseActivity.this, LoginActivity.class);
                            Intent[] intents = new Intent[]{intent, loginIntent};
                            startActivities(intents);
                        }
                    }

                    @Override
                    public void onDefaultDialogHandler() {
                        getDataLoadHandler();
                        Intent intent = new Intent(BaseActivity.this, HomeActivityV3.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent loginIntent = new Intent(BaseActivity.this, LoginActivity.class);
                        Intent[] intents = new Intent[]{intent, loginIntent};
                        startActivities(intents);
                    }
                });
    }

    /**
     * 登出，并停止推送服务
     */
    private void getDataLoadHandler() {
        // Clears the stored user, asks every registered activity to finish, opens login, then
        // stops the push service.
        UserHelper.logout(BaseActivity.this);
        BaseApplication.getInstance().finishAllActivities();
        ActUtils.toLoginAct(BaseActivity.this, true);
        //停止推送服务
        stopService(YYPushService.getServiceIntent(this, null));
    }

    // 0 means there is no loading view in the layout, so the loading dialog fragment is used.
    public int getLoadingViewId() {
        return 0;
    }

    // Holds the activity through a weak reference so queued messages do not keep it in memory;
    // messages that arrive after the activity is collected are dropped.
    public static class UIHandler extends Handler {

        private WeakReference<BaseActivity> activityRef;

        public UIHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.onUiMessage(activity, msg);
            }
        }
    }

}
