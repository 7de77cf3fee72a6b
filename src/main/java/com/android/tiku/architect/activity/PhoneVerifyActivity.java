/*
 * Screen where a logged-in user adds a phone number to the account. Tapping the verify button
 * checks the number's format and asks the user API about the phone; on success it sends an SMS
 * code and starts a 60-second countdown that locks the button. The title bar's right button then
 * submits phone and code to bindMobile, and success marks the stored user as mobile-verified
 * before moving on. The skip text goes straight to the same next-screen choice, while the back
 * arrow and the system back key both open the login screen. Each request is added to the inherited
 * subscriptions.
 */
package com.android.tiku.architect.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.ui.MyEditText;
import com.android.tiku.architect.frg.BaseFullLoadingFragment;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.tiku.user.DataApiFactory;
import com.tiku.user.response.UserResponseRes;
import com.yy.android.educommon.log.YLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class PhoneVerifyActivity extends BaseActivity implements View.OnClickListener{

    @Bind(R.id.tv_arrow_title)
    TextView mTvArrowTitle;
    @Bind(R.id.tv_middle_title)
    TextView mTvMiddleTitle;
    @Bind(R.id.btn_title_right)
    Button btnTitleRight;
    @Bind(R.id.et_phone)
    MyEditText etPhone;
    @Bind(R.id.btn_verify)
    Button btnVerify;
    @Bind(R.id.et_authcode)
    MyEditText etAuthcode;
    @Bind(R.id.tv_pass)
    TextView tvPass;
    /**
     * Created in onCreate and started only after checkPhone succeeds; cancelled in onDestroy so
     * ticks stop touching btnVerify once the screen is gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_verify_phone);

        // Binding must run before getEnvironment and the listener setup below, because those
        // dereference the bound fields.
        ButterKnife.bind(this);

        getEnvironment();

        // A 60000 ms total with a 1000 ms interval gives about sixty ticks, each rewriting the
        // verify button's label through TimeCount.
        countDownTimer = new TimeCount(60000L,1000L);

        btnVerify.setOnClickListener(this);
        tvPass.setOnClickListener(this);
    }

    /**
     * Fills in the shared title bar: fixed title text, the right button made visible as the
     * next-step action, and both the back arrow and the right button routed to onClick.
     */
    private void getEnvironment()
    {
        mTvMiddleTitle.setText("完善手机号");
        mTvArrowTitle.setOnClickListener(this);
        btnTitleRight.setText("下一步");
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // All four clickable views share this one listener and are told apart by view id.
        switch (view.getId()) {
            case R.id.tv_arrow_title:
                ActUtils.toLoginAct(this, true);
                break;
            case R.id.btn_title_right:
                bindPhone();
                break;
            case R.id.btn_verify:
                // The format check runs on the trimmed text, so spaces around the number do not
                // cause a rejection.
                if (isValidPhone(etPhone.getText().toString().trim())) {
                    requestSmsCode();
                } else {
                    ToastUtils.showShort(getApplicationContext(), "请输入正确的手机号码");
                }
                break;
            case R.id.tv_pass:
                getDataLoadHandler();
                break;
        }
    }

    /**
     * Picks the next screen from stored preferences: a saved second category name opens home,
     * otherwise the course manager opens. Used both after a successful bind and when the user
     * skips.
     */
    private void getDataLoadHandler() {
        if (!TextUtils.isEmpty(EduPrefStore.getInstance().getSecondCategoryName(this)))
        {
            ActUtils.startHomeAct(this,true);
        }
        else
        {
            ActUtils.toCourseMangerAct(this,true,false,true);
        }
    }

    /**
     * Both fields must be non-empty before the API is called; otherwise a toast is shown and
     * nothing is sent.
     */
    private void bindPhone(){
        // Hides any full loading fragment still on screen before this attempt starts.
        hideDialogFragment(BaseFullLoadingFragment.class);
        if (TextUtils.isEmpty(etPhone.getText())){
            ToastUtils.showShort(getApplicationContext(),"请输入手机号码");
        }else if(TextUtils.isEmpty(etAuthcode.getText())){
            ToastUtils.showShort(getApplicationContext(),"请输入验证码");
        }else{
        final String phone = etPhone.getText().toString().trim();
        final String authCode = etAuthcode.getText().toString().trim();

        // Sends the user id, trimmed phone, trimmed code and passport; the subscription is kept in
        // the inherited subscriptions.
        subscriptions.add(DataApiFactory.getInstance().getUserApi().bindMobile(UserHelper.getUserId(this).intValue(),phone,authCode, UserHelper.getUserPassport(this))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the main thread because the subscribeOn(mainThread) placed after
                        // doOnSubscribe governs it, while the earlier subscribeOn(io) still keeps
                        // the request itself off the UI thread.
                        showLoading2();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserResponseRes>() {
                    @Override
                    public void onNext(UserResponseRes userResponseRes) {
                        handleBindResult(userResponseRes);

                    }

                    @Override
                    public void onCompleted() {
                        // Loading is hidden on completion or error rather than in onNext, so it
                        // stays up while the result is handled.
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        YLog.error(this,e.getMessage());
                        ToastUtils.showShort(getApplicationContext(),"网络异常，绑定失败！");
                    }

                    // A null response is ignored. Success sets the verified flag, saves the user
                    // and navigates on; failure shows the server message followed by its code in
                    // parentheses.
                    public void handleBindResult(UserResponseRes res) {
                        if (res != null){
                            if(res.isSuccessful()) {
                                ToastUtils.showShort(getApplicationContext(),"手机号已被绑定");
                                // Reads the cached user, sets the flag and writes it back, so
                                // later reads see the phone as verified.
                                User user = UserHelper.getUser(getApplicationContext());
                                user.IsMobileVerified = true;
                                UserHelper.saveUser(getApplicationContext(),user);
                                getDataLoadHandler();
                            }else{
                                ToastUtils.showShort(getApplicationContext(),res.rMsg+"( "+res.rCode+" )");
                            }
                        }
                    }
                }));
        }
    }

    /**
     * Sends an SMS code to the given number, with 0L as the second argument; it is called only
     * from requestSmsCode after checkPhone succeeds. It shows no loading indicator and reports
     * only failures, because the countdown is already running by then.
     */
    private void showKickOutDialog(final String phoneNumber) {
        subscriptions.add(DataApiFactory.getInstance().getUserApi().sendSmsCode(phoneNumber,0L)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserResponseRes>() {
                    @Override
                    public void onNext(UserResponseRes userResponseRes) {
                        handleSmsResult(userResponseRes);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        YLog.error(this,e.getMessage());
                        ToastUtils.showShort(getApplicationContext(),"网络异常，短信获取失败！");
                    }

                    public void handleSmsResult(UserResponseRes res) {
                        if (res != null){
                            if(!res.isSuccessful()) {
                                ToastUtils.showShort(getApplicationContext(),res.rMsg+"( "+res.rCode+" )");
                            }
                        }
                    }
                }));
    }

    /**
     * First step of verification: checkPhone is asked about the trimmed number, and only a
     * successful answer triggers the SMS send.
     */
    private void requestSmsCode() {
        Map<String, String> map = new HashMap<>();
        map.put("mobilePhone", etPhone.getText().toString().trim());
        // Held as final so the inner subscriber can pass the same number to showKickOutDialog.
        final String phone = etPhone.getText().toString().trim();
        subscriptions.add(DataApiFactory.getInstance().getUserApi().checkPhone(phone)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoading2();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserResponseRes>() {
                    @Override
                    public void onNext(UserResponseRes userResponseRes) {
                        handleSmsResult(userResponseRes);

                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        YLog.error(this,e.getMessage());
                        ToastUtils.showShort(getApplicationContext(),"网络异常，");
                    }

                    public void handleSmsResult(UserResponseRes userResponseRes) {
                        if (userResponseRes != null){
                            if (userResponseRes.isSuccessful()){
                                // Locks the verify button and switches its background for the
                                // countdown; TimeCount.onFinish restores both.
                                btnVerify.setBackgroundResource(R.drawable.selector_verify_btn_bg);
                                btnVerify.setClickable(false);
                                countDownTimer.start();
                                showKickOutDialog(phone);
                            }else {
                                ToastUtils.showShort(getApplicationContext(),userResponseRes.rMsg+"( "+userResponseRes.rCode+" )");
                            }
                        }
                    }
                }));
    }


    /**
     * 验证手机格式
     */
    private boolean isValidPhone(String s){
        // Matches exactly eleven digits starting with 1; for example, 12345678901 passes, while
        // the ten-digit 1234567890 fails.
        String str = "^1[0-9]{1}[0-9]{1}[0-9]{8}$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(s);

        if (m.matches()){
            return true;
        }

        return false;
    }
    
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The base class handles the back press first, then the login screen is opened, the same
        // as with the title bar's back arrow.
        super.onBackPressed();
        ActUtils.toLoginAct(this,true);
    }

    /**
     * Countdown tied to btnVerify: each tick shows the whole seconds left, and finishing
     * re-enables the button with its normal label and background.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnVerify.setText("验证");
            btnVerify.setClickable(true);
            btnVerify.setBackgroundResource(R.drawable.selector_setting_btn_exit);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45300 ms left shows as 45.
            btnVerify.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
