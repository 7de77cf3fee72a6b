/*
 * Hosts MyPaperExamFragment in a frame under a title bar whose back arrow finishes the screen. The
 * fragment is added only on first creation, and each resume asks it to load through lazyLoad.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.frg.MyPaperExamFragment;
import com.android.tiku.daoyou.R;

/**
 * 我的试卷: the papers the user has bought, grouped by box (MyPaperExamFragment).
 */
public class UserExamListActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserExamListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_frame);
        ((TextView) findViewById(R.id.tv_middle_title)).setText(R.string.user_exam_list_title);
        findViewById(R.id.tv_arrow_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.screen_content, MyPaperExamFragment.newInstance())
                    .commit();
        }
    }

    /**
     * The fragment is found by its container id, so this works for both a freshly added fragment
     * and a restored one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Loaded once, when the screen first shows it (as the my-course pager loads its pages).
        ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.screen_content)).lazyLoad();
    }
}
