/*
 * Builds and shows a two-button confirmation dialog with the support AlertDialog, and returns it
 * so the caller can keep or dismiss it.
 */
package com.android.tiku.architect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Confirmation dialogs.
 */
public class DialogUtil {

    /**
     * Shows a dialog with a title, a message and two buttons; each button closes it and runs its
     * action (either may be null). Nothing is shown for a finishing activity.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message,
                                              String positiveText, String negativeText,
                                              final Runnable onPositive, final Runnable onNegative) {
        // A null context also gives null, so callers must handle a null return; a context that is
        // not an Activity passes this check.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing first means the action runs with this dialog already closed,
                        // so an action that finishes the activity or opens another dialog does not
                        // leave this one up.
                        dialog.dismiss();
                        if (onPositive != null) {
                            onPositive.run();
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same order as the positive button: close, then run the optional action.
                        dialog.dismiss();
                        if (onNegative != null) {
                            onNegative.run();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
