package com.android.tiku.architect.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.helper.QrScanHelper;
import com.android.tiku.daoyou.R;

/**
 * 扫一扫: the device has no camera scanner here, so the code's text is typed or pasted in (or
 * handed over as the extra "content") and opened as a scan opens it: a knowledge-point code
 * starts its practice, any other code shows its question with the analysis.
 */
public class QRScanActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        ((TextView) findViewById(R.id.tv_middle_title)).setText(R.string.qr_scan_title);
        findViewById(R.id.tv_arrow_title).setOnClickListener(this);
        findViewById(R.id.qr_scan_open_view).setOnClickListener(this);
        inputView = (EditText) findViewById(R.id.qr_scan_input);
        String content = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            open(content);
        }
    }

    /** Hands the code's text to QrScanHelper, as the scan result. */
    private void open(String content) {
        Uri uri = Uri.parse(content.trim());
        if (uri.isHierarchical() && uri.getQueryParameter("knowledgeId") != null) {
            QrScanHelper.launchQrSolutionKnowledgeActivity(this, content, true);
        } else {
            QrScanHelper.launchQrSolutionActivity(this, content, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_arrow_title:
                finish();
                break;
            case R.id.qr_scan_open_view:
                String content = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(this, getString(R.string.qr_scan_input_hint));
                } else {
                    open(content);
                }
                break;
        }
    }
}
