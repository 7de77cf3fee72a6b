package com.android.tiku.architect.dataloader;

import android.content.Context;

import com.android.tiku.architect.dataloader.base.BaseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.BrushRankList;
import com.android.tiku.architect.model.BrushRecordList;
import com.android.tiku.architect.model.KnowledgePoint;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.model.wrapper.Homework;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.utils.UserHelper;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads questions and their knowledge points, and runs the brush-question challenge: its
 * questions, the submitted answers (kept per user by the server, which judges them), the rank
 * list and the user's challenge records.
 */
public class QuestionDataLoader extends BaseDataLoader {

    private static QuestionDataLoader instance;

    public static synchronized QuestionDataLoader getInstance() {
        if (instance == null) {
            instance = new QuestionDataLoader();
        }
        return instance;
    }

    private QuestionDataLoader() {
    }

    /** One question with its topics, options, answers and analysis (List&lt;Question&gt;). */
    public void loadQuestion(Context context, IEnvironment env, IBaseLoadHandler handler, long questionId) {
        get("/qbox/question", params("id", questionId), env, handler, as(new TypeToken<List<Question>>() {
        }.getType()));
    }

    /**
     * Each question by its id; once all have answered, the loaded ones in the given order
     * (List&lt;Question&gt;, empty when none loaded).
     */
    public void loadQuestions(Context context, IEnvironment env, final IBaseLoadHandler handler, long[] questionIds) {
        if (questionIds.length == 0) {
            handler.onDataBack(new ArrayList<Question>());
            return;
        }
        final Question[] loaded = new Question[questionIds.length];
        final int[] pending = {questionIds.length};
        for (int i = 0; i < questionIds.length; i++) {
            final int index = i;
            loadQuestion(context, env, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    @SuppressWarnings("unchecked")
                    List<Question> list = (List<Question>) data;
                    if (!list.isEmpty()) {
                        loaded[index] = list.get(0);
                    }
                    onAnswered();
                }

                @Override
                public void onDataFail(DataFailType failType) {
                    onAnswered();
                }

                private void onAnswered() {
                    if (--pending[0] > 0) {
                        return;
                    }
                    List<Question> questions = new ArrayList<>();
                    for (Question question : loaded) {
                        if (question != null) {
                            questions.add(question);
                        }
                    }
                    handler.onDataBack(questions);
                }
            }, questionIds[i]);
        }
    }

    /** The knowledge points of a question (List&lt;KnowledgePoint&gt;). */
    public void loadKnowledgePoints(Context context, IEnvironment env, IBaseLoadHandler handler, long questionId) {
        get("/qbox/question/knowledges", params("question_id", questionId), env, handler,
                as(new TypeToken<List<KnowledgePoint>>() {
                }.getType()));
    }

    /**
     * The questions of a challenge (Homework), from a box and, unless techId is 0, one material,
     * of the question types in qtypes ("0,1,3").
     */
    public void loadBrushQuestions(Context context, IEnvironment env, IBaseLoadHandler handler, long boxId,
                                   long techId, String qtypes) {
        get("/qbox/brush/questions", params("box_id", boxId, "tech_id", techId, "qtypes", qtypes), env, handler,
                as(Homework.class));
    }

    /**
     * Submits a challenge: its time span (ms) and answers (ExerciseDataConverter.toAnswerJson).
     * The answer is {right_count, is_new_record, history_best_cnt}; the user's name and avatar go
     * with it for the rank list.
     */
    public void loadBrushReport(Context context, IEnvironment env, IBaseLoadHandler handler, long boxId,
                                long techId, long startTime, long endTime, String answers) {
        User user = UserHelper.getUser(context);
        String name = user == null ? null : user.nickName != null && !user.nickName.isEmpty() ? user.nickName
                : user.Name;
        post("/qbox/brush/report", params("token", token(context), "uid", uid(context), "name", name,
                "face_url", user == null ? null : user.Face, "box_id", boxId, "tech_id", techId,
                "start_time", startTime, "end_time", endTime, "answers", answers), env, handler,
                as(JsonObject.class));
    }

    /**
     * Submits a finished exercise (daily practice, chapter, paper, wrong questions) of a box: its
     * answers (ExerciseDataConverter.toAnswerJson), which the server judges and keeps with the
     * user's answers. The answer is {right_count}.
     */
    public void submitHomework(Context context, IEnvironment env, IBaseLoadHandler handler, long boxId,
                               long startTime, long endTime, String answers) {
        post("/qbox/homework/submit", params("token", token(context), "uid", uid(context), "box_id", boxId,
                "start_time", startTime, "end_time", endTime, "answers", answers), env, handler,
                as(JsonObject.class));
    }

    /** The questions of a paper, in the paper's order (Homework). */
    public void loadPaperQuestions(Context context, IEnvironment env, IBaseLoadHandler handler, long paperId) {
        get("/qbox/paper/questions", params("token", token(context), "uid", uid(context), "paper_id", paperId),
                env, handler, as(Homework.class));
    }

    /** Today's best challenges of a box, at most rows users, and the user's own (BrushRankList). */
    public void loadBrushRankList(Context context, IEnvironment env, IBaseLoadHandler handler, long boxId,
                                  int rows) {
        get("/qbox/brush/rank", params("token", token(context), "uid", uid(context), "box_id", boxId,
                "rows", rows), env, handler, as(BrushRankList.class));
    }

    /** A page of the user's challenges in a box, newest first, from row from (BrushRecordList). */
    public void loadBrushRecordList(Context context, IEnvironment env, IBaseLoadHandler handler, long boxId,
                                    int from, int rows) {
        get("/qbox/brush/records", params("token", token(context), "uid", uid(context), "box_id", boxId,
                "from", from, "rows", rows), env, handler, as(BrushRecordList.class));
    }
}
