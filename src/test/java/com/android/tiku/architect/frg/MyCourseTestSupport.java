/*
 * Gives the course tests a home screen for a signed-in user who chose an exam and a subject
 * before, and ways to reach and read the 我的课程 lists. home writes the sign-in and the choice into
 * EduPrefStore before it launches HomeActivityV3, so the activity starts with them. myCourses
 * clicks from the bottom bar to one list and finds that list's fragment. rows and tapItem work
 * through the list's ExpandableListAdapter, building each group and child view themselves.
 */
package com.android.tiku.architect.frg;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.daoyou.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the course tests share: the home of a user who chose an exam before, and the 我的课程 lists. */
public final class MyCourseTestSupport {

    /**
     * A private constructor: the class holds only static helpers.
     */
    private MyCourseTestSupport() {
    }

    /** The home of signed-in user uid, who chose 一级建造师, subject 建设工程经济, before. */
    public static HomeActivityV3 home(int uid) {
        Context context = RuntimeEnvironment.getApplication();
        // The sign-in and every pref below must be written before the launch, which comes last.
        JobTestSupport.signedInUser(uid);
        QuestionBox box = new QuestionBox();
        // Box 1001 of category 111 is the only selected box under second category "11", and it is
        // also the current box.
        box.setId(1001L);
        box.setName("建设工程经济");
        box.setCategory_id(111);
        EduPrefStore.getInstance().setSecondCategoryId(context, "11");
        EduPrefStore.getInstance().setSelectedQuestionBoxes(context, 11, Collections.singletonList(box));
        EduPrefStore.getInstance().setCurrentBoxId(context, "1001");
        EduPrefStore.getInstance().setBoxCategoryId(context, "111");
        // JobTestSupport.launch starts the home from a plain intent.
        return (HomeActivityV3) JobTestSupport.launch(new Intent(context, HomeActivityV3.class));
    }

    /**
     * Taps the courses tab of the home, its 我的课程 page and there list 0 (recorded), 1 (live) or 2
     * (papers); gives the view of that list.
     */
    public static View myCourses(HomeActivityV3 home, int list) {
        ((ViewGroup) home.findViewById(R.id.home_bottom_bar)).getChildAt(1).performClick();
        // The tab2 click follows the click on the bottom bar's second child, which opens the
        // courses tab.
        home.findViewById(R.id.tab2).performClick();
        // settle lets the tab's fragments attach before the search for MyCourseFragment.
        JobTestSupport.settle();
        MyCourseFragment mine = find(home.getSupportFragmentManager(), MyCourseFragment.class);
        ((ViewGroup) mine.getView().findViewById(R.id.tab_layout)).getChildAt(list).performClick();
        JobTestSupport.settle();
        // Index 0 maps to recorded courses, 1 to live classes, and any other value to papers.
        Class<? extends Fragment> type = list == 0 ? MyRecordCourseFragment.class
                : list == 1 ? MyOnlineCourseFragment.class : MyPaperExamFragment.class;
        // The search starts in MyCourseFragment's child manager, where the three list fragments
        // live.
        return find(mine.getChildFragmentManager(), type).getView();
    }

    /**
     * A depth-first search that returns the first fragment of the type in manager order and looks
     * into the child managers of fragments that have a host. It returns null when nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = fragment.getHost() == null ? null : find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The rows of the list: "group" for a subject, "  title | subtitle | button" for an item. */
    public static List<String> rows(View list) {
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.expandListview);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet gives no rows, because the adapter != null check ends the
        // loop at once.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            // Views are built with a null convertView, so each call makes a fresh view; groups are
            // built as expanded.
            View group = adapter.getGroupView(g, true, null, view);
            rows.add(((TextView) group.findViewById(R.id.group_text)).getText().toString());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, view);
                TextView subtitle = (TextView) row.findViewById(R.id.tv_child_subtitle);
                // The subtitle part appears only when it is VISIBLE: title "A", a hidden subtitle
                // and button "B" give "  A | B".
                rows.add("  " + ((TextView) row.findViewById(R.id.tv_child_title)).getText()
                        + (subtitle.getVisibility() == View.VISIBLE ? " | " + subtitle.getText() : "")
                        + " | " + ((TextView) row.findViewById(R.id.tv_child_btn)).getText());
            }
        }
        return rows;
    }

    /** Taps the button of the item row titled title. */
    public static void tapItem(View list, String title) {
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.expandListview);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        // Unlike rows, there is no adapter null check here; it assumes the list has loaded.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, view);
                // contentEquals compares the title with the whole CharSequence the view holds, so
                // a part of a title does not match.
                if (title.contentEquals(((TextView) row.findViewById(R.id.tv_child_title)).getText())) {
                    row.findViewById(R.id.tv_child_btn).performClick();
                    return;
                }
            }
        }
        // When no row has that title, the error lists every row so a failure shows what was on
        // screen.
        throw new AssertionError("no item " + title + " in " + rows(list));
    }
}
