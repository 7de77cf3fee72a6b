/*
 * Fills a grid of courses. Each cell loads the course image, using the launcher icon as
 * placeholder and on error, and shows the course name. A 免费 badge appears when the course has no
 * goods id. Each cell's tag is its ViewHolder, which holds the course the cell currently shows, so
 * a click handler can get the course from the clicked view.
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiku.architect.common.base.AbstractBaseAdapter;
import com.android.tiku.architect.model.CourseList;
import com.android.tiku.daoyou.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 相关课程 grid of the old home. Each row's ViewHolder tag carries its course, which the grid's
 * click handler reads.
 */
public class RelativeCourseAdapter extends AbstractBaseAdapter<CourseList.Course> {

    public RelativeCourseAdapter(Context context, List<CourseList.Course> courses) {
        super(context);
        setItems(courses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_image_text_grid, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This is reassigned on every bind, so a recycled cell's tag points to the course it now
        // shows, not the one it showed before.
        holder.course = getItem(position);
        Glide.with(context).load(holder.course.img).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                .into(holder.image);
        holder.name.setText(holder.course.name);
        // A course without goods id is free.
        holder.badge.setVisibility(holder.course.good_id == null ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public class ViewHolder {
        /**
         * Public so that code outside the adapter can read the course from a cell's tag.
         */
        public CourseList.Course course;
        ImageView image;
        TextView name;
        TextView badge;

        public ViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.iv_item_image);
            name = (TextView) convertView.findViewById(R.id.tv_item_name);
            badge = (TextView) convertView.findViewById(R.id.tv_item_badge);
            // The badge text never changes, so it is set once per inflated cell. Binding only
            // toggles its visibility.
            badge.setText("免费");
        }
    }
}
