/*
 * Tests the landscape private chat with the assistant. A second IM client logs into the rule's
 * room as the assistant and records the content of each message it receives in assistantGot. The
 * test then opens the conversation dialog, exchanges one message each way, and knocks the student
 * offline by logging the same uid in from another client. Finally it reconnects and resends the
 * failed message from its error mark. The helpers lay out the dialog's RecyclerView before reading
 * it, because rows are only bound once laid out.
 */
package com.zaltenex.liveclass.view.landscape.im;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.im.IMListener;
import com.zaltenex.im.IMService;
import com.zaltenex.im.Message;
import com.zaltenex.im.User;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.widget.CommonDialog;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    /**
     * Message contents received by the assistant, in arrival order; the waits below check its size
     * against the number sent so far, and index 1 is the resent message.
     */
    private final List<String> assistantGot = new ArrayList<>();

    @Test
    public void theStudentConsultsTheAssistantAndResendsAFailedMessage() {
        IMService assistant = new IMService();
        assistant.addListener(new Listener() {
            @Override
            public void onNewMessage(List<Message> messageList) {
                for (Message message : messageList) {
                    assistantGot.add(message.getContent());
                }
            }
        });
        // The assistant logs in before the activity starts; the consult entry is then expected to
        // be visible as soon as the class opens.
        assistant.login(live.room, 10001, "辅导老师");
        live.closeLater(assistant::logout);
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);

        // The assistant to consult; the conversation opens with the assistant.
        View consult = activity.findViewById(R.id.lc_im_open_chat);
        assertTrue(consult.isShown());
        consult.performClick();
        // The click opens the dialog asynchronously, so the test polls until the newest dialog is
        // the conversation before reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConversationView);
        Dialog conversation = ShadowDialog.getLatestDialog();
        assertTrue(conversation.isShowing());
        assertEquals("辅导老师", ((TextView) conversation.findViewById(R.id.lc_private_chat_name)).getText().toString());

        send(conversation, "老师，这题怎么做？");
        waitFor(() -> assistantGot.size() == 1);
        // ME is the local student's uid, so the reply lands in the open conversation as its second
        // row.
        assistant.sendMessage(LiveClassRule.ME, "先看第二步");
        idle();
        assertEquals(Arrays.asList("老师，这题怎么做？", "先看第二步"), messages(conversation));

        // Logged in elsewhere, the IM is out: a message fails, and the user reconnects.
        IMService elsewhere = new IMService();
        // A second login with the student's own uid takes over the session, and the activity
        // responds by showing its re-login entry.
        elsewhere.login(live.room, LiveClassRule.ME, "小明");
        idle();
        assertTrue(activity.findViewById(R.id.lc_im_re_login).isShown());
        send(conversation, "还在吗？");
        idle();
        // Kept for the click below, which happens after the re-login has brought the IM back.
        View failed = errorIcon(conversation);
        assertTrue(failed.isShown());
        activity.findViewById(R.id.lc_im_re_login).performClick();
        idle();
        assertTrue(consult.isShown());

        // Resent from its failed mark.
        failed.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        // The right button of the confirm dialog accepts the resend; the assistant then receives
        // the message as its second item.
        ShadowDialog.getLatestDialog().findViewById(R.id.lc_comment_dialog_right_button).performClick();
        waitFor(() -> assistantGot.size() == 2);
        assertEquals("还在吗？", assistantGot.get(1));
        // Looked up again from the relaid-out list, so this checks the current bottom row rather
        // than the kept view.
        assertFalse(errorIcon(conversation).isShown());
    }

    private static void send(Dialog conversation, String text) {
        ((EditText) conversation.findViewById(R.id.lc_private_chat_edit)).setText(text);
        conversation.findViewById(R.id.lc_private_chat_send).performClick();
    }

    /**
     * Measured with zero specs and laid out into a 1000 by 4000 box so the adapter binds its rows;
     * without this, findAll would find no item views.
     */
    private static RecyclerView list(Dialog conversation) {
        RecyclerView list = LiveClassRule.find(conversation.findViewById(R.id.lc_im_message_list), RecyclerView.class);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static List<String> messages(Dialog conversation) {
        List<String> texts = new ArrayList<>();
        for (TextView text : LiveClassRule.findAll(list(conversation), TextView.class)) {
            // Only views with the message id count, so names and other labels are left out; order
            // follows the view tree, top row first.
            if (text.getId() == R.id.lc_im_message_item_msg) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The failed mark of the last message. */
    private static View errorIcon(Dialog conversation) {
        // Takes the last error view in tree order, which belongs to the bottom row; if none is
        // found, get(-1) throws IndexOutOfBoundsException.
        List<View> icons = new ArrayList<>();
        for (View view : LiveClassRule.findAll(list(conversation), View.class)) {
            if (view.getId() == R.id.lc_im_message_item_err) {
                icons.add(view);
            }
        }
        return icons.get(icons.size() - 1);
    }

    /**
     * Empty bodies for the IMListener callbacks, so the anonymous subclass in the test only needs
     * to override onNewMessage.
     */
    private static class Listener implements IMListener {
        public void onLoginSucceeded() { }
        public void onLoginFailed(int code, long uid, String message) { }
        public void onError(int code, String message) { }
        public void onUserListChanged(List<User> userList) { }
        public void onMultiTalkChanged(boolean multiTalkEnabled) { }
        public void onNewMessage(List<Message> messageList) { }
        public void onMessageStatusChanged(Message message) { }
        public void onUnreadCountChanged(long uid) { }
        public void onQueryHistoryMessageResult(boolean success, long uid, List<Message> messageList) { }
        public void onQueryHistoryMessageError(int code, String message) { }
        public void onForceSwitchConversation(long uid) { }
    }
}
