/*
 * Turns a local broadcast into a bus event: after register, a local broadcast with the pay-success
 * action posts an OnPayResultEvent carrying PayResult.Success on RxBus.
 */
package com.zaltenex.liveclass.flow.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.goods.OnPayResultEvent;
import com.zaltenex.liveclass.model.PayResult;

public class PayResultBroadcastReceiver extends BroadcastReceiver {

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        // This is the only action in the filter; onReceive does not inspect the intent, so every
        // delivered broadcast is reported as success.
        intentFilter.addAction("zaltenex.intent.action.PAY_SUCCESS");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RxBus.getDefault().post(new OnPayResultEvent(PayResult.Success));
    }
}
