/*
 * Runs the sign-up screen, where a user enters a phone number, a verification code and a password,
 * optionally picks an intended exam, and creates an account. Any edit in the three fields reruns
 * onTextChanged, which enables the register button only when all three are filled and the password
 * is 4 to 18 characters. The verify button checks the number's pattern, asks the user API about
 * it, then requests a code and starts a 60-second countdown that keeps the button locked. The
 * register button requires the agreement checkbox, submits, and on success saves the user and
 * routes to the home or course screen. Network calls run on the IO scheduler and deliver their
 * results on the main thread; the category spinner shares categoryList and selectedCategoryIndex
 * with the submit step.
 */
package com.android.tiku.architect.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.common.ui.MyEditText;
import com.android.tiku.architect.common.ui.PasswordLayout;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.UserDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.frg.BaseFullLoadingFragment;
import com.android.tiku.architect.model.IntentCourseCategory;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.ui.spinner.SpinnerView;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.Manifest;
import com.android.tiku.architect.utils.PropertiesUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.utils.Utils;
import com.android.tiku.daoyou.R;
import com.tiku.user.DataApiFactory;
import com.tiku.user.response.UserResponseRes;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 注册act
 *
 */
public class RegisterActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener {

    @Bind(R.id.tv_arrow_title)
    TextView mTvArrowTitle;

    @Bind(R.id.tv_middle_title)
    TextView mTvMiddleTitle;

    @Bind(R.id.et_phone)
    MyEditText etPhone;

    @Bind(R.id.btn_verify)
    Button btnVerify;

    @Bind(R.id.ll_phone_container)
    LinearLayout llPhoneContainer;

    @Bind(R.id.et_authcode)
    MyEditText etAuthcode;

    @Bind(R.id.btn_register)
    Button btnRegister;

    @Bind(R.id.cb_agree)
    CheckBox cbAgree;

    @Bind(R.id.tv_agreement)
    TextView tvAgreement;

    @Bind(R.id.passwork_llt)
    PasswordLayout passwordLayout;

    @Bind(R.id.tv_error_hint)
    TextView errorHint;

    /**
     * Looked up with findViewById in onCreate rather than bound, so it is null until then; it is
     * hidden when no exam choice is needed.
     */
    private SpinnerView spinnerView;

    //渠道来源标识
    private String sourceType;
    private final String assetPath = "/" + "assets" + "/" + "app_name";
    /**
     * A TimeCount of 60 s that ticks each second; it is started only after a code has been sent
     * and is cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    //选中的考试
    private int selectedCategoryIndex = -1;
    //考试类型列表
    private List<IntentCourseCategory> categoryList = new ArrayList<IntentCourseCategory>();

    /**
     * Order matters: the layout must be set before ButterKnife.bind, and the bound views must
     * exist before getEnvironment and getDataLoadHandler attach listeners; the timer is also
     * created before any verify request can start it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_register);

        ButterKnife.bind(this);
        spinnerView = (SpinnerView) findViewById(R.id.register_spinner_view);
        spinnerView.setOnSpinnerItemClickListener(new SpinnerView.OnSpinnerItemClickListener() {
            @Override
            public void onSpinnerItemClick(int index) {
                // The index is a position in categoryList, the same filtered list handed to the
                // spinner, so submitRegister can look the course up by it.
                selectedCategoryIndex = index;
            }
        });
        getEnvironment();
        getDataLoadHandler();
        loadSourceType();
        countDownTimer = new TimeCount(60000, 1000);

        loadCategories();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating btnVerify after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Sets the title text and makes the back arrow close the screen through onClick.
     */
    private void getEnvironment() {

        //设置title
        mTvMiddleTitle.setText("注册");
        mTvArrowTitle.setOnClickListener(this);

    }

    private void getDataLoadHandler() {
        String agreement = getString(R.string.text_agreement);
        SpannableString spannableString = new SpannableString(agreement);
        // Colours the agreement text blue from index 7 to its end; for a 12-character string that
        // is characters 7 to 11. The string resource must be at least 7 characters long, or
        // setSpan rejects the range.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_blue_0b86e5)), 7, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.append(spannableString);
        /**
         * 选择同意协议监听
         */
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        /**
         *  点击事件监听
         */
        btnRegister.setOnClickListener(this);
        // Starts disabled; onTextChanged is the only place that turns it back on.
        btnRegister.setEnabled(false);

        btnVerify.setOnClickListener(this);

        tvAgreement.setOnClickListener(this);

        // This activity is the single watcher for all three fields, so any edit reruns the full
        // check in onTextChanged.
        passwordLayout.addTextChangedListener(this);
        etPhone.addTextChangedListener(this);
        etAuthcode.addTextChangedListener(this);

        // When the manifest setting says no exam choice is needed, the spinner is hidden and
        // submitRegister skips its selection check.
        if (!Manifest.isNeedSelectExamInRegister(getApplicationContext())) {
            spinnerView.setVisibility(View.GONE);
        }
    }

