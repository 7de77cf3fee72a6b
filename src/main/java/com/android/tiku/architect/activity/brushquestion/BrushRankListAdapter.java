/*
 * Binds rank entries to list rows with two layouts. Positions 0 to 2 use a taller TopRankView with
 * a level equal to the position. Later positions use a 1-based rank number and a plain avatar.
 * Each avatar is loaded by Picasso, with a default image when faceUrl is empty or the load fails.
 * The list is replaced and redrawn through setItems.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiku.architect.common.ui.TopRankView;
import com.android.tiku.architect.model.BrushRankList;
import com.android.tiku.architect.utils.DensityUtil;
import com.android.tiku.daoyou.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BrushRankListAdapter extends BaseAdapter {
    private Context context;
    private List<BrushRankList.BrushList> items;

    public BrushRankListAdapter(Context cxt, List<BrushRankList.BrushList> data) {
        context = cxt;
        items = data;
    }

    public void setItems(List<BrushRankList.BrushList> data) {
        items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_brush_rank_common_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.positionView = (TextView) convertView.findViewById(R.id.common_item_brush_rank_position_view);
            viewHolder.topRankView = (TopRankView) convertView.findViewById(R.id.common_item_top_brush_rank_img_view);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.common_item_brush_rank_img_view);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.common_item_brush_rank_name_view);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.common_item_brush_rank_number_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BrushRankList.BrushList brushList = items.get(position);

        // The row was inflated with the parent, so it already has AbsListView.LayoutParams. Its
        // height is changed per row kind and set back at the end.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // The top three rows are 83 dip high and hide the plain avatar and rank number.
        if (position < 3) {
            layoutParams.height = DensityUtil.dip2px(context, 83);
            viewHolder.topRankView.setVisibility(View.VISIBLE);
            viewHolder.avatarView.setVisibility(View.GONE);
            viewHolder.positionView.setVisibility(View.GONE);

            // Cancelling first stops a pending load for a recycled row from later overwriting the
            // default image.
            if (TextUtils.isEmpty(brushList.faceUrl)) {
                Picasso.with(context).cancelRequest(viewHolder.topRankView.getUserHeaderImg());
                viewHolder.topRankView.getUserHeaderImg().setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_brush_rank_user_default_img));
            } else {
                Picasso.with(context).load(brushList.faceUrl).error(R.mipmap.icon_brush_rank_user_default_img).into(viewHolder.topRankView.getUserHeaderImg());
            }

            // The level passed equals the position, so first place is level 0.
            switch (position) {
                case 0:
                    viewHolder.topRankView.setRandViewLevel(0);
                    break;
                case 1:
                    viewHolder.topRankView.setRandViewLevel(1);
                    break;
                case 2:
                    viewHolder.topRankView.setRandViewLevel(2);
                    break;
            }
        } else {
            // Other rows are 70 dip high and show the rank number and the avatar.
            layoutParams.height = DensityUtil.dip2px(context, 70);
            viewHolder.topRankView.setVisibility(View.GONE);
            viewHolder.positionView.setVisibility(View.VISIBLE);
            viewHolder.avatarView.setVisibility(View.VISIBLE);

            // Ranks are 1-based, so position 3 shows "4".
            viewHolder.positionView.setText(String.valueOf(position + 1));
            if (TextUtils.isEmpty(brushList.faceUrl)) {
                Picasso.with(context).cancelRequest(viewHolder.avatarView);
                viewHolder.avatarView.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_brush_rank_user_default_img));
            } else {
                Picasso.with(context).load(brushList.faceUrl).error(R.mipmap.icon_brush_rank_user_default_img).into(viewHolder.avatarView);
            }
        }
        convertView.setLayoutParams(layoutParams);

        viewHolder.nameView.setText(brushList.name);
        // The best count is followed by the "道" unit.
        viewHolder.numberView.setText(brushList.best_cnt + "道");
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the top three rows and type 1 marks the rest.
        return position < 3 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // With 3 items or fewer, only type 0 occurs, so one type is reported.
        return items.size() > 3 ? 2 : 1;
    }

    static class ViewHolder {
        //前三名
        TopRankView topRankView;
        //其他
        TextView positionView;
        ImageView avatarView;
        //公共部分
        TextView nameView;
        TextView numberView;
    }
}
