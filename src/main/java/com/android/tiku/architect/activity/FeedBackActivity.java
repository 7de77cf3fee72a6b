/*
 * A feedback form that sends the user's text, an optional phone number and zipped log files to the
 * server. onCreate inflates the layout, binds its views and wires the back arrow and the title-bar
 * submit button. Submitting checks that the content is not empty, shows a full-screen loading
 * dialog and hands off to sendFeedback. That method zips the logs and sends the request on an IO
 * thread, then reports the result back on the main thread. The loading dialog is hidden on both
 * completion and error.
 */
package com.android.tiku.architect.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.frg.BaseFullLoadingFragment;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.utils.Manifest;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.utils.local_log.FeedbackController;
import com.android.tiku.architect.utils.local_log.FeedbackLogLevelEnum;
import com.android.tiku.architect.utils.local_log.LocalLog;
import com.android.tiku.architect.utils.local_log.ZipUtils;
import com.android.tiku.daoyou.R;
import com.zaltenex.liveclass.CLog;
import com.yy.android.educommon.log.YLog;

import java.io.File;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.tv_arrow_title)
    TextView mTvArrowTitle;

    @Bind(R.id.tv_middle_title)
    TextView mTvMiddleTitle;

    @Bind(R.id.btn_title_right)
    Button btnTitleRight;

    @Bind(R.id.ett_content)
    EditText ettContent;

    @Bind(R.id.ett_phone)
    EditText ettPhone;
    @Bind(R.id.cb_upload_log)
    CheckBox cbUploadLog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The layout has to be set before ButterKnife.bind, which looks up every annotated
            // field in it.
            setContentView(R.layout.act_feed_back);
            ButterKnife.bind(this);
            getEnvironment();
        }

    /**
     * 实现事件
     */
    private void getEnvironment() {
        mTvMiddleTitle.setText("意见反馈");
        mTvArrowTitle.setOnClickListener(this);

        // The shared title bar's right button is reused as the submit button.
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setText("提交");
        btnTitleRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_arrow_title:
                this.onBackPressed();
                break;
            case R.id.btn_title_right:
                String content = ettContent.getText().toString();
                // Empty content returns before the loading dialog appears, so nothing needs to be
                // hidden on this path.
                if(TextUtils.isEmpty(content)){
                    ToastUtils.showShort(this,"反馈内容不能为空");
                    return;
                }
                showDialogFragment(BaseFullLoadingFragment.class);
                String phone = ettPhone.getText().toString();
                if(!TextUtils.isEmpty(phone)){
                    // For example, content "abc" with phone "123" is sent as "abc<br>123"; with no
                    // phone the content is sent unchanged.
                    content = content+"<br>"+phone;
                }
                sendFeedback(content,cbUploadLog.isChecked());
                break;
        }
    }

    private void sendFeedback(final String content,final boolean uploadLog) {
        Log.i("FeedBackActivity", "send local log info to server");
        // The user is read on the calling thread before the background work starts. A null user is
        // sent as an empty name and id 0.
        final User user = UserHelper.getUser(FeedBackActivity.this);
        Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try{
                    // The local log file is chosen by today's date string, and the zip file is
                    // placed in that log file's directory.
                    File logFile = LocalLog.getLogFilePath(YLog.getDateString(new Date()));
                    String feebackPath = logFile.getParent() + File.separator + "log.zip";
                    File upload = new File(feebackPath);
                    List<String> cLogFiles = CLog.getLogFilePaths(Manifest.getAppId(getApplicationContext()));
                    // Index 0 is reserved for the local log and the other log paths fill indices 1
                    // to n, so the array is one longer than the path list.
                    File[] files = new File[cLogFiles.size()+1];
                    if(uploadLog && logFile.exists()){
                        files[0] = logFile;
                    }
                    for(int i=0;i<cLogFiles.size();i++){
                        files[i+1] = new File(cLogFiles.get(i));
                    }
                    ZipUtils.compress(files, upload);
                    // Runs synchronously on the IO thread; its Boolean result is what onNext later
                    // inspects.
                    Boolean sendResult = FeedbackController.getInstance().feedback(content,
                            upload.getAbsolutePath(),user != null ? user.Name : "",
                            user != null ? user.Id.intValue() : 0L, FeedbackLogLevelEnum.FEEDBACK);
                    subscriber.onNext(sendResult);
                    subscriber.onCompleted();
                }catch (Exception e){
                    // Any failure while zipping or sending goes to onError, which hides the dialog
                    // and shows the failure toast.
                    subscriber.onError(e);
                }
            }
        });
        // The work runs on the IO scheduler and the callbacks run on the main thread, so the views
        // and toasts can be touched safely there.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
            .mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                hideDialogFragment(BaseFullLoadingFragment.class);
            }

            @Override
            public void onError(Throwable e) {
                hideDialogFragment(BaseFullLoadingFragment.class);
                ToastUtils.showShort(getApplicationContext(), "反馈失败，请重试");
            }

            // Only a true result clears the form and shows the success toast.
            @Override
            public void onNext(Boolean result) {
                // After a failure toast here, onCompleted still runs and hides the loading dialog;
                // the form keeps its content so the user can retry.
                if (result == null || !result) {
                    ToastUtils.showShort(getApplicationContext(), "反馈失败，请重试");
                    return;
                }
                ettContent.setText(null);
                cbUploadLog.setChecked(false);
                ToastUtils.showShort(getApplicationContext(), "日志上传成功");
            }
        });

    }
}
