/*
 * Base for the app's fragments. Each instance registers with EventBus in onCreate, and in
 * onDestroy it unregisters and passes its environment tag to HttpUtils.cancelByTag. Loading is
 * shown either as a view in the fragment's own layout or as a BaseFullLoadingFragment dialog held
 * in the child fragment manager under the dialog's simple class name. The class also reacts to
 * theme-change messages and runs loadData at most once through lazyLoad.
 */
package com.android.tiku.architect.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.tiku.architect.common.message.ThemeMessage;
import com.android.tiku.architect.frg.BaseFullLoadingFragment;
import com.android.tiku.architect.net.HttpUtils;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.theme.IThemable;
import com.android.tiku.architect.theme.ThemePlugin;
import com.android.tiku.architect.theme.ThemeUtils;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment implements IEnvironment, IThemable {
    /**
     * Captured in onCreate, and null when no arguments were set.
     */
    protected Bundle arguments;

    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // Registering here also delivers events to subclasses' onEventMainThread handlers, such as
        // the category-switch handler in BaseCategoryTabFragment.
        EventBus.getDefault().register(this);
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * 子类可以通过此方法显示DialogFragment，也可通过{@link #dismissDialogFragment(Class)}来关闭
     *
     * @param dialogClass DialogFragment类文件
     * @return 取值有两种：
     * a. 如果dialog之前已存在，则直接返回dialog
     * b. 如果dialog之前不存在，则显示dialog并返回
     */
    public BaseDialogFragment showDialogFragment(Class<? extends BaseDialogFragment> dialogClass) {
        if (getContext() != null) {
            // The tag is the class's simple name, so only one dialog per class is tracked, and a
            // repeated call returns the existing instance.
            BaseDialogFragment dialogFragment = (BaseDialogFragment) getChildFragmentManager().findFragmentByTag(dialogClass.getSimpleName());
            if (dialogFragment != null) {
                return dialogFragment;
            } else {
                BaseDialogFragment baseDialog = null;
                try {
                    // newInstance needs an accessible no-argument constructor. If it fails, the
                    // exception is printed and the method returns null.
                    baseDialog = dialogClass.newInstance();
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.add(baseDialog, dialogClass.getSimpleName());
                    ft.commitAllowingStateLoss();
                    // Runs the add at once, so an immediate lookup or dismiss finds the dialog by
                    // its tag.
                    getChildFragmentManager().executePendingTransactions();
                    return baseDialog;
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 子类可以通过此方法关闭DialogFragment，也可通过{{@link #showDialogFragment(Class)}}来显示
     *
     * @param dialogClass DialogFragment类文件
     */
    public void dismissDialogFragment(Class<? extends BaseDialogFragment> dialogClass) {
        if (getContext() != null) {
            BaseDialogFragment baseDialog = (BaseDialogFragment) getChildFragmentManager().findFragmentByTag(dialogClass.getSimpleName());
            if (baseDialog != null) {
                baseDialog.dismissAllowingStateLoss();
                // Removing the fragment after dismissing it frees the tag, so the next
                // showDialogFragment creates a new dialog.
                getChildFragmentManager().beginTransaction().remove(baseDialog).commitAllowingStateLoss();
            }
        }
    }

    /**
     * 0 means there is no loading view, which selects the dialog path. Subclasses return a view id
     * to toggle that view instead.
     */
    public int getLoadingViewId() {
        return 0;
    }

    /**
     * 显示loading页面
     */
    public void showLoading() {
        if (getView() == null) {
            // 针对没有parentView的情况，即没有加载view的情况
            return ;
        }

        if (getLoadingViewId() != 0) {
            View view = getView().findViewById(getLoadingViewId());
            // The id must exist in this fragment's view, because findViewById returns null
            // otherwise.
            view.setVisibility(View.VISIBLE);
        } else {
            showDialogFragment(BaseFullLoadingFragment.class);
        }

    }

    /**
     * 隐藏loading页面
     */
    public void hideLoading() {
        if (getView() == null) {
            // 针对没有parentView的情况，即没有加载view的情况
            return ;
        }

        if (getLoadingViewId() != 0) {
            View view = getView().findViewById(getLoadingViewId());
            view.setVisibility(View.GONE);

        } else {
            dismissDialogFragment(BaseFullLoadingFragment.class);
        }
    }

    private void applyThemeIfEnabled(boolean updateBySwitch) {
        if (updateBySwitch) {
            applyTheme();
        }
    }

    protected void refreshTheme(boolean updateBySwitch) {
        // Applies the theme only when ThemeUtils reports theming enabled for the activity and the
        // call comes from a switch.
        if (isThemeEnable()) {
            applyThemeIfEnabled(updateBySwitch);
        }
    }

    @Override
    public void applyTheme() {

    }

    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

    @Override
    public boolean isThemeEnable() {
        return ThemeUtils.isThemeEnable(getActivity());
    }

    /**
     * 接收主题切换消息
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ThemeMessage themeMessage) {
        switch (themeMessage.type) {
            case CHANGETHEME:      // 主题切换
                refreshTheme(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tag is the class's simple name, so every instance of the same fragment class shares
        // it.
        HttpUtils.cancelByTag(HttpUtils.getClient(), getEnvironmentTag());
        EventBus.getDefault().unregister(this);
    }

    /**
     * 控制懒加载，仅在首次调用时执行loadData
     */
    public void lazyLoad(){
        // firstLoad is cleared after the first call, so later calls on this instance do nothing.
        if (firstLoad) {
            loadData();
        }

        firstLoad = false;
    }

    /**
     * 子类如需懒加载，重写此方法
     */
    protected void loadData(){}

    @Override
    public String getEnvironmentTag() {
        return this.getClass().getSimpleName();
    }
}
