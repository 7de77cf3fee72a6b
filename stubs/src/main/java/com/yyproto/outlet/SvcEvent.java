// Stand-in for the YY protocol SDK's service events, sent to the handlers watching ISvc: 1
// ETSvcData.
package com.yyproto.outlet;

public class SvcEvent {

    public static class ETSvcData extends SvcEvent {
        public int mSvcType;
        public byte[] mData;

        ETSvcData(int svcType, byte[] data) {
            this.mSvcType = svcType;
            this.mData = data;
        }
    }
}
