package com.zaltenex.liveclass.view.landscape.bar;

import android.view.View;
import android.widget.PopupWindow;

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
        LiveClassRule.Classmate teacher = live.classmate(10000, "主讲老师");
        teacher.terminal.getSess().sendRequest(new SessRequest.SessSetChannelStyleReq((int) live.room, 8,
                SDKParam.SessChannelStyle.CHAIR_STYLE));
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);
        View mic = activity.findViewById(R.id.speak_mode_view);
        assertFalse(mic.isShown());

        // The teacher gives the mic: a countdown, then the mic is open.
        speakable(teacher, true);
        PopupWindow countdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(countdown instanceof CountdownPopup);
        waitFor(() -> !countdown.isShowing());
        assertTrue(mic.isShown());
        assertEquals(Collections.singletonList(50), teacher.voiceOfMe);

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

    private void speakable(LiveClassRule.Classmate teacher, boolean set) {
        teacher.terminal.getSess().sendRequest(new SessRequest.SessSetUserSpeakableReq((int) live.room, 8, set,
                new int[]{LiveClassRule.ME}));
        idle();
    }
}
