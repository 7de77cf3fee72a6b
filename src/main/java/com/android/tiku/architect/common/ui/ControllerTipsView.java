/*
 * Shows a white-on-dark tip only while NetUtils reports no connection. Attaching registers a
 * receiver for connectivity broadcasts and checks the state at once. Each broadcast repeats the
 * check, and detaching unregisters the receiver. A tap forwards to the listener given to
 * setOnNetDisconnectListener.
 */
package com.android.tiku.architect.common.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.tiku.architect.utils.connetion.NetUtils;
import com.android.tiku.daoyou.R;

/**
 * A tip over the video player while the network is down ("no network, tap to retry"). It follows
 * the connection by itself while attached; a tap on the tip goes to the no-net listener.
 */
public class ControllerTipsView extends TextView {

    public interface OnNoNetClickListener {
        void onNoNetClick();
    }

    private OnNoNetClickListener noNetListener;
    /**
     * Pairs registration with unregistration across attach and detach, because unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateState();
        }
    };

    public ControllerTipsView(Context context) {
        this(context, null);
    }

    public ControllerTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xffffffff);
        setBackgroundColor(0x99000000);
        setText(R.string.view_no_net_tip);
        // Stays hidden until the first check in onAttachedToWindow.
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noNetListener != null) {
                    noNetListener.onNoNetClick();
                }
            }
        });
    }

    public void setOnNetDisconnectListener(OnNoNetClickListener listener) {
        this.noNetListener = listener;
    }

    /**
     * True while the last check found no network.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private void updateState() {
        setVisibility(NetUtils.isNetConnected(getContext()) ? GONE : VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!receiverRegistered) {
            getContext().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
        // Checks right away so the tip matches the current state on attach, without waiting for a
        // broadcast.
        updateState();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (receiverRegistered) {
            // Unregistered on detach so the receiver does not outlive the view's time in the
            // window.
            getContext().unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }
}
