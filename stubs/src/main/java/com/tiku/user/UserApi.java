// Stand-in for the sign-in server: accounts in memory. register makes one (with an SMS code that
// requestVerifyCode/sendSmsCode issued for the phone and wrote to the log, as an SMS would bring
// it); login accepts its password; the token from login is the passport the other calls check.
// One account is there from the start: WEB_USER, made on the web site by user name before phones
// were asked for, so it logs in with no phone verified.
package com.tiku.user;

import android.util.Log;

import com.tiku.user.entity.MsgInfo;
import com.tiku.user.exception.LoginException;
import com.tiku.user.response.UserResponseRes;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import rx.Observable;

class UserApi implements IUserApi {

    private static final String TAG = "UserApi";
    private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");

    private static class Account {
        int uid;
        String name;
        String password;
        String phone;
        String token;
        String nickName;
        String faceUrl;
        String examId;
        String secInfo;
        String secToken;
    }

    static final String WEB_USER = "tiku_learner";
    static final String WEB_PASSWORD = "learner123";

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1000;

    UserApi() {
        Account web = new Account();
        web.uid = nextUid++;
        web.name = WEB_USER;
        web.password = WEB_PASSWORD;
        accounts.add(web);
    }

    private static Observable<UserResponseRes> answer(final Callable<UserResponseRes> call) {
        return Observable.fromCallable(call);
    }

    private static UserResponseRes reply(int code, String msg) {
        UserResponseRes res = new UserResponseRes();
        res.rCode = code;
        res.rMsg = msg;
        return res;
    }

    private static UserResponseRes ok(Account account) {
        UserResponseRes res = new UserResponseRes();
        res.rMsg = "ok";
        res.data = new UserResponseRes.UserResponseData();
        res.data.uid = account.uid;
        res.data.uName = account.name;
        res.data.token = account.token;
        res.data.faceUrl = account.faceUrl;
        res.data.isMobileVerified = account.phone == null ? 0 : 1;
        res.data.phone = account.phone;
        res.data.nickName = account.nickName;
        res.data.secInfo = account.secInfo;
        res.data.secToken = account.secToken;
        return res;
    }

    private synchronized Account find(long uid) {
        for (Account account : accounts) {
            if (account.uid == uid) {
                return account;
            }
        }
        return null;
    }

