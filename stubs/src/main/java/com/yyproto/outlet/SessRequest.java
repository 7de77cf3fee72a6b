// Stand-in for the YY protocol SDK's channel requests, sent with ISession.sendRequest.
package com.yyproto.outlet;

public class SessRequest {

    private String ctx = "";

    public void setCtx(String ctx) {
        this.ctx = ctx;
    }

    public String getCtx() {
        return ctx;
    }

    /** Info of the top channel; no event answers it. */
    public static class SessGetChInfoReq extends SessRequest {
        final int topSid;

        public SessGetChInfoReq(int topSid) {
            this.topSid = topSid;
        }
    }

    /** Info of these sub-channels; answered with 20015 ETGetSubChInfoKeyVal. */
    public static class SessGetSubChInfoReq extends SessRequest {
        final int topSid;
        final int[] subSids;
        final boolean withAll;

        public SessGetSubChInfoReq(int topSid, int[] subSids, boolean withAll) {
            this.topSid = topSid;
            this.subSids = subSids;
            this.withAll = withAll;
        }
    }

    /**
     * The teacher sets the sub-channel's speaking mode (SDKParam.SessChannelStyle); every terminal
     * in it gets 20015 ETGetSubChInfoKeyVal with the mode.
     */
    public static class SessSetChannelStyleReq extends SessRequest {
        final int topSid;
        final int subSid;
        final int style;

        public SessSetChannelStyleReq(int topSid, int subSid, int style) {
            this.topSid = topSid;
            this.subSid = subSid;
            this.style = style;
        }
    }

    /**
     * The teacher lets these users speak (set) or takes it back, in chair mode; every terminal in
     * the sub-channel gets 20043 ETSessSetUserSpeakable.
     */
    public static class SessSetUserSpeakableReq extends SessRequest {
        final int topSid;
        final int subSid;
        final boolean set;
        final int[] uids;

        public SessSetUserSpeakableReq(int topSid, int subSid, boolean set, int[] uids) {
            this.topSid = topSid;
            this.subSid = subSid;
            this.set = set;
            this.uids = uids;
        }
    }

    /**
     * The teacher turns a user's voice off (disableVoice) or on in free mode; the user's terminals
     * in the sub-channel get 20040 ETSessUserChatCtrl.
     */
    public static class SessUserChatCtrlReq extends SessRequest {
        final int topSid;
        final int subSid;
        final int uid;
        final boolean disableVoice;

        public SessUserChatCtrlReq(int topSid, int subSid, int uid, boolean disableVoice) {
            this.topSid = topSid;
            this.subSid = subSid;
            this.uid = uid;
            this.disableVoice = disableVoice;
        }
    }

    /**
     * The teacher turns a user's voice (type 0) or text (type 1) off (disable) or on; every
     * terminal in the sub-channel gets 20041 ETSessDisableVoiceText.
     */
    public static class SessDisableVoiceTextReq extends SessRequest {
        final int topSid;
        final int subSid;
        final int uid;
        final int type;
        final boolean disable;

        public SessDisableVoiceTextReq(int topSid, int subSid, int uid, int type, boolean disable) {
            this.topSid = topSid;
            this.subSid = subSid;
            this.uid = uid;
            this.type = type;
            this.disable = disable;
        }
    }

    /** Online counts of a channel's sub-channels; answered with 20006 ETSessOnlineCount. */
    public static class SessOnlineReq extends SessRequest {
        final int topSid;
        final int sid;

        public SessOnlineReq(int topSid, int sid) {
            this.topSid = topSid;
            this.sid = sid;
        }
    }
}
