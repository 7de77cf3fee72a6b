/*
 * Checks how the teacher's notices appear in each orientation and how a dismissal carries over. A
 * teacher client puts two notices. Landscape shows them one at a time in a bar with a close
 * button, and portrait shows them in a popup with a confirm button. A dismissed notice stays gone
 * after the class is left and started again, and after the screen is turned. The text helper reads
 * a TextView by id.
 */
package com.zaltenex.liveclass.view.landscape.notice;

import android.widget.TextView;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.zaltenex.edusdk.Notice;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.view.landscape.im.ConversationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.zaltenex.liveclass.LiveClassRule.idle;
import static com.zaltenex.liveclass.LiveClassRule.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void theTeachersNoticesShowAndADismissedOneGivesWayAndStaysDismissedInTheNextClass() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);
        teacherAddsNotices();
        // The first notice put shows first; closing it brings up the second in the same bar.
        assertEquals("欢迎来到直播课堂", text(activity, R.id.notice_text));
        // The portrait notice popup stays out of the landscape screen.
        assertFalse(activity.findViewById(R.id.lc_popup_notice_content).isShown());
        activity.findViewById(R.id.btn_close).performClick();
        idle();
        assertEquals("课后请完成本节练习", text(activity, R.id.notice_text));
        // The portrait start below relies on the first notice's dismissal being remembered across
        // this leave, since only the second notice shows.
        live.leave(activity);

        // Back in class (in portrait): only the notice not dismissed shows, and then none.
        activity = live.start(ScreenOrientation.Portrait);
        assertTrue(activity.findViewById(R.id.lc_popup_notice_content).isShown());
        assertEquals("课后请完成本节练习", text(activity, R.id.lc_popup_notice_content));
        activity.findViewById(R.id.lc_popup_notice_confirm).performClick();
        idle();
        assertFalse(activity.findViewById(R.id.lc_popup_notice_content).isShown());
        // With both notices dismissed, the whole notice bar is hidden as well.
        assertFalse(activity.findViewById(R.id.notice_root).isShown());
    }

    @Test
    public void inPortraitTheLandscapeNoticeAndConversationStayStill() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Portrait);
        teacherAddsNotices();
        assertEquals("欢迎来到直播课堂", text(activity, R.id.lc_popup_notice_content));
        // Eleven simulated seconds pass with the popup still open; the consultation tab click must
        // then not open the landscape conversation dialog.
        pass(Duration.ofSeconds(11));
        activity.findViewById(R.id.lc_p_tab_bar_consultation).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConversationView);

        activity.findViewById(R.id.lc_popup_notice_confirm).performClick();
        idle();
        // Confirming the first notice in portrait brings the second into the same popup.
        assertEquals("课后请完成本节练习", text(activity, R.id.lc_popup_notice_content));
    }

    @Test
    public void aNoticeDismissedInOneOrientationStaysGoneAfterTurning() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Portrait);
        teacherAddsNotices();
        activity.findViewById(R.id.lc_popup_notice_confirm).performClick();
        idle();

        // Turns the same activity to landscape; the bar starts at the second notice because the
        // first was confirmed in portrait.
        activity.findViewById(R.id.lc_p_toolbar_btn_landscape).performClick();
        idle();
        assertEquals("课后请完成本节练习", text(activity, R.id.notice_text));
        activity.findViewById(R.id.btn_close).performClick();
        idle();
        assertFalse(activity.findViewById(R.id.notice_root).isShown());

        // Back in portrait no popup shows, since both notices have been dismissed in one
        // orientation or the other.
        activity.findViewById(R.id.lc_btn_to_portrait).performClick();
        idle();
        assertFalse(activity.findViewById(R.id.lc_popup_notice_content).isShown());
    }

    private void teacherAddsNotices() {
        // Puts two notices with the same flag and an empty last field, queuing the teacher's
        // logout on the rule; idle lets the activity take in both before the caller checks the
        // screen.
        SuiteService teacher = new SuiteService();
        teacher.login(live.room, 8, 10000, "主讲老师");
        live.closeLater(teacher::logout);
        teacher.putNotice(new Notice(1, true, "欢迎来到直播课堂", ""));
        teacher.putNotice(new Notice(2, true, "课后请完成本节练习", ""));
        idle();
    }

    private static String text(TikuLiveActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
