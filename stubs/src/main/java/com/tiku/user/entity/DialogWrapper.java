// Stand-in for the sign-in SDK's dialog helper: shows a MsgInfo as a dialog whose button goes to
// the message's page (onDialogClickWithUrl) or, without one, to the default handling.
package com.tiku.user.entity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tiku.user.R;

public class DialogWrapper {

    public interface DialogWrapperClickListener {
        void onDialogClickWithUrl(String url);

        void onDefaultDialogHandler();
    }

    private final Context context;
    private DialogWrapperClickListener listener;

    public DialogWrapper(Context context) {
        this.context = context;
    }

    public void setDialogWrapperClickListener(DialogWrapperClickListener listener) {
        this.listener = listener;
    }

    public void analyzeMsgInfo(final MsgInfo msgInfo) {
        new AlertDialog.Builder(context)
                .setTitle(msgInfo.title)
                .setMessage(msgInfo.content)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(msgInfo.url)) {
                            listener.onDefaultDialogHandler();
                        } else {
                            listener.onDialogClickWithUrl(msgInfo.url);
                        }
                    }
                })
                .show();
    }
}
