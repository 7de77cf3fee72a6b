/*
 * Runs a one-mistake-ends-it question challenge: it loads a homework for the box and tech ids from
 * the intent, shows the questions one at a time and moves on after each correct answer. On a wrong
 * answer it reveals the solution; on a wrong answer or after the last question it submits the
 * answered questions through the presenter. The presenter's results come back on loadHandler and
 * submitHandler. The shared currentIndex is both the question on screen and the count of correct
 * answers so far. It drives the title counter, the submitted range, the saved record and the
 * report.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.common.ui.question.BrushOptionPanel;
import com.android.tiku.architect.common.ui.question.BrushQuestionPanel;
import com.android.tiku.architect.dataconverter.ExerciseDataConverter;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.HomeworkRecord;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.wrapper.Homework;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.Utils;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专门为刷题设计的Activity：答对进入下一题，答错结束挑战并提交记录。
 */
public class BrushQuestionActivity extends BaseActivity implements
        View.OnClickListener, IBrushQuestionPresenter.IBrushQuestionView,
        BrushOptionPanel.OnBrushQuestionAnswerSelectedListener, IEnvironment {
    /**
     * Starts the challenge for a result with request code 2, passing both ids as long extras that
     * readIntentExtras reads back with a default of 0.
     */
    public static void launch(Activity activity, long boxId, long techId) {
        Intent it = new Intent(activity, BrushQuestionActivity.class);
        it.putExtra("extra_box_id", boxId);
        it.putExtra("extra_tech_id", techId);
        activity.startActivityForResult(it, 2);
    }

    // num
    private TextView numberView;

    // right more view
    private View rightMoreView;

    // error header，答错题目后此处显示
    private View errorHeaderView;

    private View reportEnterView;

    private CryErrorPage errorPage;

    private BrushQuestionPanel questionPanel;

    private IBrushQuestionPresenter presenter;

    // model
    private Homework homework;

    private long boxId;
    private long techId;

    private long startTime;
    private long endTime;

    // 当前题目的序号
    private int currentIndex;
    // 当前挑战题目总数。
    public int questionCount;

    private AlphaAnimation fadeAnimation;

    private View arrowTitleView;
    private TextView middleTitleView;

    float downX = 0.0f;
    float downY = 0.0f;
    float upX = 0.0f;
    float upY = 0.0f;

    /**
     * the wrapper of questions, everybody has an index, answers will be stored
     * here
     */
    private ArrayList<QuestionWrapper> questionWrappers;
    private List<QuestionWrapper> submitWrappers;

    /**
     * currentIndex starts at 0, so the first question is shown and the title counter reads 0
     * before any data arrives.
     */
    public BrushQuestionActivity() {
        currentIndex = 0;
        fadeAnimation = new AlphaAnimation(1.f, 0.f);
        questionWrappers = new ArrayList<QuestionWrapper>();
        submitWrappers = new ArrayList<QuestionWrapper>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush_question);

        // Every view must be found before readIntentExtras and updateTitleNumber run, because
        // updateTitleNumber writes into numberView.
        arrowTitleView = findViewById(R.id.tv_arrow_title);
        middleTitleView = (TextView) findViewById(R.id.tv_middle_title);
        middleTitleView.setText(getResources().getString(R.string.brush_act_title_notice));

        numberView = (TextView) findViewById(R.id.brush_question_number_view);
        rightMoreView = findViewById(R.id.brush_right_more_view);
        errorHeaderView = findViewById(R.id.brush_question_error_header_layout);
        reportEnterView = findViewById(R.id.brush_show_report_enter_view);
        errorPage = (CryErrorPage) findViewById(R.id.error_page);
        reportEnterView.setOnClickListener(this);

        // question Panel
        questionPanel = (BrushQuestionPanel) findViewById(R.id.brush_question_panel);

        // read intent extras
        readIntentExtras();
        updateTitleNumber();

        // animation
        fadeAnimation.setDuration(2000);
        // The 2-second fade keeps rightMoreView visible only while it plays, then hides it again.
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                rightMoreView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rightMoreView.setVisibility(View.INVISIBLE);
            }
        });

        //初始化presenter
        presenter = new BrushQuestionPresenter(this);
        // The presenter must exist before loadData, since loadData calls it straight away.
        loadData();
        arrowTitleView.setOnClickListener(this);
    }


    private void readIntentExtras() {
        boxId = getIntent().getLongExtra("extra_box_id", 0);
        techId = getIntent().getLongExtra("extra_tech_id", 0);
    }

    private void loadData() {
        // The services string "0,1,3" is passed through to the loader unchanged.
        showLoading2();
        presenter.loadBrushQuestions(boxId, techId, "0,1,3");
    }

    @Override
    public Context getContext() {
        // Hands out the application context, not the activity, for the loader's use.
        return BrushQuestionActivity.this.getApplicationContext();
    }

    @Override
    public IEnvironment getEnvironment() {
        return this;
    }

    @Override
    public IBaseLoadHandler getDataLoadHandler() {
        return loadHandler;
    }

    @Override
    public IBaseLoadHandler getSecondLoadHandler() {
        return submitHandler;
    }

    /**
     * Receives the question list; a null result is routed through onDataFail so both cases share
     * the error page.
     */
    private IBaseLoadHandler loadHandler = new IBaseLoadHandler() {
        @Override
        public void onDataBack(Object data) {
            hideLoading();
            if (data == null) {
                onDataFail(DataFailType.DATA_EMPTY);
            } else {
                homework = (Homework) data;
                showCurrentQuestion();
                // The timer starts only after the first question is on screen, so load time is not
                // counted in the challenge.
                startTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onDataFail(DataFailType errorType) {
            hideLoading();
            questionPanel.setVisibility(View.GONE);
            errorPage.setErrorDest("当前科目下没有找到题目");
            errorPage.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Receives the submission result; pendingNext is true only after a full clear, and only then
     * is the report opened.
     */
    private IBaseLoadHandler submitHandler = new IBaseLoadHandler() {
        @Override
        public void onDataBack(Object data) {
            hideLoading();
            ToastUtils.showShort(BrushQuestionActivity.this, "提交挑战记录成功");
            if (pendingNext) {
                // After a full clear currentIndex is the last index, so currentIndex + 1 is the
                // total: with 10 questions, index 9 gives a count of 10.
                openReport(currentIndex + 1, true);
            }
        }

        // A failed submission tells the user; a full clear still opens the report, which keeps the
        // record locally.
        @Override
        public void onDataFail(DataFailType errorType) {
            hideLoading();
            ToastUtils.showShort(BrushQuestionActivity.this, "提交挑战记录失败");
            if (pendingNext) {
                openReport(currentIndex + 1, true);
            }
        }
    };

    /**
     * 显示当前序号题目
     */
    private void showCurrentQuestion() {
        // Wrappers are appended to questionWrappers, and the question at currentIndex (0 on first
        // load) is shown; an empty list leaves the panel as it was.
        buildWrappers(homework.questionList);
        if (questionWrappers.size() > 0) {
            questionPanel.setModel(questionWrappers.get(currentIndex), null,
                    this);
            onQuestionShown();
        }
    }

    /**
     * Hook run after each question is placed on the panel.
     */
    private void onQuestionShown() {

    }

    // 提交答案
    private void submitAnswers(boolean success) {
        showLoading2();
        submitWrappers.clear();
        // On success the current question is included; on failure only the ones before it are. A
        // miss at index 3 submits indices 0 to 2, three wrappers.
        int lastSuccessIndex = success ? currentIndex : currentIndex - 1;
        for (int i = 0; i <= lastSuccessIndex; i++) {
            submitWrappers.add(questionWrappers.get(i));
        }
        // The wrappers' answers are serialized to JSON and sent with the box, tech and both
        // timestamps; the result arrives on submitHandler.
        String answerJson = ExerciseDataConverter.toAnswerJson(submitWrappers);
        presenter.loadBrushReport(boxId, techId, startTime, endTime, answerJson);
    }

    /* 把question列表转换成wrapper对象 */
    private void buildWrappers(List<Question> questions) {
        if (questions != null && questions.size() > 0) {
            questionCount = questions.size();
            // startTopicIndex is the 1-based position of each question, while answerIndex keeps
            // counting across the topics of all questions. If question 1 has 2 topics they get 1
            // and 2, and question 2's first topic gets 3.
            int startTopicIndex = 1;
            int answerIndex = 1; // 第几个小题
            for (Question question : questions) {
                QuestionWrapper wrapper = new QuestionWrapper();
                // Each question is converted in place before being wrapped, so the wrapper holds
                // the converted object.
                ExerciseDataConverter.convertQuestion(question);
                wrapper.question = question;
                wrapper.questionId = question.id;
                wrapper.startTopicIndex = startTopicIndex;
                wrapper.answers = new ArrayList<QuestionWrapper.Answer>();
                wrapper.topicTotalCount = questionCount;
                List<Question.Topic> topics = question.topic_list;
                if (topics != null && topics.size() > 0) {
                    for (Question.Topic topic : topics) {
                        QuestionWrapper.Answer answer = new QuestionWrapper.Answer();
                        answer.topicId = topic.id;
                        answer.questionId = question.id;
                        answer.questionIndex = answerIndex;
                        answer.qtype = topic.qtype;
                        answer.optionAnswers = new ArrayList<>();
                        String[] blankAnswers;
                        // One blank-answer slot per option, and at least one when a topic has no
                        // options.
                        if (topic.option_list == null
                                || topic.option_list.size() == 0) {
                            blankAnswers = new String[1];
                        } else {
                            blankAnswers = new String[topic.option_list.size()];
                        }
                        answer.blankAnswers = blankAnswers;
                        wrapper.answers.add(answer);
                        answerIndex++;
                    }
                }
                startTopicIndex++;

                questionWrappers.add(wrapper);
            }
        }
    }

    // SECTION: 响应答对或者答错
    @Override
    public void OnBrushQuestionOptionStatus(boolean right) {
        handleOptionResult(right);
    }

    /**
     * Set only on a full clear; a wrong answer resets it so a submission result does not open the
     * report.
     */
    private boolean pendingNext = false;

    private void handleOptionResult(boolean right) {
        if (right) {
            // Advances while questions remain: the counter, fade and panel all follow the new
            // currentIndex.
            if (currentIndex < questionWrappers.size() - 1) {
                currentIndex++;
                updateTitleNumber();
                startFadeAnimation();
                questionPanel.setModel(questionWrappers.get(currentIndex), null, this);
                onQuestionShown();
            } else {
                // 答对所有题目，完成挑战
                pendingNext = true;
                endTime = System.currentTimeMillis();
                submitAnswers(true);
            }
        } else {
            // A wrong answer ends the challenge: the header and solution are shown, and the report
            // is opened later through the report entry view.
            pendingNext = false;
            errorHeaderView.setVisibility(View.VISIBLE);
            endTime = System.currentTimeMillis();
            questionPanel.showAnswerAndSolutionByOut();
            // A miss on the first question submits nothing, since no question was answered
            // correctly.
            if (currentIndex > 0) {
                submitAnswers(false);
            }
        }
    }

    /**
     * Saves the record before finishing, because the report activity is started from this one and
     * this activity closes right after.
     */
    private void openReport(int challengeCount, boolean finished) {
        saveChallengeRecord();
        BrushReportActivity.start(this, challengeCount, startTime, finished);
        finish();
    }

    /** Keeps the questions shown in this challenge with the answers given, for the exercise record. */
    private void saveChallengeRecord() {
        Homework done = new Homework();
        done.questionList = new ArrayList<>();
        Map<Long, List<QuestionWrapper.Answer>> answers = new HashMap<>();
        // subList(0, currentIndex + 1) includes the question on screen, so a record made after a
        // miss also keeps the missed question. Answers are keyed by question id, so a repeated id
        // keeps the last wrapper's answers.
        for (QuestionWrapper wrapper : questionWrappers.subList(0, currentIndex + 1)) {
            done.questionList.add(wrapper.question);
            answers.put(wrapper.questionId, wrapper.answers);
        }
        EduPrefStore.setBrushRecord(this, new HomeworkRecord(boxId, 0, 0, done, answers));
    }

    private void updateTitleNumber() {
        // currentIndex equals the number of questions answered correctly so far, so it is the
        // number shown.
        int num = currentIndex;
        int len = Utils.getCountOfNumber(num);
        numberView.setText(getString(
                R.string.brush_question_challenge_question_right_num_notice, num));
        SpannableStringBuilder style = new SpannableStringBuilder(numberView.getText().toString());
        // Colors len characters from offset 5, where the formatted string is expected to hold the
        // number. For 12, len is 2 and characters 5 to 6 are colored.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.brush_question_right_number_color)), 5, 5 + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numberView.setText(style);
    }

    private void startFadeAnimation() {
        rightMoreView.startAnimation(fadeAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_arrow_title:
                finish();
                break;
            case R.id.brush_show_report_enter_view:
                // From the report entry, currentIndex is the count of correct answers before the
                // miss, and finished is false.
                openReport(currentIndex, false);
                break;
        }
    }
}
