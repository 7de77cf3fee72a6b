/*
 * Lets a signed-in user change the password by entering the old one and the new one twice. Each
 * edit in the three fields reruns onTextChanged, which enables Save only while none of them is
 * empty. Save calls savePassword, which checks that the two new entries match and then sends the
 * change to the user API with the stored user id and passport. The request runs on the IO
 * scheduler and reports back on the main thread.
 */
package com.android.tiku.architect.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.tiku.user.DataApiFactory;
import com.tiku.user.response.UserResponseRes;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 修改密码act
 *
 */
public class ResetPasswordActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener {

    @Bind(R.id.tv_arrow_title)
    TextView mTvArrowTitle;

    @Bind(R.id.tv_middle_title)
    TextView mTvMiddleTitle;

    @Bind(R.id.et_original_password)
    EditText etOriginalPassword;

    @Bind(R.id.et_reset_password)
    EditText etResetPassword;

    @Bind(R.id.et_confirm_password)
    EditText etConfirmPassword;

    @Bind(R.id.btn_save)
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reset_password);
        // Binding must follow setContentView so the views exist before initTitle and initListeners
        // use them.
        ButterKnife.bind(this);
        initTitle();
        initListeners();
    }

    private void initTitle() {
        mTvMiddleTitle.setText("修改密码");
        mTvArrowTitle.setOnClickListener(this);
    }

    private void initListeners() {
        etOriginalPassword.addTextChangedListener(this);
        etResetPassword.addTextChangedListener(this);
        etConfirmPassword.addTextChangedListener(this);
        btnSave.setOnClickListener(this);
        // Save starts disabled until onTextChanged sees all three fields filled.
        btnSave.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_arrow_title:
                finish();
                break;
            case R.id.btn_save:
                savePassword();
                break;

            default:
                break;
        }
    }

    /**
     * The new password, the same twice, replaces the original one with the sign-in service; the
     * screen shows its answer and closes once it is done.
     */
    private void savePassword() {
        String newPassword = etResetPassword.getText().toString();
        // The comparison is exact and untrimmed: "abcd" and "abcd " differ, so the toast is shown
        // and no request is made.
        if (!newPassword.equals(etConfirmPassword.getText().toString())) {
            ToastUtils.showShort(getApplicationContext(), "两次输入的新密码不一致");
            return;
        }
        // No length rule applies to the new password here; the user id and passport come from
        // UserHelper, and the request is kept in the inherited subscriptions.
        subscriptions.add(DataApiFactory.getInstance().getUserApi().modifyPassword(UserHelper.getUserId(this),
                UserHelper.getUserPassport(this), etOriginalPassword.getText().toString(), newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserResponseRes>() {
                    @Override
                    public void onNext(UserResponseRes res) {
                        // The server's message is shown whatever the outcome, and the screen
                        // closes only when the response reports success, so a failure leaves the
                        // entered values in place.
                        ToastUtils.showShort(getApplicationContext(), res.rMsg);
                        if (res.isSuccessful()) {
                            finish();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any transport error lands here with a fixed message; no loading dialog
                        // is involved in this flow.
                        ToastUtils.showShort(getApplicationContext(), "网络异常，修改失败！");
                    }
                }));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only emptiness is checked, so spaces count as input and a blank-looking field can still
        // enable Save.
        if (TextUtils.isEmpty(etOriginalPassword.getText())
                || TextUtils.isEmpty(etResetPassword.getText())
                || TextUtils.isEmpty(etConfirmPassword.getText())) {
            btnSave.setEnabled(false);
        } else {
            btnSave.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


}
