/*
 * Shows one announcement passed in through intent extras: the title and push time as plain text,
 * and the content as HTML in a WebView. onCreate binds the views, sets the header labels and reads
 * the three extras. It sets result code 1 at the start, so the caller receives that result
 * whenever the screen finishes.
 */
package com.android.tiku.architect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.daoyou.R;

public  class AnnounceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回
     */
    @Bind(R.id.tv_arrow_title)
    TextView tv_arrow;
    /**
     * 标题
     */
    @Bind(R.id.tv_middle_title)
    TextView tv_title;

    @Bind(R.id.announce_detail_content)
    WebView announce_detail_content;


    @Bind(R.id.announce_detail_title)
    TextView mTitle;

    @Bind(R.id.announce_detail_pushtime)
    TextView mPushTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_announce_detail);

        ButterKnife.bind(this);
        //0 设置标题
        tv_arrow.setText("公告");
        tv_arrow.setOnClickListener(this);
        tv_title.setText("详情");

        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        String pushtime = intent.getStringExtra("pushtime");
        String content = intent.getStringExtra("content");


        mTitle.setText(title);
        mPushTime.setText(pushtime);

        // Passes null for the base URL and the history URL, so the extra is loaded directly as
        // HTML text in UTF-8.
        announce_detail_content.loadDataWithBaseURL(null , content , "text/html" ,"utf-8" , null);

        // Set before any click, so both the back key and the arrow return this code to the caller.
        setResult(1);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_arrow_title:
                finish();
                break;

        }
    }
}
