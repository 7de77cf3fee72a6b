/*
 * Runs one exercise session: loading questions, answering, submitting and showing solutions.
 * onCreate reads the intent into the mode fields and either resumes a HomeworkRecord with its
 * answers or calls loadQuestions, which takes one loading path per mode. Every path ends in
 * showQuestions, which wraps each question and builds one Answer per topic. Pages are built lazily
 * into pages, as answer pages before submitting and solution pages after, and showSolutions resets
 * that cache so the same indexes rebuild as solutions. onPause writes unsubmitted answers under
 * recordKey() in the edu_pref preferences, and a successful submit removes that key when
 * isOwnRecord() says it is this session's.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.common.ui.question.BrushOptionPanel;
import com.android.tiku.architect.common.ui.question.ImageTextView;
import com.android.tiku.architect.common.ui.question.OptionView;
import com.android.tiku.architect.common.ui.question.SolutionPanel;
import com.android.tiku.architect.dataconverter.ExerciseDataConverter;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.QuestionDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.ChapterHomeworkRecord;
import com.android.tiku.architect.model.ContentProxy;
import com.android.tiku.architect.model.ErrorQuestionTotalInfo;
import com.android.tiku.architect.model.HomeworkRecord;
import com.android.tiku.architect.model.KnowledgePoint;
import com.android.tiku.architect.model.PaperExerciseRecord;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.TopicAnswer;
import com.android.tiku.architect.model.wrapper.Homework;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.android.tiku.architect.model.wrapper.SolutionWrapper;
import com.android.tiku.architect.storage.bean.Chapter;
import com.android.tiku.architect.storage.bean.Knowledge;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 做题页面: the daily practice of the current box (type 1, the chosen number of questions), the
 * exercise of a chapter or knowledge point (type 2, classId 1 or 2), the user's wrong questions of a
 * material, chapter or knowledge point (type 4) and a paper (paperMode). One
 * question is shown at a time; choice topics are answered on the brush option panels (judged on
 * the spot), other topics in text fields. Leaving an unfinished exercise keeps it in the
 * preferences, where EduPrefStore and the calling screens find it, so it can be resumed. Submitting
 * posts the answers (ExerciseDataConverter.toAnswerJson) to the server, which judges and stores
 * them (the practice totals and wrong questions follow from them, and ON_HOMEWORK_SUBMIT_SUCCESSFUL
 * tells the home, chapter and wrong-question screens); then every question is shown with its
 * solution and analysis.
 */
