/*
 * Implements every YYListener callback as an empty method, so a subclass overrides only the events
 * it cares about and the rest are ignored.
 */
package com.zaltenex.liveclass.flow.service.yysdk;

public class YYListenerImpl implements YYListener {


    @Override
    public void onLoginResult(boolean success, int resCode, int udbRes, String msg) {

    }

    @Override
    public void onJoinResult(boolean success, int resCode, String msg) {

    }

    @Override
    public void onTuoRen(long cid) {

    }

    @Override
    public void onServiceData(int svcType, byte[] data) {

    }

    @Override
    public void onError(int reason, String key, boolean needConfirm) {

    }
}
