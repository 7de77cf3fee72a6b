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
