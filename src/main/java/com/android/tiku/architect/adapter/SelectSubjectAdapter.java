package com.android.tiku.architect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiku.architect.common.base.AbstractBaseAdapter;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.daoyou.R;

import java.util.List;

/**
 * 科目选择列表: each box with its selection (blue name and check mark, the box's isSelected) and
 * its permission (0 free: no mark; 1 activated, 2 not activated). The row's ViewHolder is its
 * tag, so a screen can restyle one row in place.
 */
public class SelectSubjectAdapter extends AbstractBaseAdapter<QuestionBox> {

    public SelectSubjectAdapter(Context context, List<QuestionBox> questionBoxes) {
        super(context);
        setItems(questionBoxes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_manager, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionBox box = getItem(position);
        holder.b.setText(box.getName());
        if (box.getIsSelected()) {
            holder.b.setTextColor(context.getResources().getColor(R.color.main_blue_0b86e5));
            holder.a.setVisibility(View.VISIBLE);
        } else {
            holder.b.setTextColor(Color.parseColor("#000000"));
            holder.a.setVisibility(View.INVISIBLE);
        }
        Integer permission = box.getPermission();
        if (permission == null || permission == 0) {
            holder.permission.setVisibility(View.INVISIBLE);
        } else {
            holder.permission.setVisibility(View.VISIBLE);
            holder.permission.setImageResource(permission == 1 ? R.mipmap.menu_active : R.mipmap.menu_inactive);
        }
        return convertView;
    }

    public class ViewHolder {
        /**
         * The check mark of a selected box.
         */
        public ImageView a;
        /**
         * The box name.
         */
        public TextView b;
        ImageView permission;

        public ViewHolder(View convertView) {
            a = (ImageView) convertView.findViewById(R.id.img_active);
            b = (TextView) convertView.findViewById(R.id.ttx_text);
            permission = (ImageView) convertView.findViewById(R.id.img_arrow);
        }
    }
}
