// Stand-in for the classroom SDK's listener: what the classroom server tells a SuiteService
// (delivered on the main looper).
package com.zaltenex.edusdk;

import java.util.List;
import java.util.Map;

public interface SuiteListener {

    /** Login answer; 0 is success. */
    void onLoginResult(int result);

    /** Answer to a request; 0 is success. */
    void onResult(int errorCode);

    void onStateChanged(int state);

    /** The classroom status; 0 once the user is in the class. */
    void onStatusChanged(int status);

    /** The teacher uid started the class. */
    void onClassStarted(int uid);

    void onClassEnded(int uid);

    /** The app the teacher uses in the main area changed. */
    void onAppChanged(int appId);

    void onConfigChanged();

    /** The user's class permissions changed; read them with SuiteService.getPermissions(). */
    void onPermissionChanged();

    /** A classroom behavior began; type 1 is hand-up. */
    void onClassroomBehaviorBegin(int behaviorType);

    void onClassroomBehaviorEnd(int behaviorType);

    /** The students with a raised hand. */
    void onHandUpStudentChanged(List<Integer> uids);

    /** The students on the platform; the first is the one shown. */
    void onPlatformStudentChanged(List<Integer> uids);

    void onNoticeListUpdated(List<Notice> noticeList);

    void onSuiteChanged(String supplement);

    void onSuiteUpdated();

    void onSuiteReset(int num);

    void onReset();

    void onMicStarted(int resCode);

    void onMicStopped(int resCode);

    void onMicUserList(List<Integer> userList);

    void onMicUserChanged(int uid);

    void onMicUserRemoved(int uid);

    void onSecondaryUserList(List<Integer> userList);

    void onProductPush(boolean isUpdate, long orderTime, ProductPushData productPushData);

    void onProductPushed(boolean isUpdate, long channelId, ProductPushData data);

    void onGoodsListQueried(boolean success, List<Integer> goodsIds);

    /** Purchases per product and goods left per product. */
    void onGoodsCountChanged(Map<Integer, Integer> buyCountMap, Map<Integer, Integer> goodsCountMap);

    void onPayEnableChanged(boolean enable, int baseCount);

    void onCouponListUpdate(boolean isNewCome, List<Integer> couponIds);

    void onCouponStateChanged(boolean success, int res);

    void onCouponGranted(Map<Integer, Integer> grantedCoupons, Map<Integer, Integer> grantAgainCoupons);

    void onCouponClose();
}
