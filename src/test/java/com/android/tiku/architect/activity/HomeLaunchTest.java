/*
 * Checks under Robolectric that the app's launcher entry resolves to HomeActivityV3, that the
 * started home builds a three-page bottom-tab pager whose tab texts come from a string array, and
 * that with no exam stored the home's first start asks for CourseManagerActivity next.
 */
package com.android.tiku.architect.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.common.ui.BottomTabBar.BottomTabFragmentPagerAdapter;
import com.android.tiku.architect.frg.CourseTabsFragment;
import com.android.tiku.architect.frg.HomeFragment;
import com.android.tiku.architect.frg.MineFragment;
import com.android.tiku.daoyou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeLaunchTest {

    /**
     * The launcher entry is the home; it shows its three tabs (home, courses, mine), and on a
     * first start, with no exam chosen, it opens the exam choice over them.
     */
    @Test
    public void launcherOpensHomeWithThreeTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // Fails early if the manifest's application class is not BaseApplication, before any
        // activity is built.
        assertTrue(app instanceof BaseApplication);
        // Same query the system launcher makes: MAIN action plus LAUNCHER category, narrowed to
        // this package so no other app's launcher activity can match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity gives null when nothing matches, which the next assert reports as a
        // plain failure instead of a later NullPointerException.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull(launcher);
        assertEquals(HomeActivityV3.class.getName(), launcher.activityInfo.name);

        // setup() runs create, start, postCreate, resume and visible in order, so the pager, the
        // bottom bar and the start request for the exam choice all exist once get() returns.
        HomeActivityV3 home = Robolectric.buildActivity(HomeActivityV3.class, main).setup().get();

        PagerAdapter tabs = ((ViewPager) home.findViewById(R.id.home_view_pager)).getAdapter();
        // The page count is checked on the plain PagerAdapter first; the cast below would throw
        // ClassCastException if the adapter were another type.
        assertEquals(3, tabs.getCount());
        BottomTabFragmentPagerAdapter pages = (BottomTabFragmentPagerAdapter) tabs;
        assertTrue(pages.getItem(0) instanceof HomeFragment);
        assertTrue(pages.getItem(1) instanceof CourseTabsFragment);
        assertTrue(pages.getItem(2) instanceof MineFragment);
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.home_bottom_bar);
        // Tab texts are compared with this array index by index, so the bar's child order must
        // match the array's order, 0 to 2.
        String[] titles = app.getResources().getStringArray(R.array.home_bottom_bar_tiltes);
        assertEquals(3, bar.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) bar.getChildAt(i)).getText().toString());
        }

        // getNextStartedActivity takes the intent off the queue, so this reads the screen the home
        // asked for while starting, with no exam chosen yet.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseManagerActivity.class.getName(), next.getComponent().getClassName());
    }
}
