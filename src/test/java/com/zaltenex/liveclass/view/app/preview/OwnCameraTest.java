/*
 * Checks the student's own camera on the portrait live screen, started through the live-class rule
 * with simulated classmates. When the student arrives first and is invited, a dialog offers the
 * camera. Accepting it shows a preview surface and selects the camera button, and a second click
 * on the button removes the surface. When another user reached the platform first, no invite shows
 * and the button is disabled. Each observer's cameraOfMe list shows what the other side received.
 */
package com.zaltenex.liveclass.view.app.preview;

import android.view.SurfaceView;
import android.view.View;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static com.zaltenex.liveclass.LiveClassRule.find;
import static com.zaltenex.liveclass.LiveClassRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OwnCameraTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void theInvitedStudentOpensAndClosesTheOwnCamera() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Portrait);
        // The classmate records, in cameraOfMe, the camera values that reach it for this student.
        LiveClassRule.Classmate classmate = live.classmate(3003, "小红");
        PreviewView preview = find(activity.getWindow().getDecorView(), PreviewView.class);
        View camera = activity.findViewById(R.id.lc_p_control_btn_cam_with_guide);

        // First on the platform, the user has the camera permission and is invited.
        assertTrue(activity.findViewById(R.id.lc_dialog_open_camera_yes).isShown());
        assertTrue(camera.isEnabled());
        // Accepting the invite hides the dialog, shows the preview and its surface, and sends the
        // classmate two values. Idling lets all of this happen before the checks.
        activity.findViewById(R.id.lc_dialog_open_camera_yes).performClick();
        idle();
        assertFalse(activity.findViewById(R.id.lc_dialog_open_camera_yes).isShown());
        assertTrue(preview.isShown());
        assertTrue(find(preview, SurfaceView.class).isShown());
        assertTrue(camera.isSelected());
        assertEquals(Arrays.asList(1, 2), classmate.cameraOfMe);

        // A second click closes the camera. The surface is removed from the preview and one more
        // value reaches the classmate.
        camera.performClick();
        idle();
        assertNull(find(preview, SurfaceView.class));
        assertFalse(camera.isSelected());
        assertEquals(Arrays.asList(1, 2, 3), classmate.cameraOfMe);
    }

    @Test
    public void withoutThePermissionTheCameraStaysShut() {
        // A classmate is first on the platform and has the permission.
        SuiteService first = new SuiteService();
        // Logging this user in before the activity starts makes it the first on the platform;
        // closeLater logs it out when the rule finishes.
        first.login(live.room, 8, 3003, "小红");
        live.closeLater(first::logout);
        TikuLiveActivity activity = live.start(ScreenOrientation.Portrait);
        LiveClassRule.Classmate teacher = live.classmate(10000, "主讲老师");

        // The dialog view may be absent from the layout, so null counts as not shown.
        assertFalse(activity.findViewById(R.id.lc_dialog_open_camera_yes) != null
                && activity.findViewById(R.id.lc_dialog_open_camera_yes).isShown());
        View camera = activity.findViewById(R.id.lc_p_control_btn_cam_with_guide);
        assertFalse(camera.isEnabled());
        // A click on the disabled button sends nothing to the teacher.
        camera.performClick();
        idle();
        assertEquals(Collections.emptyList(), teacher.cameraOfMe);
    }
}
