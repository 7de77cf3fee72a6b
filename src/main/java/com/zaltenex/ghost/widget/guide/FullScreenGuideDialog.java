/*
 * A GuideDialog with its own style whose content fills the window and closes the dialog on a tap.
 */
package com.zaltenex.ghost.widget.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltenex.liveclass.R;

public class FullScreenGuideDialog extends GuideDialog implements View.OnClickListener {

    public FullScreenGuideDialog(Context context) {
        super(context, R.style.lc_guide_dialog);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates without a parent, so the layout root's own size attributes are dropped, then
        // goes through the single-view variant below.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Making the root clickable and listening on it turns any tap that no child consumes into
        // close(); the window is stretched only after super.setContentView has installed the view.
        view.setClickable(true);
        view.setOnClickListener(this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        view.setClickable(true);
        view.setOnClickListener(this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View view) {
        close();
    }
}
