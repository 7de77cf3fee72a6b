/*
 * Checks the landscape whiteboard thumbnail strip. A listener on the activity's whiteboard service
 * records each frame switch. The test adds a blank page and opens the strip, which replaces the
 * tools panel. It then taps the first thumbnail and expects the board to go to that page and the
 * tools to return.
 */
package com.zaltenex.liveclass.view.landscape.whiteboardcontrol;

import android.view.ViewGroup;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.whiteboard.WhiteboardListenerImpl;
import com.zaltenex.whiteboard.WhiteboardService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zaltenex.liveclass.LiveClassRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardThumbTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void thePagesShowInsteadOfTheToolsAndTheTappedPageIsShown() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);
        List<String> frames = new ArrayList<>();
        ((WhiteboardService) activity.getService(ServiceType.Whiteboard)).addListener(new WhiteboardListenerImpl() {
            @Override
            public void onGoFrame(String frame) {
                frames.add(frame);
            }
        });
        // The add button opens a choice and the blank option adds the second page, which the board
        // switches to at once.
        activity.findViewById(R.id.lc_wbc_btn_add_page).performClick();
        activity.findViewById(R.id.lc_wbc_btn_add_page_blank).performClick();
        idle();

        activity.findViewById(R.id.lc_wbc_btn_thumb).performClick();
        idle();
        ViewGroup pages = activity.findViewById(R.id.lc_l_wb_thumb_pages);
        assertTrue(pages.isShown());
        // One starting page plus the blank one gives two thumbnails.
        assertEquals(2, pages.getChildCount());
        assertFalse(activity.findViewById(R.id.chat_tools_panel).isShown());

        // Child 0 is the first page, so the second frame recorded is page_1, after which the strip
        // closes.
        pages.getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList("page_2", "page_1"), frames);
        assertFalse(pages.isShown());
        assertTrue(activity.findViewById(R.id.chat_tools_panel).isShown());
    }
}
