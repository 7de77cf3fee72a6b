package com.android.tiku.architect.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.tiku.architect.model.LiveClass;
import com.android.tiku.architect.storage.bean.QuestionBox;

/**
 * 我的直播课: the user's live classes under the boxes of their categories. The classes are held
 * in the education app, so a row only leads there.
 */
public class OnlineCourseAdapter extends BoxGroupAdapter<LiveClass> {

    public OnlineCourseAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindChild(TextView title, TextView subtitle, TextView button, QuestionBox box, LiveClass item) {
        title.setText(box.getName() + " 直播课");
        subtitle.setVisibility(View.GONE);
        button.setText("直播课详情");
    }
}
