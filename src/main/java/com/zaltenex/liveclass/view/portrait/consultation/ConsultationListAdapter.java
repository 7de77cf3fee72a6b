/*
 * Renders consultation chat rows on top of MessageListAdapter. Each item's own type chooses
 * between a time row and a message row. onBindItemViewHolder then fills the row according to the
 * holder class that was created for it. Message rows get an icon and a name prefix that depend on
 * whether the sender is the current user, plus a loading bar or error icon driven by the message
 * status.
 */
package com.zaltenex.liveclass.view.portrait.consultation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.widget.im.MessageListAdapter;

public class ConsultationListAdapter extends MessageListAdapter {
    @Override
    public int getItemType(int position) {
        // The view type comes straight from the item data, so the values tested in
        // onCreateItemViewHolder (100 and 200) must match what getType returns.
        return getItemData(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 100 inflates the time row and type 200 inflates the message row.
        if (viewType == 100) {
            View view = inflater.inflate(R.layout.lc_list_item_im_time, parent, false);
            holder = new TimeViewHolder(view);
        } else if (viewType == 200) {
            View view = inflater.inflate(R.layout.lc_list_item_im_msg, parent, false);
            holder = new MessageViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, ItemData itemData) {
        // Binding dispatches on the holder class rather than on the view type, so each row is
        // always filled by the code that matches its layout.
        if (holder instanceof TimeViewHolder) {
            ((TimeViewHolder) holder).timeView.setText(itemData.getTime());
        } else if (holder instanceof MessageViewHolder) {
            MessageViewHolder messageHolder = (MessageViewHolder)holder;
            // Ownership is decided by comparing the sender id with getSelfId. For example, if the
            // sender id equals the self id, the row shows the "my message" icon and getSelfName;
            // otherwise it shows the teacher icon and getPeerName.
            boolean mine = itemData.getMessage().getSenderId() == getSelfId();
            messageHolder.iconView.setImageResource(mine ? R.drawable.lc_icon_my_msg : R.drawable.lc_icon_teacher_msg);
            // Builds "name: content"; for example, the name "Me" and the content "hello" give "Me:
            // hello".
            StringBuffer nameBuilder = new StringBuffer(mine ? getSelfName() : getPeerName());
            nameBuilder.append(": ");
            nameBuilder.append(itemData.getMessage().getContent());
            messageHolder.contentView.setText(nameBuilder.toString());

            // Status 0 shows the loading bar, 1 shows the error icon
            switch (itemData.getMessage().getStatus()) {
                // Every branch sets both views because holders are recycled; a loading bar or
                // error icon left visible by an earlier row would otherwise stay on screen.
                case 0: {
                    messageHolder.errorIcon.setVisibility(View.GONE);
                    messageHolder.loadingBar.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    messageHolder.errorIcon.setVisibility(View.VISIBLE);
                    messageHolder.loadingBar.setVisibility(View.GONE);
                    break;
                }
                // Any status other than 0 or 1 hides both indicators.
                default:
                    messageHolder.errorIcon.setVisibility(View.GONE);
                    messageHolder.loadingBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Looks up the four child views once, when the row is created, so binding only sets their
     * contents.
     */
    private static class MessageViewHolder extends RecyclerView.ViewHolder {
        protected ImageView iconView;
        protected TextView contentView;
        protected ImageView errorIcon;
        protected ProgressBar loadingBar;

        public MessageViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView)itemView.findViewById(R.id.lc_list_item_im_message_icon);
            contentView = (TextView)itemView.findViewById(R.id.lc_list_item_im_message_content);
            errorIcon = (ImageView)itemView.findViewById(R.id.lc_list_item_im_message_err);
            loadingBar = (ProgressBar)itemView.findViewById(R.id.lc_list_item_im_message_loading);
        }
    }

    /**
     * Holds the single text view that binding fills with the item's time.
     */
    private static class TimeViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;

        public TimeViewHolder(View itemView) {
            super(itemView);

            timeView = (TextView)itemView.findViewById(R.id.lc_list_item_im_time_time);
        }
    }
}
