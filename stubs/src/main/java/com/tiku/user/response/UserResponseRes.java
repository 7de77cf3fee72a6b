// Stand-in for the sign-in SDK's reply: rCode 0 is success, data the account it concerns.
package com.tiku.user.response;

import com.tiku.user.entity.MsgInfo;

public class UserResponseRes {

    public int rCode;
    public String rMsg;
    public UserResponseData data;

    public boolean isSuccessful() {
        return rCode == 0;
    }

    public static class UserResponseData {
        public int uid;
        public String uName;
        public String token;
        public int userRole;
        public String faceUrl;
        public int isMobileVerified;
        public String phone;
        public String nickName;
        public String secInfo;
        public String secToken;
        public int doKick;
        public MsgInfo msginfo;
    }
}
