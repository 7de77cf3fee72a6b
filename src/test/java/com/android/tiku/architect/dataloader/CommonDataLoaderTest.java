/*
 * Runs the common data loader against the local API server for the chapter screen and the
 * wrong-question list. Each test starts a new server and stores user 7 as logged in. Each loader
 * call is waited on through LoaderTestSupport.await, so its answer arrives on the main looper. The
 * first test checks that each step's result is stored for the next step. The second test posts
 * brush answers through the question loader and reads back how the wrong-question chapters and the
 * practice totals change.
 */
package com.android.tiku.architect.dataloader;

import com.android.tiku.architect.dataconverter.ChapterExerciseConverter;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.model.ErrorQuestionTotalInfo;
import com.android.tiku.architect.model.TempPraticeTotal;
import com.android.tiku.architect.model.view.ExerciseTreeModel;
import com.android.tiku.architect.storage.KnowledgeStorage;
import com.android.tiku.architect.storage.MaterialeStorage;
import com.android.tiku.architect.storage.bean.Chapter;
import com.android.tiku.architect.storage.bean.Materiale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import okhttp3.Response;

import static com.android.tiku.architect.dataloader.LoaderTestSupport.ENV;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.await;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.context;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CommonDataLoaderTest {

    private ApiServer server;
    private final CommonDataLoader loader = CommonDataLoader.getInstance();

    /**
     * A new server for each test, with the user logged in before any call, because several
     * requests here send the user's token.
     */
    @Before
    public void setUp() throws Exception {
        server = LoaderTestSupport.startServer();
        login(7, "小王", "token-7");
    }

    @After
    public void tearDown() {
        LoaderTestSupport.stopServer(server);
    }

    /**
     * The chapter screen's chain: the materials of the subject (stored), the chapter tree of the
     * material with its knowledge points (stored), then, off the main thread, the user's counts
     * per knowledge point.
     */
    @Test
    public void chapterExerciseDataLoadsAndIsStored() throws Exception {
        // Loads the materials of category 111; the loader also stores them, and the storage check
        // below reads them back.
        LoaderTestSupport.Answer materials = await(h -> loader.getMaterials(context(), ENV, "111", h));
        List<Materiale> list = (List<Materiale>) materials.data;
        assertEquals(Long.valueOf(2001), list.get(0).getId());
        assertEquals(1, MaterialeStorage.getInstance().getMaterialesByCategory("111").size());

        // The chapter tree of box 1001 and material 2001 comes back as five chapters, and the
        // knowledge points come with it into storage.
        LoaderTestSupport.Answer tree = await(h -> loader.getChapters("1001", "2001", context(), ENV, h));
        final List<Chapter> chapters = (List<Chapter>) tree.data;
        assertEquals(5, chapters.size());
        assertEquals(1, KnowledgeStorage.getInstance().getKnowledgesByIds(Arrays.asList("4001")).size());
        // The knowledge ids of the five chapters are turned into the JSON array that the counts
        // request needs.
        final String json = ChapterExerciseConverter.toKnowledgeJson(chapters);
        assertEquals("[4001,4002,4003,4004]", json);

        final AtomicReference<String> body = new AtomicReference<>();
        // getKnowledgeQuestionInfo returns the OkHttp Response directly, with no handler, so it
        // runs on its own thread. The thread puts the body, or the exception's text, into the
        // reference for the main test thread to read.
        Thread background = new Thread(() -> {
            try {
                Response response = loader.getKnowledgeQuestionInfo("1001", "2001", json, context(), ENV);
                body.set(response.body().string());
            } catch (Exception e) {
                body.set(e.toString());
            }
        });
        background.start();
        // Waits at most ten seconds; if the thread has not finished, body is still unset and the
        // JSON parse below fails the test.
        background.join(10000);
        // The counts sit under data[0], keyed by knowledge id: point 4001 has 3 questions and none
        // done yet.
        JSONObject info = new JSONObject(body.get()).getJSONArray("data").getJSONObject(0).getJSONObject("4001");
        assertEquals(3, info.getInt("question_total"));
        assertEquals(0, info.getInt("done_total"));

        // Of the five chapters, two are roots of the tree; the first root's question_total of 7 is
        // read from its data.
        List<ExerciseTreeModel> roots = ChapterExerciseConverter.toTreeModels(chapters, false);
        assertEquals(2, roots.size());
        assertEquals("第一章 工程经济", roots.get(0).data.name);
        assertEquals(Integer.valueOf(7), roots.get(0).data.question_total);
    }

    /**
     * A wrong answer puts its chapter, parent chapter and knowledge point on the wrong-question
     * list and counts in the practice totals; answering it right takes it off again.
     */
    @Test
    public void wrongQuestionChaptersFollowWrongAnswers() throws Exception {
        // Before any answer has been sent, the wrong-question list is empty and fails with
        // DATA_EMPTY instead of giving an empty list.
        assertEquals(DataFailType.DATA_EMPTY,
                await(h -> loader.getWrongQuestionChapters("1001", "2001", context(), ENV, h)).fail);

        String answers = "[{\"question_id\":5001,\"topic_id\":50011,\"qtype\":0,\"answer\":[\"A\"]},"
                + "{\"question_id\":5008,\"topic_id\":50081,\"qtype\":0,\"answer\":[\"C\"]}]";
        // Two single-choice answers are posted as a brush report for box 1001; the practice totals
        // below show one of them right and one wrong.
        await(h -> QuestionDataLoader.getInstance().loadBrushReport(context(), ENV, h, 1001, 0, 1, 2, answers));

        List<Chapter> wrong = (List<Chapter>) await(
                h -> loader.getWrongQuestionChapters("1001", "2001", context(), ENV, h)).data;
        // Two entries come back: chapter 3001 first, then an entry with an error total of 1 whose
        // first knowledge point is 4001.
        assertEquals(2, wrong.size());
        assertEquals(Long.valueOf(3001), wrong.get(0).getId());
        assertEquals(Integer.valueOf(1), wrong.get(1).getErr_total());
        assertEquals(Long.valueOf(4001), wrong.get(1).getKnowledges().get(0).getId());

        ErrorQuestionTotalInfo ids = (ErrorQuestionTotalInfo) await(h -> loader.getErrorQuestionTotalInfo(context(),
                ENV, "1001", "2", "4001", "2001", "0", "10", h)).data;
        // The wrong question ids for knowledge point 4001 are exactly 5001, so the answer to 5001
        // was the wrong one.
        assertArrayEquals(new long[]{5001}, ids.question_ids);

        TempPraticeTotal total = (TempPraticeTotal) await(
                h -> loader.getPracticeTotal(context(), ENV, null, "111", h)).data;
        assertEquals(2, total.total_answer.total);
        assertEquals(1, total.total_wrong.total);

        // Answering 5001 again, now with C, takes it off the list; the list then fails with
        // DATA_EMPTY and gives no data, as it did at the start.
        String corrected = "[{\"question_id\":5001,\"topic_id\":50011,\"qtype\":0,\"answer\":[\"C\"]}]";
        await(h -> QuestionDataLoader.getInstance().loadBrushReport(context(), ENV, h, 1001, 0, 3, 4, corrected));
        LoaderTestSupport.Answer after = await(h -> loader.getWrongQuestionChapters("1001", "2001", context(), ENV, h));
        assertNull(after.data);
        assertEquals(DataFailType.DATA_EMPTY, after.fail);
    }
}
