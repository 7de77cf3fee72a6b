package com.android.tiku.architect.frg;

import com.android.tiku.architect.common.base.BaseDialogFragment;
import com.android.tiku.daoyou.R;

/**
 * The loading dialog of screens without a loading view of their own: a spinner and "loading" over
 * the whole screen, the screen dimmed behind it. Shown and hidden by class through
 * showDialogFragment / hideDialogFragment / dismissDialogFragment.
 */
public class BaseFullLoadingFragment extends BaseDialogFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.base_full_loading;
    }

    @Override
    protected int getDialogTheme() {
        return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
    }

    @Override
    protected String getLoadingMessage() {
        return getString(R.string.full_loading_msg);
    }
}
