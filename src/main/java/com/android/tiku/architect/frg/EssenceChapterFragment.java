/*
 * Shows a paged list of papers for one question box, loads further pages when the user pulls up at
 * the footer, and opens a tapped paper or offers activation when a locked paper is tapped without
 * permission. onCreateView resolves boxId, derives hasPermission from stored permission data,
 * attaches the adapter and starts the first load. Each load result either replaces or extends
 * papers, depending on pageIndex. A delayed timeout task ends the pull-up if no answer arrives in
 * time, and both result callbacks cancel it. Pay messages reload permission and restart from the
 * first page, while the update broadcast only redraws the current list.
 */
package com.android.tiku.architect.frg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.adapter.HistoryRealAdapter;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.common.ui.ptr.PtrDefaultHandler;
import com.android.tiku.architect.common.ui.ptr.PtrFrameLayout;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.PaperExerciseRecord;
import com.android.tiku.architect.model.PaperInfo;
import com.android.tiku.architect.storage.PermissionStorage;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.PermissionTwo;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.DialogUtil;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.utils.connetion.NetUtils;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EssenceChapterFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @Bind(R.id.tv_arrow_title)
    TextView mTvArrowTitle;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.ptr_flyt_top)
    protected PtrFrameLayout ptrFrameLayout;
    @Bind(R.id.error_page)
    CryErrorPage mErrorPage;
    private Activity activity;
    private HistoryRealAdapter adapter;
    private String boxId;
    /**
     * This is the time a pull-up load may run before timeoutTask fires: 8 * 1000 = 8000 ms.
     */
    private final int timeoutMillis = 8 * 1000;
    /**
     * onUpLoadBegin posts this on ptrFrameLayout. It passes 1 to upLoadComplete and shows a
     * timeout toast, unless onDataLoaded or onDataFailed removes it first.
     */
    protected Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            ptrFrameLayout.upLoadComplete(1);
            ToastUtils.showShort(activity, "网络连接超时");
        }
    };
    /**
     * This is the offset sent as from on the next pull-up. onDataLoaded sets it to the number of
     * papers held, and reloadPermission resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Holds all papers loaded so far, in load order. onItemClick indexes into this list, so it
     * must stay in step with what the adapter shows.
     */
    private List<PaperInfo> papers = new ArrayList<>();
    private boolean hasPermission = false;
    private boolean firstLoad = true;


    public static EssenceChapterFragment newInstance() {
        Bundle args = new Bundle();
        EssenceChapterFragment fragment = new EssenceChapterFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept so later callbacks can use it as a context and register receivers on
        // it; the cast requires an Activity host.
        activity = (Activity) context;
    }

    /**
     * The adapter is created once and the same instance is returned afterwards, so hasPermission
     * and boxId only matter on the first call. A later permission change does not reach the
     * adapter through this method. An empty boxId gives box id 0.
     */
    protected BaseAdapter applyThemeIfEnabled(boolean hasPermission) {
        if (adapter != null) {
            return adapter;
        } else {
            adapter = new HistoryRealAdapter(activity, hasPermission, TextUtils.isEmpty(boxId) ? 0 : Long.valueOf(boxId));
            return adapter;
        }
    }

    protected String getPaperType() {
        return "5";
    }


    /**
     * This relies on adapter already existing; bindListView creates it in onCreateView before any
     * load is started.
     */
    protected void showPapers(List<PaperInfo> papers) {
        adapter.setData(papers);
        adapter.notifyDataSetChanged();
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frgView = inflater.inflate(R.layout.frg_essence_chapter, container, false);
        ButterKnife.bind(this, frgView);
        initViews();
        // 初始化下拉刷新组件
        initPullToRefresh();
        initData();
        // Falls back to the stored current box when setBoxId was not called before the view was
        // created.
        if (TextUtils.isEmpty(boxId)) {
            boxId = EduPrefStore.getInstance().getCurrentBoxId(activity);
        }
        // The permission key combines the user id and the box id; without a box id, null is used
        // as the key.
        String userId = TextUtils.isEmpty(boxId) ? null
                : StringUtils.intToString(UserHelper.getUserId(activity), Long.valueOf(boxId));
        Permission permission = PermissionStorage.getInstance().getPermission(userId);
        updatePermission(permission);
        bindListView();
        if (NetUtils.isNetConnected(activity)) {
            // Without a box id there is nothing to load, so the list stays empty and no loading
            // state is shown.
            if (!TextUtils.isEmpty(boxId)) {
                showLoading();
                loadPapers("0");
            }
        } else {
            showError(R.string.common_no_net);
        }
        // Registered on each view creation and paired with the unregister in onDestroyView, so the
        // receiver lives only as long as the view.
        activity.registerReceiver(updateReceiver, new IntentFilter("com.android.tiku.action.UPDATE_PAPER_LIST"));
        return frgView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterReceiver(updateReceiver);
    }

    /**
     * 初始化下拉刷新组件
     */
    protected void initPullToRefresh() {
        // Only the footer pull-up loads data; onRefreshBegin is empty, so pulling down does
        // nothing.
        ptrFrameLayout.setFooterEnable(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onUpLoadBegin(PtrFrameLayout frame) {
                // Requests the next page starting at pageIndex. After a first result of 15 papers,
                // pageIndex is 15, so from is "15".
                loadPapers(String.valueOf(pageIndex));
                ptrFrameLayout.postDelayed(timeoutTask, timeoutMillis);
            }

            @Override
            public void onContentScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void bindListView() {
        listview.setOnItemClickListener(this);
        listview.setAdapter(applyThemeIfEnabled(hasPermission));
    }

    private void initViews() {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PaperInfo paperInfo;
        try {
            // List positions include header views, so the header count is subtracted. A tap on a
            // header, or any index outside papers, ends in the caught index error and is ignored.
            paperInfo = papers.get(position - listview.getHeaderViewsCount());
        } catch (IndexOutOfBoundsException e) {
            return;
        }
        // A locked paper opens only with permission and a connection, and without permission the
        // activation dialog appears instead. The method returns in every locked case, so the
        // unlocked path below never runs for it.
        if (1 == paperInfo.is_lock) {// 1: locked, needs permission
            if (hasPermission) {
                if (!NetUtils.isNetConnected(activity)) {
                    ToastUtils.showShort(activity, getString(R.string.common_no_net));
                } else {
                    openPaper(paperInfo);
                }
            } else {
                showActivateDialog();
            }
            return;
        }

        if (!NetUtils.isNetConnected(activity)) {
            ToastUtils.showShort(activity, getString(R.string.common_no_net));
            return;
        }
        openPaper(paperInfo);
    }

    private void openPaper(PaperInfo paperInfo) {
        // If the stored exercise id for this box and paper type equals this paper's id, the saved
        // record is resumed directly in the paper screen with its mode. Otherwise the brief screen
        // opens first. With getPaperType returning "5", the "7" flag passed to both is false.
        if (EduPrefStore.getPaperExerciseId(activity, Long.valueOf(boxId), paperInfo.type) == Long.valueOf(paperInfo.id).longValue()) {
            PaperExerciseRecord exerciseRecord = EduPrefStore.getPaperExerciseRecord(activity, Long.valueOf(boxId), paperInfo.type);
            ActUtils.toPaperAct(activity, false, Long.parseLong(paperInfo.id), paperInfo.type, paperInfo.sch_id, exerciseRecord.exerciseMode, getPaperType().equals("7") ,exerciseRecord);
        } else {
            ActUtils.toPaperBriefAct(activity, false, paperInfo, getPaperType().equals("7"),"精讲章节");
        }
    }

    /**
     * Compared with the current box id in showActivateDialog to choose the longer activation
     * message.
     */
    private String freeBoxId = "775";

    private void showActivateDialog() {
        GlobalUtils.onEventProxy(activity, "Other_BUY_Active");
        String selectDocBoxId = EduPrefStore.getInstance().getCurrentBoxId(activity);
        String message = "该题库未激活,确定激活吗？";
        if (!TextUtils.isEmpty(selectDocBoxId) && selectDocBoxId.equals(freeBoxId)) {
            message = "激活题库可获得五套密卷和海量视频解析，确定激活吗？";

        }
        // Confirm logs the activation events and opens the pay web page; cancel only logs its
        // event.
        DialogUtil.showAlertDialog(activity, "提示", message, "确定", "取消", new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(activity, "Activate_4");
                HiidoUtil.onEvent(activity, "Activate_4");
                GlobalUtils.onEventProxy(activity, "POP_BUY_Activate");
                ActUtils.toPayWebAct(activity, false);
            }
        }, new Runnable() {
            @Override
            public void run() {
                GlobalUtils.onEventProxy(activity, "POP_BUY_Cancel");
            }
        });
    }

    protected void initData() {

    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only redraws with the existing adapter and data and makes no new request.
            if (TextUtils.equals(intent.getAction(), "com.android.tiku.action.UPDATE_PAPER_LIST")) {
                applyThemeIfEnabled(hasPermission).notifyDataSetChanged();
            }
        }
    };

    /**
     * On pay success this only shows the loading state. The list is reloaded only when the
     * permission-update-done message arrives, and a failure only logs.
     */
    public void onEventMainThread(PayMessage message) {

        switch (message.type) {
            case PAY_SUCCESS:
            case WX_PAY_SUCCESS:
                showLoading();
                LogUtils.d(this, "onEventMainThread, PAY_SUCCESS");
                break;
            case PAY_FAIL:
            case WX_PAY_FAIL:
                LogUtils.d(this, "onEventMainThread, PAY_FAIL");
                break;
            case PAY_SUCCESS_PERMISSION_UPDATE_DONE:
                LogUtils.d(this, "onEventMainThread, PAY_SUCCESS_PERMISSION_UPDATE_DONE");
                reloadPermission();
                break;
        }

    }

    private void reloadPermission() {
        try {
            // Unlike onCreateView, this uses boxId without an emptiness check. A null or empty
            // boxId makes Long.valueOf throw, and the catch then leaves permission and the list
            // unchanged.
            String userId = StringUtils.intToString(UserHelper.getUserId(activity), Long.valueOf(boxId));
            Permission permission = PermissionStorage.getInstance().getPermission(userId);
            updatePermission(permission);
            if (NetUtils.isNetConnected(activity)) {
                if (!TextUtils.isEmpty(boxId)) {
                    showLoading();
                    // Resetting the offset makes onDataLoaded clear the old list instead of
                    // appending to it.
                    pageIndex = 0;
                    loadPapers("0");
                } else {
                    hideLoading();
                }
            } else {
                showError(R.string.common_no_net);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null permission, or a non-null getPermisson, counts as permitted. Otherwise the
     * PermissionTwo list decides. With more than one entry, only the first two are checked and
     * either one being true grants permission; for example, [false, true] gives true. With a
     * single entry, that entry decides, and get(0) requires the list to be non-empty.
     */
    private void updatePermission(Permission permission) {
        if (permission != null) {
            if (permission.getPermisson() != null) {
                hasPermission = true;
            } else {
                List<PermissionTwo> permissionTwos = permission.getPermissionTwos();
                if (permissionTwos.size() > 1) {
                    if (permissionTwos.get(0).getPermission() || permissionTwos.get(1).getPermission()) {
                        hasPermission = true;
                    } else {
                        hasPermission = false;
                    }
                } else {
                    if (permissionTwos.get(0).getPermission()) {
                        hasPermission = true;
                    } else {
                        hasPermission = false;
                    }
                }
            }
        } else {
            hasPermission = true;
        }

    }

    /**
     * 拉取试卷列表操作
     */
    protected void loadPapers(String from) {
        Map<String, String> params = new HashMap<>();
        // Pages are requested 15 rows at a time from offset from, authenticated with the stored
        // user's Passport.
        params.put("token", UserHelper.getUser(activity).Passport);
        params.put("boxId", boxId);
        params.put("paper_type", getPaperType());
        params.put("from", from);
        params.put("rows", "15");
        CourseDataLoader.getInstance().getPaperList(activity, this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object obj) {
                // Results that arrive after the fragment is detached are dropped, so no view is
                // touched once the fragment is gone.
                if (isAdded()) {
                    onDataLoaded(obj);
                }
            }

            @Override
            public void onDataFail(DataFailType failType) {
                if (isAdded()) {
                    onDataFailed(failType);
                }
            }
        }, params);
    }

    protected void onDataLoaded(Object obj) {
        // Dismisses any full-screen loading dialog and cancels the pending timeout before the
        // result is handled.
        dismissDialogFragment(BaseFullLoadingFragment.class);
        ptrFrameLayout.removeCallbacks(timeoutTask);
        if (obj != null) {
            List<PaperInfo> papers_ = (List<PaperInfo>) obj;
            // pageIndex 0 means a first load or a reload, so the old list is replaced; any other
            // value appends the new page.
            if (pageIndex == 0) {
                papers.clear();
            }
            papers.addAll(papers_);
            showPapers(papers);
            ptrFrameLayout.setVisibility(View.VISIBLE);
            mErrorPage.show(false);
            ptrFrameLayout.upLoadComplete(0);
        } else {
            // A null result ends the pull-up with 2, the same value used on failure, and leaves
            // the list as it was.
            ptrFrameLayout.upLoadComplete(2);
        }
        // Set from the total count so the next pull-up continues after the last paper held; two
        // pages of 15 give 30.
        pageIndex = papers.size();
        // An empty list, even after a successful load, hides the list and shows the no-content
        // page.
        if (papers.size() == 0) {
            showError(R.string.common_no_content);
        }
    }

    protected void onDataFailed(DataFailType failType) {
        hideLoading();
        ptrFrameLayout.removeCallbacks(timeoutTask);
        ptrFrameLayout.upLoadComplete(2);
        // On failure, papers already shown are kept; the no-content page replaces the list only
        // when nothing has been loaded.
        if (papers.size() == 0) {
            showError(R.string.common_no_content);
        }
    }

    /**
     * Hides the list container so only the error page is visible. onDataLoaded reverses this on
     * the next non-null result.
     */
    private void showError(int textRes) {
        ptrFrameLayout.setVisibility(View.GONE);
        mErrorPage.setErrorDest(getResources().getString(textRes)).show(true);
    }
}
