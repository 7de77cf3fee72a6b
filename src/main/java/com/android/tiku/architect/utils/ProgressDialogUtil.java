package com.android.tiku.architect.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One app-wide "loading" dialog: show puts it up over an activity, dismiss takes it down.
 */
public class ProgressDialogUtil {
    private static ProgressDialog sDialog;

    public static void show(Context context) {
        dismiss();
        // A dialog needs an activity window; other contexts get no dialog.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        sDialog = new ProgressDialog(context);
        sDialog.setMessage("加载中...");
        sDialog.setCancelable(false);
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    public static void dismiss() {
        ProgressDialog dialog = sDialog;
        sDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity's window is already gone.
            }
        }
    }
}
