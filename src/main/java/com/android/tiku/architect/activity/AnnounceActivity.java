/*
 * Lists the signed-in user's stored announcements and opens one in AnnounceDetailActivity when it
 * is tapped. onCreate inflates the layout and binds the views. getEnvironment then loads the list
 * from AnnounceStorage and either installs an AnnounceAdapter or shows the error page with the
 * no-content text. A tap marks that announcement as read, writes it back through the app's DAO,
 * and starts the detail screen for a result. When that screen returns, onActivityResult refreshes
 * the adapter so the list redraws.
 */
package com.android.tiku.architect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.adapter.AnnounceAdapter;
import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.storage.AnnounceStorage;
import com.android.tiku.architect.storage.bean.Announce;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AnnounceActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener {


    /**
     * 公告列表
     */
    @Bind(R.id.notification_list)
    ListView notification_list;

    /**
     * 返回 按钮
     */
    @Bind(R.id.tv_arrow_title)
    TextView tv_arrow_title;

    /**
     * 标题  公告
     */
    @Bind(R.id.tv_middle_title)
    TextView tv_middle_title;

    /**
     * 通知 适配器
     */
    private AnnounceAdapter adapter;
    /**
     * 公告 bean 的 List
     */
    private List<Announce> announceList;

    @Bind(R.id.error_page)
    CryErrorPage mErrorPage;
    /**
     * 1 创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_announce);
        // Binding has to happen before any view field is used below; the fields stay null until
        // then.
        ButterKnife.bind(this);

        tv_middle_title.setText("公告");

        tv_arrow_title.setOnClickListener(this);

        getEnvironment();

        notification_list.setOnItemClickListener(this);

    }


    /**
     * 2 初始化
     */
    private void  getEnvironment(){
        // The list is looked up by UserHelper's user id. A null or empty result leaves adapter
        // null and shows the empty page instead.
        announceList = AnnounceStorage.getInstance().getAnnounces(UserHelper.getUserId(AnnounceActivity.this));
        if(announceList != null && announceList.size() > 0) {
            adapter = new AnnounceAdapter(this , announceList);
            notification_list.setAdapter(adapter);
        } else{
            mErrorPage.setErrorDest(getString(R.string.common_no_content)).show(true);
        }

    }


    /**
     * 3 点击 返回按钮
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_arrow_title:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes announceList directly; the adapter was built from this same list
        // object.
        Announce clickAnnounce = announceList.get(position);

        // The in-memory object is changed first, so the list the adapter holds sees the flag, and
        // the DAO update then stores it.
        clickAnnounce.setIs_read(true);
        BaseApplication.getDbProxy().getAnnounceDao().update(clickAnnounce);

        openAnnounceDetail(clickAnnounce);
    }

    /**
     * 打开公告详情
     */
    private void openAnnounceDetail(Announce clickAnnounce) {
        Intent intent = new Intent();

        intent.setClass(this, AnnounceDetailActivity.class);
        intent.putExtra("title" , clickAnnounce.getTitle());
        // push_time is passed to Date as epoch milliseconds and formatted with the default-locale
        // date-time format, so the detail screen receives ready-made text.
        intent.putExtra("pushtime" , SimpleDateFormat.getDateTimeInstance().format(new Date(clickAnnounce.getPush_time())));
        intent.putExtra("content" ,clickAnnounce.getContent());

        // Request code 1 is not checked on return; any result triggers a refresh.
        startActivityForResult(intent, 1);
    }

    /**
     * 后退时从详情页 返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        adapter.notifyDataSetChanged();

        super.onActivityResult(requestCode, resultCode, data);
    }
}
