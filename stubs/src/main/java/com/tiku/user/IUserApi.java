// Stand-in for the sign-in SDK's user API; every call answers with one UserResponseRes.
// c(uid, passport, examId) records the exam the user chose (its callers know it by that name).
package com.tiku.user;

import com.tiku.user.response.UserResponseRes;

import rx.Observable;

public interface IUserApi {
    Observable<UserResponseRes> login(String user, String password);

    Observable<UserResponseRes> register(String password, String phone, String code, int courseId);

    Observable<UserResponseRes> checkPhone(String phone);

    Observable<UserResponseRes> requestVerifyCode(String phone, long delay);

    Observable<UserResponseRes> sendSmsCode(String phone, long delay);

    Observable<UserResponseRes> bindMobile(int uid, String phone, String code, String passport);

    Observable<UserResponseRes> updateUserInfo(int uid, String passport, String nickName, String faceUrl);

    Observable<UserResponseRes> modifyPassword(int uid, String passport, String oldPassword, String newPassword);

    Observable<UserResponseRes> reLogin(String token, String sign);

    Observable<UserResponseRes> refreshSecToken(Integer uid, String devId, String secInfo);

    Observable<UserResponseRes> checkKickOut(long uid, String devId, String secToken);

    Observable<UserResponseRes> c(Integer uid, String passport, String examId);
}
