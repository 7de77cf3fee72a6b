/*
 * Shows a full-width popup whose list has one row per user, with a name and a status label, and
 * reports the tapped user to a listener. The constructor looks through the inflated layout for its
 * first RecyclerView. If there is none, a bare RecyclerView becomes the whole popup and the
 * inflated layout is dropped. The nested Adapter holds its own copy of the users and the listener.
 * Each row carries its list position as a view tag, and one shared click handler maps the tapped
 * row back to a user.
 */
package com.zaltenex.liveclass.widget.im;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltenex.im.User;
import com.zaltenex.liveclass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing the IM users (assistants) to talk to. It inflates the given popup layout, which
 * holds the list (a RecyclerView, or the list is the whole popup), and one item layout per user,
 * whose name and status views are lc_listitem_im_user_name and lc_listitem_im_user_status.
 */
public class UserListPopup extends PopupWindow {

    public interface OnUserClickListener {
        void onUserClick(User user);
    }

    private Adapter adapter;

    public UserListPopup(Context context, int popupLayoutId, int itemLayoutId) {
        // Width fills the parent and height follows the list, so the popup grows with the number
        // of users.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // No parent is passed, so the layout's root gets no parent layout params until the popup
        // hosts it.
        View content = LayoutInflater.from(context).inflate(popupLayoutId, null, false);
        RecyclerView recyclerView = findRecyclerView(content);
        if (recyclerView == null) {
            recyclerView = new RecyclerView(context);
            content = recyclerView;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new Adapter(itemLayoutId);
        recyclerView.setAdapter(adapter);
        setContentView(content);
        // Taps outside the popup don't reach it.
        setOutsideTouchable(false);
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        // The listener is read at click time, so it can be set before or after the users.
        adapter.listener = listener;
    }

    /**
     * Copies the users; null clears the list.
     */
    public void setUsers(List<User> users) {
        adapter.setUsers(users);
    }

    /**
     * Shows the popup below the anchor, moved by x and y pixels.
     */
    public void show(View anchor, int x, int y) {
        showAsDropDown(anchor, x, y);
    }

    /**
     * Searches depth first in child order and returns the first RecyclerView met, or null when the
     * tree has none.
     */
    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView userName;
        private TextView userStatus;

        ViewHolder(View itemView) {
            super(itemView);
            // Either view may be null if the item layout lacks that id, which is why binding
            // checks both.
            userName = (TextView) itemView.findViewById(R.id.lc_listitem_im_user_name);
            userStatus = (TextView) itemView.findViewById(R.id.lc_listitem_im_user_status);
        }
    }

    private static class Adapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {
        private int itemLayoutId;
        /**
         * Owned copy of the users: changes to the caller's list after setUsers don't reach the
         * rows.
         */
        private List<User> users = new ArrayList<>();
        private OnUserClickListener listener;

        Adapter(int itemLayoutId) {
            this.itemLayoutId = itemLayoutId;
        }

        void setUsers(List<User> users) {
            this.users.clear();
            if (users != null) {
                this.users.addAll(users);
            }
            // Every row is redrawn, because the new list may differ at any position.
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            itemView.setClickable(true);
            // One handler serves all rows and tells them apart by the tag set in binding.
            itemView.setOnClickListener(this);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            User user = users.get(position);
            // Recycled rows get their new position here, so a click always reads the latest bound
            // position.
            holder.itemView.setTag(position);
            if (holder.userName != null) {
                holder.userName.setText(user.getName());
            }
            if (holder.userStatus != null) {
                // Unread first; otherwise type 1 is a consultation and any other a message.
                holder.userStatus.setText(user.hasUnread() ? "未读" : (user.getType() == 1 ? "咨询" : "留言"));
            }
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // Guards against a stale row: a row bound at position 4 whose list was reset to 3
            // users is ignored.
            if (listener != null && position < users.size()) {
                listener.onUserClick(users.get(position));
            }
        }
    }
}