    //读取渠道来源对应参数
    private void loadSourceType() {
        // Resolves sourceType from the app_name properties. The key is the last dot-separated part
        // of the package name (split takes a regex, hence the bracketed dot), so a package x.y.z
        // looks up z. A missing file or a missing key gives 101.
        Properties pro = PropertiesUtils.getInstance().getProperties(RegisterActivity.this, "app_name");
        if (null == pro) {
            sourceType = "101";
        } else {
            String packageName = getPackageName();
            String appName = packageName.split("[.]")[packageName.split("[.]").length - 1];
            sourceType = pro.getProperty(appName, "101");
        }
    }

    /**
     * 请求考试类型列表
     */
    private void loadCategories() {
        fetchCategories();
    }

    /**
     * 剔除1级考试类型，用2考试类型填充考试类型SpinnerView
     *
     * @param categories 考试类型
     */
    private void showLevelTwoCategories(List<IntentCourseCategory> categories) {
        // Clears first so that a repeated load replaces the entries instead of appending to them.
        if (categoryList != null) {
            categoryList.clear();
        }
        for (int i = 0; i < categories.size(); i++) {
            IntentCourseCategory category = categories.get(i);
            // Only level 2 entries are kept, in their original order; for example, levels [1, 2,
            // 2] keep the last two, which become spinner positions 0 and 1.
            if (category.level == 2) {
                categoryList.add(category);
            }
        }
        spinnerView.setCategoriesList(categoryList);
    }

