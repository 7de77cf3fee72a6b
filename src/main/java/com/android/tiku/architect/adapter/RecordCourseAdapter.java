/*
 * Binds each recorded course row to the course name, a validity range formatted from its start and
 * end times, and an enter-study button.
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.tiku.architect.model.HQCourse;
import com.android.tiku.architect.storage.bean.QuestionBox;

import java.text.SimpleDateFormat;

/**
 * 我的录播课: the user's recorded courses under their boxes, with their validity.
 */
public class RecordCourseAdapter extends BoxGroupAdapter<HQCourse> {

    /**
     * Shared by all rows of this adapter. The pattern gives year-month-day with no time of day, in
     * the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public RecordCourseAdapter(Context context) {
        super(context);
    }

    public HQCourse getCourse(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition);
    }

    @Override
    protected void bindChild(TextView title, TextView subtitle, TextView button, QuestionBox box, HQCourse item) {
        title.setText(item.name);
        // start_time and end_time are in milliseconds.
        subtitle.setVisibility(View.VISIBLE);
        // Both ends use the same pattern and are joined by a hyphen, so the subtitle reads
        // 有效期：start-end.
        subtitle.setText("有效期：" + dateFormat.format(item.start_time) + "-" + dateFormat.format(item.end_time));
        button.setText("进入学习");
    }
}
