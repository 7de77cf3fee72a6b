package com.zaltenex.liveclass.view.landscape.bar;

import android.view.View;
import android.widget.PopupWindow;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.yyproto.outlet.SessEvent;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.service.yysdk.YYService;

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
    public void theMicOpensAfterTheCountdownSwitchesAndGoesWhenTheSessionMutes() {
        LiveClassRule.Classmate classmate = live.classmate(3003, "小红");
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);

        // The free channel lets everyone speak: a countdown, then the mic is open.
        PopupWindow countdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(countdown instanceof CountdownPopup);
        waitFor(() -> !countdown.isShowing());
        View mic = activity.findViewById(R.id.speak_mode_view);
        assertTrue(mic.isShown());
        assertEquals(Collections.singletonList(50), classmate.voiceOfMe);

        mic.performClick();
        idle();
        mic.performClick();
        idle();
        assertEquals(Arrays.asList(50, 0, 50), classmate.voiceOfMe);

        // The session mutes the user's voice: the mic closes and its button goes.
        SessEvent.ETSessUserChatCtrl mute = new SessEvent.ETSessUserChatCtrl();
        mute.mDisableVoice = true;
        ((YYService) activity.getService(ServiceType.YY)).getHandlerMgr().send(20040, mute);
        idle();
        assertFalse(mic.isShown());
        assertEquals(Arrays.asList(50, 0, 50, 0), classmate.voiceOfMe);
    }
}
