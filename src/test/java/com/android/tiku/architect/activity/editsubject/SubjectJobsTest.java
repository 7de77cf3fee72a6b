/*
 * Drives choosing the exam and its subjects through the real activities under Robolectric. A first
 * start of the home finishes and passes its intent to the course manager. The manager's confirm
 * opens the subject editor for a result, and the editor's save writes the choice to EduPrefStore
 * and permission storage before a home is rebuilt from the intent the editor started. choose
 * chains the manager and editor for one exam and subject, and homeWithSecondExam builds on it.
 * chips, chip, touch and drag find and move the editor's subject chips, and settle follows each
 * step that posts work. choose also stores the picked row's icon in the static lockIcon, which
 * lockedSubjectShowsLocked reads afterwards.
 */
package com.android.tiku.architect.activity.editsubject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.CourseManagerActivity;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.alipay.PayWebActivity;
import com.android.tiku.architect.storage.PermissionStorage;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.android.tiku.architect.JobTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the exam and its subjects, and switching subject, as the launcher leads to them. */
@RunWith(RobolectricTestRunner.class)
public class SubjectJobsTest {

    /**
     * JUnit applies the rule around each test method, so every test runs with it in force.
     */
    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps the boxes' order, so an equality assertion on the result also checks the order in
     * which the editor saved them.
     */
    private static List<String> names(List<QuestionBox> boxes) {
        List<String> names = new ArrayList<>();
        for (QuestionBox box : boxes) {
            names.add(box.getName());
        }
        return names;
    }

    /** The chips of the chosen subjects (row 0) or of the remaining ones (row 1). */
    private static RecyclerView chips(Activity subjects, int row) {
        // getChildAt counts laid-out children, not adapter positions, so this relies on both
        // sections being on screen with the chosen row first.
        RecyclerView rows = (RecyclerView) subjects.findViewById(R.id.edit_subject_parent_recycler_view);
        return (RecyclerView) rows.getChildAt(row).findViewById(row == 0
                ? R.id.already_choose_sub_recycler_view : R.id.remain_category_list_sub_recycler_view);
    }