public class ExerciseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "type" extra. Any value other than 2, 3 or 4 is treated as the daily practice.
     */
    public static final int TYPE_DAILY = 1;
    public static final int TYPE_CHAPTER = 2;
    /** The last brush challenge of the box, shown with its solutions. */
    public static final int TYPE_BRUSH = 3;
    /** The wrong questions (ActUtils.toSelectQueNumForChapterExerciseActivityForWrong). */
    public static final int TYPE_WRONG = 4;

    /** classId of a knowledge point (1 is a chapter). */
    private static final int CLASS_KNOWLEDGE = 2;

    // Where EduPrefStore reads the unfinished exercises (its preferences file and keys).
    private static final String PREF_NAME = "edu_pref";
    /**
     * Each key gets the box id appended (and the paper type for papers), so each box keeps its own
     * records.
     */
    private static final String KEY_CHAPTER_HOMEWORK_RECORD = "chapter_homework_record_";
    private static final String KEY_HOMEWORK_RECORD = "homework_record_";
    private static final String KEY_PAPER_EXERCISE_RECORD = "paper_exercise_record_";

    /**
     * Both actions tell the list screens to reread the unfinished exercises: the chapter action
     * through the local broadcast manager, the paper action as a broadcast limited to this
     * package.
     */
    private static final String ACTION_UPDATE_CHAPTER_LIST = "com.android.tiku.action.UPDATE_CHAPTER_LIST";
    private static final String ACTION_UPDATE_PAPER_LIST = "com.android.tiku.action.UPDATE_PAPER_LIST";

    /**
     * Starts the exercise with the extras of ActUtils.toExerciseAct. isNew drops an unfinished
     * daily practice and starts a fresh one; otherwise the unfinished one is resumed. Called by the
     * question-count screen opened for a chapter or for wrong questions
     * (ActUtils.toSelectQueNumForChapterExerciseActivity, ...ForWrong), that screen's extras name
     * what is practised, and the chosen count goes with them.
     */
    public static void start(Activity activity, long materialId, int chapterId, int classId, int state, int type,
                             String title, boolean isNew) {
        Intent intent = new Intent(activity, ExerciseActivity.class);
        intent.putExtra("materialId", materialId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("classId", classId);
        intent.putExtra("state", state);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("isNew", isNew);
        // getIntent may return null here, and then the caller type counts as 0.
        Intent caller = activity.getIntent();
        int callerType = caller != null ? caller.getIntExtra("type", 0) : 0;
        if (callerType == TYPE_CHAPTER || callerType == TYPE_WRONG) {
            // putExtras runs after the explicit puts, so the caller's values win for any key both
            // carry. For example, a caller with type 4 replaces the type argument.
            intent.putExtras(caller);
            intent.putExtra("questionNum", EduPrefStore.getInstance().getExerciseQuestionNum(activity));
        }
        activity.startActivity(intent);
    }

    private TextView progressView;
    private TextView resultView;
    private FrameLayout pageContainer;
    private CryErrorPage errorPage;
    private View prevView;
    private View nextView;
    private View submitView;

    private int type;
    private long materialId;
    private int chapterId;
    private int classId;
    /**
     * Set only from the "paperMode" extra. When true, type stays 0 and the paper fields decide the
     * loading path and the record key.
     */
    private boolean paperMode;
    private long paperId;
    private int paperType;
    private int exerciseMode;
    /**
     * 0 means no box: loadQuestions then shows exercise_no_box and sends no request.
     */
    private long boxId;
    /** At most this many questions of a chapter or of the wrong questions (0: all). */
    private int questionNum;

    /**
     * The loaded question set. It stays null until questions are shown, and onPause saves nothing
     * while it is null.
     */
    private Homework homework;
    private final List<QuestionWrapper> wrappers = new ArrayList<>();
    /**
     * One slot per question, filled on first view. A new array is made when questions arrive and
     * again after submitting.
     */
    private View[] pages;
    private int currentIndex;
    /**
     * Chooses solution pages over answer pages and hides the submit button. TYPE_BRUSH starts with
     * it true.
     */
    private boolean submitted;
    /**
     * Set each time questions are shown, resumed ones included, and sent with the submit together
     * with the end time.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
        progressView = (TextView) findViewById(R.id.exercise_progress_view);
        resultView = (TextView) findViewById(R.id.exercise_result_view);
        pageContainer = (FrameLayout) findViewById(R.id.exercise_page_container);
        errorPage = (CryErrorPage) findViewById(R.id.error_page);
        prevView = findViewById(R.id.exercise_prev_view);
        nextView = findViewById(R.id.exercise_next_view);
        submitView = findViewById(R.id.exercise_submit_view);
        findViewById(R.id.tv_arrow_title).setOnClickListener(this);
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        submitView.setOnClickListener(this);

        Intent intent = getIntent();
        paperMode = intent.getBooleanExtra("paperMode", false);
        String title = intent.getStringExtra("title");
        ((TextView) findViewById(R.id.tv_middle_title)).setText(!TextUtils.isEmpty(title) ? title
                : getString(paperMode ? R.string.exercise_paper_title : R.string.everyday_exercise));
        HomeworkRecord record;
        if (paperMode) {
            paperId = intent.getLongExtra("paperId", 0);
            paperType = intent.getIntExtra("paperType", 0);
            exerciseMode = intent.getIntExtra("exerciseMode", 0);
            // Paper mode reads the box id from the "schId" extra rather than "boxId".
            boxId = intent.getLongExtra("schId", 0);
            record = intent.getParcelableExtra("record");
        } else {
            type = intent.getIntExtra("type", TYPE_DAILY);
            materialId = intent.getLongExtra("materialId", 0);
            chapterId = intent.getIntExtra("chapterId", 0);
            classId = intent.getIntExtra("classId", 0);
            // Without a "boxId" extra the current box is used. A stored id that is not a number
            // becomes 0 through parseId.
            boxId = intent.hasExtra("boxId") ? intent.getLongExtra("boxId", 0)
                    : parseId(EduPrefStore.getInstance().getCurrentBoxId(this));
            questionNum = intent.getIntExtra("questionNum", 0);
            // A chapter resumes from the record its caller passes as "homework", and
            // wrong-question practice never resumes. The brush type reads its stored record and
            // starts submitted. isNew drops the stored daily record, and otherwise the stored
            // daily record is resumed.
            if (type == TYPE_CHAPTER) {
                record = intent.getParcelableExtra("homework");
            } else if (type == TYPE_WRONG) {
                record = null;
            } else if (type == TYPE_BRUSH) {
                record = EduPrefStore.getBrushRecord(this, boxId);
                submitted = true;
            } else if (intent.getBooleanExtra("isNew", false)) {
                record = null;
                clearRecord();
            } else {
                record = EduPrefStore.getHomeworkRecord(this, boxId);
            }
        }
        // Called before any page exists: with pages still null the count is 0, so prev, next and
        // submit stay hidden until questions show.
        updateBottomBar();
        // A record is resumed only when it has a non-empty question list. Any other record falls
        // through to a fresh load.
        if (record != null && record.homework != null && record.homework.questionList != null
                && !record.homework.questionList.isEmpty()) {
            showQuestions(record.homework, record.answers);
        } else {
            loadQuestions();
        }
    }

    private static long parseId(String id) {
        try {
            // Long.parseLong throws NumberFormatException for null as well as for non-numbers, so
            // both give 0.
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // SECTION: loading the questions

    private void loadQuestions() {
        if (boxId == 0) {
            showError(getString(R.string.exercise_no_box));
            return;
        }
        showLoading2();
        if (paperMode) {
            QuestionDataLoader.getInstance().loadPaperQuestions(getApplicationContext(), this, new LoadHandler() {
                @Override
                void onQuestions(Homework data) {
                    showQuestions(data, null);
                }
            }, paperId);
        } else if (type == TYPE_WRONG) {
            loadWrongQuestions();
        } else if (type == TYPE_CHAPTER) {
            // For a knowledge point, chapterId holds the knowledge id itself, so no chapter tree
            // is needed.
            if (classId == CLASS_KNOWLEDGE) {
                Set<Long> knowledgeIds = new HashSet<>();
                knowledgeIds.add((long) chapterId);
                loadKnowledgeQuestions(knowledgeIds);
            } else {
                loadChapterKnowledges();
            }
        } else {
            // The box's questions come shuffled; the practice takes the chosen number of them.
            QuestionDataLoader.getInstance().loadBrushQuestions(getApplicationContext(), this, new LoadHandler() {
                @Override
                void onQuestions(Homework data) {
                    // A positive count keeps the first count questions of the box's list. For
                    // example, 30 loaded with count 10 keeps 10, and count 0 keeps all 30. The new
                    // ArrayList stops the list from being a view of the old one.
                    int count = EduPrefStore.getInstance().getExerciseQuestionNum(ExerciseActivity.this);
                    if (count > 0 && data.questionList.size() > count) {
                        data.questionList = new ArrayList<>(data.questionList.subList(0, count));
                    }
                    showQuestions(data, null);
                }
            }, boxId, 0, null);
        }
    }

    /** The knowledge points of the chapter and of its sub-chapters, from the material's tree. */
    private void loadChapterKnowledges() {
        CommonDataLoader.getInstance().getChapters(String.valueOf(boxId), String.valueOf(materialId),
                getApplicationContext(), this, new IBaseLoadHandler() {
                    @Override
                    public void onDataBack(Object data) {
                        @SuppressWarnings("unchecked")
                        List<Chapter> chapters = (List<Chapter>) data;
                        Set<Long> chapterIds = new HashSet<>();
                        chapterIds.add((long) chapterId);
                        // Grows chapterIds until it holds the chapter and all its descendants. A
                        // pass adds each chapter whose parent is already in the set, and passes
                        // repeat until one adds nothing, so the list order does not matter.
                        boolean grown = true;
                        while (grown) {
                            grown = false;
                            for (Chapter chapter : chapters) {
                                if (chapter.getParent_id() != null && chapterIds.contains(chapter.getParent_id())
                                        && chapterIds.add(chapter.getId())) {
                                    grown = true;
                                }
                            }
                        }
                        Set<Long> knowledgeIds = new HashSet<>();
                        // Knowledge ids are gathered from every chapter in the set. Chapters
                        // without knowledges add nothing.
                        for (Chapter chapter : chapters) {
                            if (chapterIds.contains(chapter.getId()) && chapter.getKnowledges() != null) {
                                for (Knowledge knowledge : chapter.getKnowledges()) {
                                    knowledgeIds.add(knowledge.getId());
                                }
                            }
                        }
                        loadKnowledgeQuestions(knowledgeIds);
                    }

                    @Override
                    public void onDataFail(DataFailType failType) {
                        hideLoading();
                        showError(failType.getDescription());
                    }
                });
    }

    /**
     * The questions of the material that belong to one of the knowledge points: the material's
     * questions, each kept when one of its knowledge points is among them.
     */
    private void loadKnowledgeQuestions(final Set<Long> knowledgeIds) {
        // No knowledge points means no questions can match, so the empty error shows without a
        // request.
        if (knowledgeIds.isEmpty()) {
            hideLoading();
            showError(DataFailType.DATA_EMPTY.getDescription());
            return;
        }
        QuestionDataLoader.getInstance().loadBrushQuestions(getApplicationContext(), this, new LoadHandler() {
            @Override
            void onQuestions(final Homework data) {
                // One knowledge-point request per question, all sent at once. The arrays give the
                // anonymous handlers shared, final state: keep flags by index, a countdown of
                // answers still pending, and the last failure seen.
                final List<Question> questions = data.questionList;
                final boolean[] keep = new boolean[questions.size()];
                // LoadHandler only calls onQuestions with a non-empty list, so the countdown
                // starts above zero and reaches zero exactly once.
                final int[] pending = {questions.size()};
                final DataFailType[] failed = {null};
                for (int i = 0; i < questions.size(); i++) {
                    final int index = i;
                    QuestionDataLoader.getInstance().loadKnowledgePoints(getApplicationContext(), ExerciseActivity.this,
                            new IBaseLoadHandler() {
                                @Override
                                public void onDataBack(Object points) {
                                    @SuppressWarnings("unchecked")
                                    List<KnowledgePoint> list = (List<KnowledgePoint>) points;
                                    for (KnowledgePoint point : list) {
                                        // A question is kept if any of its knowledge points is
                                        // among the ids.
                                        keep[index] |= knowledgeIds.contains(point.id);
                                    }
                                    onAnswered();
                                }

                                @Override
                                public void onDataFail(DataFailType failType) {
                                    failed[0] = failType;
                                    onAnswered();
                                }

                                private void onAnswered() {
                                    // Only the last answer to arrive goes on, whatever order the
                                    // requests answer in.
                                    if (--pending[0] > 0) {
                                        return;
                                    }
                                    List<Question> kept = new ArrayList<>();
                                    // Kept questions follow the loaded order, not the order the
                                    // answers came in.
                                    for (int k = 0; k < questions.size(); k++) {
                                        if (keep[k]) {
                                            kept.add(questions.get(k));
                                        }
                                    }
                                    // A failure is shown only when nothing was kept. A question
                                    // whose request failed is simply left out.
                                    if (kept.isEmpty()) {
                                        hideLoading();
                                        showError((failed[0] != null ? failed[0] : DataFailType.DATA_EMPTY).getDescription());
                                    } else {
                                        // For example, 25 kept with questionNum 10 shows the first
                                        // 10, and questionNum 0 shows all 25.
                                        data.questionList = questionNum > 0 && kept.size() > questionNum
                                                ? kept.subList(0, questionNum) : kept;
                                        showQuestions(data, null);
                                    }
                                }
                            }, questions.get(i).id);
                }
            }
        }, boxId, materialId, null);
    }

    /**
     * The user's wrong questions of the material (chapterId 0), the chapter or the knowledge point,
     * at most questionNum of them, each loaded by its id.
     */
    private void loadWrongQuestions() {
        // Scope "0" is the whole material (chapterId 0), "2" a knowledge point and "1" a chapter.
        String scope = chapterId == 0 ? "0" : classId == CLASS_KNOWLEDGE ? "2" : "1";
        CommonDataLoader.getInstance().getErrorQuestionTotalInfo(getApplicationContext(), this, String.valueOf(boxId),
                scope, String.valueOf(chapterId), String.valueOf(materialId), "0",
                questionNum > 0 ? String.valueOf(questionNum) : null, new IBaseLoadHandler() {
                    @Override
                    public void onDataBack(Object data) {
                        ErrorQuestionTotalInfo info = (ErrorQuestionTotalInfo) data;
                        // A result without ids is treated as DATA_EMPTY, which shows
                        // collection_wrong_empty.
                        if (info.question_ids == null || info.question_ids.length == 0) {
                            onDataFail(DataFailType.DATA_EMPTY);
                        } else {
                            loadQuestionsById(info.question_ids);
                        }
                    }

                    @Override
                    public void onDataFail(DataFailType failType) {
                        hideLoading();
                        showError(failType == DataFailType.DATA_EMPTY ? getString(R.string.collection_wrong_empty)
                                : failType.getDescription());
                    }
                });
    }

    /** Loads every question; they are shown in the given order once all have answered. */
    private void loadQuestionsById(long[] ids) {
        // The loader answers with a plain list, so onDataBack wraps it in a Homework before
        // LoadHandler's emptiness check.
        QuestionDataLoader.getInstance().loadQuestions(getApplicationContext(), this, new LoadHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onDataBack(Object data) {
                Homework homework = new Homework();
                homework.questionList = (List<Question>) data;
                super.onDataBack(homework);
            }

            @Override
            void onQuestions(Homework questions) {
                showQuestions(questions, null);
            }
        }, ids);
    }

    /** Answers a question load: the Homework with questions, or the error page. */
    private abstract class LoadHandler implements IBaseLoadHandler {

        /**
         * Called only with a non-null Homework whose question list is non-empty.
         */
        abstract void onQuestions(Homework data);

        @Override
        public void onDataBack(Object data) {
            Homework loaded = (Homework) data;
            // A null Homework, a null list and an empty list all go to onDataFail as DATA_EMPTY,
            // which shows exercise_no_question.
            if (loaded == null || loaded.questionList == null || loaded.questionList.isEmpty()) {
                onDataFail(DataFailType.DATA_EMPTY);
            } else {
                onQuestions(loaded);
            }
        }

        @Override
        public void onDataFail(DataFailType failType) {
            hideLoading();
            showError(failType == DataFailType.DATA_EMPTY ? getString(R.string.exercise_no_question)
                    : failType.getDescription());
        }
    }

    private void showError(String text) {
        pageContainer.setVisibility(View.GONE);
        errorPage.setErrorDest(text).show(true);
        progressView.setText("");
        prevView.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        submitView.setVisibility(View.GONE);
    }

    // SECTION: answering

    /** Shows the questions, with earlier answers (by question id) when resuming. */
    private void showQuestions(Homework data, Map<Long, List<QuestionWrapper.Answer>> answers) {
        hideLoading();
        homework = data;
        wrappers.clear();
        int topicTotal = 0;
        // The first pass converts every question and counts all topics, so every wrapper gets the
        // same total. For example, questions with 1, 4 and 2 topics give a total of 7 and start
        // indexes 1, 2 and 6.
        for (Question question : data.questionList) {
            ExerciseDataConverter.convert(question);
            topicTotal += question.topic_list.size();
        }
        int topicIndex = 1;
        for (Question question : data.questionList) {
            QuestionWrapper wrapper = new QuestionWrapper();
            wrapper.question = question;
            wrapper.questionId = question.id;
            wrapper.type = question.qtype;
            wrapper.startTopicIndex = topicIndex;
            wrapper.topicTotalCount = topicTotal;
            // Earlier answers are looked up by question id and matched to topics by position.
            List<QuestionWrapper.Answer> earlier = answers != null ? answers.get(question.id) : null;
            wrapper.answers = new ArrayList<>();
            for (int i = 0; i < question.topic_list.size(); i++) {
                Question.Topic topic = question.topic_list.get(i);
                // A resumed Answer object is reused, but its ids, index and type are overwritten
                // with the current question's.
                QuestionWrapper.Answer answer = earlier != null && i < earlier.size() && earlier.get(i) != null
                        ? earlier.get(i) : new QuestionWrapper.Answer();
                answer.topicId = topic.id;
                answer.questionId = question.id;
                answer.questionIndex = topicIndex + i;
                answer.qtype = topic.qtype;
                if (answer.optionAnswers == null) {
                    answer.optionAnswers = new ArrayList<>();
                }
                // Choice topics and topics without options get one answer slot; other topics get
                // one blank per option. For example, a fill topic with 3 options gets 3 fields.
                int blanks = OptionView.isChoice(topic) || topic.option_list.isEmpty() ? 1 : topic.option_list.size();
                // Resumed blank answers are kept only when their count still matches. Otherwise
                // they are replaced by empty slots.
                if (answer.blankAnswers == null || answer.blankAnswers.length != blanks) {
                    answer.blankAnswers = new String[blanks];
                }
                wrapper.answers.add(answer);
            }
            topicIndex += question.topic_list.size();
            wrappers.add(wrapper);
        }
        pages = new View[wrappers.size()];
        errorPage.show(false);
        pageContainer.setVisibility(View.VISIBLE);
        // The session is timed from here, including a resumed one.
        startTime = System.currentTimeMillis();
        showPage(0);
    }

    private void showPage(int index) {
        currentIndex = index;
        if (pages[index] == null) {
            // The same index builds a solution page once submitted is true.
            pages[index] = submitted ? buildSolutionPage(index) : buildAnswerPage(wrappers.get(index));
        }
        pageContainer.removeAllViews();
        pageContainer.addView(pages[index], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        progressView.setText(getString(R.string.exercise_progress, index + 1, wrappers.size()));
        updateBottomBar();
    }

    private void updateBottomBar() {
        // pages is null before questions arrive, and the count of 0 hides the navigation.
        int count = pages == null ? 0 : pages.length;
        prevView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        nextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        prevView.setEnabled(currentIndex > 0);
        nextView.setEnabled(currentIndex < count - 1);
        submitView.setVisibility(count > 0 && !submitted ? View.VISIBLE : View.GONE);
    }

    /**
     * The page of one question: its number, the shared material of a case question, and per topic
     * its text and its options (choice) or a field per blank (others).
     */
    private View buildAnswerPage(QuestionWrapper wrapper) {
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        // 15 dp converted to pixels with the screen density.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        scroll.addView(box, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT,
                ScrollView.LayoutParams.WRAP_CONTENT));

        Question question = wrapper.question;
        List<Question.Topic> topics = question.topic_list;
        TextView numberView = new TextView(this);
        numberView.setTextSize(13);
        numberView.setTextColor(getResources().getColor(R.color.view_text_gray));
        // Question numbers are 1-based positions in wrappers.
        numberView.setText(getString(R.string.view_question_number, wrappers.indexOf(wrapper) + 1));
        box.addView(numberView);
        // The shared material shows only for questions with more than one topic. A single-topic
        // question shows just its topic content.
        if (topics.size() > 1 && !TextUtils.isEmpty(question.content)) {
            box.addView(contentView(question.content), matchWidth(pad / 2));
        }
        for (int i = 0; i < topics.size(); i++) {
            Question.Topic topic = topics.get(i);
            QuestionWrapper.Answer answer = wrapper.answers.get(i);
            if (topics.size() > 1) {
                TextView topicNumber = new TextView(this);
                topicNumber.setTextSize(15);
                topicNumber.setTextColor(getResources().getColor(R.color.view_primary));
                // Topic numbers use questionIndex, which runs across the whole exercise.
                topicNumber.setText(getString(R.string.view_topic_number, answer.questionIndex));
                box.addView(topicNumber, matchWidth(pad));
            }
            if (!TextUtils.isEmpty(topic.content)) {
                box.addView(contentView(topic.content), matchWidth(pad / 2));
            }
            if (OptionView.isChoice(topic)) {
                BrushOptionPanel optionPanel = new BrushOptionPanel(this);
                optionPanel.setModel(topic, answer, null);
                // Restores choices made earlier, from a resumed record or a page shown before.
                if (!answer.optionAnswers.isEmpty()) {
                    optionPanel.restore(answer.optionAnswers);
                }
                box.addView(optionPanel, matchWidth(pad / 2));
            } else {
                for (int k = 0; k < answer.blankAnswers.length; k++) {
                    box.addView(blankField(answer, k), matchWidth(pad / 2));
                }
            }
        }
        return scroll;
    }

    private ImageTextView contentView(String content) {
        ImageTextView view = new ImageTextView(this);
        view.setTextSize(16);
        view.setLineSpacing(0, 1.3f);
        view.setTextColor(getResources().getColor(R.color.view_text_dark));
        new ContentProxy(content).setView(view);
        return view;
    }

    /** A field for blank k of the topic; what is typed is the blank's answer. */
    private EditText blankField(final QuestionWrapper.Answer answer, final int k) {
        EditText field = new EditText(this);
        field.setTextSize(15);
        field.setHint(answer.blankAnswers.length > 1 ? getString(R.string.exercise_blank_hint, k + 1)
                : getString(R.string.exercise_answer_hint));
        field.setText(answer.blankAnswers[k]);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Text that is empty after trimming becomes null, so isAnswered ignores blanks
                // holding only whitespace.
                answer.blankAnswers[k] = text.isEmpty() ? null : text;
            }
        });
        return field;
    }

    private LinearLayout.LayoutParams matchWidth(int topMargin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        return lp;
    }

    /**
     * A topic counts as answered with any chosen option or any non-empty blank.
     */
    private static boolean isAnswered(QuestionWrapper.Answer answer) {
        if (answer.optionAnswers != null && !answer.optionAnswers.isEmpty()) {
            return true;
        }
        if (answer.blankAnswers != null) {
            for (String blank : answer.blankAnswers) {
                if (!TextUtils.isEmpty(blank)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The wrappers with only their answered topics (unanswered ones are not sent). */
    private List<QuestionWrapper> answeredWrappers() {
        // Each copy carries only the question id and the answered Answer objects. Questions with
        // no answered topic are left out.
        List<QuestionWrapper> answered = new ArrayList<>();
        for (QuestionWrapper wrapper : wrappers) {
            QuestionWrapper copy = new QuestionWrapper();
            copy.questionId = wrapper.questionId;
            copy.answers = new ArrayList<>();
            for (QuestionWrapper.Answer answer : wrapper.answers) {
                if (isAnswered(answer)) {
                    copy.answers.add(answer);
                }
            }
            if (!copy.answers.isEmpty()) {
                answered.add(copy);
            }
        }
        return answered;
    }

    /**
     * Counts every topic in the exercise, answered or not, as the sum of the answer lists' sizes.
     */
    private int topicCount() {
        int count = 0;
        for (QuestionWrapper wrapper : wrappers) {
            count += wrapper.answers.size();
        }
        return count;
    }

    // SECTION: submitting

    private void onSubmitClick() {
        List<QuestionWrapper> answered = answeredWrappers();
        int answeredCount = 0;
        for (QuestionWrapper wrapper : answered) {
            answeredCount += wrapper.answers.size();
        }
        // With nothing answered, a toast shows and nothing is sent.
        if (answeredCount == 0) {
            ToastUtils.showShort(this, getString(R.string.exercise_nothing_answered));
            return;
        }
        // For example, 7 topics with 5 answered gives left 2, and the dialog asks before sending
        // the 5 answers.
        int left = topicCount() - answeredCount;
        if (left == 0) {
            submit(answered);
            return;
        }
        final List<QuestionWrapper> toSubmit = answered;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.exercise_submit_confirm, left))
                .setPositiveButton(R.string.exercise_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit(toSubmit);
                    }
                })
                .setNegativeButton(R.string.exercise_go_on, null)
                .show();
    }

    /**
     * Posts the answers; the server judges them and keeps them with the user's answers, and the
     * screens that show totals, chapters and wrong questions are told.
     */
    private void submit(List<QuestionWrapper> answered) {
        // Without a login the answers stay in place, and the login screen opens.
        if (!UserHelper.isLogined(this)) {
            // The server keeps answers per user: without a login there is nobody to keep them for.
            ToastUtils.showShort(this, getString(R.string.exercise_login_first));
            ActUtils.toLoginAct(this, false);
            return;
        }
        showLoading2();
        String answerJson = ExerciseDataConverter.toAnswerJson(answered);
        QuestionDataLoader.getInstance().submitHomework(getApplicationContext(), this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                hideLoading();
                JsonObject report = (JsonObject) data;
                // A report without right_count counts 0 right.
                int right = report.has("right_count") ? report.get("right_count").getAsInt() : 0;
                submitted = true;
                // Another chapter's or paper's record stays, as isOwnRecord decides.
                if (isOwnRecord()) {
                    clearRecord();
                }
                // The flag and the event let other screens refresh their totals, chapters and
                // wrong questions.
                EduPrefStore.getInstance().setNeedRefreshPracticeTotal(ExerciseActivity.this, true);
                EventBus.getDefault().post(new CommonMessage(CommonMessage.Type.ON_HOMEWORK_SUBMIT_SUCCESSFUL));
                showSolutions(right);
            }

            @Override
            public void onDataFail(DataFailType failType) {
                hideLoading();
                ToastUtils.showShort(ExerciseActivity.this,
                        getString(R.string.exercise_submit_failed, failType.getDescription()));
            }
        }, boxId, startTime, System.currentTimeMillis(), answerJson);
    }

    /** After submitting: the server's count of right answers and each question's solution. */
    private void showSolutions(int rightCount) {
        // The result shows the server's right count against the total number of topics.
        resultView.setText(getString(R.string.exercise_result, rightCount, topicCount()));
        resultView.setVisibility(View.VISIBLE);
        // A fresh array drops the cached answer pages, so each index is rebuilt as a solution
        // page.
        pages = new View[wrappers.size()];
        showPage(0);
    }

    private View buildSolutionPage(int index) {
        QuestionWrapper wrapper = wrappers.get(index);
        SolutionWrapper solution = new SolutionWrapper();
        solution.qId = wrapper.questionId;
        solution.question = wrapper.question;
        solution.pic = wrapper.question.pics;
        solution.mp3 = wrapper.question.mp3s;
        solution.video = wrapper.question.videos;
        solution.topicAnswers = new ArrayList<>();
        // Topics and answers line up by index, as showQuestions built one Answer per topic.
        for (int i = 0; i < wrapper.answers.size(); i++) {
            solution.topicAnswers.add(topicAnswer(wrapper.question.topic_list.get(i), wrapper.answers.get(i)));
        }
        SolutionPanel panel = new SolutionPanel(this);
        panel.setModel(solution, index, wrapper.startTopicIndex, true, String.valueOf(boxId));
        return panel;
    }

    /** The user's answer of a topic for the solution page, judged as the server judges it. */
    private static TopicAnswer topicAnswer(Question.Topic topic, QuestionWrapper.Answer answer) {
        TopicAnswer topicAnswer = new TopicAnswer();
        topicAnswer.id = topic.id;
        // An unanswered topic gets is_right -1 and no answer list.
        if (!isAnswered(answer)) {
            topicAnswer.is_right = -1;
            return topicAnswer;
        }
        List<String> given = new ArrayList<>();
        if (answer.optionAnswers != null && !answer.optionAnswers.isEmpty()) {
            given.addAll(answer.optionAnswers);
        } else {
            for (String blank : answer.blankAnswers) {
                // Null blanks become "" so each blank keeps its position.
                given.add(blank != null ? blank : "");
            }
        }
        topicAnswer.answer = given;
        // Both sides are compared as trimmed, upper-cased sets, so order, case and repeats do not
        // matter, and an empty key never counts as right. For example, ["b", " a"] against ["A",
        // "B"] gives 1.
        topicAnswer.is_right = normalize(given).equals(normalize(topic.answer_option))
                && !normalize(topic.answer_option).isEmpty() ? 1 : 0;
        return topicAnswer;
    }

    private static Set<String> normalize(List<String> values) {
        Set<String> set = new HashSet<>();
        if (values != null) {
            for (String value : values) {
                if (value != null && !value.trim().isEmpty()) {
                    set.add(value.trim().toUpperCase());
                }
            }
        }
        return set;
    }

    // SECTION: the unfinished exercise

    private String recordKey() {
        // For example, a daily practice in box 12 uses KEY_HOMEWORK_RECORD + "12", and a paper
        // adds "_" and the paper type.
        if (paperMode) {
            return KEY_PAPER_EXERCISE_RECORD + boxId + "_" + paperType;
        }
        return (type == TYPE_CHAPTER ? KEY_CHAPTER_HOMEWORK_RECORD : KEY_HOMEWORK_RECORD) + boxId;
    }

    /** Keeps the questions and the answers so far, for the calling screens to offer resuming. */
    private void saveRecord() {
        // Answers are kept by question id, which is how showQuestions finds them again when
        // resuming.
        Map<Long, List<QuestionWrapper.Answer>> answers = new HashMap<>();
        for (QuestionWrapper wrapper : wrappers) {
            answers.put(wrapper.questionId, wrapper.answers);
        }
        HomeworkRecord record;
        if (paperMode) {
            record = new PaperExerciseRecord(paperId, exerciseMode, boxId, 0, 0, homework, answers);
        } else if (type == TYPE_CHAPTER) {
            record = new ChapterHomeworkRecord(chapterId, boxId, 0, 0, homework, answers);
        } else {
            record = new HomeworkRecord(boxId, 0, 0, homework, answers);
        }
        // The record is stored as Gson JSON under recordKey(), replacing any record kept before
        // under that key.
        prefs().edit().putString(recordKey(), new Gson().toJson(record)).apply();
        notifyLists();
    }

    /**
     * Whether the kept record is this exercise's: the box keeps one daily practice, one chapter
     * exercise and one paper per type, so another chapter's or paper's record stays (wrong-question
     * practice keeps none).
     */
    private boolean isOwnRecord() {
        // Paper and chapter records must carry this session's paper or chapter id. Other non-wrong
        // types own their key, and wrong-question practice owns none.
        if (paperMode) {
            PaperExerciseRecord record = EduPrefStore.getPaperExerciseRecord(this, boxId, paperType);
            return record != null && record.paperId == paperId;
        }
        if (type == TYPE_CHAPTER) {
            ChapterHomeworkRecord record = EduPrefStore.getChapterHomeworkRecord(this, boxId);
            return record != null && record.chapterId == chapterId;
        }
        return type != TYPE_WRONG;
    }

    private void clearRecord() {
        prefs().edit().remove(recordKey()).apply();
        notifyLists();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Tells the chapter and paper lists that the unfinished exercise changed. */
    private void notifyLists() {
        // Papers use a broadcast limited to this package, and chapters use the local broadcast
        // manager. Other types send nothing.
        if (paperMode) {
            sendBroadcast(new Intent(ACTION_UPDATE_PAPER_LIST).setPackage(getPackageName()));
        } else if (type == TYPE_CHAPTER) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_UPDATE_CHAPTER_LIST));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves only a loaded, unsubmitted, non-wrong exercise with at least one answer. Every
        // such pause overwrites the stored record.
        if (homework != null && !submitted && type != TYPE_WRONG && !answeredWrappers().isEmpty()) {
            saveRecord();
        }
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
                // The bound comes from wrappers, which has one entry per page.
                if (currentIndex < wrappers.size() - 1) {
                    showPage(currentIndex + 1);
                }
                break;
            case R.id.exercise_submit_view:
                onSubmitClick();
                break;
        }
    }
}
