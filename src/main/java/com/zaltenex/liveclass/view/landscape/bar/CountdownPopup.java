/*
 * Full-screen popup window holding the countdown layout and the CountdownAnimation that runs
 * inside it. Showing the window and starting the animation are separate steps, so callers show the
 * popup first and then call showAnimation.
 */
package com.zaltenex.liveclass.view.landscape.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.PopupWindow;

import com.zaltenex.liveclass.R;

public class CountdownPopup extends PopupWindow {

    private View contentView;
    private CountdownAnimation animation;

    public CountdownPopup(Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View v = LayoutInflater.from(context).inflate(R.layout.lc_popup_countdown, null, false);
        setContentView(v);
        // The stub is inflated once here, so the animation's root exists before any start. The
        // root stays GONE until start makes it visible.
        contentView = ((ViewStub) v.findViewById(R.id.miccountdown)).inflate();
        animation = new CountdownAnimation(contentView);
        contentView.setVisibility(View.GONE);
    }

    public void showAnimation(float positionX, float positionY, CountdownAnimation.Listener listener) {
        animation.start(positionX, positionY, listener);
    }

    public void stopAnimation() {
        animation.stop();
    }
}
