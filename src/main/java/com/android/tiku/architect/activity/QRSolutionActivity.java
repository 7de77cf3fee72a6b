/*
 * Shows one question, found by the "qId" intent extra, together with its answer analysis and, when
 * one exists, an m3u8 video explanation played through the inherited video player. Loading starts
 * in onCreate and again on every new intent. The data handler checks the result, wraps the first
 * question in a QuestionWrapper for both panels, then starts the video. A missing id, an empty
 * result or a question without topics ends on the error page prepared in initViews, and tapping
 * the question item toggles the question panel and its divider.
 */
package com.android.tiku.architect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.QRAnalysisPanel;
import com.android.tiku.architect.common.ui.QRItemLayout;
import com.android.tiku.architect.common.ui.QRQuestionPanel;
import com.android.tiku.architect.dataconverter.ExerciseDataConverter;
import com.android.tiku.architect.dataloader.QuestionDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.RichText;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.local_log.LocalLog;
import com.android.tiku.daoyou.R;

import java.util.List;

public class QRSolutionActivity extends BaseVideoPlayer implements QRItemLayout.OnCheckedChange {

    /**
     * 题目的itemLayout
     */
    @Bind(R.id.qrilyt_question_item)
    QRItemLayout qrilytQuestionItem;
    /**
     * 题目面板
     */
    @Bind(R.id.qrqlyt_question_panel)
    QRQuestionPanel qrqlytQuestionPanel;

    @Bind(R.id.v_divider_qrItem)
    View mDividerQRItem;
    /**
     * 答案解析
     */
    @Bind(R.id.qrilyt_question_item_analysis)
    QRItemLayout qrilytQuestionItemAnalysis;
    /**
     * 答案解析面板
     */
    @Bind(R.id.qralyt_question_analysis_panel)
    QRAnalysisPanel qralytQuestionAnalysisPanel;

    /**
     * 题目id
     */
    private long questionId;
    /**
     * 题目
     */
    private Question question;
    /**
     * 题目包装
     */
    private QuestionWrapper questionWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_qr_solution);
        ButterKnife.bind(this);
        showLoading2();
        // initViews must run before loadQuestion so the error text is already set if the id turns
        // out to be missing.
        initViews();
        loadQuestion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so that loadQuestion reads the new qId rather than
        // the one from creation.
        setIntent(intent);
        showLoading2();
        loadQuestion();
    }

    private void initViews() {
        // Only the question item gets an expand selector and the checked-change listener; the
        // analysis item passes 0 for that drawable.
        qrilytQuestionItem.setRes(getResources().getString(R.string.question), R.mipmap.qr_icon_question, R.drawable.selector_qr_expand);
        qrilytQuestionItemAnalysis.setRes(getResources().getString(R.string.answer_analysis),
                R.mipmap.qr_icon_analysis, 0);
        qrilytQuestionItem.setOnCheckedChange(this);
        //当qId传递失败的时候，设置初始状态
        setErrorInfo(R.mipmap.qr_icon_error, getResources().getString(R.string.sorry_question_not_found));
    }

    private void loadQuestion() {
        // 0L is both the default when the extra is absent and the value treated as having no id,
        // so no request is made for it.
        questionId = getIntent().getLongExtra("qId", 0L);
        if (questionId == 0L) {
            hideLoading();
            showLoadFailed();
        } else {
            QuestionDataLoader.getInstance().loadQuestion(this, this, dataHandler, questionId);
        }

    }

    /**
     * Callback for QuestionDataLoader. Every failure path, including empty data, ends in
     * onDataFail, which hides loading and shows the error page.
     */
    IBaseLoadHandler dataHandler = new IBaseLoadHandler() {
        @Override
        public void onDataBack(Object result) {
            // The loader's result is cast to a question list, and only its first element is used.
            List<Question> questions = (List<Question>) result;
            if (questions == null || questions.size() == 0) {
                onDataFail(DataFailType.DATA_EMPTY);
                return;
            }
            question = questions.get(0);
            // Conversion happens before the topic check, so the check sees the converted question.
            ExerciseDataConverter.convert(question);
            if (question != null && question.topic_list != null && question.topic_list.size() != 0) {
                bindQuestion();
            } else {
                onDataFail(DataFailType.DATA_EMPTY);
            }
        }

        @Override
        public void onDataFail(DataFailType failType) {
            hideLoading();
            showLoadFailed();
        }
    };

    private void bindQuestion() {
        hideLoading();
        questionWrapper = new QuestionWrapper();
        questionWrapper.question = question;
        questionWrapper.type = question.qtype;
        //不能给错了
        questionWrapper.topicTotalCount = question.topic_list.size();
        qrqlytQuestionPanel.setModel(questionWrapper);
        bindAnalysisPanel();
        // The video starts last, so both panels are filled even when no video is found and only a
        // toast appears.
        playVideo();
    }

    private void bindAnalysisPanel(){
        qralytQuestionAnalysisPanel.setModel(questionWrapper);
    }

    /**
     * 播放视频相关
     */
    private void playVideo() {
        if (question.videos == null || question.videos.size() == 0) {
            ToastUtils.showShort(this, "没有找到视频解析，╮(╯▽╰)╭");
            return;
        }
        RichText video = findM3u8Video(question.videos);
        if (video == null || StringUtils.isEmpty(video.url)) {
            ToastUtils.showShort(this, "没有找到视频解析，╮(╯▽╰)╭");
            return;
        }
        startVideo(video.url, video.name);
    }
    /**
     * 过滤出M3U8视频
     */
    private RichText findM3u8Video(List<RichText> richTexts) {
        // Returns the first entry whose type is exactly "m3u8", or null when the list is null,
        // empty or has no such entry; for example, types [mp4, m3u8, m3u8] yield the second entry.
        RichText m3u8 = null;
        if (richTexts == null || richTexts.size() == 0) {
            return m3u8;
        }
        for (RichText richText : richTexts) {
            m3u8 = richText;
            // Non-matching entries are reset to null so the loop continues, and the value left
            // after the last entry is null when nothing matched.
            if (!m3u8.type.equals("m3u8")) { // 只关注这些格式
                m3u8 = null;
            }
            if (m3u8 != null) {
                break;
            }
        }
        if (m3u8 == null) {
            LocalLog.w(this, "playVideo-filterM3U8, no m3u8?");
        }
        return m3u8;
    }

    //加载失败：
    private void showLoadFailed(){
        // Displays the error icon and message set up in initViews.
        showErrorPage(true);
    }

    @Override
    public void onChecked(boolean checked) {
        if (checked) {
            qrqlytQuestionPanel.setVisibility(View.VISIBLE);
            mDividerQRItem.setVisibility(View.VISIBLE);
        }else{
            qrqlytQuestionPanel.setVisibility(View.GONE);
            mDividerQRItem.setVisibility(View.GONE);
        }

    }
}
