// Stand-in for the YY protocol SDK's service requests, sent with ISvc.sendRequest.
package com.yyproto.outlet;

public class SvcRequest {

    /** Receive the service data of these service types. */
    public static class SvcSubscribeReq extends SvcRequest {
        final int[] services;

        public SvcSubscribeReq(int[] services) {
            this.services = services;
        }
    }

    /** Data for everyone in the channel who subscribed to the service type. */
    public static class SvcDataReq extends SvcRequest {
        final int svcType;
        final int topSid;
        final int subSid;
        final byte[] data;

        public SvcDataReq(int svcType, int topSid, int subSid, byte[] data) {
            this.svcType = svcType;
            this.topSid = topSid;
            this.subSid = subSid;
            this.data = data;
        }
    }
}
