// Stand-in for the media SDK's preview container: a plain FrameLayout that holds a VideoPreview.
package com.duowan.mobile.mediaproxy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoPreviewLayout extends FrameLayout {

    public VideoPreviewLayout(Context context) {
        super(context);
    }

    public VideoPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
