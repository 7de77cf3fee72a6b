package com.zaltenex.ghost.widget.guide;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the guide overlays. A guide closed by the user (close() or the back key) tells its
 * callback, which may then show the next guide, possibly in this same dialog. A plain dismiss()
 * from code does not call back.
 */
public class GuideDialog extends Dialog {

    public interface Callback {
        /**
         * Called after the dialog closed. Returns whether another guide is now showing.
         */
        boolean handleDismiss();
    }

    private Callback callback;

    public GuideDialog(Context context) {
        super(context);
    }

    public GuideDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Dismisses first, so a callback that reuses this dialog for the next guide can show it again.
     */
    public void close() {
        dismiss();
        if (callback != null) {
            callback.handleDismiss();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
