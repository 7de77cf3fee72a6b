/*
 * Shows the recommended courses for the stored box category, loaded through CommonDataLoader into
 * HomeExcellentCourseAdapter. When started with an activityId extra, the visit is logged and
 * counted as an event with both analytics services before the list loads. A tap opens
 * ExcellentCourseDetailActivity for that course and adds the Recommend itself as the "recommend"
 * extra. An empty or failed load shows the error page instead of the list.
 */
package com.android.tiku.architect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiku.architect.adapter.HomeExcellentCourseAdapter;
import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.Recommend;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 精品推荐: the recommended courses of the current subject. A course opens its detail as a
 * recommendation (shared before it is bought). Reached from an activity (app://redirect/activity,
 * extras activityId and from, counted as an event) and from the old homes (extra title).
 */
public class ExcellentRecommendCourseActivity extends BaseActivity {

    private HomeExcellentCourseAdapter adapter;
    private CryErrorPage errorPage;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity.
     */
    public static void start(Context context, int activityId, String from) {
        Intent intent = new Intent(context, ExcellentRecommendCourseActivity.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_excellent_recommend_course);
        // Only a non-empty title replaces the one set in the layout.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_middle_title)).setText(title);
        }
        findViewById(R.id.tv_arrow_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only start() puts activityId, so openings through other intents count no event. For
        // example, activityId 7 counts the event "activity_7".
        if (getIntent().hasExtra("activityId")) {
            String event = "activity_" + getIntent().getIntExtra("activityId", 0);
            LogUtils.d(this, event + " from " + getIntent().getStringExtra("from"));
            MobclickAgent.onEvent(this, event);
            HiidoUtil.onEvent(this, event);
        }
        errorPage = (CryErrorPage) findViewById(R.id.recommend_course_error_page);
        ListView listView = (ListView) findViewById(R.id.lv_recommend_course);
        adapter = new HomeExcellentCourseAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's Recommend goes both by id and as a whole extra to the detail
                // screen.
                Recommend recommend = adapter.getItem(position);
                Intent intent = ExcellentCourseDetailActivity.createIntent(ExcellentRecommendCourseActivity.this,
                        recommend.id, true);
                intent.putExtra("recommend", recommend);
                startActivity(intent);
            }
        });
        loadCourses();
    }

    private void loadCourses() {
        showLoading2();
        CommonDataLoader.getInstance().getRecommendList(this, this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                hideLoading();
                List<Recommend> courses = (List<Recommend>) data;
                // A null or empty list goes through onDataFail as DATA_EMPTY, so it shows on the
                // same error page as a failure.
                if (courses == null || courses.isEmpty()) {
                    onDataFail(DataFailType.DATA_EMPTY);
                    return;
                }
                adapter.setData(courses);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDataFail(DataFailType type) {
                hideLoading();
                // DATA_EMPTY gets its own text. Other failures show their own description.
                errorPage.setErrorDest(type == DataFailType.DATA_EMPTY ? "暂无推荐课程" : type.getDescription()).show(true);
            }
        }, EduPrefStore.getInstance().getBoxCategoryId(this), 100);
    }
}
