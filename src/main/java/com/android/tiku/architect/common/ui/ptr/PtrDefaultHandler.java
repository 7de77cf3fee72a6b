package com.android.tiku.architect.common.ui.ptr;

import android.view.View;

/**
 * A PtrHandler that lets a pull start whenever the content is scrolled to its top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean canChildScrollUp(View view) {
        return view != null && view.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content) {
        return !canChildScrollUp(content);
    }
}
