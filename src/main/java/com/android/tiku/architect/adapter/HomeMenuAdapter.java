package com.android.tiku.architect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tiku.architect.common.base.AbstractBaseAdapter;
import com.android.tiku.architect.storage.bean.HomeItem;
import com.android.tiku.daoyou.R;

import java.util.List;

/**
 * 首页菜单 grid of the old homes: one tile per home item, in list order, marked when the item has
 * paid content for the current box (its pro flag, which the home screen updates before
 * notifyDataSetChanged).
 */
public class HomeMenuAdapter extends AbstractBaseAdapter<HomeItem> {

    public HomeMenuAdapter(List<HomeItem> homeItems, Context context) {
        super(context);
        setItems(homeItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_image_text_grid, parent, false);
            convertView.findViewById(R.id.iv_item_image).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.tv_item_badge)).setText("PRO");
        }
        HomeItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_item_name)).setText(item.getName());
        convertView.findViewById(R.id.tv_item_badge)
                .setVisibility(Boolean.TRUE.equals(item.getPro()) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
