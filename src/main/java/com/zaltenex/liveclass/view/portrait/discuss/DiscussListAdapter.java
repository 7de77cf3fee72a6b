/*
 * Backs the discussion list with two parallel lists, one holding every item and one holding only
 * what teacher-only mode shows, and hands the base adapter whichever list matches the current
 * mode. setData and addItem feed both lists, setOnlyTeacher swaps between them, and addInfoItem
 * inserts type-200 notices that appear in both modes. The message type doubles as the view type
 * and selects a chat row or a notice row. Chat rows pick an icon by comparing the sender's uid and
 * role against myUid.
 */
package com.zaltenex.liveclass.view.portrait.discuss;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltenex.ghost.widget.base.BaseAdapter;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.service.chat.UserChatInfo;

import java.util.ArrayList;
import java.util.List;

public class DiscussListAdapter extends BaseAdapter<UserChatInfo> {
    /**
     * Compared against each sender uid, both for filtering and for the own-message icon; set it
     * before setData, because items already stored are not re-filtered when it changes.
     */
    private long myUid;
    private boolean onlyTeacher = false;
    /**
     * Every item ever added, in arrival order; shown when teacher-only mode is off.
     */
    private List<UserChatInfo> allMessages = new ArrayList<>();
    /**
     * The subset kept for teacher-only mode: messages passing isShownInTeacherMode plus every info
     * item.
     */
    private List<UserChatInfo> filteredMessages = new ArrayList<>();

    public void setMyUid(long uid) {
        myUid = uid;
    }

    /**
     * Rebinds the base adapter only when the mode actually changes, passing the matching list, so
     * repeated calls with the same value do nothing.
     */
    public void setOnlyTeacher(boolean onlyTeacher) {
        if (this.onlyTeacher != onlyTeacher) {
            this.onlyTeacher = onlyTeacher;
            if (this.onlyTeacher) {
                super.setData(filteredMessages);
            } else {
                super.setData(allMessages);
            }
        }
    }

    /**
     * Appends the batch to both stored lists rather than replacing them. In normal mode the base
     * adapter receives the batch itself, and in teacher-only mode the filtered copy. Example: a
     * batch of three, one of them role "25" from another uid, stores three in allMessages and two
     * in filteredMessages, and shows two when teacher-only mode is on.
     */
    @Override
    public void setData(List<UserChatInfo> list) {
        allMessages.addAll(list);
        List<UserChatInfo> shownList = new ArrayList<>();
        for (UserChatInfo info : list) {
            if (isShownInTeacherMode(info)) {
                shownList.add(info);
            }
        }
        filteredMessages.addAll(shownList);
        if (!onlyTeacher) {
            super.setData(list);
        } else {
            super.setData(shownList);
        }
    }

    /**
     * Always records the message in allMessages but pushes it to the base adapter only when the
     * current mode shows it, so a hidden message appears once teacher-only mode is switched off.
     */
    @Override
    public void addItem(UserChatInfo info) {
        allMessages.add(info);
        final boolean shownInTeacherMode = isShownInTeacherMode(info);
        if (shownInTeacherMode) {
            filteredMessages.add(info);
        }
        if (!onlyTeacher) {
            super.addItem(info);
        } else if (shownInTeacherMode) {
            super.addItem(info);
        }
    }

    /**
     * Notices skip the filter: they go into both lists and are shown in either mode.
     */
    public void addInfoItem(String text) {
        final UserChatInfo info = new UserChatInfo();
        // 200: 提示信息条目
        info.setType(200);
        info.setContent(text);
        allMessages.add(info);
        filteredMessages.add(info);
        super.addItem(info);
    }

    /**
     * Returns false only for a role "25" message whose uid differs from myUid, so the user's own
     * messages always pass; the role must be non-null because equals is called on it.
     */
    private boolean isShownInTeacherMode(UserChatInfo info) {
        // 只看老师模式: 隐藏他人角色为 25 的消息
        return !(info.getRole().equals("25") && info.getUid() != myUid);
    }

    /**
     * createHolder must recognise every type stored on an item, since that type becomes the view
     * type here.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder createHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int viewType) {
        // Only view types 100 and 200 get a holder; any other type returns null.
        RecyclerView.ViewHolder holder = null;
        // 100: 聊天消息, 200: 提示信息
        if (viewType == 100) {
            View view = layoutInflater.inflate(R.layout.lc_list_item_chat_msg, viewGroup, false);
            holder = new MessageHolder(view);
        } else if (viewType == 200) {
            View view = layoutInflater.inflate(R.layout.lc_list_item_im_time, viewGroup, false);
            holder = new InfoHolder(view);
        }
        return holder;
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder viewHolder, int position, UserChatInfo info) {
        if (viewHolder instanceof MessageHolder) {
            MessageHolder holder = (MessageHolder) viewHolder;
            // The own uid is checked first, so the user's own role "25" message still gets the
            // my-message icon; other senders get the teacher icon unless their role is "25".
            int iconRes = R.drawable.lc_icon_student_msg;
            if (info.getUid() == myUid) {
                iconRes = R.drawable.lc_icon_my_msg;
            } else if (!info.getRole().equals("25")) {
                iconRes = R.drawable.lc_icon_teacher_msg;
            }
            holder.iconView.setImageResource(iconRes);
            // 消息包装
            StringBuffer buffer = new StringBuffer(info.getNickname());
            buffer.append(": ").append(info.getContent());
            holder.contentView.setText(buffer.toString());
        } else if (viewHolder instanceof InfoHolder) {
            InfoHolder holder = (InfoHolder) viewHolder;
            holder.timeView.setText(info.getContent());
        }
    }

    private static class InfoHolder extends RecyclerView.ViewHolder {
        private TextView timeView;

        public InfoHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.lc_list_item_im_time_time);
        }
    }

    private static class MessageHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView iconView;
        private TextView contentView;

        public MessageHolder(View view) {
            super(view);
            this.rootView = view;
            iconView = (ImageView) view.findViewById(R.id.lc_list_item_chat_msg_icon);
            contentView = (TextView) view.findViewById(R.id.lc_list_item_chat_msg_content);
        }
    }
}
