/*
 * Shows the discussion page as a fragment: a RecyclerView of chat messages and notices, a
 * teacher-only checkbox, a tap-to-type field and a button that toggles the control bar.
 * onCreateView builds the list and then attaches the presenter, which fills it through init and
 * later feeds it messages, notices and draft text; onDestroyView detaches it. Taps only post bus
 * events, so typing happens in a separate input that reports back to the presenter. show and hide
 * run fragment transactions on this fragment.
 */
package com.zaltenex.liveclass.view.portrait.discuss;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.OpenPortraitTextInputEvent;
import com.zaltenex.liveclass.flow.message.SwitchControlBarVisibleEvent;
import com.zaltenex.liveclass.flow.service.chat.UserChatInfo;
import com.zaltenex.liveclass.model.PortraitPage;

import java.util.List;

/**
 * 信息页
 */
public class DiscussView extends Fragment
        implements View.OnClickListener, DiscussContract.View {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    // 消息适配器
    private DiscussListAdapter adapter;
    // 输入框显示
    private TextView inputView;
    // 只看老师
    private CheckBox onlyTeacherCheck;
    // 展开按钮
    private ImageView plusView;

    // CONTRACT
    private DiscussContract.Presenter presenter;

    @Override
    public void setPresenter(DiscussContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void release() {
    }

    // CYCLE
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.lc_p_fragment_discuss, container, false);

        // 列表
        recyclerView = (RecyclerView) view.findViewById(R.id.lc_p_discuss_recyclerview);
        layoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DiscussListAdapter();
        recyclerView.setAdapter(adapter);

        // 只看老师
        onlyTeacherCheck = (CheckBox) view.findViewById(R.id.lc_p_discuss_only_teacher);
        // Keeps the presenter's flag and the adapter's mode in step. When the stored flag differs
        // from the checkbox, init's setChecked also fires this, switching the adapter before
        // setData loads messages.
        onlyTeacherCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setOnlyTeacher(isChecked);
                adapter.setOnlyTeacher(isChecked);
            }
        });

        // 输入框
        inputView = (TextView) view.findViewById(R.id.lc_p_discuss_input_msg);
        inputView.setClickable(true);
        inputView.setOnClickListener(this);

        // 面板展开
        plusView = (ImageView) view.findViewById(R.id.lc_p_discuss_plus_with_guide);
        plusView.setOnClickListener(this);

        // Attached last, because init immediately uses adapter, onlyTeacherCheck and recyclerView.
        presenter.attachView(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops presenter events from touching views that are being destroyed.
        presenter.detachView();
    }

    // VIEW CONTRACT
    @Override
    public void show() {
        // The isVisible checks skip transactions that would change nothing;
        // commitAllowingStateLoss lets bus events commit even after the state has been saved.
        if (!this.isVisible()) {
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.show(DiscussView.this);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void hide() {
        if (this.isVisible()) {
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(DiscussView.this);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void setMyUid(long uid) {
        adapter.setMyUid(uid);
    }

    @Override
    public void addInfo(String msg) {
        adapter.addInfoItem(msg);
        // Notices pass the filter in both modes, so the last position is the new notice.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void addMessage(UserChatInfo info) {
        if (adapter.getItemCount() > 1) {
            final int position = layoutManager.findLastVisibleItemPosition();
            if (position < adapter.getItemCount() - 1) {
            }
        }
        // In teacher-only mode a hidden message adds no row, yet the list still scrolls to its
        // end.
        adapter.addItem(info);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void init(long myUid, boolean onlyTeacher, List<UserChatInfo> msgs) {
        // The uid goes in before setData so it is used to filter the initial batch, and the
        // checkbox is set before setData so the adapter already has the right mode.
        adapter.setMyUid(myUid);
        onlyTeacherCheck.setChecked(onlyTeacher);
        adapter.setData(msgs);
        final int count = adapter.getItemCount();
        // Scrolls only when there are at least two items; with 0 or 1 the list already shows its
        // end.
        if (count > 1) {
            recyclerView.scrollToPosition(count - 1);
        }
    }

    @Override
    public void setInputMessage(String msg) {
        // Any exception from setText is logged, and the field falls back to empty text instead of
        // passing the exception on.
        try {
            inputView.setText(msg);
        } catch (Exception e) {
            CLog.w("DiscussView", "setInputMessage with exception: " + e.getMessage() + ", msg: " + msg);
            inputView.setText("");
        }
    }

    // ACTION
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.lc_p_discuss_input_msg) {
            openTextInput(view);
        } else if (viewId == R.id.lc_p_discuss_plus_with_guide) {
            toggleControlBar(view);
        }
    }

    private void openTextInput(View view) {
        // Passes the current field text as the starting content; the result comes back to the
        // presenter as an OnPortraitTextInputCloseEvent for PortraitPage.Discuss.
        RxBus.getDefault().post(new OpenPortraitTextInputEvent(PortraitPage.Discuss, inputView.getText().toString()));
    }

    private void toggleControlBar(View view) {
        // Posts an event with no payload; this fragment does not track whether the bar is shown.
        RxBus.getDefault().post(new SwitchControlBarVisibleEvent());
    }
}
