/*
 * Shows a fixed set of questions, read-only, one page at a time. onCreate reads the type, title
 * and id array from the intent and, when there are ids, shows the loading state and asks
 * QuestionDataLoader for them. The callback converts each question, keeps it in questions and
 * sizes pages to match. showPage builds each page through buildPage on first visit and keeps it in
 * pages, so paging back and forth reuses the same views. The prev and next buttons move
 * currentIndex, and the submit button stays hidden because nothing is answered on this screen.
 */
package com.android.tiku.architect.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.common.ui.QRAnalysisPanel;
import com.android.tiku.architect.common.ui.QRQuestionPanel;
import com.android.tiku.architect.dataconverter.ExerciseDataConverter;
import com.android.tiku.architect.dataloader.QuestionDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions handed over by id (extra questionIds) with their answers and analysis, one at a
 * time: the wrong questions of a chapter (type 2) or the favourites (type 1, marked on the solution
 * pages); without ids it shows its empty page.
 */
public class CollectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "type" extra. Only TYPE_WRONG is tested, so any other value, a missing one
     * included, gets the favourite title and empty text.
     */
    public static final int TYPE_FAVOURITE = 1;
    public static final int TYPE_WRONG = 2;

    private FrameLayout pageContainer;
    private CryErrorPage errorPage;
    private TextView progressView;
    private View prevView;
    private View nextView;

    /**
     * Filled only by the load callback, in the order the loader returns. pages is created with the
     * same length right after, so pages stays null while loading and after an empty result.
     */
    private final List<Question> questions = new ArrayList<>();
    private View[] pages;
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
        pageContainer = (FrameLayout) findViewById(R.id.exercise_page_container);
        errorPage = (CryErrorPage) findViewById(R.id.error_page);
        progressView = (TextView) findViewById(R.id.exercise_progress_view);
        prevView = findViewById(R.id.exercise_prev_view);
        nextView = findViewById(R.id.exercise_next_view);
        findViewById(R.id.exercise_submit_view).setVisibility(View.GONE);
        findViewById(R.id.tv_arrow_title).setOnClickListener(this);
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);

        // A missing extra falls back to TYPE_FAVOURITE, so an intent with only ids behaves as the
        // favourites list.
        int type = getIntent().getIntExtra("type", TYPE_FAVOURITE);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_middle_title)).setText(!TextUtils.isEmpty(title) ? title
                : getString(type == TYPE_WRONG ? R.string.collection_wrong_title : R.string.collection_favourite_title));
        // A null or empty array shows the empty page at once and sends no request. For example,
        // type 2 with no ids shows collection_wrong_empty.
        long[] questionIds = getIntent().getLongArrayExtra("questionIds");
        if (questionIds == null || questionIds.length == 0) {
            showError(getString(type == TYPE_WRONG ? R.string.collection_wrong_empty : R.string.collection_favourite_empty));
        } else {
            showLoading2();
            loadQuestions(questionIds);
        }
    }

    /** Loads every question; they are shown in the given order once all have answered. */
    private void loadQuestions(long[] questionIds) {
        QuestionDataLoader.getInstance().loadQuestions(getApplicationContext(), this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                hideLoading();
                @SuppressWarnings("unchecked")
                List<Question> loaded = (List<Question>) data;
                // Every question passes through ExerciseDataConverter.convert before it is stored,
                // the same step ExerciseActivity takes before it builds its pages.
                for (Question question : loaded) {
                    ExerciseDataConverter.convert(question);
                    questions.add(question);
                }
                // An empty answer leaves pages null, which the guard in onClick relies on to
                // ignore the next button.
                if (questions.isEmpty()) {
                    showError(getString(R.string.exercise_no_question));
                } else {
                    pages = new View[questions.size()];
                    showPage(0);
                }
            }

            @Override
            public void onDataFail(DataFailType failType) {
                // loadQuestions answers with a list, empty when none loaded
            }
        }, questionIds);
    }

    private void showError(String text) {
        pageContainer.setVisibility(View.GONE);
        errorPage.setErrorDest(text).show(true);
        prevView.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
    }

    private void showPage(int index) {
        currentIndex = index;
        // A page is built the first time its index is shown and then reused.
        if (pages[index] == null) {
            pages[index] = buildPage(questions.get(index));
        }
        // The container holds only the current page, so the old one is removed before the new one
        // is added.
        pageContainer.removeAllViews();
        pageContainer.addView(pages[index], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The index is 0-based and the progress text is 1-based. For example, index 0 of 5
        // questions shows 1 and 5.
        progressView.setText(getString(R.string.exercise_progress, index + 1, questions.size()));
        // Prev is disabled on the first page and next on the last. With one question both are off.
        prevView.setEnabled(index > 0);
        nextView.setEnabled(index < questions.size() - 1);
    }

    /** The question with its options, then each topic's right answer and analysis. */
    private View buildPage(Question question) {
        QuestionWrapper wrapper = new QuestionWrapper();
        wrapper.question = question;
        wrapper.questionId = question.id;
        wrapper.type = question.qtype;
        // topicTotalCount is this question's own topic count, because each page stands alone here.
        wrapper.topicTotalCount = question.topic_list.size();
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        QRQuestionPanel questionPanel = new QRQuestionPanel(this);
        questionPanel.setModel(wrapper);
        box.addView(questionPanel);
        // The analysis panel gets the same wrapper as the question panel, so both show the same
        // question.
        QRAnalysisPanel analysisPanel = new QRAnalysisPanel(this);
        analysisPanel.setModel(wrapper);
        box.addView(analysisPanel);
        scroll.addView(box);
        return scroll;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_arrow_title:
                finish();
                break;
            case R.id.exercise_prev_view:
                if (currentIndex > 0) {
                    showPage(currentIndex - 1);
                }
                break;
            case R.id.exercise_next_view:
                // pages is null before the load answers or when nothing loaded, and then the next
                // button does nothing.
                if (pages != null && currentIndex < pages.length - 1) {
                    showPage(currentIndex + 1);
                }
                break;
        }
    }
}
