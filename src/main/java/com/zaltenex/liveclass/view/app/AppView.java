package com.zaltenex.liveclass.view.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.LayoutUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.app.OnAppViewVisibilityChangedEvent;
import com.zaltenex.liveclass.widget.ContentButton;

/**
 * Base for windows that AppControl places. A subclass builds its content in initView(), then
 * shared close, left and right action buttons are inflated on top and start hidden. Bounds,
 * orientation and slot are stored, and only changes reach the view and the onLayoutChanged,
 * onScreenOrientationChanged and onAppSlotChanged hooks. setShowing() posts an
 * OnAppViewVisibilityChangedEvent, which AppControl uses to give or free a slot. A window is
 * clickable only while showing and outside Main and FixedMain.
 */
public abstract class AppView extends FrameLayout {
    protected ImageView closeButton;
    protected ImageView showLeftButton;
    protected ContentButton showRightButton;

    private int layoutWidth;
    private int layoutHeight;
    private int layoutTop;
    private int layoutLeft;

    private ScreenOrientation screenOrientation = ScreenOrientation.None;
    private AppType appType = AppType.None;
    private AppSlot appSlot = AppSlot.None;

    private boolean showing = false;

    public AppView(Context context) {
        super(context);
        // initView runs inside this constructor, before a subclass's field initializers and
        // constructor body. A subclass field that initView sets and that has an initializer is
        // overwritten afterward.
        initView(context);
        initButtons();
    }

    protected void initButtons() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attached to this FrameLayout after the initView content, so the buttons are drawn above
        // it.
        View contentView = inflater.inflate(R.layout.lc_app_action, this, true);
        closeButton = (ImageView) contentView.findViewById(R.id.lc_app_action_close);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        showLeftButton = (ImageView) contentView.findViewById(R.id.lc_app_action_show_left);
        showLeftButton.setClickable(true);
        showLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowLeftClicked();
            }
        });
        showRightButton = (ContentButton) contentView.findViewById(R.id.lc_app_action_show_right);
        showRightButton.setClickable(true);
        showRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowRightClicked();
            }
        });
        // All three buttons start hidden, and subclasses reveal them through updateButtons.
        updateButtons(false, false, false);
    }

    protected void onCloseClicked() {
    }

    protected void onShowLeftClicked() {
    }

    protected void onShowRightClicked() {
    }

    public abstract void initView(Context context);

    public void onLayoutChanged(int width, int height) {
    }

    public void setLayout(AppLayout layout) {
        setBounds(layout.getWidth(), layout.getHeight(), layout.getTop(), layout.getLeft());
    }

    public void setBounds(int width, int height, int top, int left) {
        // Unchanged bounds are skipped, so per-frame calls from AppCollect re-lay out only on real
        // changes. Since the fields start at zero, a first call with all zeros does nothing.
        if (layoutWidth != width || layoutHeight != height || layoutTop != top || layoutLeft != left) {
            layoutWidth = width;
            layoutHeight = height;
            layoutTop = top;
            layoutLeft = left;
            LayoutUtils.setViewLayout(this, width, height, top, left);
            onLayoutChanged(width, height);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        // Only a real change updates clickability, calls onShowingChanged and posts the event. The
        // event carries the type given to setAppType, or None if it was never called.
        if (this.showing != showing) {
            this.showing = showing;
            updateClickable();
            onShowingChanged(showing);
            RxBus.getInstance().post(new OnAppViewVisibilityChangedEvent(getAppType(), showing));
        }
    }

    protected void onShowingChanged(boolean showing) {
    }

    /**
     * Toggles visibility directly, leaving showing untouched and posting no event.
     */
    protected void show2() {
        setVisibility(View.VISIBLE);
    }

    protected void hide2() {
        setVisibility(View.GONE);
    }

    public ScreenOrientation getScreenOrientation() {
        return this.screenOrientation;
    }

    public void setScreenOrientation(ScreenOrientation orientation) {
        if (this.screenOrientation != orientation) {
            this.screenOrientation = orientation;
            onScreenOrientationChanged(orientation);
        }
    }

    protected void onScreenOrientationChanged(ScreenOrientation screenOrientation) {
    }

    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    public AppSlot getAppSlot() {
        return appSlot;
    }

    public void setAppSlot(AppSlot appSlot) {
        if( this.appSlot != appSlot){
            this.appSlot = appSlot;
            updateClickable();
            onAppSlotChanged(appSlot);
        }
    }

    private void updateClickable(){
        AppSlot appSlot = getAppSlot();
        // E.g. showing in slot Second gives clickable true. In Main or FixedMain, or when not
        // showing, it gives false.
        setClickable( (appSlot!= AppSlot.Main && appSlot != AppSlot.FixedMain && isShowing()));
    }

    protected void onAppSlotChanged(AppSlot appSlot) {
    }

    public void setColor(int color) {
        showRightButton.setColor(color);
    }

    public void setIcon(int resId) {
        showRightButton.setIcon(resId);
    }

    /**
     * Changes the image of closeButton, not showLeftButton.
     */
    public void setLeftButton(int resId) {
        closeButton.setImageResource(resId);
    }

    protected void updateButtons(boolean showClose, boolean showShowLeft, boolean showShowRight) {
        // closeButton is null until initButtons assigns all three buttons, so a call made from
        // initView changes nothing.
        if (closeButton != null) {
            closeButton.setVisibility(showClose ? VISIBLE : GONE);
            showLeftButton.setVisibility(showShowLeft ? VISIBLE : GONE);
            showRightButton.setVisibility(showShowRight ? VISIBLE : GONE);
        }
    }
}
