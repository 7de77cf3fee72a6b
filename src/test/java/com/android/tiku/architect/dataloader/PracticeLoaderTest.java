/*
 * Runs the practice calls of QuestionDataLoader and CommonDataLoader against a local ApiServer
 * that is started before each test and stopped after it, with uid 8 logged in. Each call goes
 * through LoaderTestSupport.await, which supplies the handler h and returns an answer: data holds
 * the result on success and fail holds a DataFailType on failure. The homework test submits
 * answers and then reads the exam totals and the brush records to see where the submission was
 * counted. It then checks the two refusals.
 */
package com.android.tiku.architect.dataloader;

import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.model.BrushRecordList;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.TempPraticeTotal;
import com.android.tiku.architect.model.wrapper.Homework;
import com.android.tiku.architect.utils.UserHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static com.android.tiku.architect.dataloader.LoaderTestSupport.ENV;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.await;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.context;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The exercises' answers and papers on the server: what is kept, counted and refused. */
@RunWith(RobolectricTestRunner.class)
public class PracticeLoaderTest {

    /**
     * Holds the server of the running test so that tearDown can stop it.
     */
    private ApiServer server;
    /**
     * A singleton from getInstance, so both tests call the same loader object.
     */
    private final QuestionDataLoader loader = QuestionDataLoader.getInstance();

    @Before
    public void setUp() throws Exception {
        server = LoaderTestSupport.startServer();
        // The login comes after the server starts, and every call below runs as uid 8 until a test
        // logs out.
        login(8, "小陈", "token-8");
    }

    @After
    public void tearDown() {
        LoaderTestSupport.stopServer(server);
    }

    /**
     * Handed-in answers are judged and kept: the home's totals of the exam count them, the brush
     * records do not; without a login or for an unknown box nothing is kept.
     */
    @Test
    public void handedInAnswersAreJudgedAndCountedForTheExam() throws Exception {
        // Two answers for two questions, one option each; the report below counts one of them
        // right.
        String answers = "[{\"question_id\":5001,\"topic_id\":50011,\"answer\":[\"C\"]},"
                + "{\"question_id\":5101,\"topic_id\":51011,\"answer\":[\"Z\"]}]";
        JsonObject report = (JsonObject) await(h -> loader.submitHomework(context(), ENV, h, 1001, 1, 2, answers)).data;
        assertEquals(1, report.get("right_count").getAsInt());

        // The exam "11" totals are read with a null third argument. Two answers were handed in, so
        // total_answer is 2, and the one not judged right makes total_wrong 1.
        TempPraticeTotal exam = (TempPraticeTotal) await(h -> CommonDataLoader.getInstance()
                .getPracticeTotal(context(), ENV, null, "11", h)).data;
        assertEquals(2, exam.total_answer.total);
        assertEquals(1, exam.total_wrong.total);
        // The brush records of box 1001 stay at 0, so homework is not recorded as a challenge.
        BrushRecordList records = (BrushRecordList) await(h -> loader.loadBrushRecordList(context(), ENV, h,
                1001, 0, 15)).data;
        assertEquals(0, records.recordList.total);

        // The same answers that passed for box 1001 come back with DATA_FAIL for box 9999.
        assertEquals(DataFailType.DATA_FAIL,
                await(h -> loader.submitHomework(context(), ENV, h, 9999, 1, 2, answers)).fail);
        // After logout the very call that succeeded before fails, so the failure comes from the
        // missing login alone.
        UserHelper.logout(context());
        assertEquals(DataFailType.DATA_FAIL,
                await(h -> loader.submitHomework(context(), ENV, h, 1001, 1, 2, answers)).fail);
    }

    /**
     * A paper's questions come in the paper's order; a locked paper of a box the user has not
     * activated, and an unknown paper, are refused.
     */
    @Test
    public void paperQuestionsComeInOrderAndLockedOnesNeedTheBox() throws Exception {
        // Paper 6002 yields three questions, and their ids are copied in list order for one array
        // comparison.
        Homework paper = (Homework) await(h -> loader.loadPaperQuestions(context(), ENV, h, 6002)).data;
        assertEquals(3, paper.questionList.size());
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            Question question = paper.questionList.get(i);
            ids[i] = question.id;
        }
        // The ids skip 5007, so the paper's own list decides which questions come and in what
        // order, not a run of ids.
        assertArrayEquals(new long[]{5005, 5006, 5008}, ids);

        // The locked paper and the unknown paper both surface only as DATA_FAIL in fail, so the
        // test does not tell the two reasons apart.
        assertEquals(DataFailType.DATA_FAIL, await(h -> loader.loadPaperQuestions(context(), ENV, h, 6101)).fail);
        assertEquals(DataFailType.DATA_FAIL, await(h -> loader.loadPaperQuestions(context(), ENV, h, 1)).fail);
    }
}
