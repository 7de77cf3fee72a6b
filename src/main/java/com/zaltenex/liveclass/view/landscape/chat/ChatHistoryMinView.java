/*
 * Fragment for the small chat overlay that shows up to six of the latest lines and fades them out
 * over time. appendChat records each item and requests a show tick from a main-looper handler; the
 * show tick decides how many lines to show and schedules a hide tick, and each hide tick removes
 * one line every seven seconds until the panel is hidden. Quick bursts of messages raise the
 * number of visible lines. Both ticks share chatInfos, visibleLineCount and lastChatTime.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltenex.ghost.utils.FragmentHelper;
import com.zaltenex.ghost.utils.IntentUtils;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.service.chat.UserChatInfo;
import com.zaltenex.liveclass.widget.ChatLineLayout;
import com.zaltenex.liveclass.widget.CommonDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatHistoryMinView extends Fragment implements ChatHistoryMinContract.View,
                                                            ChatLineLayout.OnChatClickListener {
    private ChatHistoryMinContract.Presenter presenter;
    private View chatPanel;
    private long lastChatTime;
    private ChatLineLayout chatLines[] = new ChatLineLayout[6];
    private int visibleLineCount = 2;
    private ChatHandler chatHandler = new ChatHandler(this);
    /**
     * Every appended item is kept until the next onCreateView clears it; only the last six are
     * ever bound to lines.
     */
    private List<UserChatInfo> chatInfos = new ArrayList<>();

    @Override
    public void setPresenter(ChatHistoryMinContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPresenterAttached() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLog.d("LC:ChatHistoryMinView", "onCreateView");
        final View view = inflater.inflate(R.layout.lc_fragment_chat_history_min, container, false);
        chatPanel = view.findViewById(R.id.chat_panel_content);
        chatPanel.setVisibility(View.GONE);
        chatLines[0] = (ChatLineLayout) view.findViewById(R.id.chat_line0);
        chatLines[1] = (ChatLineLayout) view.findViewById(R.id.chat_line1);
        chatLines[2] = (ChatLineLayout) view.findViewById(R.id.chat_line2);
        chatLines[3] = (ChatLineLayout) view.findViewById(R.id.chat_line3);
        chatLines[4] = (ChatLineLayout) view.findViewById(R.id.chat_line4);
        chatLines[5] = (ChatLineLayout) view.findViewById(R.id.chat_line5);
        for (ChatLineLayout line : chatLines) {
            line.setOnChatClickListener(this);
            line.setVisibility(View.GONE);
        }
        presenter.attachView(this);
        // Cleared after attaching, so a recreated view starts with an empty overlay.
        chatInfos.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void appendChat(UserChatInfo info) {
        chatInfos.add(info);
        // Dropping a pending show message lets several appends made before the handler runs
        // collapse into one show tick.
        chatHandler.removeMessages(ChatHandler.MSG_SHOW);
        chatHandler.sendEmptyMessage(ChatHandler.MSG_SHOW);
    }

    @Override
    public void setChatVisible(boolean visible) {
        FragmentHelper.setFragmentVisible(this, visible);
    }

    private void onHideTick(Handler handler) {
        if (chatPanel == null) {
            return;
        }

        // Example: three lines shown at a show tick become two after 7 s, one after 14 s and zero
        // after 21 s, when the panel is hidden and no further hide is scheduled.
        if (visibleLineCount > 0) {
            visibleLineCount--;
            refreshChatLines();

            if (visibleLineCount == 0) {
                chatPanel.setVisibility(View.GONE);
            } else {
                handler.sendEmptyMessageDelayed(ChatHandler.MSG_HIDE, 7 * 1000);
            }
        }
    }

    private void onShowTick(Handler handler) {
        // A new show cancels the pending hide countdown; a fresh one is scheduled at the end.
        handler.removeMessages(ChatHandler.MSG_HIDE);
        int infoCount = chatInfos.size();
        if (infoCount > 0) {
            chatPanel.setVisibility(View.VISIBLE);
            long current = System.currentTimeMillis();
            // Too fast chat will increase the visible chat lines.
            if (current - lastChatTime <= 500 && infoCount > 2) {
                visibleLineCount++;

                if (visibleLineCount > 6) {
                    visibleLineCount = 6;
                }
            } else {
                // After the overlay has faded to zero lines a new message brings back one line;
                // otherwise the count resets to two, or to the item count when fewer than three
                // exist, so a first message gives one line.
                if (visibleLineCount == 0) {
                    visibleLineCount++;
                } else {
                    if (infoCount > 2) {
                        visibleLineCount = 2;
                    } else {
                        visibleLineCount = infoCount;
                    }
                }
            }
            CLog.d("LC:ChatHistoryMinView", "Size: %d Chat lines: %d ", infoCount, visibleLineCount);

            lastChatTime = current;
            refreshChatLines();
        }
        // Scheduled even when nothing was shown, so the fade countdown restarts seven seconds
        // after every show tick.
        handler.sendEmptyMessageDelayed(ChatHandler.MSG_HIDE, 7 * 1000);
    }

    private void refreshChatLines() {
        if (isDetached()) {
            return;
        }

        int infoCount = chatInfos.size();
        for (int i = 0; i < 6 ; i++) {
            if ((infoCount - i - 1) >= 0) {
                UserChatInfo info = chatInfos.get(infoCount - i - 1);
                chatLines[i].bind(info.getName(), info.getContent());

                if (i < visibleLineCount) {
                    chatLines[i].setVisibility(View.VISIBLE);
                } else {
                    chatLines[i].setVisibility(View.GONE);
                }
            } else {
                chatLines[i].setVisibility(View.GONE);
            }
        }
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

    private static class ChatHandler extends Handler {

        static final int MSG_SHOW = 101;
        static final int MSG_HIDE = 102;

        /**
         * A weak reference lets the fragment be collected while delayed hide messages are still
         * queued; messages arriving after that are ignored.
         */
        private WeakReference<ChatHistoryMinView> viewRef;

        public ChatHandler(ChatHistoryMinView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatHistoryMinView view = viewRef.get();
            if (view == null) {
                return;
            }

            switch (msg.what) {
                case ChatHandler.MSG_SHOW:
                    view.onShowTick(this);
                    break;
                case ChatHandler.MSG_HIDE:
                    view.onHideTick(this);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
