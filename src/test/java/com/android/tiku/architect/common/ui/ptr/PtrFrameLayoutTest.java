/*
 * Checks the pull-to-refresh frame's load-more paging with a two-row list inside it. The test
 * builds the frame and its list in code, sizes the list so its end is on screen, and counts
 * onUpLoadBegin calls while it sends idle scroll states. A second idle before upLoadComplete must
 * not start a load. Completing with 1 lets the next idle load again, and completing with 2 stops
 * any later load.
 */
package com.android.tiku.architect.common.ui.ptr;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Paging of the essence-chapter paper list: reaching the list's end asks for the next page once;
 * a failed page may be asked again, and "no more" ends the paging.
 */
@RunWith(RobolectricTestRunner.class)
public class PtrFrameLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reachingTheEndLoadsOncePerPageUntilNoMore() {
        PtrFrameLayout ptr = new PtrFrameLayout(context);
        ListView list = new ListView(context);
        ptr.addView(list);
        // The frame is built in code and not inflated, so the test makes this call itself to run
        // the frame's inflate-time setup over the child list.
        ptr.onFinishInflate();
        ptr.setFooterEnable(true);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        final int[] loads = {0};
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onUpLoadBegin(PtrFrameLayout frame) {
                loads[0]++;
            }

            @Override
            public void onContentScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        // The list needs a real size and layout; otherwise no rows are laid out and the end of the
        // list is never seen as reached.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second idle comes while the first page is still loading, so the count must stay at
        // 1.
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("one load while the page is on its way", 1, loads[0]);

        // The test treats 1 as a failed page: afterwards the next idle asks for the same page
        // again, giving 2 loads.
        ptr.upLoadComplete(1);
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("a failed page is asked again", 2, loads[0]);

        // The test treats 2 as "no more": a later idle leaves the count at 2.
        ptr.upLoadComplete(2);
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("no more pages after the last", 2, loads[0]);
    }
}