    /**
     * 提交注册操作
     */
    private void submitRegister() {
        //需要选择高层专业且未选中
        if (selectedCategoryIndex == -1 && Manifest.isNeedSelectExamInRegister(getApplicationContext())) {
            ToastUtils.showShort(this, "请选择意向考试");
        } else {
            // Shows the loading dialog before the request; onCompleted or onError hides it again.
            showDialogFragment(BaseFullLoadingFragment.class);

            Map<String,String> param = new HashMap<String, String>();
            param.put("password",passwordLayout.getEditText().trim());
            param.put("phone",etPhone.getText().toString().trim());
            param.put("deviceId",Manifest.getDeviceId(RegisterActivity.this));
            param.put("code", etAuthcode.getText().toString().trim());
            param.put("SourceType",sourceType);

            // -1 is sent as the course id when no exam was picked, which can only happen when the
            // selection is not required.
            int courseId = -1;
            if(selectedCategoryIndex != -1){
                courseId = categoryList.get(selectedCategoryIndex).id;
            }
            // The request is kept in the inherited subscriptions. It runs on the IO scheduler and
            // its result is observed on the main thread, so the callbacks below may touch views.
            subscriptions.add(DataApiFactory.getInstance().getUserApi().register(passwordLayout.getEditText().trim(), etPhone.getText().toString().trim(),
                    etAuthcode.getText().toString().trim(), courseId).subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    showDialogFragment(BaseFullLoadingFragment.class);
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
            //subscribe在UI线程中
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    // The raw Subscriber hands over an Object, so the value is cast to
                    // UserResponseRes before it is handled.
                    handleRegisterResponse((UserResponseRes) o);
                }

                @Override
                public void onCompleted() {
                    hideDialogFragment(BaseFullLoadingFragment.class);
                }

                @Override
                public void onError(Throwable e) {
                    hideDialogFragment(BaseFullLoadingFragment.class);
                    ToastUtils.showShort(getApplicationContext(), "请求失败");
                }

                // A null response does nothing here; the dialog is still hidden in onCompleted.
                public void handleRegisterResponse(UserResponseRes response) {
                    if (response != null) {
                        if (response.isSuccessful() && response.data != null) {
                            User user = UserHelper.convertUserResponseToUser(response.data);
                            // The login time is stamped before saving, so the stored user carries
                            // the moment of registration.
                            user.lastLoginTime = System.currentTimeMillis();
                            UserHelper.saveUser(RegisterActivity.this, user);
                            // The password is saved trimmed, the same form that was sent in the
                            // request.
                            EduPrefStore.getInstance().savePassword(RegisterActivity.this, passwordLayout.getEditText()
                                    .trim());
                            ToastUtils.showShort(getApplicationContext(), "注册成功");
                            // This saved second-level category name decides the route below: a
                            // non-empty name goes to the home screen, an empty one to course
                            // management.
                            String majorCourseName = EduPrefStore.getInstance().getSecondCategoryName(RegisterActivity.this);
                            //打标签
                            addUserTag(PropertiesUtils.getInstance().getProperties(RegisterActivity.this, Constants.PROPERTIES_NAME)
                                    .getProperty(PropertiesUtils.getInstance().getPrefix() + "userTag"));
                            //已有专业则进入首页，否则进入课程管理
                            if (!TextUtils.isEmpty(majorCourseName)) {
                                ActUtils.startHomeAct(RegisterActivity.this, true);
                            } else {
                                ActUtils.toCourseMangerAct(RegisterActivity.this, true, true, true);
                            }
                            GlobalUtils.onEventProxy(RegisterActivity.this, "User_Register");
                        } else {
                            // A failure shows the server message with its code; for example, a
                            // message m with code 5 becomes "m ( 5 )".
                            ToastUtils.showShort(RegisterActivity.this, response.rMsg + " ( " + response.rCode + " )");
                        }
                    }
                }
            }));
        }
    }

    /**
     * 标签有效期为364天
     */
    private void addUserTag(String tags) {
        // The tag result is only logged, so a failed tag does not affect the registration that has
        // already succeeded.
        IBaseLoadHandler dataLoadHandler = new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object result) {
                LogUtils.d(this, "addUserTag success, code=" + result);
            }

            @Override
            public void onDataFail(DataFailType type) {
                LogUtils.e(this, "addUserTag fail");
            }
        };
        UserDataLoader dataLoader = UserDataLoader.getInstance();
        // The end time is the start plus 31449600000 ms, that is 364 days of 86400000 ms each;
        // both times are read from the clock at the call.
        dataLoader.addUserTag(this, null, dataLoadHandler, "1", tags,
                System.currentTimeMillis(), 31449600000L + System.currentTimeMillis());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 监听注册条件
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for every edit in any of the three fields and checks all of them each time. The
        // trimmed password must be 4 to 18 characters: "abc" keeps the button off, while "abcd"
        // turns it on if phone and code are non-empty. "   " is not empty but trims to length 0,
        // so it fails too.
        if (TextUtils.isEmpty(passwordLayout.getEditText())
                || passwordLayout.getEditText().trim().length() < 4
                || passwordLayout.getEditText().trim().length() > 18
                || TextUtils.isEmpty(etPhone.getText()) || TextUtils.isEmpty(etAuthcode.getText())) {
            btnRegister.setEnabled(false);
            // #40ffffff is white at alpha 0x40, about a quarter opaque, which marks the disabled
            // state.
            btnRegister.setTextColor(Color.parseColor("#40ffffff"));

        } else {
            btnRegister.setEnabled(true);
            btnRegister.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_arrow_title:
                finish();
                break;
            case R.id.btn_verify:
                //验证手机号码，此时验证失败弹出提示框
                if (showKickOutDialog(etPhone.getText().toString().trim())) {
                    checkPhoneRegistered();
                } else {
                    ToastUtils.showShort(getApplicationContext(), "请输入正确的手机号码");
                }
                break;

            case R.id.btn_register:
                /**
                 * 行为统计【注册】
                 */
                MobclickAgent.onEvent(this, "register_1");
                // The analytics events fire on every tap, before the agreement check, so taps that
                // are then rejected are counted as well.
                HiidoUtil.onEvent(RegisterActivity.this, "register_1");
                GlobalUtils.onEventProxy(RegisterActivity.this, "User_ClickGoRegister");

                // Registration is submitted only with the agreement box checked; otherwise a toast
                // asks for it.
                if (cbAgree.isChecked()) {
                    submitRegister();

                } else {
                    ToastUtils.showShort(getApplicationContext(), "请选择同意协议");
                }
                break;

            case R.id.tv_agreement:
                ActUtils.toUserHelpAct(this, false);
                break;

            default:
                break;
        }

    }

    /**
     * 验证手机号是否已注册
     */
    private void checkPhoneRegistered() {
        // The loading dialog covers this check only; sendVerifyCode shows none of its own.
        showDialogFragment(BaseFullLoadingFragment.class);

        subscriptions.add(DataApiFactory.getInstance().getUserApi().checkPhone(etPhone.getText().toString().trim()).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                hideDialogFragment(BaseFullLoadingFragment.class);
            }

            @Override
            public void onError(Throwable e) {
                hideDialogFragment(BaseFullLoadingFragment.class);
                ToastUtils.showShort(getApplicationContext(), "请求失败");
            }

            @Override
            public void onNext(Object o) {
                handleCheckPhoneResponse((UserResponseRes) o);
            }

            public void handleCheckPhoneResponse(UserResponseRes response) {
                // Only a successful check goes on to request a code; otherwise the server's
                // message is shown and the verify button stays usable.
                if (response.isSuccessful()) {
                    sendVerifyCode();
                } else {
                    ToastUtils.showShort(getApplicationContext(), response.rMsg);
                }
            }
        }));
    }

    /**
     * 发送验证码请求此时验证码尚未验证
     */
    private void sendVerifyCode() {

        // Guards the request with an empty-number check before the trimmed number is sent.
        if (TextUtils.isEmpty(etPhone.getText())) {
            ToastUtils.showShort(getApplicationContext(), "请输入手机号码");
        } else {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("mobilePhone", etPhone.getText().toString().trim());

            subscriptions.add(DataApiFactory.getInstance().getUserApi().requestVerifyCode(etPhone.getText().toString().trim(), 0L).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showShort(getApplicationContext(), "请求失败");
                }

                @Override
                public void onNext(Object o) {
                    handleVerifyResponse((UserResponseRes) o);
                }

                public void handleVerifyResponse(UserResponseRes response) {
                    // On success the countdown starts and btnVerify becomes unclickable with a
                    // different background; TimeCount.onFinish restores both after 60 s.
                    if (response != null && response.isSuccessful()) {
                        ToastUtils.showShort(getApplicationContext(), "验证码已发送");
                        countDownTimer.start();
                        btnVerify.setBackgroundResource(R.drawable.selector_verify_btn_bg);
                        btnVerify.setClickable(false);
                    } else {
                        ToastUtils.showShort(getApplicationContext(), "请求失败");
                    }
                }

            }));
        }
    }


    //验证手机号码
    public static boolean showKickOutDialog(String phone) {
        // Accepts exactly 11 digits starting with 1: "12345678901" matches, while "1234567890" (10
        // digits) or a number containing a space fails. Callers trim the input first, so outer
        // spaces do not matter.
        Pattern pattern = Pattern.compile("^1[0-9]{1}[0-9]{1}[0-9]{8}$");
        Matcher matcher = pattern.matcher(phone);

        return matcher.matches();

    }

    /**
     * 自定义CountDownTimer类
     */
    class TimeCount extends CountDownTimer {

        /**
         * Both values are in milliseconds; onCreate passes 60000 and 1000 for a 60-second run with
         * one tick per second.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {

            // Restores the label, clickability and background that sendVerifyCode changed, so a
            // new code can be requested.
            btnVerify.setText(getString(R.string.register_verify_code_view_notice));
            btnVerify.setClickable(true);
            btnVerify.setBackgroundResource(R.drawable.selector_setting_btn_exit);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down: 42999 ms displays "42秒".
            btnVerify.setText(millisUntilFinished / 1000 + "秒");

        }

    }

    /**
     * 拿到考试类型
     */
    private void fetchCategories() {
        // Every branch calls hideLoading and then fills the spinner. A null result, an empty list
        // and a failure all fall back to the local category list from Utils.
        CommonDataLoader.getInstance().getIntentCategories(this, this,
                new IBaseLoadHandler() {
                    @Override
                    public void onDataBack(Object result) {
                        hideLoading();

                        if (result == null) {
                            //没有返回数据，此时使用本地的类型列表
                            showLevelTwoCategories(Utils.getLocalCategoryJson(RegisterActivity.this));

                        } else {
                            // This local list shadows the categoryList field; it holds only the
                            // raw result, and the field itself is refilled in
                            // showLevelTwoCategories.
                            List<IntentCourseCategory> categoryList = (List<IntentCourseCategory>) result;
                            //请求成功但是返回的数据为空
                            if (categoryList == null || categoryList.size() <= 0) {
                                showLevelTwoCategories(Utils.getLocalCategoryJson(RegisterActivity.this));
                            } else {
                                showLevelTwoCategories(categoryList);
                            }
                        }
                    }

                    @Override
                    public void onDataFail(DataFailType type) {
                        hideLoading();
                        showLevelTwoCategories(Utils.getLocalCategoryJson(RegisterActivity.this));
                    }
                }, BaseApplication.appId);
    }

}
