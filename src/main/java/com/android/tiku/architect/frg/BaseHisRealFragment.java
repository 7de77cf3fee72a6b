/*
 * Lists the papers of one type in one question box. The box comes from setBoxId or, failing that,
 * the stored current box. The user's permission on that box is read once; it is passed to the
 * subclass's adapter and decides whether locked papers open. loadPage walks the server's pages
 * PAGE_ROWS at a time, adding each page to papers and handing the whole list to showPapers. A
 * receiver for ACTION_UPDATE_PAPER_LIST, registered in onCreateView and removed in onDestroyView,
 * only redraws the rows. Taps resume the stored unfinished exercise of that paper or open its
 * brief.
 */
package com.android.tiku.architect.frg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.PaperExerciseRecord;
import com.android.tiku.architect.model.PaperInfo;
import com.android.tiku.architect.storage.PermissionStorage;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.DialogUtil;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The papers of one type in one question box (past papers, simulated exams): every page of
 * CourseDataLoader.getPaperList, shown in the subclass's adapter. Tapping a paper resumes its
 * unfinished exercise, or opens its brief; a locked paper needs the box to be activated first.
 */
public abstract class BaseHisRealFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String ACTION_UPDATE_PAPER_LIST = "com.android.tiku.action.UPDATE_PAPER_LIST";
    /**
     * The number of rows asked per page. A page that comes back with at least this many rows is
     * taken to have another page after it.
     */
    private static final int PAGE_ROWS = 15;

    private String boxId;
    private ListView listView;
    private CryErrorPage errorPage;
    private BaseAdapter adapter;
    private boolean hasPermission;
    private final List<PaperInfo> papers = new ArrayList<>();

    /** The adapter of the list; called once the fragment is attached. */
    protected abstract BaseAdapter createAdapter(boolean hasPermission);

    /** The paper_type asked of getPaperList ("2" past papers, "3" simulated exams). */
    protected abstract String getPaperType();

    /** Hands all papers loaded so far to the adapter. */
    protected abstract void showPapers(List<PaperInfo> papers);

    /** The list's name, shown as the title of a paper's brief. */
    protected abstract String getTitle();

    /** The box, as a decimal string; unset, the current box is used. */
    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    /** The box id, or 0 when it is not a number. */
    public long getBoxId() {
        // Both a null boxId and a non-numeric one make parseLong throw NumberFormatException, so
        // both give 0. For example, "abc" gives 0 and "12" gives 12.
        try {
            return Long.parseLong(boxId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_his_real, container, false);
        listView = (ListView) view.findViewById(R.id.paper_list);
        errorPage = (CryErrorPage) view.findViewById(R.id.error_page);
        // Falls back to the stored current box only when the caller set none. This must come
        // before the permission check and the load, because both read boxId.
        if (TextUtils.isEmpty(boxId)) {
            boxId = EduPrefStore.getInstance().getCurrentBoxId(getContext());
        }
        // The permission key joins the user id and the box id. It is read only here, so unlocking
        // the box takes effect only when the view is created again.
        hasPermission = PermissionStorage.getInstance().isOpen(
                StringUtils.intToString(UserHelper.getUserId(getContext()), getBoxId()));
        adapter = createAdapter(hasPermission);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_PAPER_LIST);
        // From API 33 a runtime receiver needs an export flag. RECEIVER_NOT_EXPORTED keeps other
        // apps from sending this action to it.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, filter);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A box id of 0, or one that is not a number, shows the error page and never starts a
        // load.
        if (getBoxId() == 0) {
            showError(getString(R.string.exercise_no_box));
        } else {
            showLoading();
            loadPage(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the receiver does not outlive the view.
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public int getLoadingViewId() {
        return R.id.paper_list_loading;
    }

    /** Loads the page starting at row from; a full page is followed by the next one. */
    private void loadPage(final int from) {
        Map<String, String> params = new HashMap<>();
        // When nobody is logged in, an empty token is sent instead of null.
        params.put("token", TextUtils.isEmpty(UserHelper.getUserPassport(getContext())) ? ""
                : UserHelper.getUserPassport(getContext()));
        params.put("boxId", boxId);
        params.put("paper_type", getPaperType());
        // from is a row offset: 0, then 15, then 30, and so on while pages keep coming back full.
        params.put("from", String.valueOf(from));
        params.put("rows", String.valueOf(PAGE_ROWS));
        CourseDataLoader.getInstance().getPaperList(getContext(), this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                // The answer may arrive after the fragment has been detached. At that point
                // getString and the views can no longer be used.
                if (!isAdded()) {
                    return;
                }
                @SuppressWarnings("unchecked")
                List<PaperInfo> page = (List<PaperInfo>) data;
                // Only the first page clears the list. A reload starting at 0 replaces the old
                // rows, while later pages append.
                if (from == 0) {
                    papers.clear();
                }
                papers.addAll(page);
                showPapers(papers);
                // Worked example: 37 papers arrive as pages of 15, 15 and 7. The short third page
                // stops the chain and hides the spinner with 37 rows shown.
                if (page.size() >= PAGE_ROWS) {
                    loadPage(from + page.size());
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onDataFail(DataFailType failType) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                // A failure after some pages keeps the rows already shown. Only an empty list
                // switches to the error page, with the empty-list text for DATA_EMPTY and the
                // type's description otherwise.
                if (papers.isEmpty()) {
                    showError(failType == DataFailType.DATA_EMPTY ? getString(R.string.paper_list_empty)
                            : failType.getDescription());
                }
            }
        }, params);
    }

    private void showError(String text) {
        listView.setVisibility(View.GONE);
        errorPage.setErrorDest(text).show(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's positions count header rows. Subtracting them maps a tap onto papers, and
        // taps outside that range are ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= papers.size()) {
            return;
        }
        PaperInfo paper = papers.get(index);
        // A paper with is_lock 1 opens only when the user has permission on the box; otherwise the
        // user is offered activation.
        if (paper.is_lock == 1 && !hasPermission) {
            showActivateDialog();
            return;
        }
        Activity activity = getActivity();
        boolean isMockExam = getPaperType().equals("3");
        PaperExerciseRecord record = EduPrefStore.getPaperExerciseRecord(activity, getBoxId(), paper.type);
        // The stored record is kept per box and paper type. It is resumed only when its paperId,
        // turned into text, matches this paper's id.
        if (record != null && String.valueOf(record.paperId).equals(paper.id)) {
            ActUtils.toPaperAct(activity, false, record.paperId, paper.type, paper.sch_id, record.exerciseMode,
                    isMockExam, record, paper.name);
        } else {
            ActUtils.toPaperBriefAct(activity, false, paper, isMockExam, getTitle());
        }
    }

    private void showActivateDialog() {
        final Activity activity = getActivity();
        // Confirming opens the payment page; cancelling does nothing.
        DialogUtil.showAlertDialog(activity, "提示", getString(R.string.paper_list_activate), "确定", "取消",
                new Runnable() {
                    @Override
                    public void run() {
                        ActUtils.toPayWebAct(activity, false);
                    }
                }, null);
    }

    /**
     * Only redraws the existing rows; papers is not loaded again.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The unfinished paper changed: the rows show it afresh.
            adapter.notifyDataSetChanged();
        }
    };
}
