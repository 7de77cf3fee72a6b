// Stand-in for the YY protocol SDK's service part: data sent to a channel reaches every terminal
// in that channel (the sender too) that subscribed to the data's service type, as event 1.
package com.yyproto.outlet;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ISvc extends SdkPart {

    final Set<Integer> subscribed = new CopyOnWriteArraySet<>();

    ISvc(IProtoMgr mgr) {
        super(mgr);
    }

    public void sendRequest(SvcRequest request) {
        if (request instanceof SvcRequest.SvcSubscribeReq) {
            for (int service : ((SvcRequest.SvcSubscribeReq) request).services) {
                subscribed.add(service);
            }
        } else if (request instanceof SvcRequest.SvcDataReq) {
            SvcRequest.SvcDataReq data = (SvcRequest.SvcDataReq) request;
            for (IProtoMgr terminal : IProtoMgr.inChannel(data.topSid, data.subSid)) {
                if (terminal.getSvc().subscribed.contains(data.svcType)) {
                    terminal.getSvc().fire(1, new SvcEvent.ETSvcData(data.svcType, data.data.clone()));
                }
            }
        }
    }
}
