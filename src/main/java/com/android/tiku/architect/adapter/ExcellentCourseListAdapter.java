/*
 * Fills one grid tile per ExcellentCourse from the list given to the constructor. Glide loads the
 * course picture into the image view, the name goes under it, and the badge shows only for free
 * courses.
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiku.architect.common.base.AbstractBaseAdapter;
import com.android.tiku.architect.model.ExcellentCourse;
import com.android.tiku.daoyou.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 首页精品课程 grid of the old home: picture and name of each course, free ones marked.
 */
public class ExcellentCourseListAdapter extends AbstractBaseAdapter<ExcellentCourse> {

    public ExcellentCourseListAdapter(Context context, List<ExcellentCourse> courses) {
        super(context);
        setItems(courses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_image_text_grid, parent, false);
        }
        ExcellentCourse course = getItem(position);
        // The launcher icon shows while loading and when the picture fails to load.
        Glide.with(context).load(course.img).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                .into((ImageView) convertView.findViewById(R.id.iv_item_image));
        ((TextView) convertView.findViewById(R.id.tv_item_name)).setText(course.name);
        TextView badge = (TextView) convertView.findViewById(R.id.tv_item_badge);
        badge.setText("免费");
        // Only an isFree of 1 shows the badge; any other value hides it with GONE. Both cases set
        // the visibility, so a recycled tile is reset either way.
        badge.setVisibility(course.isFree == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
