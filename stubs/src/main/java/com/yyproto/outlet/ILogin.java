// Stand-in for the YY protocol SDK's login part: any non-empty account logs in (rescode 200),
// followed by the user's info (10011, key 1 = uid). A numeric account is its own uid; any other
// account gets a uid of its own for the life of the process.
package com.yyproto.outlet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ILogin extends SdkPart {

    ILogin(IProtoMgr mgr) {
        super(mgr);
    }

    /**
     * The SHA-1 of the password as lower-case hex text.
     */
    public byte[] getPasswdSha1(String passwd) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1.digest(passwd.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString().getBytes(StandardCharsets.US_ASCII);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void sendRequest(LoginRequest request) {
        if (request instanceof LoginRequest.LoginReqLogin) {
            LoginRequest.LoginReqLogin login = (LoginRequest.LoginReqLogin) request;
            if (login.account == null || login.account.trim().isEmpty()) {
                fire(10001, new LoginEvent.LoginResEvent(400, 0));
                return;
            }
            mgr.uid = IProtoMgr.uidOf(login.account.trim());
            fire(10001, new LoginEvent.LoginResEvent(200, 0));

            LoginEvent.UInfoKeyVal info = new LoginEvent.UInfoKeyVal();
            info.intVal.put(1, mgr.uid);
            fire(10011, new LoginEvent.ETMyInfo(info));
        } else if (request instanceof LoginRequest.LoginReqLogout) {
            mgr.getSess().leave();
            mgr.uid = 0;
        }
    }
}
