// Stand-in for the classroom SDK's no-op listener: override only the callbacks needed.
package com.zaltenex.edusdk;

import java.util.List;
import java.util.Map;

public class SuiteListenerImpl implements SuiteListener {

    @Override
    public void onLoginResult(int result) {
    }

    @Override
    public void onResult(int errorCode) {
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onClassStarted(int uid) {
    }

    @Override
    public void onClassEnded(int uid) {
    }

    @Override
    public void onAppChanged(int appId) {
    }

    @Override
    public void onConfigChanged() {
    }

    @Override
    public void onPermissionChanged() {
    }

    @Override
    public void onClassroomBehaviorBegin(int behaviorType) {
    }

    @Override
    public void onClassroomBehaviorEnd(int behaviorType) {
    }

    @Override
    public void onHandUpStudentChanged(List<Integer> uids) {
    }

    @Override
    public void onPlatformStudentChanged(List<Integer> uids) {
    }

    @Override
    public void onNoticeListUpdated(List<Notice> noticeList) {
    }

    @Override
    public void onSuiteChanged(String supplement) {
    }

    @Override
    public void onSuiteUpdated() {
    }

    @Override
    public void onSuiteReset(int num) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onMicStarted(int resCode) {
    }

    @Override
    public void onMicStopped(int resCode) {
    }

    @Override
    public void onMicUserList(List<Integer> userList) {
    }

    @Override
    public void onMicUserChanged(int uid) {
    }

    @Override
    public void onMicUserRemoved(int uid) {
    }

    @Override
    public void onSecondaryUserList(List<Integer> userList) {
    }

    @Override
    public void onProductPush(boolean isUpdate, long orderTime, ProductPushData productPushData) {
    }

    @Override
    public void onProductPushed(boolean isUpdate, long channelId, ProductPushData data) {
    }

    @Override
    public void onGoodsListQueried(boolean success, List<Integer> goodsIds) {
    }

    @Override
    public void onGoodsCountChanged(Map<Integer, Integer> buyCountMap, Map<Integer, Integer> goodsCountMap) {
    }

    @Override
    public void onPayEnableChanged(boolean enable, int baseCount) {
    }

    @Override
    public void onCouponListUpdate(boolean isNewCome, List<Integer> couponIds) {
    }

    @Override
    public void onCouponStateChanged(boolean success, int res) {
    }

    @Override
    public void onCouponGranted(Map<Integer, Integer> grantedCoupons,
                                Map<Integer, Integer> grantAgainCoupons) {
    }

    @Override
    public void onCouponClose() {
    }
}