    private synchronized Account findByNameOrPhone(String user) {
        for (Account account : accounts) {
            if (user.equals(account.name) || user.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private Account signedIn(long uid, String passport) {
        Account account = find(uid);
        return account != null && account.token != null && account.token.equals(passport) ? account : null;
    }

    /** Null when the phone may take a new account, else the refusal. */
    private UserResponseRes phoneRefusal(String phone) {
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return reply(1001, "手机号格式不正确");
        }
        if (findByNameOrPhone(phone) != null) {
            return reply(1002, "该手机号已被注册");
        }
        return null;
    }

    private synchronized boolean takeCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public Observable<UserResponseRes> login(final String user, final String password) {
        return Observable.defer(() -> {
            Account account = findByNameOrPhone(user);
            if (account == null) {
                return Observable.error(new LoginException("用户不存在", 1101, null));
            }
            if (!account.password.equals(password)) {
                return Observable.error(new LoginException("密码错误", 1102, null));
            }
            account.token = newToken();
            account.secInfo = newToken();
            return Observable.just(ok(account));
        });
    }

    @Override
    public Observable<UserResponseRes> register(final String password, final String phone, final String code,
                                                final int courseId) {
        return answer(() -> {
            UserResponseRes refusal = phoneRefusal(phone);
            if (refusal != null) {
                return refusal;
            }
            if (!takeCode(phone, code)) {
                return reply(1003, "验证码错误");
            }
            Account account = new Account();
            synchronized (this) {
                account.uid = nextUid++;
                accounts.add(account);
            }
            account.name = phone;
            account.phone = phone;
            account.password = password;
            account.token = newToken();
            account.secInfo = newToken();
            return ok(account);
        });
    }

    @Override
    public Observable<UserResponseRes> checkPhone(final String phone) {
        return answer(() -> {
            UserResponseRes refusal = phoneRefusal(phone);
            return refusal != null ? refusal : reply(0, "ok");
        });
    }

    @Override
    public Observable<UserResponseRes> requestVerifyCode(final String phone, long delay) {
        return answer(() -> {
            if (phone == null || !PHONE.matcher(phone).matches()) {
                return reply(1001, "手机号格式不正确");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            synchronized (this) {
                smsCodes.put(phone, code);
            }
            Log.i(TAG, "SMS to " + phone + ": code " + code);
            return reply(0, "ok");
        });
    }

    @Override
    public Observable<UserResponseRes> sendSmsCode(String phone, long delay) {
        return requestVerifyCode(phone, delay);
    }

    @Override
    public Observable<UserResponseRes> bindMobile(final int uid, final String phone, final String code,
                                                  final String passport) {
        return answer(() -> {
            Account account = signedIn(uid, passport);
            if (account == null) {
                return reply(1004, "登录已失效");
            }
            UserResponseRes refusal = phoneRefusal(phone);
            if (refusal != null) {
                return refusal;
            }
            if (!takeCode(phone, code)) {
                return reply(1003, "验证码错误");
            }
            account.phone = phone;
            return ok(account);
        });
    }

    @Override
    public Observable<UserResponseRes> updateUserInfo(final int uid, final String passport, final String nickName,
                                                      final String faceUrl) {
        return answer(() -> {
            Account account = signedIn(uid, passport);
            if (account == null) {
                return reply(1004, "登录已失效");
            }
            account.nickName = nickName;
            account.faceUrl = faceUrl;
            return ok(account);
        });
    }

    @Override
    public Observable<UserResponseRes> modifyPassword(final int uid, final String passport, final String oldPassword,
                                                      final String newPassword) {
        return answer(() -> {
            Account account = signedIn(uid, passport);
            if (account == null) {
                return reply(1004, "登录已失效");
            }
            if (!account.password.equals(oldPassword)) {
                return reply(1102, "密码错误");
            }
            account.password = newPassword;
            return reply(0, "密码修改成功");
        });
    }

    @Override
    public Observable<UserResponseRes> reLogin(final String token, String sign) {
        return answer(() -> {
            synchronized (this) {
                for (Account account : accounts) {
                    if (token != null && token.equals(account.token)) {
                        return ok(account);
                    }
                }
            }
            return reply(1004, "登录已失效");
        });
    }

    @Override
    public Observable<UserResponseRes> refreshSecToken(final Integer uid, final String devId, final String secInfo) {
        return answer(() -> {
            Account account = uid == null ? null : find(uid);
            if (account == null || secInfo == null || !secInfo.equals(account.secInfo)) {
                return reply(1005, "安全信息无效");
            }
            account.secToken = newToken();
            return ok(account);
        });
    }

    @Override
    public Observable<UserResponseRes> checkKickOut(final long uid, String devId, final String secToken) {
        return answer(() -> {
            Account account = find(uid);
            if (account == null) {
                return reply(1006, "用户不存在");
            }
            UserResponseRes res = ok(account);
            // The account has taken a newer token on another device since this one got its own.
            if (account.secToken != null && !account.secToken.equals(secToken)) {
                res.data.doKick = 1;
                res.data.msginfo = new MsgInfo("下线通知", "您的账号已在其他设备登录，请重新登录", "");
            }
            return res;
        });
    }

    @Override
    public Observable<UserResponseRes> c(final Integer uid, final String passport, final String examId) {
        return answer(() -> {
            Account account = uid == null ? null : signedIn(uid, passport);
            if (account == null) {
                return reply(1004, "登录已失效");
            }
            account.examId = examId;
            return ok(account);
        });
    }
}
