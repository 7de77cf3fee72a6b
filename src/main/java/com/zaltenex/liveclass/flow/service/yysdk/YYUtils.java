package com.zaltenex.liveclass.flow.service.yysdk;

/**
 * Texts shown for the results of the YY login and channel join.
 */
public class YYUtils {

    /**
     * rescode is the login result (200 = success); udbRes the account server's own result, told
     * when the login fails for an account reason.
     */
    public static String getLoginMessage(int rescode, int udbRes) {
        switch (rescode) {
            case 200:
                return "登录成功";
            case 401:
                return "帐号或票据无效，请重新登录(" + udbRes + ")";
            case 403:
                return "帐号被禁止登录(" + udbRes + ")";
            case 408:
                return "登录超时，请检查网络";
            case 503:
                return "服务器繁忙，请稍后再试";
            default:
                return "登录失败(" + rescode + ", " + udbRes + ")";
        }
    }

    /**
     * errId is the join result (200 = success).
     */
    public static String getEnterChannelMessage(int errId) {
        switch (errId) {
            case 200:
                return "进入课堂成功";
            case 403:
                return "没有权限进入课堂";
            case 404:
                return "课堂不存在";
            case 408:
                return "进入课堂超时，请检查网络";
            case 413:
                return "课堂人数已满";
            default:
                return "进入课堂失败(" + errId + ")";
        }
    }
}
