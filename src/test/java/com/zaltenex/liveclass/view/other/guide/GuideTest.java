/*
 * Checks that each first-use guide shows only once across classes. The first class runs in
 * portrait, waits out the countdown and collects four guides. The second runs in landscape: it
 * shows only the chat guide on a classmate's first message and nothing on the second. closeGuides
 * closes open GuideDialogs one by one and records each one's first text. showingGuide returns the
 * first shown guide that is still open, or null.
 */
package com.zaltenex.liveclass.view.other.guide;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.widget.guide.GuideDialog;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;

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

import static com.zaltenex.liveclass.LiveClassRule.idle;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void eachGuideShowsOnceAcrossClasses() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Portrait);
        LiveClassRule.pass(Duration.ofSeconds(5));
        // The mic opens when the portrait countdown ends.
        View countdown = activity.findViewById(R.id.lc_dialog_countdown_time);
        // Runs simulated time until the countdown view hides; the mic guide comes after that, as
        // the last of the four.
        LiveClassRule.passUntil(() -> !countdown.isShown());
        assertEquals(Arrays.asList("点击\"加号\"展开更多功能与老师互动", "点击举手通知老师",
                "点击小视频任意区域该小视频会与主显示区切换画面", "点击打开或关闭麦克风"), closeGuides());
        live.leave(activity);

        activity = live.start(ScreenOrientation.Landscape);
        LiveClassRule.Classmate classmate = live.classmate(3003, "小红");
        LiveClassRule.pass(Duration.ofSeconds(5));
        classmate.says("大家好");
        // In the next class only the chat guide, not seen before, shows; and only once.
        assertEquals(Collections.singletonList("点击右下角按钮参与讨论、发送快捷回复"), closeGuides());
        classmate.says("老师好");
        assertEquals(Collections.emptyList(), closeGuides());
    }

    /** Closes the guides showing one after another, as the user taps them; their texts. */
    private static List<String> closeGuides() {
        List<String> texts = new ArrayList<>();
        idle();
        // Capped at ten rounds, so a guide that keeps reopening ends the loop instead of hanging
        // the test.
        for (int i = 0; i < 10; i++) {
            Dialog dialog = showingGuide();
            if (dialog == null) {
                break;
            }
            // The first TextView in the dialog's tree holds the guide text.
            texts.add(LiveClassRule.find(dialog.getWindow().getDecorView(), TextView.class).getText().toString());
            ((GuideDialog) dialog).close();
            // Idle after each close lets the next queued guide appear before the next round looks
            // for it.
            idle();
        }
        return texts;
    }

    private static Dialog showingGuide() {
        // getShownDialogs also lists dialogs that have since closed, so isShowing picks the open
        // one; null tells the loop that no guide is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof GuideDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
