/*
 * Checks the landscape and portrait mic controls against a simulated teacher. The teacher's
 * voiceOfMe list records the values it sees for this student: 50 whenever the mic opens and 0 when
 * it closes in these tests. In chair mode the mic button stays hidden until the teacher makes the
 * student speakable, after a countdown. In free mode the button shows at once and follows the
 * teacher's voice disable. The helpers send the teacher's session requests and idle the looper.
 */
package com.zaltenex.liveclass.view.landscape.bar;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.yyproto.outlet.SDKParam;
import com.yyproto.outlet.SessRequest;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static com.zaltenex.liveclass.LiveClassRule.idle;
import static com.zaltenex.liveclass.LiveClassRule.passUntil;
import static com.zaltenex.liveclass.LiveClassRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MicTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void inChairModeTheMicOpensWhenTheTeacherGivesItAndClosesWhenTakenBack() {
        // Chair mode is set before the activity starts, so the mic button is hidden from the first
        // check.
        LiveClassRule.Classmate teacher = teacherInChairMode();
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);
        View mic = activity.findViewById(R.id.speak_mode_view);
        assertFalse(mic.isShown());

        // The teacher gives the mic: a countdown, then the mic is open.
        speakable(teacher, true);
        // Granting speech shows the landscape countdown popup, and the mic opens only after the
        // popup has closed.
        PopupWindow countdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(countdown instanceof CountdownPopup);
        waitFor(() -> !countdown.isShowing());
        assertTrue(mic.isShown());
        assertEquals(Collections.singletonList(50), teacher.voiceOfMe);

        // The two clicks close and then reopen the mic, adding 0 and then 50.
        mic.performClick();
        idle();
        mic.performClick();
        idle();
        assertEquals(Arrays.asList(50, 0, 50), teacher.voiceOfMe);

        // The teacher takes it back: the mic closes and its button goes.
        speakable(teacher, false);
        assertFalse(mic.isShown());
        assertEquals(Arrays.asList(50, 0, 50, 0), teacher.voiceOfMe);
    }

    @Test
    public void inFreeModeTheTeachersMuteClosesTheOpenMicAndItOpensAgainAfterTheUnmute() {
        LiveClassRule.Classmate teacher = live.classmate(10000, "主讲老师");
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);
        View mic = activity.findViewById(R.id.speak_mode_view);
        // In free mode the mic opens without any grant.
        waitFor(mic::isShown);
        assertEquals(Collections.singletonList(50), teacher.voiceOfMe);

        // Disabling this student's voice hides the button and adds 0; enabling it again shows the
        // button and adds 50.
        voice(teacher, true);
        assertFalse(mic.isShown());
        assertEquals(Arrays.asList(50, 0), teacher.voiceOfMe);

        voice(teacher, false);
        waitFor(mic::isShown);
        assertEquals(Arrays.asList(50, 0, 50), teacher.voiceOfMe);
    }

    @Test
    public void inPortraitOnlyThePortraitCountdownShowsAndOpensTheMic() {
        LiveClassRule.Classmate teacher = teacherInChairMode();
        TikuLiveActivity activity = live.start(ScreenOrientation.Portrait);

        speakable(teacher, true);
        // In portrait the landscape popup must not appear. The countdown is instead the dialog
        // text, which starts at 3.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof CountdownPopup);
        TextView seconds = activity.findViewById(R.id.lc_dialog_countdown_time);
        assertTrue(seconds.isShown());
        assertEquals("3", seconds.getText().toString());
        // Time passes until the dialog text hides, and only then is one value recorded.
        passUntil(() -> !seconds.isShown());
        assertEquals(Collections.singletonList(50), teacher.voiceOfMe);
    }

    private LiveClassRule.Classmate teacherInChairMode() {
        LiveClassRule.Classmate teacher = live.classmate(10000, "主讲老师");
        teacher.terminal.getSess().sendRequest(new SessRequest.SessSetChannelStyleReq((int) live.room, 8,
                SDKParam.SessChannelStyle.CHAIR_STYLE));
        return teacher;
    }

    private void voice(LiveClassRule.Classmate teacher, boolean disable) {
        // Sends the teacher's voice-disable request for this student: true mutes and false lifts
        // the mute.
        teacher.terminal.getSess().sendRequest(new SessRequest.SessDisableVoiceTextReq((int) live.room, 8,
                LiveClassRule.ME, 0, disable));
        idle();
    }

    private void speakable(LiveClassRule.Classmate teacher, boolean set) {
        // Makes only this student speakable or not, then idles so the change reaches the screen.
        teacher.terminal.getSess().sendRequest(new SessRequest.SessSetUserSpeakableReq((int) live.room, 8, set,
                new int[]{LiveClassRule.ME}));
        idle();
    }
}
