/*
 * Tests the portrait discuss page. The local student sends through the text input dialog, and a
 * classmate from the rule hears the message and answers. The first test checks delivery both ways
 * and that the field on the page stays empty. The second checks that an empty text is not sent and
 * that a second message right after the first is refused for speed. It also checks that, once the
 * teacher turns discussion off with a ctrl command, refusals show as info rows. openInput waits
 * for the input dialog, and rows reads every non-empty text in the laid-out list.
 */
package com.zaltenex.liveclass.view.portrait.discuss;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zaltenex.liveclass.LiveClassRule.idle;
import static com.zaltenex.liveclass.LiveClassRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PortraitChatTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void aMessageFromTheTextInputReachesTheDiscussPageAndTheRoom() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Portrait);
        LiveClassRule.Classmate classmate = live.classmate(3003, "小红");

        Dialog input = openInput(activity);
        ((EditText) input.findViewById(R.id.lc_p_text_input_edit)).setText("大家好");
        input.findViewById(R.id.lc_p_text_input_send).performClick();
        // Waits until the classmate hears the message; by then the input dialog has closed.
        waitFor(() -> !classmate.heard.isEmpty());
        assertFalse(input.isShowing());
        assertEquals(Collections.singletonList("小明: 大家好"), classmate.heard);

        classmate.says("老师好");
        waitFor(() -> rows(activity).size() == 2);
        assertEquals(Arrays.asList("小明: 大家好", "小红: 老师好"), rows(activity));
        // The page's own field stays empty, since typing happens in the dialog.
        assertEquals("", ((TextView) activity.findViewById(R.id.lc_p_discuss_input_msg)).getText().toString());
    }

    @Test
    public void refusedMessagesShowAsInfoRowsAndAnEmptyOneIsNotSent() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Portrait);
        LiveClassRule.Classmate teacher = live.classmate(10000, "主讲老师");

        Dialog input = openInput(activity);
        // Sending an empty field keeps the dialog open and adds no row.
        input.findViewById(R.id.lc_p_text_input_send).performClick();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.lc_p_text_input_edit)).setText("大家好");
        input.findViewById(R.id.lc_p_text_input_send).performClick();

        // The dialog closed after the first send, so it is opened again; this message, sent right
        // away, is refused with the three-second note.
        input = openInput(activity);
        ((EditText) input.findViewById(R.id.lc_p_text_input_edit)).setText("老师好");
        input.findViewById(R.id.lc_p_text_input_send).performClick();
        idle();
        // The JSON ctrl command with enabled false turns discussion off; the last two rows both
        // read that the teacher closed the discussion, and no message row is added.
        teacher.send("{\"cmd\":\"ctrl\",\"enabled\":false}");
        input = openInput(activity);
        ((EditText) input.findViewById(R.id.lc_p_text_input_edit)).setText("老师好");
        input.findViewById(R.id.lc_p_text_input_send).performClick();
        idle();

        assertEquals(Arrays.asList("小明: 大家好", "发言太快了，请3秒后再发言", "老师已关闭讨论", "老师已关闭讨论"),
                rows(activity));
    }

    private static Dialog openInput(TikuLiveActivity activity) {
        activity.findViewById(R.id.lc_p_discuss_input_msg).performClick();
        // The extra id check makes sure the newest dialog is the text input rather than some other
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lc_p_text_input_edit) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The rows of the discuss page. */
    private static List<String> rows(TikuLiveActivity activity) {
        RecyclerView list = activity.findViewById(R.id.lc_p_discuss_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> rows = new ArrayList<>();
        // Every non-empty TextView in each row counts, so an info row with a single text gives a
        // single entry.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (TextView text : LiveClassRule.findAll(list.getChildAt(i), TextView.class)) {
                if (text.getText().length() > 0) {
                    rows.add(text.getText().toString());
                }
            }
        }
        return rows;
    }
}