    private static View chip(RecyclerView chips, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has no bound holder,
        // so asking for a chip that is not laid out fails here with a NullPointerException.
        return chips.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(RecyclerView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0; one event is built per
        // call and dispatched straight to the recycler.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched, and idling the main looper then runs
        // whatever the touch posted before the next event is sent.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on one chip, then moving it over another and letting go. */
    private static void drag(RecyclerView chips, int from, int to) {
        View source = chip(chips, from);
        View target = chip(chips, to);
        // Touches land on view centres; for example, left 100 and width 60 give x = 130.
        float x = source.getLeft() + source.getWidth() / 2f;
        float y = source.getTop() + source.getHeight() / 2f;
        float tx = target.getLeft() + target.getWidth() / 2f;
        float ty = target.getTop() + target.getHeight() / 2f;
        touch(chips, MotionEvent.ACTION_DOWN, x, y);
        // Holding past the long-press timeout by 50 ms lets the long press fire before the first
        // move, so the moves that follow are taken as dragging the pressed chip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // Ten evenly spaced moves; step i sits at fraction i/10 of the way, so going from x 130 to
        // tx 10, step 5 is at 70 and step 10 lands exactly on the target centre.
        for (int i = 1; i <= 10; i++) {
            touch(chips, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 10, y + (ty - y) * i / 10);
        }
        // Lifting at the target centre drops the chip there, and settle lets the reordering
        // finish.
        touch(chips, MotionEvent.ACTION_UP, tx, ty);
        settle();
    }

    @Test
    public void firstStartChoosesExamAndSubjects() {
        // setup runs create, start and resume; with nothing chosen yet, the home finishes itself
        // and starts the course manager, as the next two assertions check.
        ActivityController<HomeActivityV3> first = Robolectric.buildActivity(HomeActivityV3.class).setup();
        settle();
        assertTrue(first.get().isFinishing());
        Intent toManager = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(CourseManagerActivity.class.getName(), toManager.getComponent().getClassName());

        // The second exam, its first and third subject.
        ActivityController<CourseManagerActivity> manager = Robolectric.buildActivity(CourseManagerActivity.class, toManager).setup();
        settle();
        ExpandableListView exams = (ExpandableListView) manager.get().findViewById(R.id.elv_course_manager);
        // Groups are exams and children are subjects, so group 1 is the second exam; it must be
        // expanded before its children have flat list positions to click.
        exams.expandGroup(1);
        settle();
        exams.performItemClick(null, exams.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        exams.performItemClick(null, exams.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2)), 0);
        // The title confirm starts the editor for a result; the captured intent is what the editor
        // is built from.
        manager.get().findViewById(R.id.btn_title_right).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(manager.get()).getNextStartedActivityForResult();
        EditSubjectActivity subjects = Robolectric.buildActivity(EditSubjectActivity.class, edit.intent).setup().get();
        settle();

        // Row 1 holds the subjects not yet chosen. Clicking its only chip makes three chosen
        // subjects, with the new one at index 2.
        chip(chips(subjects, 1), 0).performClick();           // add the remaining one
        settle();
        // After this drag, the subject now at index 2 is closed, leaving two in the order the
        // assertion below expects.
        drag(chips(subjects, 0), 2, 0);                        // move it to the front
        chip(chips(subjects, 0), 2).findViewById(R.id.item_edit_subject_already_close_view).performClick();
        settle();                                             // and remove the last one
        subjects.findViewById(R.id.right_title_view).performClick();
        settle();

        // The selection for category 12 must come back in the dragged order, not the order of the
        // clicks.
        assertEquals(Arrays.asList("建设工程法规及相关知识", "建设工程施工管理"),
                names(EduPrefStore.getInstance().getSelectedQuestionBoxes(context, 12)));
        assertEquals("1202", EduPrefStore.getInstance().getCurrentBoxId(context));
        // The permission key is built from the same box id as the current box, so the save must
        // also have stored that box's permission record.
        Permission permission = PermissionStorage.getInstance().getPermission(StringUtils.intToString(0, 1202L));
        assertEquals(2, permission.getPermissionTwos().size());
        // The editor's started home is taken before the result is given. The manager gets no
        // result on its own here, so RESULT_OK is delivered by hand, and the manager then
        // finishes.
        Intent home = shadowOf(subjects).getNextStartedActivity();
        shadowOf(manager.get()).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        assertTrue(manager.get().isFinishing());
        // A home built from that intent finds a saved choice, stays open and shows the chosen exam
        // in its title.
        HomeActivityV3 shown = Robolectric.buildActivity(HomeActivityV3.class, home).setup().get();
        settle();
        assertEquals("二级建造师", ((TextView) shown.findViewById(R.id.tv_home_title)).getText().toString());
    }

    /**
     * In the course manager the intent opens: the exam's first subject, saved; the manager has
     * answered RESULT_OK. Gives the screen the save started (the home on a first start), or null.
     */
    /** The permission mark of the subject chosen last in the course manager. */
    private static ImageView lockIcon;

    /**
     * Takes the first subject of the given exam.
     */
    private static Intent choose(Intent toManager, int exam) {
        return choose(toManager, exam, 0);
    }

    /**
     * Runs the manager and editor without changing the editor's selection, so only the clicked
     * subject is saved. It returns the intent the editor started, or null if it started none.
     */
    private static Intent choose(Intent toManager, int exam, int subject) {
        ActivityController<CourseManagerActivity> manager = Robolectric.buildActivity(CourseManagerActivity.class, toManager).setup();
        settle();
        ExpandableListView exams = (ExpandableListView) manager.get().findViewById(R.id.elv_course_manager);
        exams.expandGroup(exam);
        settle();
        int row = exams.getFlatListPosition(ExpandableListView.getPackedPositionForChild(exam, subject));
        // getChildAt takes the on-screen index, hence the subtraction of the first visible
        // position; each call overwrites the shared lockIcon.
        lockIcon = (ImageView) exams.getChildAt(row - exams.getFirstVisiblePosition()).findViewById(R.id.img_arrow);
        exams.performItemClick(null, row, 0);
        manager.get().findViewById(R.id.btn_title_right).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(manager.get()).getNextStartedActivityForResult();
        EditSubjectActivity subjects = Robolectric.buildActivity(EditSubjectActivity.class, edit.intent).setup().get();
        settle();
        subjects.findViewById(R.id.right_title_view).performClick();
        settle();
        assertTrue(subjects.isFinishing());
        // The manager only sees the editor's answer through this call; its own result must then be
        // RESULT_OK, which the callers' screens rely on.
        shadowOf(manager.get()).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        assertTrue(manager.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager.get()).getResultCode());
        // getNextStartedActivity also takes the intent off the queue, so a second call on the same
        // editor would not return it again.
        return shadowOf(subjects).getNextStartedActivity();
    }

