package com.android.tiku.architect.common.base;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * Subclasses give the layout. A view with id tv_loading_msg is optional and receives
 * getLoadingMessage when present.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getDialogTheme());

        // Runs before setContentView and setTitle, so an override sees the dialog without its
        // content.
        configureDialog(dialog);

        dialog.setContentView(getLayoutResId());
        dialog.setTitle(getDialogTitle());

        TextView dialogTextView = (TextView) dialog.findViewById(R.id.tv_loading_msg);
        // Layouts without this id simply show no loading message.
        if (dialogTextView != null) {
            dialogTextView.setText(getLoadingMessage());
        }

        onDialogCreated(dialog);

        return dialog;
    }

    /**
     * Override this method when the derived class needs to initialize
     * or do anything on the dialog before it displays
     *
     * @param dialog the dialog that will be displayed
     */
    protected void onDialogCreated(Dialog dialog) {

    }

    /**
     * Called right after the dialog is constructed in BaseDialogFragment#onCreateDialog
     * Subclasses can override this to customize the dialog, like setting it to not
     * be cancelable and not cancelable when touching the outside region
     *
     * @param dialog the dialog created
     */
    protected void configureDialog(Dialog dialog) {
        dialog.setCancelable(isCancelable());
        // This default never cancels on an outside touch, whatever the call above sets.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Override this method to customize the dialog theme
     *
     * @return the dialog theme resource id
     */
    protected int getDialogTheme() {
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }

    /**
     * Return the dialog's layout resource id
     *
     * @return the dialog's layout resource id
     */
    protected abstract int getLayoutResId();

    /**
     * Return this dialog's title
     *
     * @return this dialog's title
     */
    protected String getDialogTitle() {
        return "";
    }

    protected String getLoadingMessage() {
        return "";
    }

}
