/*
 * Shows the result screen after a round of question brushing. The caller passes the right-answer
 * count, the start time and an all-right flag through start(), and onCreate binds the views before
 * getEnvironment reads those extras back. getEnvironment sets a range description from the count,
 * then shows either the all-right layout or the partial layout with the analysis link, enlarging
 * the count text in both cases. Clicks close the screen, post a ranking refresh event and close,
 * or open the exercise record screen.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.Utils;
import com.android.tiku.daoyou.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 刷题结果页
 */
public class BrushReportActivity extends BaseActivity implements View.OnClickListener {

    private int rightCount; // 做对题个数
    private long startTime; // 刷题开始时间
    private boolean allRight; // 是否全部做对
    private View backView; // 返回按钮
    private TextView titleView; // 付标题
    private TextView allFinishCountView; // 做对全部
    private TextView notAllFinishCountView; // 做错一题时
    private TextView challengeStartTimeView; // 挑战开始时间
    private TextView descView; // 一些描述
    private View showRankView; // 显示排行
    private TextView analysisView; // 刷题记录分析
    private View allFinishLayout; // 全都做对

    /**
     * The pattern keeps two spaces between the date and the time in the displayed challenge time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.CHINA);

    /**
     * 启动方法
     *
     * @param context     上下文
     * @param rightCount  做对的个数
     * @param startTime   开始时间
     * @param isAllRight  是否全对
     */
    public static void start(Context context, int rightCount, long startTime, boolean isAllRight) {
        Intent intent = new Intent(context, BrushReportActivity.class);
        // These three keys must match the ones read back in getEnvironment, or the defaults there
        // are used instead.
        intent.putExtra("extra_right_brush_count" , rightCount);
        intent.putExtra("extra_brush_start_time" , startTime);
        intent.putExtra("extra_is_all_right" , isAllRight);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_brush_report);

        backView = findViewById(R.id.tv_arrow_title);
        titleView = (TextView) findViewById(R.id.tv_middle_title);
        notAllFinishCountView = (TextView) findViewById(R.id.brush_report_not_all_finish_count_view);
        allFinishLayout = findViewById(R.id.brush_report_all_finish_layout);
        allFinishCountView = (TextView) findViewById(R.id.brush_report_all_finish_count_view);
        challengeStartTimeView = (TextView) findViewById(R.id.brush_report_challenge_start_time);
        descView = (TextView) findViewById(R.id.brush_report_desc_view);
        showRankView = findViewById(R.id.brush_report_show_rank_view);
        analysisView = (TextView) findViewById(R.id.show_brush_record_analysis_view);

        // Must run after every findViewById above, because it writes into the description, count,
        // layout and analysis views.
        getEnvironment();

        backView.setOnClickListener(this);
        showRankView.setOnClickListener(this);
        analysisView.setOnClickListener(this);

        titleView.setText(getString(R.string.brush_report_notice_string));
    }

    /**
     * 读取启动参数并显示结果
     */
    private void getEnvironment() {
        // Missing extras fall back to 0, 0 and false, so a bare launch shows the not-all-right
        // branch with a count of 0 and a start time at the epoch in 1970.
        rightCount =  getIntent().getIntExtra("extra_right_brush_count" , 0);
        startTime = getIntent().getLongExtra("extra_brush_start_time" , 0);
        allRight = getIntent().getBooleanExtra("extra_is_all_right" , false);
        // Sets the range description from rightCount alone, before and independent of the allRight
        // branch below.
        getDataLoadHandler();

        if (allRight) {
            // 做对了全部题
            allFinishLayout.setVisibility(View.VISIBLE);
            // Only one of the two count views is visible at a time, and the analysis link appears
            // only when some answers were wrong.
            notAllFinishCountView.setVisibility(View.GONE);
            analysisView.setVisibility(View.GONE);
            setRightCountText(allFinishCountView);
        } else {
            // 没全对
            allFinishLayout.setVisibility(View.GONE);
            notAllFinishCountView.setVisibility(View.VISIBLE);
            analysisView.setVisibility(View.VISIBLE);
            setRightCountText(notAllFinishCountView);
            setAnalysisText();
        }

        // startTime is taken as epoch milliseconds by Date and formatted with the pattern in
        // dateFormat.
        challengeStartTimeView.setText("挑战时间： " + dateFormat.format(new Date(startTime)));
    }

    private void setRightCountText(TextView view) {
        // The formatted resource text is read back as a plain string below so the spans can be
        // laid over it.
        view.setText(getString(R.string.brush_question_report_right_num_string , rightCount));
        // The value returned by Utils.getCountOfNumber is the end index of both spans, so only the
        // first characters of the text are styled.
        int number = Utils.getCountOfNumber(rightCount);
        SpannableStringBuilder spStr = new SpannableStringBuilder(view.getText().toString());
        // The second argument true makes the 80 a size in dp rather than pixels.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(80 , true);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // Bold and size both cover characters 0 up to number, exclusive; exclusive flags keep text
        // inserted at either edge unstyled.
        spStr.setSpan(styleSpan , 0 , number , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(span , 0 , number , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_arrow_title:
                finish();
                break;
            case R.id.brush_report_show_rank_view:
                // 显示排行
                CommonMessage message = new CommonMessage(CommonMessage.Type.ON_REFRESH_BRUSH_INFO);
                // Posts ON_REFRESH_BRUSH_INFO on the default EventBus before closing, so any
                // registered subscriber can reload the ranking data.
                EventBus.getDefault().post(message);
                finish();
                break;
            case R.id.show_brush_record_analysis_view:
                // 刷题记录分析
                ActUtils.toExerciseRecordAct(this , true);
                break;
        }
    }

    /**
     * 根据做对题数显示描述
     */
    private void getDataLoadHandler() {
        // The array needs at least five entries, since indexes 0 to 4 are read below.
        String[] descArray = getResources().getStringArray(R.array.brush_report_right_range_desc);
        // Worked ranges: 10 uses index 0, 11 and 25 use 1, 40 uses 2, 41 uses 3, 56 uses 4; a
        // negative count matches no branch and descView keeps its layout text.
        if (rightCount >= 0 && rightCount <= 10) {
            descView.setText(descArray[0]);
        } else if (rightCount > 10 && rightCount <= 25) {
            descView.setText(descArray[1]);
        } else if (rightCount > 25 && rightCount <= 40) {
            descView.setText(descArray[2]);
        } else if (rightCount > 40 && rightCount <= 55) {
            descView.setText(descArray[3]);
        } else if (rightCount > 55) {
            descView.setText(descArray[4]);
        }
    }

    private void setAnalysisText() {
        String defaultStr = getString(R.string.brush_show_record_analysis_desc);
        // This plain text is replaced by the coloured builder a few lines below.
        analysisView.setText(defaultStr);
        SpannableStringBuilder builder = new SpannableStringBuilder(defaultStr);
        // The colour runs from offset 6 to the end, so the first six characters keep the default
        // colour; the string needs at least six characters.
        builder.setSpan(new ForegroundColorSpan(
                getResources().getColor(R.color.brush_show_analysis_color)) ,
                6 , defaultStr.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        analysisView.setText(builder);
    }
}
