/*
 * Declares the failure display calls a failure-handling view receives, one for each error source:
 * suite results, yyService login and channel join, login, auth, resend checks, room info queries,
 * kick-out and disconnect. It also includes a join success notice.
 */
package com.zaltenex.liveclass.view.other.failhandle;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class FailHandleContract {
    public interface View extends IView<Presenter> {

        void onJoinSuccess();

        void showSuiteError(int errorCode);

        void showYYError(int errorCode, int subCode, String errorMsg);

        void showLoginFail(int errorCode, long currentTime, String errorMessage);

        void showJoinChannelError(int errorCode, String errorMsg);

        void showAuthFail(int errorCode, String token, String sessionToken, String points_uid);

        void showResendCheck(long sequence, long childId);

        void showQueryRoomInfoFail(long classId, String errorMessage);

        void showKickedOut(int errorCode, String errorMsg);

        void showDisconnected(int errorCode, String errorMsg);
    }

    public interface Presenter extends IPresenter<View> {
        /**
         * Lets a view read the room id held by the presenter.
         */
        long getRoomId();
    }
}
