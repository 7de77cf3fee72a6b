/*
 * Shows a list of chat users in a popup window 250 dp wide whose height follows its content,
 * backed by a RecyclerView. The caller fills it through setUsers and receives taps through
 * setListener; both forward to the one Adapter, which keeps its own copy of the list. Each row
 * shows the user's name and a status badge chosen from the user's unread flag and type. A tap
 * looks the user up by the position stored as the row's tag.
 */
package com.zaltenex.liveclass.view.landscape.im;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltenex.ghost.utils.DisplayUtils;
import com.zaltenex.ghost.widget.WrapLinearLayoutManager;
import com.zaltenex.im.User;
import com.zaltenex.liveclass.R;

import java.util.ArrayList;
import java.util.List;

public class UserListPopup extends PopupWindow {
    /**
     * Receives the User whose row was tapped.
     */
    public interface Listener {
        void onUserClick(User user);
    }

    private RecyclerView recyclerView;
    private Adapter adapter = new Adapter();

    public UserListPopup(Context context) {
        // The 250 dp width is converted to pixels for the screen's density, and the height wraps
        // the list content.
        super(DisplayUtils.dp2px(context, 250f), ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView listView = new RecyclerView(context);
        setContentView(listView);
        recyclerView = listView;

        recyclerView.setLayoutManager(new WrapLinearLayoutManager(context));
        recyclerView.setBackgroundResource(R.drawable.lc_im_user_list_shadow);
        recyclerView.setAdapter(adapter);
    }

    public void setListener(Listener listener) {
        adapter.setListener(listener);
    }

    public void setUsers(List<User> users) {
        adapter.setUsers(users);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView userIcon;
        private TextView userStatus;
        private TextView userName;
        private View userDivider;
        private View rootView;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            userIcon = (ImageView) rootView.findViewById(R.id.lc_listitem_im_user_icon);
            userName = (TextView) rootView.findViewById(R.id.lc_listitem_im_user_name);
            userStatus = (TextView) rootView.findViewById(R.id.lc_listitem_im_user_status);
            userDivider = rootView.findViewById(R.id.lc_listitem_im__user_divider);
        }
    }

    private static class Adapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {
        /**
         * The adapter keeps its own list. setUsers copies the caller's entries in, so later
         * changes to the caller's list do not show until setUsers is called again.
         */
        private List<User> users = new ArrayList<>();
        private Listener listener;

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        /**
         * A null list empties the popup. notifyDataSetChanged redraws every row because the whole
         * content may have changed.
         */
        public void setUsers(List<User> users) {
            this.users.clear();
            if (users != null) {
                this.users.addAll(users);
            }
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_item_chat_user, parent, false);
            // Every row shares this adapter as its click listener. The tapped row is found from
            // the tag set in onBindViewHolder.
            rootView.setClickable(true);
            rootView.setOnClickListener(this);
            return new ViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The position is stored on each bind because recycled views are bound again to new
            // positions. For example, a view first bound at 0 and reused for position 5 reports 5
            // in onClick.
            holder.rootView.setTag(position);

            User user = users.get(position);
            holder.userName.setText(user.getName());

            String statusStr;
            int statusColor;
            int statusBgResId;

            // Unread takes priority over type, so an unread user of type 1 still gets the 未读
            // (unread) badge. Otherwise type 1 gets 咨询 and every other type gets 留言.
            if (user.hasUnread()) {
                statusStr = "未读";
                // The colours are opaque ARGB ints passed straight to setTextColor.
                statusColor = 0xffc02d2d;
                statusBgResId = R.drawable.lc_im_unread_bg_1;
            } else {
                if (user.getType() == 1) {
                    statusStr = "咨询";
                    statusColor = 0xff33b169;
                    statusBgResId = R.drawable.lc_im_unread_bg_2;
                } else {
                    statusStr = "留言";
                    statusColor = 0xffef7438;
                    statusBgResId = R.drawable.lc_im_unread_bg_3;
                }
            }

            holder.userStatus.setText(statusStr);
            holder.userStatus.setTextColor(statusColor);
            holder.userStatus.setBackgroundResource(statusBgResId);

            // The first row hides its divider, so dividers appear only between rows.
            holder.userDivider.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public void onClick(View v) {
            // The tag holds the position boxed as an Integer in onBindViewHolder, and the cast
            // unboxes it.
            int clickedPosition = (int) v.getTag();
            Log.d("LC:UserListPopup", "onItemClick " + clickedPosition);

            // A tap before setListener has been called is only logged.
            if (listener != null) {
                listener.onUserClick(users.get(clickedPosition));
            }
        }
    }
}
