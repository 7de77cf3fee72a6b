/*
 * Robolectric tests that walk the practice flows against the test server. These cover the daily
 * practice, chapter exercises, essence, past and mock papers, favourites, the wrong-question book,
 * a question opened from a stored QR code, and the mine tab's records. Each test reaches the home
 * through PracticeTestSupport.homeWithExam, usually after signing in its own user id, then follows
 * the screens each click starts with launchNext. It answers exercises with answerAllAndSubmit and
 * asserts on shown texts and counts. Private helpers pick a count-screen tab, open the essence
 * page, pick a material or a list-dialog item, and hand in answers straight to the server. The
 * 1600dp-tall configuration gives lists room to lay out the rows that the tests reach with
 * getChildAt.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.alipay.PayWebActivity;
import com.android.tiku.architect.common.ui.ijk.widget.SimpleVideoView;
import com.android.tiku.architect.common.ui.question.SolutionPanel;
import com.android.tiku.architect.dataloader.QuestionDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.android.tiku.architect.activity.PracticeTestSupport.answerAllAndSubmit;
import static com.android.tiku.architect.activity.PracticeTestSupport.homeWithExam;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The practice jobs, from the launcher's home and mine tabs, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PracticeJobsTest {

    /**
     * Created around each test; the data the assertions expect comes from this server.
     */
    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /** The count screen's page of the subject at position (one tab per subject). */
    private static View countPage(Activity choice, int position) {
        ((TabLayout) choice.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // After the tab is selected, settle lets the pager create the page's fragment before it is
        // looked up.
        JobTestSupport.settle();
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<item id>", so the
        // page is found by rebuilding that tag from the adapter's getItemId for the position.
        Fragment page = ((FragmentActivity) choice).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + ((FragmentPagerAdapter)
                        ((ViewPager) choice.findViewById(R.id.pager)).getAdapter()).getItemId(position));
        return page.getView();
    }

    /**
     * The home tile, five questions of the second subject (it has three), five of the first; all
     * answered wrongly and handed in: the analysis shows and the home counts the answers.
     */
    @Test
    public void dailyPracticeOfTheChosenSubjectAndCount() {
        // Each test signs in its own user id, so the progress the server keeps for one test's user
        // does not affect another test's counts.
        JobTestSupport.signedInUser(3501);
        Activity home = homeWithExam(false);
        home.findViewById(R.id.home_item_everyday_exercise).performClick();
        Activity choice = JobTestSupport.launchNext(home);
        // One tab for each of the two subjects that homeWithExam saved.
        assertEquals(2, ((TabLayout) choice.findViewById(R.id.tab_layout)).getTabCount());

        // Position 1 is the second subject. Asking for 5 questions yields "1/3" because that
        // subject has only three.
        View page = countPage(choice, 1);
        page.findViewById(R.id.request_num_5).performClick();
        page.findViewById(R.id.request_num_save).performClick();
        Activity exercise = JobTestSupport.launchNext(choice);
        assertEquals("1/3", ((TextView) exercise.findViewById(R.id.exercise_progress_view)).getText().toString());

        // The count screen stays open under the exercise, so its first tab can be used again for a
        // second practice.
        page = countPage(choice, 0);
        page.findViewById(R.id.request_num_5).performClick();
        page.findViewById(R.id.request_num_save).performClick();
        exercise = JobTestSupport.launchNext(choice);
        assertEquals("1/5", ((TextView) exercise.findViewById(R.id.exercise_progress_view)).getText().toString());
        // Every answer is given wrongly, so the result line starts with zero right.
        answerAllAndSubmit(exercise, false);
        TextView result = (TextView) exercise.findViewById(R.id.exercise_result_view);
        assertTrue(result.getText().toString(), result.getText().toString().startsWith("答对0题，"));
        // After hand-in, the page container's first child is the analysis panel rather than a
        // question page.
        assertTrue(((ViewGroup) exercise.findViewById(R.id.exercise_page_container)).getChildAt(0)
                instanceof SolutionPanel);

        List<String> texts = JobTestSupport.texts(home);
        // The total is taken from the result's trailing "共N题". For example, "答对0题，共5题" gives 5,
        // and the home is then expected to show "5道" and, with none right, "0%".
        int topics = Integer.parseInt(result.getText().toString().replaceAll(".*共(\\d+)题", "$1"));
        assertTrue(texts.toString(), texts.contains(topics + "道") && texts.contains("0%"));
    }

    /**
     * Chapter exercises of the second subject: its two materials in the filter, the chapter tree
     * of the first with the server's counts; the filter shows the other material's tree and back;
     * a chapter's practice opens its questions; handed in, the tree counts them as done.
     */
    @Test
    public void chapterExerciseOfAChapterOfTheChosenMaterial() {
        JobTestSupport.signedInUser(3502);
        Activity home = homeWithExam(true);
        home.findViewById(R.id.home_item_chapter_exercise).performClick();
        // Built through a controller instead of launchNext, so the screen can later be paused and
        // resumed to reload its counts.
        ActivityController<ChapterExerciseActivityV2> screen = Robolectric.buildActivity(ChapterExerciseActivityV2.class,
                shadowOf(home).getNextStartedActivity()).setup();
        JobTestSupport.settle();
        Activity chapters = screen.get();
        List<String> texts = JobTestSupport.texts(chapters);
        // With homeWithExam(true) the second subject is current. The filter shows its first
        // material, and the tree shows a chapter with "0/2" done.
        assertTrue(texts.toString(), texts.contains("建设工程项目管理（2025版教材）")
                && texts.contains("第二章 建设工程项目施工成本控制") && texts.contains("0/2"));

        // Material 1's tree has a chapter counted "0/0". Picking material 0 afterwards restores
        // the first tree for the steps below.
        chooseMaterial(chapters, 1);
        texts = JobTestSupport.texts(chapters);
        assertTrue(texts.toString(), texts.contains("第一章 工程项目管理概论") && texts.contains("0/0"));
        chooseMaterial(chapters, 0);

        ListView tree = (ListView) chapters.findViewById(R.id.tnv_tree);
        // The action of the tree's second row starts that chapter's practice, which has two
        // questions.
        tree.getChildAt(1).findViewById(R.id.tv_tree_action).performClick();
        Activity exercise = JobTestSupport.launchNext(chapters);
        assertEquals("1/2", ((TextView) exercise.findViewById(R.id.exercise_progress_view)).getText().toString());
        answerAllAndSubmit(exercise, true);
        assertEquals("答对2题，共2题", ((TextView) exercise.findViewById(R.id.exercise_result_view)).getText().toString());

        // The pause and resume make the screen reload, and the chapter now counts its two answered
        // questions as "2/2".
        screen.pause().resume();
        JobTestSupport.settle();
        texts = JobTestSupport.texts(chapters);
        assertTrue(texts.toString(), texts.contains("2/2"));

        // The subject is not activated: its locked essence chapters lead to the activation page.
        ((ViewPager) chapters.findViewById(R.id.pager)).setCurrentItem(1);
        // Settle lets the essence page load its list before a row is clicked.
        JobTestSupport.settle();
        ListView papers = (ListView) chapters.findViewById(R.id.listview);
        // The first essence paper is locked for a subject that is not activated. Its dialog's
        // positive button leads to the pay page.
        papers.performItemClick(papers.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
        assertEquals(PayWebActivity.class.getName(),
                shadowOf(chapters).getNextStartedActivity().getComponent().getClassName());
    }

    /** A guest (login skipped) opens the chapter exercises and their essence papers. */
    @Test
    public void guestOpensChapterExercises() {
        // No signedInUser call here, so the chapters open as a guest.
        Activity home = homeWithExam(false);
        home.findViewById(R.id.home_item_chapter_exercise).performClick();
        Activity chapters = JobTestSupport.launchNext(home);
        List<String> texts = JobTestSupport.texts(chapters);
        // The first subject's first chapter with its seven questions, none done.
        assertTrue(texts.toString(), texts.contains("第一章 工程经济") && texts.contains("0/7"));
        ((ViewPager) chapters.findViewById(R.id.pager)).setCurrentItem(1);
        JobTestSupport.settle();
        texts = JobTestSupport.texts(chapters);
        assertTrue(texts.toString(), texts.contains("建设工程经济 章节精讲卷 1"));
    }

    /**
     * The essence chapters' paged paper list, a paper's brief and its exercise of the paper's
     * questions; the past-paper and mock-exam tiles list their papers of the subject.
     */
    @Test
    public void essencePaperFromItsBriefAndThePaperLists() {
        JobTestSupport.signedInUser(3503);
        Activity home = homeWithExam(false);
        Activity chapters = essenceChapters(home);
        ListView papers = (ListView) chapters.findViewById(R.id.listview);
        // Footer views are not papers, so they are subtracted. The first page holds 15, and after
        // a fling to the end the next page brings the total to 18.
        assertEquals(15, papers.getAdapter().getCount() - papers.getFooterViewsCount());
        papers.fling(4000);
        JobTestSupport.settle();
        assertEquals(18, papers.getAdapter().getCount() - papers.getFooterViewsCount());

        // Clicking the first row opens the paper's brief, whose start button opens the exercise of
        // its four questions.
        papers.performItemClick(papers.getChildAt(0), 0, 0);
        Activity brief = JobTestSupport.launchNext(chapters);
        List<String> texts = JobTestSupport.texts(brief);
        assertTrue(texts.toString(), texts.contains("建设工程经济 章节精讲卷 1") && texts.contains("开始做题"));
        brief.findViewById(R.id.paper_brief_start_view).performClick();
        Activity exercise = JobTestSupport.launchNext(brief);
        assertEquals("1/4", ((TextView) exercise.findViewById(R.id.exercise_progress_view)).getText().toString());
        answerAllAndSubmit(exercise, true);
        assertEquals("答对4题，共4题", ((TextView) exercise.findViewById(R.id.exercise_result_view)).getText().toString());

        // The home is still live underneath, so its past-paper and mock-exam tiles are clicked
        // directly.
        home.findViewById(R.id.home_item_real_paper).performClick();
        texts = JobTestSupport.texts(JobTestSupport.launchNext(home));
        assertTrue(texts.toString(), texts.contains("2024年一级建造师《建设工程经济》历年真题"));
        home.findViewById(R.id.home_item_wan_ren_test).performClick();
        texts = JobTestSupport.texts(JobTestSupport.launchNext(home));
        assertTrue(texts.toString(), texts.contains("2025年一级建造师《建设工程经济》万人模考"));
    }

    /**
     * 收藏: two questions marked on a paper's analysis pages and the first unmarked again; the mine
     * tab's favourites show the second with its answer and analysis.
     */
    @Test
    public void questionsMarkedOnTheAnalysisAreTheFavourites() {
        JobTestSupport.signedInUser(3507);
        Activity home = homeWithExam(false);
        Activity chapters = essenceChapters(home);
        ListView papers = (ListView) chapters.findViewById(R.id.listview);
        papers.performItemClick(papers.getChildAt(0), 0, 0);
        Activity brief = JobTestSupport.launchNext(chapters);
        brief.findViewById(R.id.paper_brief_start_view).performClick();
        Activity exercise = JobTestSupport.launchNext(brief);
        answerAllAndSubmit(exercise, true);
        // The first question is marked, the second is marked, and then the first is unmarked
        // again, which leaves only the second as a favourite.
        exercise.findViewById(R.id.solution_collect_view).performClick();
        exercise.findViewById(R.id.exercise_next_view).performClick();
        exercise.findViewById(R.id.solution_collect_view).performClick();
        exercise.findViewById(R.id.exercise_prev_view).performClick();
        exercise.findViewById(R.id.solution_collect_view).performClick();

        ((ViewGroup) home.findViewById(R.id.home_bottom_bar)).getChildAt(2).performClick();
        // The bottom bar's third child selects the mine tab. Its favourites row then shows the one
        // remaining question, with answer B and its analysis.
        home.findViewById(R.id.tv_favorite).performClick();
        String texts = JobTestSupport.texts(JobTestSupport.launchNext(home)).toString();
        assertTrue(texts, texts.contains("1/1") && texts.contains("关于复利计息的说法") && texts.contains("正确答案：B")
                && texts.contains("复利是指在计算某一计息周期的利息时"));
    }

    /** The home's chapter-exercise tile, on its page of essence papers. */
    private static Activity essenceChapters(Activity home) {
        // Opens the chapter screen and, via setCurrentItem(1), its second page of essence papers,
        // settling so the list is loaded.
        home.findViewById(R.id.home_item_chapter_exercise).performClick();
        Activity chapters = JobTestSupport.launchNext(home);
        ((ViewPager) chapters.findViewById(R.id.pager)).setCurrentItem(1);
        JobTestSupport.settle();
        return chapters;
    }

    /** Opens the chapter screen's material filter and picks the material at position. */
    private static void chooseMaterial(Activity chapters, int position) {
        // Clicking the title opens the filter, and idling the main looper for a second lets the
        // filter's timed opening finish before its list is looked up.
        chapters.findViewById(R.id.ll_material_title_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The material list is the first ListView inside the filter view.
        ListView materials = (ListView) PracticeTestSupport.find(chapters.findViewById(R.id.filter_subject),
                ListView.class).get(0);
        assertEquals(2, materials.getAdapter().getCount());
        materials.performItemClick(materials.getChildAt(position), position, position);
        // The looper is idled again for the filter to close, and settle lets the chosen material's
        // tree load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JobTestSupport.settle();
    }

    /**
     * The wrong-question book: none at first; after three wrong answers its chapters with their
     * counts; "view" shows the three with their analysis; "eliminate" of the first chapter
     * practises its two, and once answered rightly only the other chapter is left; with its one
     * eliminated too, the book counts none.
     */
    @Test
    public void wrongQuestionsAreViewedAndEliminated() {
        JobTestSupport.signedInUser(3504);
        Activity home = homeWithExam(false);
        home.findViewById(R.id.home_item_wrong_question).performClick();
        // A user with no wrong answers gets the empty-content text.
        assertTrue(JobTestSupport.texts(JobTestSupport.launchNext(home)).contains("暂无内容"));

        // Three wrong answers are handed in straight to the server for box 1001. Per the counts
        // asserted below, two fall in chapter one and one in chapter two, three in all.
        submit("[{\"question_id\":5001,\"topic_id\":50011,\"answer\":[\"A\"]},"
                + "{\"question_id\":5005,\"topic_id\":50051,\"answer\":[\"B\"]},"
                + "{\"question_id\":5008,\"topic_id\":50081,\"answer\":[\"A\"]}]");
        home.findViewById(R.id.home_item_wrong_question).performClick();
        // A controller again, so the book can be reloaded with pause and resume after each
        // elimination.
        ActivityController<MyWrongQuestionActivity> screen = Robolectric.buildActivity(MyWrongQuestionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        JobTestSupport.settle();
        Activity book = screen.get();
        List<String> texts = JobTestSupport.texts(book);
        assertTrue(texts.toString(), texts.contains("第一章 工程经济") && texts.contains("错题 2")
                && texts.contains("第二章 工程财务") && texts.contains("3"));

        // The title opens a list dialog. Item 1 views all three wrong questions ("1/3") with their
        // analysis; item 0 eliminates.
        book.findViewById(R.id.ll_material_title_container).performClick();
        chooseItem(1);
        Activity view = JobTestSupport.launchNext(book);
        assertEquals("1/3", ((TextView) view.findViewById(R.id.exercise_progress_view)).getText().toString());
        texts = JobTestSupport.texts(view);
        assertTrue(texts.toString(), texts.contains("单利本利和 = 100 × (1 + 8% × 3) = 124 万元。"));

        ListView tree = (ListView) book.findViewById(R.id.tnv_tree);
        // The first chapter's row action followed by item 0 opens the count screen. Asking for 5
        // gives "1/2", that chapter's two wrong questions.
        tree.getChildAt(0).findViewById(R.id.tv_tree_action).performClick();
        chooseItem(0);
        Activity choice = JobTestSupport.launchNext(book);
        View page = countPage(choice, 0);
        page.findViewById(R.id.request_num_5).performClick();
        page.findViewById(R.id.request_num_save).performClick();
        Activity exercise = JobTestSupport.launchNext(choice);
        assertEquals("1/2", ((TextView) exercise.findViewById(R.id.exercise_progress_view)).getText().toString());
        answerAllAndSubmit(exercise, true);

        // Answered rightly, the first chapter's questions leave the book, and only the second
        // chapter, with one, remains after the reload.
        screen.pause().resume();
        JobTestSupport.settle();
        texts = JobTestSupport.texts(book);
        assertTrue(texts.toString(), !texts.contains("第一章 工程经济") && texts.contains("第二章 工程财务")
                && texts.contains("1"));

        // the last one eliminated, the empty book counts none
        tree.getChildAt(0).findViewById(R.id.tv_tree_action).performClick();
        // The remaining chapter's single question is eliminated the same way, after which the
        // total count reads "0".
        chooseItem(0);
        choice = JobTestSupport.launchNext(book);
        page = countPage(choice, 0);
        page.findViewById(R.id.request_num_5).performClick();
        page.findViewById(R.id.request_num_save).performClick();
        answerAllAndSubmit(JobTestSupport.launchNext(choice), true);
        screen.pause().resume();
        JobTestSupport.settle();
        assertEquals("0", ((TextView) book.findViewById(R.id.total_error_count)).getText().toString());
    }

    /** Answers handed in as the exercise screen hands them in, for box 1001. */
    private static void submit(String answers) {
        // Hands answers in through the same loader the exercise screen uses, with a token supplier
        // returning "test", box 1001, and the arguments 1 and 2 as given.
        QuestionDataLoader.getInstance().submitHomework(RuntimeEnvironment.getApplication(), () -> "test",
                new IBaseLoadHandler() {
                    // Success needs no data; the test only needs the request to finish.
                    @Override
                    public void onDataBack(Object data) {
                    }

                    @Override
                    public void onDataFail(DataFailType failType) {
                        // A failure report throws, carrying the fail type as the assertion
                        // message.
                        throw new AssertionError(failType);
                    }
                }, 1001, 1, 2, answers);
        // Settle lets the request finish before the test goes on to read screens.
        JobTestSupport.settle();
    }

    /** Picks the item at position of the list dialog showing. */
    private static void chooseItem(int position) {
        // The support-library AlertDialog last shown holds the list. Clicking its child at
        // position makes the same choice a tap would.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(position), position, position);
        JobTestSupport.settle();
    }

    /** A stored QR code of a question opens it from the launcher with its analysis and video. */
    @Test
    public void storedQrQuestionOpensWithAnalysisAndVideo() {
        JobTestSupport.signedInUser(3505);
        // The first start picks the exam and subjects. Its home is not needed, only the saved
        // choice.
        homeWithExam(false);
        // Registers a 60000 ms duration for the video's address, so the shadowed media player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/video/5001/index.m3u8"),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // With a QR solution id stored, the next launch of the home goes on to open that
        // question's analysis screen.
        EduPrefStore.getInstance().setQrSolution(RuntimeEnvironment.getApplication(), "5001");
        Activity home = JobTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivityV3.class));
        Activity solution = JobTestSupport.launchNext(home);
        List<String> texts = JobTestSupport.texts(solution);
        assertTrue(texts.toString(), texts.contains("某企业借款100万元，年利率8%，按单利计息，3年后应还本利和为（ ）万元。")
                && texts.contains("单利本利和 = 100 × (1 + 8% × 3) = 124 万元。") && texts.contains("单利计算讲解"));
        // The video view is playing, which only works because of the media info registered above.
        assertTrue(((SimpleVideoView) solution.findViewById(R.id.video_view)).isPlaying());
    }

    /**
     * The mine tab after some practice: the wrong-question book shows the wrong answer's chapter,
     * the favourites (none marked) their empty page, and the records the daily
     * practice left after one answer, which resumes where it was left.
     */
    @Test
    public void mineTabShowsWrongQuestionsFavouritesAndRecords() {
        JobTestSupport.signedInUser(3506);
        Activity home = homeWithExam(false);
        // One wrong answer to question 5008, which appears under the second chapter in the book
        // below.
        submit("[{\"question_id\":5008,\"topic_id\":50081,\"answer\":[\"A\"]}]");
        home.findViewById(R.id.home_item_everyday_exercise).performClick();
        Activity choice = JobTestSupport.launchNext(home);
        View page = countPage(choice, 0);
        page.findViewById(R.id.request_num_5).performClick();
        page.findViewById(R.id.request_num_save).performClick();
        // Built through a controller, so the exercise can be destroyed after answering one page
        // without handing it in.
        ActivityController<ExerciseActivity> practice = Robolectric.buildActivity(ExerciseActivity.class,
                shadowOf(choice).getNextStartedActivity()).setup();
        PracticeTestSupport.answerPage(practice.get(), true);
        // Destroying the exercise with questions left unanswered leaves a record that the records
        // screen later lists and resumes.
        practice.pause().stop().destroy();

        ((ViewGroup) home.findViewById(R.id.home_bottom_bar)).getChildAt(2).performClick();
        home.findViewById(R.id.tv_problem).performClick();
        List<String> texts = JobTestSupport.texts(JobTestSupport.launchNext(home));
        assertTrue(texts.toString(), texts.contains("第二章 工程财务") && texts.contains("错题 1"));
        home.findViewById(R.id.tv_favorite).performClick();
        assertTrue(JobTestSupport.texts(JobTestSupport.launchNext(home)).contains("暂无收藏"));
        home.findViewById(R.id.tv_record).performClick();
        Activity records = JobTestSupport.launchNext(home);
        texts = JobTestSupport.texts(records);
        assertTrue(texts.toString(), texts.contains("每日一练 · 建设工程经济"));
        // The record's progress is the text listed right after its title. It must read "已答 1/N" or
        // "已答 2/N", and left is N minus the answered count; "已答 1/5" gives 4.
        String progress = texts.get(texts.indexOf("每日一练 · 建设工程经济") + 1);
        Matcher counts = Pattern.compile("已答 ([12])/(\\d+)").matcher(progress);
        assertTrue(progress, counts.matches());
        int left = Integer.parseInt(counts.group(2)) - Integer.parseInt(counts.group(1));

        ((ListView) records.findViewById(R.id.screen_list)).performItemClick(null, 0, 0);
        // Clicking record 0 resumes the practice on its first page.
        Activity resumed = JobTestSupport.launchNext(records);
        assertEquals("1/5", ((TextView) resumed.findViewById(R.id.exercise_progress_view)).getText().toString());
        // Submitting with questions unanswered asks to confirm, naming how many are left, for
        // example "还有4题未作答，确定交卷吗？".
        resumed.findViewById(R.id.exercise_submit_view).performClick();
        texts = JobTestSupport.texts(resumed);
        assertTrue(texts.toString(), texts.contains("还有" + left + "题未作答，确定交卷吗？"));
    }
}
