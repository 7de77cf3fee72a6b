/*
 * Turns each Announce into a row of the announcement list. getView reuses a recycled row's
 * ViewHolder from its tag, then sets the title, the formatted push time and the unread mark from
 * the item at that position. The items come from AbstractBaseAdapter's setItems, called once in
 * the constructor.
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tiku.architect.common.base.AbstractBaseAdapter;
import com.android.tiku.architect.storage.bean.Announce;
import com.android.tiku.daoyou.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 公告列表: title, push time and a mark on the announcements not read yet. The list holds the
 * caller's Announce objects, so a read flag set on one shows after notifyDataSetChanged.
 */
public class AnnounceAdapter extends AbstractBaseAdapter<Announce> {

    /**
     * Kept as a field so every row reuses one formatter; it uses the device's default locale and
     * time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public AnnounceAdapter(Context context, List<Announce> announces) {
        super(context);
        setItems(announces);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and given a ViewHolder; recycled rows carry theirs in the
        // tag, which saves the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_announce, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Announce announce = getItem(position);
        holder.title.setText(announce.getTitle());
        // push_time is in epoch milliseconds.
        holder.time.setText(dateFormat.format(new Date(announce.getPush_time())));
        // A null is_read counts as unread, so the mark shows; only Boolean.TRUE hides it.
        // INVISIBLE rather than GONE keeps the mark's space in the layout.
        holder.unread.setVisibility(Boolean.TRUE.equals(announce.getIs_read()) ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView time;
        View unread;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.tv_announce_title);
            time = (TextView) convertView.findViewById(R.id.tv_announce_time);
            unread = convertView.findViewById(R.id.v_announce_unread);
        }
    }
}
