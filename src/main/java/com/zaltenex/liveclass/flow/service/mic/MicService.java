/*
 * Tracks a channel's mic state, voice permission and its lists of on-mic, speakable and secondary
 * users, and reports changes to registered MicListeners. attach wires in two sources of input. The
 * first is a YYHandler on the main looper that receives session events. The second is a
 * SuiteListener registered on the SuiteService. Session events are matched against the ids given
 * to setChannelIds, so those ids must be set before the events that depend on them arrive. Both
 * sources update the same state fields, and detach unregisters both.
 */
package com.zaltenex.liveclass.flow.service.mic;

import android.os.Looper;
import android.text.TextUtils;

import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.liveclass.CLog;
import com.yy.mobile.YYHandler;
import com.yy.mobile.YYHandlerMgr;
import com.yyproto.outlet.SessEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class MicService {

    /**
     * The copy-on-write set lets a listener add or remove listeners during a notification loop
     * without a ConcurrentModificationException, and it ignores duplicate listeners.
     */
    private CopyOnWriteArraySet<MicListener> listeners = new CopyOnWriteArraySet<>();

    private YYHandlerMgr handlerMgr;
    private YYHandler handler;
    private SuiteService suiteService;
    private SuiteListener suiteListener;

    private int channelType;
    private long topSid, subSid;
    /**
     * Int copies of the channel ids, compared with the channel fields of incoming session events;
     * they stay 0 until setChannelIds runs.
     */
    private int topSidValue;
    private int subSidValue;

    /**
     * onSubChInfo sets the state to 1 or 0, onMicStarted sets it to 2 and onMicStopped sets it to
     * 0.
     */
    private int micState = 0;
    private boolean voiceEnabled = true;
    /**
     * Listeners receive these same list instances, which later updates clear and refill, so a
     * listener that needs a stable snapshot must copy the list.
     */
    private List<Integer> micUsers = new ArrayList<>();
    private List<Integer> speakableUids = new ArrayList<>();
    private List<Integer> secondaryUsers = new ArrayList<>();


    /**
     * Both arguments must be non-null, because registerListeners adds a handler to handlerMgr and
     * a listener to suiteService straight away.
     */
    public void attach(YYHandlerMgr handlerMgr, SuiteService suiteService) {
        this.handlerMgr = handlerMgr;
        this.suiteService = suiteService;

        registerListeners();
    }

    public void detach() {
        // Needs a prior attach, since suiteService is used here without a null check.
        suiteService.removeListener(suiteListener);
        suiteService = null;
        suiteListener = null;

        if (handlerMgr != null) {
            if (handler != null) {
                handlerMgr.remove(handler);
                handlerMgr = null;
                handler = null;
            }
        }
    }

    public void setChannelIds(int channelType, long topSid, long subSid) {
        this.channelType = channelType;
        this.topSid = topSid;
        this.subSid = subSid;

        // The cast truncates ids outside int range.
        topSidValue = (int)this.topSid;
        subSidValue = (int)this.subSid;
    }

    private void updateMicState(int newState) {
        // A repeated report of the same state is ignored, so the user lists are cleared and
        // listeners are notified only on a real transition.
        if (micState == newState) {
            return;
        }
        // 清空麦上用户列表及麦上可说话列表
        micUsers.clear();
        speakableUids.clear();

        // The state is stored after the lists are cleared, so listeners see empty mic and
        // speakable lists; secondaryUsers is left unchanged.
        micState = newState;
        for (MicListener listener : listeners) {
            listener.onMicStateChanged(micState);
        }
    }

    public void setVoiceEnabled(boolean enabled) {
        if (this.voiceEnabled != enabled) {
            this.voiceEnabled = enabled;
            for (MicListener listener : listeners) {
                listener.onVoiceEnabledChanged(enabled);
            }
        }
    }

    /**
     * Replaces the whole list rather than merging it, so a uid that is missing from the new report
     * is dropped.
     */
    private void updateMicUsers(List<Integer> uids) {
        micUsers.clear();
        micUsers.addAll(uids);

        for (MicListener listener : listeners) {
            listener.onMicUsersChanged(micUsers);
        }
    }

    /**
     * Applies an incremental change: set adds each uid not already present, and unset removes one
     * matching entry per uid. For example, [3, 5] with set [5, 7] becomes [3, 5, 7]; then unset
     * [3, 9] gives [5, 7], and 9 is simply not found. Listeners are notified even when nothing
     * changed.
     */
    private void updateSpeakableUids(boolean set, int[] uids) {
        if (set) {
            for (int uid : uids) {
                boolean found = false;
                for (int u : speakableUids) {
                    if (uid == u) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    speakableUids.add(uid);
                }
            }
        } else {
            for (int uid : uids) {
                for (int i = 0; i < speakableUids.size(); i++) {
                    if (speakableUids.get(i) == uid) {
                        // Breaking right after remove keeps the index loop valid, and because set
                        // never inserts duplicates, one removal per uid is enough.
                        speakableUids.remove(i);
                        break;
                    }
                }
            }
        }

        for (MicListener listener : listeners) {
            listener.onSpeakableUidsChanged(speakableUids);
        }
    }

    private void updateSecondaryUsers(List<Integer> uids) {
        secondaryUsers.clear();
        secondaryUsers.addAll(uids);
        for (MicListener listener : listeners) {
            listener.onSecondaryUsersChanged(secondaryUsers);
        }
    }

    private void registerListeners() {
        // 客户消息
        handler = new YYHandler(Looper.getMainLooper()){

            @YYHandler.MessageHandler(message = 20040)
            public void onUserChatCtrl(SessEvent.ETSessUserChatCtrl ev) {
                setVoiceEnabled(!ev.mDisableVoice);
            }

            @YYHandler.MessageHandler(message = 20015)
            public void onSubChInfo(final SessEvent.ETGetSubChInfoKeyVal ev) {
                CLog.d("LC:MicService", "ChannelMessage get onSubChInfo sid " + topSid
                        + " ch size " + ev.chInfos.length);

                // Each entry is checked on its own: another subchannel, an empty status or an
                // unparsable value skips only that entry.
                for (SessEvent.ChInfoKeyVal chInfo : ev.chInfos) {
                    CLog.d("LC:MicService", "get onSubChInfo sid " + topSid +
                            "chInfos size " + chInfo.strVal.size());
                    // 子频道号
                    byte[] subSidBytes = chInfo.getStrVal(257);
                    String subSidStr = new String(subSidBytes);
                    try {
                        // Missing or non-numeric bytes make new String or the parse throw, and the
                        // catch below logs the failure and moves on to the next entry.
                        long iSubSid = Long.parseLong(subSidStr);
                        if (iSubSid != subSid) {
                            continue;
                        }
                        // 上麦状态
                        byte[] chatStatusBytes = chInfo.getStrVal(275);
                        String chatStatusStr = new String(chatStatusBytes);
                        if (TextUtils.isEmpty(chatStatusStr)) {
                            continue;
                        }

                        // Only 0 and 1 change anything: "0" calls updateMicState(1), "1" calls
                        // updateMicState(0), and "2" is ignored.
                        int chatStatus = Integer.parseInt(chatStatusStr);
                        if (chatStatus == 0) {
                            // 开启上麦
                            updateMicState(1);
                        } else if (chatStatus == 1) {
                            // 关闭上麦
                            updateMicState(0);
                        }
                    }catch(Exception e) {
                        // subSidStr is reused as the log text, and it holds the raw subchannel
                        // string even when the status parse was what failed.
                        subSidStr = "onSubChInfo parseLong exception sid=" + subSidStr;
                        CLog.i("LC:MicService", subSidStr);
                    }
                }
            }

            @YYHandler.MessageHandler(message = 20041)
            public void onDisableVoiceText(SessEvent.ETSessDisableVoiceText ev) {
                CLog.d("LC:MicService", "ChannelMessage onDisableVoiceText Type: " + ev.mType + " Disable: " + ev.mDisable + " UID: " + ev.mUid);
                // Only type 0 for this exact top and sub channel changes voice permission; other
                // types are logged and dropped.
                if (topSidValue == ev.mTopSid && subSidValue == ev.mSubSid) {
                    switch (ev.mType) {
                        case 0:
                            setVoiceEnabled(!ev.mDisable);
                            break;
                    }
                }
            }

            @YYHandler.MessageHandler(message = 20043)
            public void onSetUserSpeakable(SessEvent.ETSessSetUserSpeakable ev) {
                CLog.d("LC:MicService", "ChannelMessage onSetUserSpeakable set: " + ev.mSet);
                if (ev.mTopSid == topSidValue && ev.mSubSid== subSidValue) {
                    updateSpeakableUids(ev.mSet, ev.mUids);
                }
            }
        };
        handlerMgr.add(handler);

        // SuiteService
        suiteListener = new SuiteListenerImpl() {
            @Override
            public void onMicUserList(List<Integer> userList) {
                updateMicUsers(userList);
            }

            @Override
            public void onSecondaryUserList(List<Integer> userList) {
                updateSecondaryUsers(userList);
            }

            @Override
            public void onMicUserChanged(int uid) {
                for (MicListener listener : listeners) {
                    listener.onMicUserChanged(uid);
                }
            }

            @Override
            public void onMicUserRemoved(int uid) {
                for (MicListener listener : listeners) {
                    listener.onMicUserRemoved(uid);
                }
            }

            @Override
            public void onMicStarted(int resCode) {
                // resCode is not checked, so any start result sets state 2 and any stop result
                // sets state 0.
                updateMicState(2);
            }

            @Override
            public void onMicStopped(int resCode) {
                updateMicState(0);
            }
        };
        suiteService.addListener(suiteListener);
    }
}
