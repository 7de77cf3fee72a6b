/*
 * Checks the portrait consultation tab. The tab shows the assistant's name and a message list. A
 * tap on the input field opens a text input dialog, whose send button posts the message. An
 * assistant client that logs in afterwards answers the local student. rows lays out the list and
 * collects the message content views, each of which shows the sender's name, a colon and the text.
 */
package com.zaltenex.liveclass.view.portrait.consultation;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.im.IMService;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zaltenex.liveclass.LiveClassRule.idle;
import static com.zaltenex.liveclass.LiveClassRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PortraitConsultationTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void theConsultationPageTalksWithTheAssistant() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Portrait);

        activity.findViewById(R.id.lc_p_tab_bar_consultation).performClick();
        // Idle lets the tab switch finish before the page's views are checked.
        idle();
        assertTrue(activity.findViewById(R.id.lc_p_consultation_recyclerview).isShown());
        assertEquals("辅导老师", text(activity, R.id.lc_p_consultation_consultation_name));

        activity.findViewById(R.id.lc_p_consultation_input_msg).performClick();
        // The input dialog opens later, so the test polls until the newest dialog exists and is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.lc_p_text_input_edit)).setText("老师，这题怎么做？");
        input.findViewById(R.id.lc_p_text_input_send).performClick();
        idle();

        // The assistant, always in the class, answers.
        IMService assistant = new IMService();
        assistant.login(live.room, 10001, "辅导老师");
        live.closeLater(assistant::logout);
        // The student's message was sent before this login, yet the rows list it first, followed
        // by this reply to ME.
        assistant.sendMessage(LiveClassRule.ME, "先看第二步");
        idle();
        assertEquals(Arrays.asList("小明: 老师，这题怎么做？", "辅导老师: 先看第二步"), rows(activity));
    }

    private static String text(TikuLiveActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> rows(TikuLiveActivity activity) {
        RecyclerView list = activity.findViewById(R.id.lc_p_consultation_recyclerview);
        // Measured and laid out into a 1000 by 4000 box so the adapter binds its rows before they
        // are read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> rows = new ArrayList<>();
        for (TextView text : LiveClassRule.findAll(list, TextView.class)) {
            // Only content views count; each carries the sender's name in front of the text.
            if (text.getId() == R.id.lc_list_item_im_message_content) {
                rows.add(text.getText().toString());
            }
        }
        return rows;
    }
}
