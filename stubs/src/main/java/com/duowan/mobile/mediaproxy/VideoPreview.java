// Stand-in for the media SDK's camera preview: the surface the local camera would draw on. It
// draws nothing.
package com.duowan.mobile.mediaproxy;

import android.content.Context;
import android.view.SurfaceView;

public class VideoPreview extends SurfaceView {

    public VideoPreview(Context context) {
        super(context);
    }
}
