/*
 * Tests how QuestionDataLoader loads single questions and runs the brush (challenge) cycle,
 * against a local ApiServer started per test. The first test loads question 5007, converts it with
 * ExerciseDataConverter.convert and checks the converted fields, then loads its knowledge points.
 * The second test switches between two logins. It submits reports for each user and then reads the
 * rank list and the record list those reports produce. rightAnswers builds the submitted JSON from
 * the server's own answer_option values, so the number of right answers equals the count passed
 * in. The steps depend on their order: the rank checks assume both first reports were sent, and
 * uid 9's second report comes after them.
 */
package com.android.tiku.architect.dataloader;

import com.android.tiku.architect.dataconverter.ExerciseDataConverter;
import com.android.tiku.architect.model.BrushRankList;
import com.android.tiku.architect.model.BrushRecordList;
import com.android.tiku.architect.model.KnowledgePoint;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.wrapper.Homework;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static com.android.tiku.architect.dataloader.LoaderTestSupport.ENV;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.await;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.context;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuestionDataLoaderTest {

    private ApiServer server;
    private final QuestionDataLoader loader = QuestionDataLoader.getInstance();

    @Before
    public void setUp() throws Exception {
        // No login here: the question and knowledge point loads run without a user, and only the
        // brush test logs in.
        server = LoaderTestSupport.startServer();
    }

    @After
    public void tearDown() {
        LoaderTestSupport.stopServer(server);
    }

    /** A case question comes with its topics, options, answers and analysis, and its knowledge point. */
    @Test
    public void questionAndItsKnowledgePointsLoad() throws Exception {
        // loadQuestion answers with a list even for one id; the test takes its first entry.
        Question question = ((List<Question>) await(h -> loader.loadQuestion(context(), ENV, h, 5007L)).data).get(0);
        // The asserts that follow read qtype, topic_list, options and analysis after convert, so
        // they check the converted form, not the raw response.
        ExerciseDataConverter.convert(question);
        assertEquals(5, question.qtype);
        assertEquals(2, question.topic_list.size());
        assertEquals("B", question.topic_list.get(0).answer_option.get(0));
        assertEquals(4, question.topic_list.get(0).option_list.size());
        assertTrue(question.topic_list.get(1).analysis_text.contains("费用"));

        // The knowledge points are asked for by the same question id 5007.
        List<KnowledgePoint> points = (List<KnowledgePoint>) await(
                h -> loader.loadKnowledgePoints(context(), ENV, h, 5007L)).data;
        assertEquals("会计要素", points.get(0).name);
    }

    /**
     * Challenges are judged by the server: the report counts the right answers, and today's rank
     * list and the record list follow what each user submitted.
     */
    @Test
    public void brushReportAndRankListFollowSubmittedAnswers() throws Exception {
        login(9, "小李", "token-9");
        // The types are passed as the comma-separated string "0,1,3", and the loop checks that
        // every returned question has one of those three qtypes.
        Homework homework = (Homework) await(h -> loader.loadBrushQuestions(context(), ENV, h, 1001, 0, "0,1,3")).data;
        for (Question question : homework.questionList) {
            assertTrue(question.qtype == 0 || question.qtype == 1 || question.qtype == 3);
        }

        // The first three questions are answered right, so right_count is 3. It is uid 9's first
        // report for box 1001, so is_new_record is true.
        JsonObject report = (JsonObject) await(h -> loader.loadBrushReport(context(), ENV, h, 1001, 0, 1000, 2000,
                rightAnswers(homework, 3))).data;
        assertEquals(3, report.get("right_count").getAsInt());
        assertTrue(report.get("is_new_record").getAsBoolean());

        // uid 10 answers five questions right; homework must hold at least five questions or
        // subList throws.
        login(10, "小张", "token-10");
        await(h -> loader.loadBrushReport(context(), ENV, h, 1001, 0, 1000, 2000, rightAnswers(homework, 5)));
        // The rank list orders by best count. uid 10 with 5 comes first and uid 9 with 3 second,
        // and uid 10, being first, sees today_ranking 1.
        BrushRankList rank = (BrushRankList) await(h -> loader.loadBrushRankList(context(), ENV, h, 1001, 100)).data;
        assertEquals(2, rank.brush_list.size());
        assertEquals(10, rank.brush_list.get(0).uid);
        assertEquals(5, rank.brush_list.get(0).best_cnt);
        assertEquals("小李", rank.brush_list.get(1).name);
        assertEquals(Integer.valueOf(1), rank.user_info.today_ranking);
        assertEquals(Integer.valueOf(1), rank.time_mark);

        // Logging back in as uid 9 turns user_info to that user's view: rank 2, best count 3 and
        // serial_cnt 1.
        login(9, "小李", "token-9");
        rank = (BrushRankList) await(h -> loader.loadBrushRankList(context(), ENV, h, 1001, 100)).data;
        assertEquals(Integer.valueOf(2), rank.user_info.today_ranking);
        assertEquals(Integer.valueOf(3), rank.user_info.history_best_cnt);
        assertEquals(Integer.valueOf(1), rank.user_info.serial_cnt);

        // A second report with 2 right stays below the best of 3, so is_new_record is false.
        JsonObject second = (JsonObject) await(h -> loader.loadBrushReport(context(), ENV, h, 1001, 0, 3000, 4000,
                rightAnswers(homework, 2))).data;
        assertFalse(second.get("is_new_record").getAsBoolean());
        // Two reports give total 2. The first entry has num 2, the count of the latest report, so
        // newer records come first. history_best_cnt keeps the 3.
        BrushRecordList records = (BrushRecordList) await(
                h -> loader.loadBrushRecordList(context(), ENV, h, 1001, 0, 15)).data;
        assertEquals(2, records.recordList.total);
        assertEquals(2, records.recordList.list.get(0).num);
        assertEquals(Integer.valueOf(3), records.brush.history_best_cnt);
    }

    /** The first count questions answered right, as the brush screen sends them. */
    private static String rightAnswers(Homework homework, int count) {
        List<QuestionWrapper> wrappers = new ArrayList<>();
        for (Question question : homework.questionList.subList(0, count)) {
            QuestionWrapper wrapper = new QuestionWrapper();
            wrapper.question = question;
            wrapper.questionId = question.id;
            wrapper.answers = new ArrayList<>();
            for (Question.Topic topic : question.topic_list) {
                QuestionWrapper.Answer answer = new QuestionWrapper.Answer();
                answer.questionId = question.id;
                answer.topicId = topic.id;
                answer.qtype = topic.qtype;
                // A new list is made so the answer does not share the topic's own answer_option
                // list.
                answer.optionAnswers = new ArrayList<>(topic.answer_option);
                wrapper.answers.add(answer);
            }
            wrappers.add(wrapper);
        }
        return ExerciseDataConverter.toAnswerJson(wrappers);
    }
}
