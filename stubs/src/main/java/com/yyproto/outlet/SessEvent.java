// Stand-in for the YY protocol SDK's channel events, sent to the handlers watching ISession:
// 20001 ETSessJoinRes, 20006 ETSessOnlineCount, 20014 ETSessTuoRen, 20015 ETGetSubChInfoKeyVal,
// 20016 ETSessKickoff, 20017 ETSessMultiKick, 20018 ETSessMultiKickNtf, 20040
// ETSessUserChatCtrl, 20041 ETSessDisableVoiceText, 20043 ETSessSetUserSpeakable.
package com.yyproto.outlet;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class SessEvent {

    String ctx = "";

    public String getCtx() {
        return ctx;
    }

    /** The join result; success is mSuccess with mErrId 200. */
    public static class ETSessJoinRes extends SessEvent {
        public boolean mSuccess;
        public int mErrId;

        ETSessJoinRes(boolean success, int errId) {
            this.mSuccess = success;
            this.mErrId = errId;
        }
    }

    /** Online users per channel id (the sub-channels and the top channel). */
    public static class ETSessOnlineCount extends SessEvent {
        public boolean mSuccess;
        public int mTotalCnt;
        public SparseIntArray mSidAndOnLineCntArray;

        ETSessOnlineCount(boolean success, int totalCnt, SparseIntArray counts) {
            this.mSuccess = success;
            this.mTotalCnt = totalCnt;
            this.mSidAndOnLineCntArray = counts;
        }
    }

    /** The user uid was moved into channel pid. */
    public static class ETSessTuoRen extends SessEvent {
        public int uid;
        public int pid;
    }

    public static class ETGetSubChInfoKeyVal extends SessEvent {
        private final int topSid;
        public ChInfoKeyVal[] chInfos;

        ETGetSubChInfoKeyVal(int topSid, ChInfoKeyVal[] chInfos) {
            this.topSid = topSid;
            this.chInfos = chInfos;
        }

        public int getTopSid() {
            return topSid;
        }
    }

    /** One sub-channel's info; key 257 is its id, key 275 its speaking mode (SessChannelStyle). */
    public static class ChInfoKeyVal {
        public SparseArray<byte[]> strVal = new SparseArray<>();

        /** The value of the key, or no bytes when it is not set. */
        public byte[] getStrVal(int key) {
            return strVal.get(key, new byte[0]);
        }
    }

    /** The user uid was put out of the channel for secs seconds. */
    public static class ETSessKickoff extends SessEvent {
        public int uid;
        public byte[] reason;
        public int secs;
    }

    /** The same user is in the channel elsewhere; join again with this context to take over. */
    public static class ETSessMultiKick extends SessEvent {
        public byte[] mKickContext;

        ETSessMultiKick(byte[] kickContext) {
            this.mKickContext = kickContext;
        }
    }

    /** This terminal was put out because the same user took over from another one. */
    public static class ETSessMultiKickNtf extends SessEvent {
    }

    /** This user's voice was turned off (mDisableVoice) or on. */
    public static class ETSessUserChatCtrl extends SessEvent {
        public boolean mDisableVoice;
    }

    /** The voice (mType 0) or text (mType 1) of user mUid was turned off (mDisable) or on. */
    public static class ETSessDisableVoiceText extends SessEvent {
        public int mTopSid;
        public int mSubSid;
        public int mUid;
        public int mType;
        public boolean mDisable;
    }

    public static class ETSessSetUserSpeakable extends SessEvent {
        public int mTopSid;
        public int mSubSid;
        public boolean mSet;
        public int[] mUids;
    }
}
