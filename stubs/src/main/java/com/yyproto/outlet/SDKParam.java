// Stand-in for the YY protocol SDK's parameter types: the app info given to IProtoMgr.init, the
// account of a login and the speaking modes of a sub-channel (info key 275 of SessEvent 20015).
package com.yyproto.outlet;

public class SDKParam {

    public static class AppInfo {
        public byte[] appname;
        public byte[] appVer;
        public long terminalType;
        public byte[] logPath;
    }

    public static class LoginInfo {
        public String account;
        public String passwd;
    }

    public static class SessChannelStyle {
        /** Everyone may speak unless muted. */
        public static final int FREE_STYLE = 0;
        /** Only the users the chair grants may speak. */
        public static final int CHAIR_STYLE = 1;
    }
}
