package com.zaltenex.ghost.image.picker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

/**
 * Starts the photo picker. The result comes back to the fragment's onActivityResult with
 * RESULT_OK and the chosen paths as a String ArrayList extra KEY_SELECTED_PHOTOS.
 */
public class PhotoPicker {

    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {

        public void start(Activity activity, Fragment fragment, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
