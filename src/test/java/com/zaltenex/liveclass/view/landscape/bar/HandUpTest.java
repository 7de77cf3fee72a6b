/*
 * Checks the landscape hand-up button against a real classmate session. Each click toggles the
 * student's raised hand, and the classmate's listener records every hand list it receives. Before
 * the next click, the test waits for both the new list and the button being enabled again. Ending
 * the classroom behaviour turns the button off.
 */
package com.zaltenex.liveclass.view.landscape.bar;

import android.view.View;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.suite.OnClassroomBehaviorEnd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
public class HandUpTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void theHandGoesUpAndDownForTheClassWhileHandUpIsOpen() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);
        // A classmate in the same class sees the raised hands.
        List<List<Integer>> hands = new ArrayList<>();
        SuiteService classmate = new SuiteService();
        classmate.addListener(new SuiteListenerImpl() {
            @Override
            public void onHandUpStudentChanged(List<Integer> uids) {
                hands.add(uids);
            }
        });
        // The classmate logs in to the same room after the activity starts; closeLater logs it out
        // when the rule finishes.
        classmate.login(live.room, 8, 3003, "小红");
        live.closeLater(classmate::logout);
        idle();

        View handUp = activity.findViewById(R.id.btn_handup);
        assertTrue(handUp.isEnabled());
        handUp.performClick();
        // The first click raises the hand, so the first list holds only this student's uid.
        waitFor(() -> hands.size() == 1 && handUp.isEnabled());
        assertEquals(Collections.singletonList(LiveClassRule.ME), hands.get(0));

        handUp.performClick();
        // The second click lowers the hand, and the list comes back empty.
        waitFor(() -> hands.size() == 2 && handUp.isEnabled());
        assertEquals(Collections.emptyList(), hands.get(1));

        // The classroom closes hand-up: the button goes off.
        RxBus.getDefault().post(new OnClassroomBehaviorEnd(1));
        idle();
        assertFalse(handUp.isEnabled());
        // Ending the behaviour adds no further list for the classmate.
        assertEquals(Arrays.asList(Collections.singletonList(LiveClassRule.ME), Collections.emptyList()), hands);
    }
}
