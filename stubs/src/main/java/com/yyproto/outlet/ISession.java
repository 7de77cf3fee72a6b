// Stand-in for the YY protocol SDK's channel part. A logged-in terminal joins a channel (20001
// success, errId 200), gets the sub-channel's info (20015: key 257 its id, key 275 its speaking
// mode, free ("0") until the teacher sets it) and the media of the channel. The same user joining
// from a second terminal gets 20017 with a kick context; joining again with that context (kick
// data key 1) puts the first terminal out (20018 there). SessOnlineReq is answered with 20006: the
// terminals in each sub-channel of the channel plus its teacher. The teacher's terminal sets the
// mode (SessSetChannelStyleReq: 20015 to every terminal in the sub-channel), gives or takes
// users' mic in chair mode (SessSetUserSpeakableReq: 20043 to every terminal in it) and turns a
// user's voice or text off and on (SessUserChatCtrlReq: 20040 to that user's terminals in it;
// SessDisableVoiceTextReq: 20041 to every terminal in it).
package com.yyproto.outlet;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ISession extends SdkPart {

    /** The speaking mode of each sub-channel set by its teacher, by top and sub-channel id. */
    private static final Map<String, Integer> STYLES = new ConcurrentHashMap<>();

    ISession(IProtoMgr mgr) {
        super(mgr);
    }

    public void join(int topSid, int subSid, SparseArray<byte[]> kickDatas, byte[] ctx) {
        if (mgr.uid == 0) {
            fire(20001, new SessEvent.ETSessJoinRes(false, 401));
            return;
        }
        for (IProtoMgr other : IProtoMgr.inChannel(topSid, 0)) {
            if (other != mgr && other.uid == mgr.uid) {
                byte[] kickContext = kickDatas == null ? null : kickDatas.get(1);
                if (kickContext == null) {
                    String context = "multikick:" + mgr.uid + ":" + topSid;
                    fire(20017, new SessEvent.ETSessMultiKick(context.getBytes(StandardCharsets.UTF_8)));
                    return;
                }
                other.getSess().leave();
                other.getSess().fire(20018, new SessEvent.ETSessMultiKickNtf());
            }
        }
        leave();

        mgr.topSid = topSid;
        mgr.subSid = subSid;
        IProtoMgr.JOINED.add(mgr);

        fire(20001, new SessEvent.ETSessJoinRes(true, 200));
        fire(20015, subChannelInfo(topSid, new int[]{subSid}));
        mgr.getMedia().joined();
    }

    public void leave() {
        if (IProtoMgr.JOINED.remove(mgr)) {
            mgr.getMedia().leave();
        }
    }

    public void sendRequest(SessRequest request) {
        if (request instanceof SessRequest.SessGetSubChInfoReq) {
            SessRequest.SessGetSubChInfoReq info = (SessRequest.SessGetSubChInfoReq) request;
            fire(20015, subChannelInfo(info.topSid, info.subSids));
        } else if (request instanceof SessRequest.SessOnlineReq) {
            SessRequest.SessOnlineReq online = (SessRequest.SessOnlineReq) request;
            SparseIntArray counts = new SparseIntArray();
            for (IProtoMgr terminal : IProtoMgr.inChannel(online.topSid, 0)) {
                int count = counts.get(terminal.subSid);
                // The teacher is in every sub-channel that has a class going on.
                counts.put(terminal.subSid, count == 0 ? 2 : count + 1);
            }
            int total = 0;
            for (int i = 0; i < counts.size(); i++) {
                total += counts.valueAt(i);
            }
            if (counts.indexOfKey(online.topSid) < 0) {
                counts.put(online.topSid, total);
            }
            SessEvent.ETSessOnlineCount event = new SessEvent.ETSessOnlineCount(true, total, counts);
            event.ctx = request.getCtx();
            fire(20006, event);
        } else if (request instanceof SessRequest.SessSetChannelStyleReq) {
            SessRequest.SessSetChannelStyleReq style = (SessRequest.SessSetChannelStyleReq) request;
            STYLES.put(style.topSid + "/" + style.subSid, style.style);
            for (IProtoMgr terminal : IProtoMgr.inChannel(style.topSid, style.subSid)) {
                terminal.getSess().fire(20015, subChannelInfo(style.topSid, new int[]{style.subSid}));
            }
        } else if (request instanceof SessRequest.SessSetUserSpeakableReq) {
            SessRequest.SessSetUserSpeakableReq speakable = (SessRequest.SessSetUserSpeakableReq) request;
            SessEvent.ETSessSetUserSpeakable event = new SessEvent.ETSessSetUserSpeakable();
            event.mTopSid = speakable.topSid;
            event.mSubSid = speakable.subSid;
            event.mSet = speakable.set;
            event.mUids = speakable.uids;
            for (IProtoMgr terminal : IProtoMgr.inChannel(speakable.topSid, speakable.subSid)) {
                terminal.getSess().fire(20043, event);
            }
        } else if (request instanceof SessRequest.SessUserChatCtrlReq) {
            SessRequest.SessUserChatCtrlReq ctrl = (SessRequest.SessUserChatCtrlReq) request;
            SessEvent.ETSessUserChatCtrl event = new SessEvent.ETSessUserChatCtrl();
            event.mDisableVoice = ctrl.disableVoice;
            for (IProtoMgr terminal : IProtoMgr.inChannel(ctrl.topSid, ctrl.subSid)) {
                if (terminal.uid == ctrl.uid) {
                    terminal.getSess().fire(20040, event);
                }
            }
        } else if (request instanceof SessRequest.SessDisableVoiceTextReq) {
            SessRequest.SessDisableVoiceTextReq disable = (SessRequest.SessDisableVoiceTextReq) request;
            SessEvent.ETSessDisableVoiceText event = new SessEvent.ETSessDisableVoiceText();
            event.mTopSid = disable.topSid;
            event.mSubSid = disable.subSid;
            event.mUid = disable.uid;
            event.mType = disable.type;
            event.mDisable = disable.disable;
            for (IProtoMgr terminal : IProtoMgr.inChannel(disable.topSid, disable.subSid)) {
                terminal.getSess().fire(20041, event);
            }
        }
    }

    private static SessEvent.ETGetSubChInfoKeyVal subChannelInfo(int topSid, int[] subSids) {
        SessEvent.ChInfoKeyVal[] infos = new SessEvent.ChInfoKeyVal[subSids.length];
        for (int i = 0; i < subSids.length; i++) {
            infos[i] = new SessEvent.ChInfoKeyVal();
            infos[i].strVal.put(257, String.valueOf(subSids[i]).getBytes(StandardCharsets.UTF_8));
            Integer style = STYLES.get(topSid + "/" + subSids[i]);
            String mode = String.valueOf(style != null ? style : SDKParam.SessChannelStyle.FREE_STYLE);
            infos[i].strVal.put(275, mode.getBytes(StandardCharsets.UTF_8));
        }
        return new SessEvent.ETGetSubChInfoKeyVal(topSid, infos);
    }
}
