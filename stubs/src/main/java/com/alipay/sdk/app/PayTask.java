// Stand-in for the Alipay SDK's payment task (billing). No payment is made here: every order
// comes back as one the user did not complete, in Alipay's result-string form.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        Log.i("PayTask", "pay " + orderInfo + ": not paid");
        return CANCELLED;
    }
}
