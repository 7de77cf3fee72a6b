/*
 * Walks the landscape chat input through the service's refusals and checks what each one shows.
 * Blank text leaves the send button disabled, and too long text brings a toast. Sending too soon
 * puts a warning line with an icon in the small history. When the teacher switches chat off, a
 * notice appears. chat_line0 is the newest line of the small history and chat_line1 the one before
 * it.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.zaltenex.liveclass.LiveClassRule.idle;
import static com.zaltenex.liveclass.LiveClassRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LandscapeChatRulesTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void refusedMessagesShowTheCodesMessages() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);
        LiveClassRule.Classmate teacher = live.classmate(10000, "主讲老师");
        ChatInputView input = openInput(activity);

        // Empty: nothing to send.
        text(input).setText("   ");
        // Blank text keeps the send button disabled, so no send is attempted.
        assertFalse(input.findViewById(R.id.btn_send).isEnabled());

        // Too long: a tip, and the text stays to be edited.
        text(input).setText(new String(new char[101]).replace('\0', '字'));
        input.findViewById(R.id.btn_send).performClick();
        // The toast names the 100-character limit, and the dialog stays open with the text.
        assertEquals("发言不能超过100个字", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());

        // Sent, then again too soon: a warning line with its icon.
        text(input).setText("大家好");
        input.findViewById(R.id.btn_send).performClick();
        // Sending closes the input, so it is opened again for the second message.
        input = openInput(activity);
        text(input).setText("老师好");
        input.findViewById(R.id.btn_send).performClick();
        idle();
        // The warning begins with the icon's placeholder text, and exactly one ImageSpan lies
        // within its first 14 characters.
        assertEquals("[ic_chat_warn] 发言太快了，请3秒后再发言", message(activity).toString());
        assertEquals(1, ((Spanned) message(activity)).getSpans(0, 14, ImageSpan.class).length);

        // The teacher switches chat off: told, the chat buttons go off, and a send is refused.
        input = openInput(activity);
        // The input is opened before the switch-off arrives, so the later send comes from an input
        // that was already showing.
        teacher.send("{\"cmd\":\"ctrl\",\"enabled\":false}");
        assertEquals("[ic_chat_warn] 老师已关闭讨论", message(activity).toString());
        assertFalse(activity.findViewById(R.id.show_chat_view).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_quick_reply).isEnabled());
        text(input).setText("老师好");
        input.findViewById(R.id.btn_send).performClick();
        idle();
        // The refused send closes the input and repeats the switch-off notice. The earlier notice
        // moves to chat_line1, and the new one is on chat_line0.
        assertFalse(input.isShowing());
        List<TextView> lines = LiveClassRule.findAll(activity.findViewById(R.id.chat_line1), TextView.class);
        assertEquals("[ic_chat_warn] 老师已关闭讨论", lines.get(1).getText().toString());
        assertEquals("[ic_chat_warn] 老师已关闭讨论", message(activity).toString());
    }

    private static ChatInputView openInput(TikuLiveActivity activity) {
        activity.findViewById(R.id.show_chat_view).performClick();
        // Waits until the newest dialog is a chat input and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChatInputView
                && ShadowDialog.getLatestDialog().isShowing());
        return (ChatInputView) ShadowDialog.getLatestDialog();
    }

    private static EditText text(ChatInputView input) {
        return input.findViewById(R.id.chat_edit_text);
    }

    /** The message part of the newest line of the small chat history. */
    private static CharSequence message(TikuLiveActivity activity) {
        ChatLineLayout line = activity.findViewById(R.id.chat_line0);
        // Index 1 skips the first text view, which holds the sender's name.
        return LiveClassRule.findAll(line, TextView.class).get(1).getText();
    }
}
