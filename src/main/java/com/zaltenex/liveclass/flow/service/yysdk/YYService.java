/*
 * Drives the IProtoMgr protocol singleton and fans its events out to YYListeners. init2 sets up
 * the SDK, registers one main-looper handler in sdkHandlerMgr and watches login and service
 * events; joinChannel adds session events to that manager and leaveChannel removes them. login,
 * channel and service calls send requests, and the results come back through the handler methods
 * in registerHandler. requestChannelInfo starts a heartbeat that reschedules itself every 10
 * seconds through heartbeatHandler. A multi-kick event stores kickContext for
 * joinChannelWithMultiKick, and a successful join clears it.
 */
package com.zaltenex.liveclass.flow.service.yysdk;

import android.content.Context;
import android.util.SparseArray;

import com.duowan.mobile.YYApp;
import com.zaltenex.ghost.utils.NumberUtils;
import com.zaltenex.ghost.weak.WeakEventHandler;
import com.zaltenex.liveclass.AppId;
import com.zaltenex.liveclass.CLog;
import com.yy.mobile.YYHandler;
import com.yy.mobile.YYHandlerMgr;
import com.yyproto.outlet.IMediaVideo;
import com.yyproto.outlet.IProtoMgr;
import com.yyproto.outlet.ISession;
import com.yyproto.outlet.LoginEvent;
import com.yyproto.outlet.LoginRequest;
import com.yyproto.outlet.SDKParam;
import com.yyproto.outlet.SessEvent;
import com.yyproto.outlet.SessRequest;
import com.yyproto.outlet.SvcEvent;
import com.yyproto.outlet.SvcRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class YYService {

    /**
     * Set by the my-info event; the tuoRen and kickoff handlers only react to events for this uid,
     * so it is 0 until that event arrives.
     */
    private int uid;

    /**
     * Stored by joinChannel and reused by the multi-kick join, the channel info requests and the
     * heartbeat.
     */
    private long topSid, subSid;

    /**
     * Shared by the login, service and session watches, and exposed through getHandlerMgr.
     */
    private YYHandlerMgr sdkHandlerMgr = new YYHandlerMgr();
    private YYHandler handler;
    /**
     * The copy-on-write set lets listeners be added or removed while events are being dispatched,
     * and it drops duplicates.
     */
    private CopyOnWriteArraySet<YYListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Holds the context from the last multi-kick event; it stays non-null only until a join
     * succeeds.
     */
    private byte[] kickContext = null;
    /**
     * Counts heartbeats for the request context, so the third heartbeat sends "hello mobileYY 3".
     */
    private int heartbeatCount = 0;
    /**
     * Static, so it captures no outer instance; the owner is passed into handleEvent. Only message
     * 101 does anything, and it sends the next heartbeat.
     */
    private static class EventHandler extends WeakEventHandler<YYService> {
        @Override
        public void handleEvent(YYService owner, int what) {
            switch (what) {
                case 101:
                    owner.sendHeartbeat();
                    break;
            }
        }
    }
    private WeakEventHandler heartbeatHandler = new EventHandler().bind(this);

    /**
     * 初始化SDK
     *
     * @param context 上下文, 建议使用Application Context
     * @param appName 应用名
     * @param appVersion 应用版本
     */
    public void init2(Context context, String appName, String appVersion, String crashLogPath) {
        SDKParam.AppInfo appInfo = new SDKParam.AppInfo();
        // getBytes uses the platform default charset.
        appInfo.appname = appName.getBytes();
        appInfo.appVer = appVersion.getBytes();
        appInfo.terminalType = 131073L;
        appInfo.logPath = crashLogPath.getBytes();

        IProtoMgr.instance().init(context.getApplicationContext(), appInfo, null);
        // The handler goes into sdkHandlerMgr before that manager starts watching, so early login
        // and service events have a receiver.
        registerHandler(context);

        IProtoMgr.instance().getLogin().watch(sdkHandlerMgr);
        IProtoMgr.instance().getSvc().watch(sdkHandlerMgr);

        // 媒体配置
        Map<Integer, Integer> configs = new HashMap<Integer, Integer>();
        configs.put(101, 100);
        configs.put(201, 100);
        configs.put(105, 5);
        configs.put(307, 1);
        IProtoMgr.instance().getMedia().setConfigs(AppId.MEDIA, configs);
        YYApp.gContext = context.getApplicationContext();
    }

    /**
     * 释放SDK
     */
    public void release() {
        heartbeatHandler.release();
        // Once this is null, sendHeartbeat would fail, so requestChannelInfo must not be called
        // after release.
        heartbeatHandler = null;

        listeners.clear();
        IProtoMgr.instance().getLogin().revoke(sdkHandlerMgr);
        IProtoMgr.instance().getSvc().revoke(sdkHandlerMgr);
    }

    public void addListener(YYListener listener) {
        listeners.add(listener);
    }

    public void removeListener(YYListener listener) {
        listeners.remove(listener);
    }

    public YYHandlerMgr getHandlerMgr() {
        return sdkHandlerMgr;
    }

    public IMediaVideo getMediaService() {
        return IProtoMgr.instance().getMedia();
    }

    public ISession getSessionService() {
        return IProtoMgr.instance().getSess();
    }

    public int getUid() {
        return uid;
    }

    /**
     * 用户名密码登录
     *
     * @param account: 用户名
     * @param password: 密码
     */
    public void login(String account, String password) {
        CLog.i("LC:YYService", "login");

        byte[] passwordSha1 = IProtoMgr.instance().getLogin().getPasswdSha1(password);
        // The SDK computes the SHA-1 bytes, and they are turned into a String with the default
        // charset before being sent as the password.
        String strPassSha1 = new String(passwordSha1);

        SDKParam.LoginInfo loginInfo = new SDKParam.LoginInfo();
        loginInfo.account = account;
        loginInfo.passwd = strPassSha1;

        LoginRequest.LoginReqLogin reqLogin = new LoginRequest.LoginReqLogin(loginInfo.account, loginInfo.passwd);
        reqLogin.setCtx("yyeduapp_login_context");
        IProtoMgr.instance().getLogin().sendRequest(reqLogin);
    }

    /**
     * 三方票据登录
     *
     * @param account: 用户名
     * @param app3rdKey: 密码
     * @param userTicket 用户票据
     */
    public void loginWithToken(String account, String app3rdKey, String userTicket) {
        LoginRequest.LoginReqLogin reqLogin = new LoginRequest.LoginReqLogin(account, app3rdKey);
        reqLogin.setCtx("yyeduapp_login_context");
        // Token login uses type 255 and the same request context as password login, with the
        // ticket attached as bytes.
        reqLogin.setLoginType(255);
        reqLogin.set3rdPartyToken(userTicket.getBytes());
        IProtoMgr.instance().getLogin().sendRequest(reqLogin);
    }

    /**
     * 登出
     */
    public void logout() {
        CLog.i("LC:YYService", "loginout");

        LoginRequest.LoginReqLogout req = new LoginRequest.LoginReqLogout();
        IProtoMgr.instance().getLogin().sendRequest(req);
    }

    /**
     * 进入频道
     */
    public void joinChannel(long topSid, long subSid) {
        this.topSid = topSid;
        this.subSid = subSid;

        CLog.i("LC:YYService", "join channel");
        // The ids are narrowed to int for the SDK; the session watch is added only after the join
        // call has been issued.
        IProtoMgr.instance().getSess().join((int) this.topSid, (int) this.subSid, null, "appctx-001".getBytes());
        IProtoMgr.instance().getSess().watch(sdkHandlerMgr);
    }

    /**
     * 联动频道带多端踢人进入
     */
    public void joinChannelWithMultiKick() {
        CLog.i("LC:YYService", "join channel with multi kick");

        // This needs ids from an earlier joinChannel and a kickContext from a multi-kick event.
        // Otherwise only a warning is logged, and no request is sent and no listener is told.
        if (this.topSid > 0 && this.subSid > 0 && kickContext != null) {
            SparseArray<byte[]> kickDatas = new SparseArray<byte[]>();
            // The join data carries the stored kick context under key 1 and the string "1" under
            // key 2.
            kickDatas.put(1, kickContext);
            kickDatas.put(2, "1".getBytes());
            IProtoMgr.instance().getSess().join((int) this.topSid, (int) this.subSid, kickDatas, "appctx-001".getBytes());
            IProtoMgr.instance().getSess().watch(sdkHandlerMgr);
        } else {
            CLog.w("LC:YYService", "data is not available, join channel white multi kick fail!");
        }
    }

    /**
     * 请求频道信息
     */
    public void requestChannelInfo() {
        SessRequest.SessGetChInfoReq topInfoReq = new SessRequest.SessGetChInfoReq((int) topSid);
        IProtoMgr.instance().getSess().sendRequest(topInfoReq);

        // Subchannel info is asked for just the one stored subSid.
        int[] subSids = new int[]{(int) subSid};
        SessRequest.SessGetSubChInfoReq subInfoReq = new SessRequest.SessGetSubChInfoReq((int) topSid, subSids, true);
        IProtoMgr.instance().getSess().sendRequest(subInfoReq);
        // Calling this again restarts the heartbeat timer instead of adding a second loop, because
        // sendHeartbeat first removes any queued message.
        sendHeartbeat();
    }

    /**
     * 离开频道
     */
    public void leaveChannel() {
        CLog.i("LC:YYService", "leave channel");
        // Media is left before the session, and then the session watch is revoked.
        IProtoMgr.instance().getMedia().leave();
        IProtoMgr.instance().getSess().leave();
        IProtoMgr.instance().getSess().revoke(sdkHandlerMgr);
    }

    /**
     * 订阅服务
     */
    public void subscribeServices(int[] services) {
        CLog.i("LC:YYService", "subscribe services");
        SvcRequest.SvcSubscribeReq req = new SvcRequest.SvcSubscribeReq(services);
        IProtoMgr.instance().getSvc().sendRequest(req);
    }

    /**
     * 发送数据
     *
     * @param svcType 服务类型
     * @param topSid 多端服务频道号
     * @param subSid 多端服务子频道号
     * @param data 数据
     */
    public void sendData(int svcType, long topSid, long subSid, byte[] data) {
        CLog.i("LC:YYService", "sendData svcType:" + svcType);
        // Uses the ids passed in rather than the stored channel ids.
        SvcRequest.SvcDataReq req = new SvcRequest.SvcDataReq(svcType, (int) topSid, (int) subSid, data);
        IProtoMgr.instance().getSvc().sendRequest(req);
    }

    private void registerHandler(Context context) {
        handler = new YYHandler(context.getMainLooper()){

            // 1. 登录结果回调
            @YYHandler.MessageHandler(message = 10001)
            public void handlerLoginRes(LoginEvent.LoginResEvent ev) {
                CLog.i("LC:YYService", "login result " + ev.rescode);
                // Only result code 200 counts as success, and any other code is passed on with its
                // message.
                boolean success = (ev.rescode == 200);
                for (YYListener listener : listeners) {
                    final String msg = YYUtils.getLoginMessage(ev.rescode, ev.udbRes);
                    listener.onLoginResult(success, ev.rescode, ev.udbRes, msg);
                }
            }

            // 2. 知道了用户的uid
            @YYHandler.MessageHandler(message = 10011)
            public void handlerMyInfo(LoginEvent.ETMyInfo ev) {
                CLog.i("LC:YYService", "onMyInfo uid: " + (long) ev.uinfo.getIntVal(1));
                // The uid is read from integer field 1 of the user info and narrowed to int.
                uid = (int)ev.uinfo.getIntVal(1);
            }

            @YYHandler.MessageHandler(message = 10019)
            public void onLoginKickOff(LoginEvent.ETLoginKickoff ev) {
                for (YYListener listener : listeners) {
                    // Uses code 4 with needConfirm false, unlike the multi-kick prompt, which also
                    // uses 4 but asks for confirmation.
                    listener.onError(4, "您的帐号在别处登录，您被迫下线。", false);
                }
            }

            // 3. 频道加入结果
            @YYHandler.MessageHandler(message = 20001)
            public void handlerChannelJoin(SessEvent.ETSessJoinRes ev) {
                CLog.i("LC:YYService", "join channel result " + ev.mErrId);

                // Both the success flag and code 200 are required, and the stored kick context is
                // dropped before listeners hear the result.
                boolean success = ev.mSuccess && (ev.mErrId == 200);
                if (success) {
                    kickContext = null;
                }
                for (YYListener listener : listeners) {
                    final String msg = YYUtils.getEnterChannelMessage(ev.mErrId);
                    listener.onJoinResult(success, ev.mErrId, msg);
                }
            }

            @YYHandler.MessageHandler(message = 1)
            public void handlerOnSvcData(SvcEvent.ETSvcData ev) {
                CLog.d("LC:YYService", "on service data " + ev.mSvcType);
                for (YYListener listener : listeners) {
                    // The service payload is forwarded as-is, with no parsing.
                    listener.onServiceData(ev.mSvcType, ev.mData);
                }
            }

            @YYHandler.MessageHandler(message = 20014)
            public void onTuoRen(SessEvent.ETSessTuoRen ev) {
                // Only moves of this user are reported, with pid converted by NumberUtils.toLong.
                if ((long) ev.uid == uid) {
                    long cid = NumberUtils.toLong(ev.pid);
                    for (YYListener listener : listeners) {
                        listener.onTuoRen(cid);
                    }
                }
            }

            @YYHandler.MessageHandler(message = 20018)
            public void onMultiKickNtf(SessEvent.ETSessMultiKickNtf ev) {
                for (YYListener listener : listeners) {
                    listener.onError(2, "您已用其他方式进入课堂，此终端被迫退出！", false);
                }
            }

            @YYHandler.MessageHandler(message = 20016)
            public void onKickOff(SessEvent.ETSessKickoff ev) {
                CLog.d("LC:YYService", "ChannelMessage onKickOff uid:%d reason:%d", ev.uid);
                if (ev.uid == uid) {
                    String reason = new String(ev.reason);
                    // secs / 60 is integer division, so a 150-second ban reads as 2 minutes and
                    // any ban under 60 seconds reads as 0.
                    String msg = "您被管理员请出课堂," + (ev.secs / 60) + "分钟内无法进入。\n理由:" + reason;

                    for (YYListener listener : listeners) {
                        listener.onError(3, msg, false);
                    }
                }
            }

            @YYHandler.MessageHandler(message = 20017)
            public void onMultiKick(SessEvent.ETSessMultiKick ev) {
                // The context is kept so that a confirmed retry through joinChannelWithMultiKick
                // can pass it back.
                kickContext = ev.mKickContext;
                for (YYListener listener : listeners) {
                    listener.onError(4, "您已用其他方式进入课堂，是否退出其他而从此终端进入？", true);
                }
            }
        };
        sdkHandlerMgr.add(handler);
    }

    private void sendHeartbeat() {
        // 先移除已排队的心跳消息
        heartbeatHandler.removeMessages(101);
        heartbeatCount++;

        SessRequest.SessOnlineReq req = new SessRequest.SessOnlineReq((int) topSid, (int) topSid);
        req.setCtx("hello mobileYY " + heartbeatCount);
        IProtoMgr.instance().getSess().sendRequest(req);
        // Queues message 101, whose handler calls this method again 10 seconds later, so the loop
        // runs until the handler is released.
        heartbeatHandler.sendEmptyMessageDelayed(101, 10000L);
    }

}
