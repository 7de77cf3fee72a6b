/*
 * Collects failure signals from three service listeners and three RxBus event types and forwards
 * each one to the attached view as a specific show call. The auth, yyService and suite listeners
 * are added in the constructor and removed in onDestroy, which also drops the service references.
 * The bus subscriptions run on the main thread until destroySignal() emits. Every forward checks
 * for an attached view, so events between detachView and attachView are dropped. Side effects that
 * need no view still happen: state reporting, the logout post and storing the room id.
 */
package com.zaltenex.liveclass.view.other.failhandle;

import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.StateReporter;
import com.zaltenex.liveclass.flow.message.activity.LogoutIMEvent;
import com.zaltenex.liveclass.flow.message.im.CheckReSendMessageEvent;
import com.zaltenex.liveclass.flow.message.im.OnLoginFailEvent;
import com.zaltenex.liveclass.flow.message.im.OnQueryRoomInfoFailEvent;
import com.zaltenex.liveclass.flow.service.auth.AuthListener;
import com.zaltenex.liveclass.flow.service.auth.AuthService;
import com.zaltenex.liveclass.flow.service.yysdk.YYListener;
import com.zaltenex.liveclass.flow.service.yysdk.YYListenerImpl;
import com.zaltenex.liveclass.flow.service.yysdk.YYService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FailHandlePresenter extends RxPresenter implements FailHandleContract.Presenter {

    protected FailHandleContract.View view;
    private AuthService authService;
    private AuthListener authListener;
    private YYService yyService;
    private YYListener yyListener;
    private SuiteService suiteService;
    private SuiteListener suiteListener;

    /**
     * Set by onTuoRen and read through getRoomId. It stays 0 until that callback runs.
     */
    private long roomId;

    public FailHandlePresenter(AuthService authService, YYService yyService, SuiteService suiteService) {

        this.authService = authService;
        authListener = new AuthListener() {

            // A successful auth produces no view call.
            @Override
            public void onAuthSuccess(String token, String sessionToken, String keyRoomId, String classId) {
            }

            @Override
            public void onAuthError(int errorCode, String token, String sessionToken, String points_uid) {
                if (view != null) {
                    view.showAuthFail(errorCode, token, sessionToken, points_uid);
                }
            }
        };
        this.authService.addListener(authListener);

        this.yyService = yyService;
        yyListener = new YYListenerImpl() {
            @Override
            public void onLoginResult(boolean success, int errorCode, int serviceCode, String msg) {
                // Only failures reach the view. A successful login produces no call.
                if (view != null && !success) {
                    view.showYYError(errorCode, serviceCode, msg);
                }
            }

            @Override
            public void onJoinResult(boolean success, int errorCode, String msg) {
                // Every join result is reported, success or not, before the view check, so
                // reporting does not depend on an attached view.
                StateReporter.report("HQ_CLASS_JOIN_CHANNEL", success, errorCode, msg);
                if (view != null && !success) {
                    view.showJoinChannelError(errorCode, msg);
                }
            }

            @Override
            public void onTuoRen(long roomId) {
                // The room id is stored before the view is told, so a view that reads getRoomId in
                // onJoinSuccess gets the new value.
                FailHandlePresenter.this.roomId = roomId;

                if (view != null) {
                    view.onJoinSuccess();
                }
            }


            // A logout event is posted first on every error. kickBySameUid then picks kicked-out
            // or disconnected for the view.
            @Override
            public void onError(int errorCode, String msg, boolean kickBySameUid) {
                // 退出聊天会话
                RxBus.getDefault().post(new LogoutIMEvent());

                if (view != null) {
                    if (kickBySameUid) {
                        view.showKickedOut(errorCode, msg);
                    } else {
                        view.showDisconnected(errorCode, msg);
                    }
                }
            }
        };
        this.yyService.addListener(yyListener);

        this.suiteService = suiteService;
        suiteListener = new SuiteListenerImpl() {
            @Override
            public void onResult(int errorCode) {
                // Zero counts as success and is ignored. Any other code, including a negative one,
                // is shown.
                if (errorCode != 0) {
                    if (view != null) {
                        view.showSuiteError(errorCode);
                    }
                }
            }
        };
        this.suiteService.addListener(suiteListener);

        // Each bus subscription delivers on the main thread and ends when destroySignal() emits.
        // The helper methods only pass event fields through to the view.
        RxBus.getDefault()
                .toObservable(OnLoginFailEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnLoginFailEvent>() {
                    @Override
                    public void call(OnLoginFailEvent event) {
                        onLoginFail(event);
                    }

                    public void onLoginFail(OnLoginFailEvent event) {
                        if (view != null) {
                            view.showLoginFail(event.getErrorCode(), event.getTimestamp(), event.getErrorMessage());
                        }
                    }
                });

        RxBus.getDefault()
                .toObservable(OnQueryRoomInfoFailEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnQueryRoomInfoFailEvent>() {
                    @Override
                    public void call(OnQueryRoomInfoFailEvent event) {
                        onQueryRoomInfoFail(event);
                    }

                    public void onQueryRoomInfoFail(OnQueryRoomInfoFailEvent event) {
                        if (null != view) {
                            // The event's int error code is cast to long to fit the first
                            // parameter.
                            view.showQueryRoomInfoFail((long) event.getErrorCode(), event.getErrorMessage());
                        }
                    }
                });

        RxBus.getDefault()
                .toObservable(CheckReSendMessageEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CheckReSendMessageEvent>() {
                    @Override
                    public void call(CheckReSendMessageEvent event) {
                        onCheckReSendMessage(event);
                    }

                    public void onCheckReSendMessage(CheckReSendMessageEvent event) {
                        if (null != view) {
                            view.showResendCheck(event.getSequence(), event.getChildId());
                        }
                    }
                });

    }

    @Override
    public void attachView(FailHandleContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each listener is removed from its service before that reference is cleared, since
        // removal needs both.
        authService.removeListener(authListener);
        authListener = null;
        authService = null;
        yyService.removeListener(yyListener);
        yyListener = null;
        yyService = null;
        suiteService.removeListener(suiteListener);
        suiteListener = null;
        suiteService = null;
    }

    @Override
    public long getRoomId() {
        return roomId;
    }
}
