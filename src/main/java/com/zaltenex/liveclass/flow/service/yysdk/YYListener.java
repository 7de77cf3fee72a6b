/*
 * Callbacks that YYService fires for login and join results, tuoRen, service data and errors,
 * where an error may ask for confirmation.
 */
package com.zaltenex.liveclass.flow.service.yysdk;

public interface YYListener {

    void onLoginResult(boolean success, int resCode, int udbRes, String msg);

    void onJoinResult(boolean success, int resCode, String msg);

    void onTuoRen(long cid);

    void onServiceData(int svcType, byte[] data);

    /**
     * SDK错误
     */
    void onError(int reason, String key, boolean needConfirm);
}
