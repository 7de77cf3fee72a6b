// Stand-in for the YY protocol SDK's login events, sent to the handlers watching ILogin: 10001
// LoginResEvent, 10011 ETMyInfo, 10019 ETLoginKickoff.
package com.yyproto.outlet;

import android.util.SparseIntArray;

public class LoginEvent {

    /** rescode 200 is a successful login. */
    public static class LoginResEvent extends LoginEvent {
        public int rescode;
        public int udbRes;

        LoginResEvent(int rescode, int udbRes) {
            this.rescode = rescode;
            this.udbRes = udbRes;
        }
    }

    /** The logged-in user's info; key 1 is the uid. */
    public static class ETMyInfo extends LoginEvent {
        public UInfoKeyVal uinfo;

        ETMyInfo(UInfoKeyVal uinfo) {
            this.uinfo = uinfo;
        }
    }

    public static class ETLoginKickoff extends LoginEvent {
    }

    public static class UInfoKeyVal {
        final SparseIntArray intVal = new SparseIntArray();

        public int getIntVal(int key) {
            return intVal.get(key);
        }
    }
}
