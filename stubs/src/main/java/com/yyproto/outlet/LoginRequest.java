// Stand-in for the YY protocol SDK's login requests, sent with ILogin.sendRequest.
package com.yyproto.outlet;

public class LoginRequest {

    private String ctx = "";

    public void setCtx(String ctx) {
        this.ctx = ctx;
    }

    public String getCtx() {
        return ctx;
    }

    /**
     * Log in with an account and the SHA-1 of its password, or (login type 255) with a third
     * party's account, key and ticket.
     */
    public static class LoginReqLogin extends LoginRequest {
        final String account;
        final String passwd;
        int loginType;
        byte[] thirdPartyToken;

        public LoginReqLogin(String account, String passwd) {
            this.account = account;
            this.passwd = passwd;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public void set3rdPartyToken(byte[] token) {
            this.thirdPartyToken = token;
        }
    }

    public static class LoginReqLogout extends LoginRequest {
    }
}