    /** The home after a first start that chose the second exam's first subject. */
    private static ActivityController<HomeActivityV3> homeWithSecondExam() {
        // The first home's started intent leads to the manager; choose with exam 1 and its first
        // subject yields the intent of the home that is kept.
        HomeActivityV3 first = Robolectric.buildActivity(HomeActivityV3.class).setup().get();
        ActivityController<HomeActivityV3> home =
                Robolectric.buildActivity(HomeActivityV3.class, choose(shadowOf(first).getNextStartedActivity(), 1)).setup();
        settle();
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The choice covers the home, which saves its state and stops until the choice is saved. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void switchSubjectFromHomeTitle() {
        // The home title starts out on the second exam chosen by homeWithSecondExam.
        ActivityController<HomeActivityV3> controller = homeWithSecondExam();
        HomeActivityV3 home = controller.get();
        assertEquals("二级建造师", text(home, R.id.tv_home_title));

        home.findViewById(R.id.tv_home_title_right).performClick();
        // Pausing, saving state and stopping mirror the home being covered by the choice;
        // restarting and resuming below are when it must pick up the new subject.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The intent choose returns is ignored because the home already exists and is brought back
        // instead.
        choose(shadowOf(home).getNextStartedActivity(), 0, 1);
        settle();
        controller.restart().resume();
        settle();

        assertEquals("1002", EduPrefStore.getInstance().getCurrentBoxId(context));
        assertEquals("一级建造师", text(home, R.id.tv_home_title));
        assertEquals("一级建造师", text(home, R.id.tv_switch_desc));
        List<String> shown = JobTestSupport.texts(home);
        // shown.toString() is the failure message, so a miss lists every text the home showed.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("一建经济：资金时间价值", "一建管理 VIP 全程班", "一建管理：项目管理目标")));
    }

    /** The mine tab asks the home for the switch; the home opens the choice for its answer. */
    @Test
    public void mineTabSwitchAnswersTheHome() {
        ActivityController<HomeActivityV3> home = homeWithSecondExam();
        // The mine tab's switch row asks for the choice with request code 200, checked next.
        home.get().findViewById(R.id.rlyt_my_switch).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(200, request.requestCode);

        // choose gives the answer to its own manager, not to the home, so the home's RESULT_OK is
        // delivered by hand before its texts are checked.
        choose(request.intent, 0);
        shadowOf(home.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals("一级建造师", text(home.get(), R.id.tv_home_title));
        assertEquals("一级建造师", text(home.get(), R.id.tv_switch_desc));
    }

    /** The "+" of a subject tab screen edits the current exam's subjects; its tabs follow. */
    @Test
    public void tabPlusAddsSubjectToTabs() {
        HomeActivityV3 home = homeWithSecondExam().get();
        // The tab screen starts with one tab, the single subject homeWithSecondExam chose.
        home.findViewById(R.id.home_item_everyday_exercise).performClick();
        Activity tabs = JobTestSupport.launchNext(home);
        TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.tab_layout);
        assertEquals(1, tabLayout.getTabCount());

        tabs.findViewById(R.id.icon_add_category).performClick();
        EditSubjectActivity subjects = (EditSubjectActivity) JobTestSupport.launchNext(tabs);
        // Index 1 of the remaining row is clicked; the assertions below expect it to become the
        // second tab.
        chip(chips(subjects, 1), 1).performClick();            // 建筑工程管理与实务
        settle();
        subjects.findViewById(R.id.right_title_view).performClick();
        settle();

        assertTrue(subjects.isFinishing());
        // The same TabLayout instance gains the tab after the editor finishes, so the tab screen
        // updates without being rebuilt.
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("建筑工程管理与实务", tabLayout.getTabAt(1).getText().toString());
        // Box ids are stored joined by commas, in the order chosen.
        assertEquals("1201,1203", EduPrefStore.getInstance().getBoxIds(context));
    }

    /**
     * A paid subject the user has not activated: the course manager marks it inactive, and the
     * mine tab, once it is the current subject, offers to activate it (the pay page).
     */
    @Test
    public void lockedSubjectShowsLocked() {
        // The user is signed in before any screen opens, so the pick and the mine tab are shown
        // for that user.
        JobTestSupport.signedInUser(3301);
        HomeActivityV3 first = Robolectric.buildActivity(HomeActivityV3.class).setup().get();
        Intent next = choose(shadowOf(first).getNextStartedActivity(), 0, 1);
        // lockIcon is the arrow of exam 0, subject 1, captured by choose before its click; the
        // check is on the drawable's resource id.
        assertEquals(View.VISIBLE, lockIcon.getVisibility());
        assertEquals(R.mipmap.menu_inactive, shadowOf(lockIcon.getDrawable()).getCreatedFromResId());

        HomeActivityV3 home = Robolectric.buildActivity(HomeActivityV3.class, next).setup().get();
        settle();
        assertEquals("1002", EduPrefStore.getInstance().getCurrentBoxId(context));
        assertEquals("您还未激活此题库，点击激活~", text(home, R.id.tv_user_desc));
        // For this subject the user row opens the pay page rather than a login.
        home.findViewById(R.id.rlyt_click_to_login).performClick();
        assertEquals(PayWebActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
