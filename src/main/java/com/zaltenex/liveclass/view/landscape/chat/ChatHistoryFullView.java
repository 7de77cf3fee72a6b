/*
 * Fragment that shows the whole chat history in a scrolling list, reading entries live from the
 * presenter instead of keeping its own copy. Incoming messages only refresh the adapter and, while
 * the fragment is visible, reveal a button that jumps to the newest entry. Showing or hiding goes
 * through setChatVisible, which also announces the change on the RxBus so the small chat overlay
 * can hide or reappear in step. The presenter must be set before onCreateView, which uses it to
 * attach this view.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltenex.ghost.utils.FragmentHelper;
import com.zaltenex.ghost.utils.IntentUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.OnFullChatViewVisibleEvent;
import com.zaltenex.liveclass.flow.service.chat.UserChatInfo;
import com.zaltenex.liveclass.widget.ChatLineLayout;
import com.zaltenex.liveclass.widget.CommonDialog;

public class ChatHistoryFullView extends Fragment
                                 implements ChatHistoryFullContract.View {

    private ChatHistoryFullContract.Presenter presenter;
    private ListView listView;
    private ChatListAdapter chatAdapter;
    private ImageButton newMessageButton;

    public ChatHistoryFullView() {
    }

    @Override
    public void setPresenter(ChatHistoryFullContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPresenterAttached() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.lc_fragment_chat_history_full, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        chatAdapter = new ChatListAdapter();
        listView.setAdapter(chatAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        newMessageButton = (ImageButton) view.findViewById(R.id.new_message_btn);
        newMessageButton.setVisibility(View.GONE);
        newMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                // The history size is one past the last index, so this moves the list to its
                // newest entry.
                listView.setSelection(presenter.getChatHistory().size());
            }
        });

        ImageButton closeBtn = (ImageButton) view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newMessageButton.setVisibility(View.GONE);
                closeChatPanel();
            }
        });

        // Attached only after the list and buttons exist, since incoming messages touch both the
        // adapter and the new-message button.
        presenter.attachView(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops appendChat calls into a view hierarchy that no longer exists; the
        // presenter itself stays alive across view recreation.
        presenter.detachView();
    }

    private void closeChatPanel() {
        newMessageButton.setVisibility(View.GONE);
        setChatVisible(false);
    }

    @Override
    public void appendChat(UserChatInfo info) {
        // The info argument is not stored: the adapter reads presenter.getChatHistory() on every
        // call, so a change notification is enough to show the new entry.
        chatAdapter.notifyDataSetChanged();
        if (isVisible()) {
            newMessageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setChatVisible(boolean visible) {
        // Acting only on a real change keeps repeated calls from posting duplicate
        // OnFullChatViewVisibleEvent events, which ChatHistoryMinPresenter turns into hiding or
        // showing the small overlay.
        if (isVisible() != visible) {
            FragmentHelper.setFragmentVisible(this, visible);
            RxBus.getInstance().post(new OnFullChatViewVisibleEvent(visible));
        }
    }

    @Override
    public boolean isChatVisible() {
        return isVisible();
    }

    /**
     * Adapter over the presenter's live history list; count, items and rows are all read through
     * presenter.getChatHistory(), so it holds no data of its own. It also handles link clicks in
     * each row.
     */
    private class ChatListAdapter extends BaseAdapter implements ChatLineLayout.OnChatClickListener {
        @Override
        public int getCount() {
            return presenter.getChatHistory().size();
        }

        @Override
        public Object getItem(int position) {
            return presenter.getChatHistory().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so findViewById and listener setup
            // run only once per inflated row.
            if(convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.lc_chat_list_item, null);
                holder = new ViewHolder();
                holder.chatLine = (ChatLineLayout)convertView.findViewById(R.id.chat_line);
                holder.chatLine.setOnChatClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            UserChatInfo chatInfo = (UserChatInfo) getItem(position);
            holder.chatLine.bind(chatInfo.getName(), chatInfo.getContent());

            return convertView;
        }

        @Override
        public void onChatClick(final String url, ChatLineLayout chatLine) {
            //use CommonDialog to give user a hint when click url
            CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
            builder.setMessage("使用浏览器打开网页")
                    .setLeftButton(R.string.lc_common_cancel, null)
                    .setRightButton(R.string.lc_common_ok, new CommonDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int which) {

                            if (!IntentUtils.openUrl(getActivity(), url)) {
                                Toast.makeText(dialog.getContext(), "打开浏览器失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .show();
        }

        class ViewHolder {
            ChatLineLayout chatLine;
        }
    }

}
