/*
 * Binds Recommend courses to rows of the home list. setData, getData and clearData pass straight
 * to AbstractBaseAdapter's item list. getView reuses a ViewHolder from the row tag, loads the
 * picture with Glide and shows the whole-yuan price. The struck-through original price and the
 * countdown appear only when isDiscountedLimit is true.
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiku.architect.common.base.AbstractBaseAdapter;
import com.android.tiku.architect.model.Recommend;
import com.android.tiku.architect.utils.TimeStringUtil;
import com.android.tiku.daoyou.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 首页推荐课程: picture, name, time, price, and while a limited-time price runs, the original
 * price and the time left. The time left is read on every draw, so the home screen redraws the
 * list each second to count it down.
 */
public class HomeExcellentCourseAdapter extends AbstractBaseAdapter<Recommend> {

    public HomeExcellentCourseAdapter(Context context) {
        super(context);
    }

    public void setData(List<Recommend> courses) {
        setItems(courses);
    }

    public List<Recommend> getData() {
        return getItems();
    }

    public void clearData() {
        clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_excellent_course, parent, false);
            holder = new ViewHolder(convertView);
            // The strike-through flag is OR-ed in once when the row is created, which keeps the
            // other paint flags; recycled rows keep it.
            holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Recommend course = getItem(position);
        Glide.with(context).load(course.img).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                .into(holder.image);
        holder.name.setText(course.lessonName);
        holder.time.setText(course.timeArrange);
        // intValue drops any fraction, so a price of 99.9 shows as ￥99. A null price leaves the
        // field empty.
        holder.price.setText(course.price == null ? "" : "￥" + course.price.intValue());
        if (course.isDiscountedLimit()) {
            holder.oldPrice.setVisibility(View.VISIBLE);
            // oldPrice is used without a null check, so a limited-time discount needs it set.
            holder.oldPrice.setText("￥" + course.oldPrice.intValue());
            holder.discountTime.setVisibility(View.VISIBLE);
            // getColorLessTime turns endTime into HTML, which Html.fromHtml renders as styled
            // text.
            holder.discountTime.setText(Html.fromHtml(TimeStringUtil.getColorLessTime(course.endTime)));
        } else {
            // Both views are hidden here too, because a recycled row may come from a discounted
            // course.
            holder.oldPrice.setVisibility(View.GONE);
            holder.discountTime.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView name;
        TextView time;
        TextView price;
        TextView oldPrice;
        TextView discountTime;

        public ViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.iv_course_img);
            name = (TextView) convertView.findViewById(R.id.tv_course_name);
            time = (TextView) convertView.findViewById(R.id.tv_course_time);
            price = (TextView) convertView.findViewById(R.id.tv_course_price);
            oldPrice = (TextView) convertView.findViewById(R.id.tv_course_old_price);
            discountTime = (TextView) convertView.findViewById(R.id.tv_course_discount_time);
        }
    }
}
