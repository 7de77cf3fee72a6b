/*
 * Follows a student's chat on the landscape screen along three paths: a message typed in the
 * input, a classmate's message, and a quick reply. A simulated classmate records what it hears as
 * the name, a colon and the text. The line helper reads the name and message of a small-history
 * line, where chat_line0 is the newest. The full history, opened from the small one, must then
 * hold all three messages.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.widget.ChatLineLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zaltenex.liveclass.LiveClassRule.pass;
import static com.zaltenex.liveclass.LiveClassRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LandscapeChatTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void aMessageFromTheInputAndAQuickReplyReachTheHistoriesAndTheRoom() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);
        LiveClassRule.Classmate classmate = live.classmate(3003, "小红");

        // Sent from the input: the sender's small history and the room have it.
        activity.findViewById(R.id.show_chat_view).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChatInputView);
        ChatInputView input = (ChatInputView) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.chat_edit_text)).setText("大家好");
        input.findViewById(R.id.btn_send).performClick();
        // The input closes after a send, and the classmate hears the message with the sender's
        // name.
        waitFor(() -> !classmate.heard.isEmpty());
        assertFalse(input.isShowing());
        assertEquals(Collections.singletonList("小明: 大家好"), classmate.heard);
        assertEquals(Arrays.asList("小明", "大家好"), line(activity, R.id.chat_line0));

        // The classmate's message shows and becomes a recent quick reply.
        classmate.says("老师讲得好");
        // The new message pushes the student's own line down to chat_line1.
        waitFor(() -> line(activity, R.id.chat_line0).contains("老师讲得好"));
        assertEquals("小红", line(activity, R.id.chat_line0).get(0));
        assertEquals(Arrays.asList("小明", "大家好"), line(activity, R.id.chat_line1));

        // A quick reply, once the send interval has passed.
        pass(Duration.ofSeconds(4));
        activity.findViewById(R.id.btn_quick_reply).performClick();
        // The quick-reply panel gets a second to show, and its first recent entry is the
        // classmate's message.
        pass(Duration.ofSeconds(1));
        assertEquals("老师讲得好", ((TextView) activity.findViewById(R.id.lc_quickchat_recent_1)).getText().toString());
        // The fourth default reply sends its fixed text, which the classmate hears and the small
        // history shows.
        activity.findViewById(R.id.lc_quickchat_default_4).performClick();
        waitFor(() -> classmate.heard.size() == 2);
        assertEquals("小明: 听懂了", classmate.heard.get(1));
        assertEquals(Arrays.asList("小明", "听懂了"), line(activity, R.id.chat_line0));

        // The full history, opened from the small one, holds all three.
        ListView full = activity.findViewById(R.id.list);
        assertFalse(full.isShown());
        // Tapping the small history opens the full list and hides the chat panel content. The
        // adapter holds the student's two messages and the classmate's one.
        activity.findViewById(R.id.lc_l_chat_min_container).performClick();
        LiveClassRule.idle();
        assertTrue(full.isShown());
        assertFalse(activity.findViewById(R.id.chat_panel_content).isShown());
        assertEquals(3, full.getAdapter().getCount());
    }

    /** The name and the message a line of the small chat history shows. */
    private static List<String> line(TikuLiveActivity activity, int id) {
        // Collects the text of each text view in the line, in order: the name first, then the
        // message.
        ChatLineLayout line = activity.findViewById(id);
        List<String> texts = new ArrayList<>();
        for (TextView text : LiveClassRule.findAll(line, TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
