/*
 * Checks under Robolectric that recreating the photo picker keeps the very same grid fragment in
 * the photo container, with a view rebuilt for the new activity.
 */
package com.zaltenex.ghost.image.picker;

import android.app.Fragment;

import com.zaltenex.liveclass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    /** Recreated (a rotation), the picker shows the same grid, with its selection, in its place. */
    @Test
    public void recreationKeepsTheGrid() {
        ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class).setup();
        Fragment grid = picker.get().getFragmentManager().findFragmentById(R.id.lc_photo_container);
        assertNotNull(grid);
        picker.recreate();
        // assertSame rather than non-null: the fragment must survive recreate as the same object,
        // and a newly added fragment would fail this check.
        assertSame(grid, picker.get().getFragmentManager().findFragmentById(R.id.lc_photo_container));
        // The kept fragment must get a view again in the new activity, or it would be in place but
        // show nothing.
        assertNotNull(grid.getView());
    }
}
