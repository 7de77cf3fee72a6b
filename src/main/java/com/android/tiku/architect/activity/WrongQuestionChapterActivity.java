/*
 * Shows the wrong-question chapters of one question box as a tree, and lets the user act on those
 * questions per chapter or for the whole box. onCreate reads the box id, tech id and total count
 * from the intent, builds the adapter, then loads chapters through CommonDataLoader. On success
 * the chapters are converted to tree models and pushed into the adapter by refreshTree; failures
 * switch to the error page. Tapping the header row or a tree node opens a three-item dialog that
 * either starts another screen through ActUtils or fetches question ids and opens the collection
 * screen. An EventBus message marks the tree for reload on the next onResume, and a local
 * broadcast updates the current chapter from the stored homework record.
 */
package com.android.tiku.architect.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.adapter.ChapterExerciseTreeAdapter;
import com.android.tiku.architect.adapter.WrongQuestionChapterAdapter;
import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.common.ui.tree.Node;
import com.android.tiku.architect.dataconverter.ChapterExerciseConverter;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.ChapterHomeworkRecord;
import com.android.tiku.architect.model.ErrorQuestionTotalInfo;
import com.android.tiku.architect.model.view.ExerciseTreeModel;
import com.android.tiku.architect.storage.bean.Chapter;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.DialogUtil;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.PropertiesUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;
import com.yy.android.educommon.log.YLog;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 错题跳转的试题收藏夹的界面跳转
 */
public class WrongQuestionChapterActivity extends BaseActivity implements View.OnClickListener, ChapterExerciseTreeAdapter.OnPracticeClickListener, ChapterExerciseTreeAdapter.OnTreeNodeClickListener {


    private final static String TAG = WrongQuestionChapterActivity.class.getName();
    /**
     * The bound fields are assigned directly by the generated ViewBinder during ButterKnife.bind
     * in onCreate, so they are package-visible and null before that call.
     */
    @Bind(R.id.tv_arrow_title)
    TextView mTvArrowTitle;
    @Bind(R.id.tv_middle_title)
    TextView tv_middle_title;
    @Bind(R.id.ll_material_title_container)
    LinearLayout mMaterialTitleContainer;
    @Bind(R.id.error_page)
    CryErrorPage mErrorPage;
    @Bind(R.id.total_error_count)
    TextView errorTotalCountText;


    /**
     * Taken from the arrow_title extra and passed on as the display name when the header dialog
     * acts on the whole box, even when it is empty.
     */
    private String arrowTitle;


    @Bind(R.id.tnv_tree)
    ListView mTreeNodeView;
    /**
     * 章目录对应的Adapter
     */
    private WrongQuestionChapterAdapter adapter;


    // 接口调取所需要的参数
    private long techId;
    /**
     * Holds the box_id extra as a decimal string. A missing extra yields "0", not an empty string,
     * so the isEmpty checks before navigation do not fail on it. Example: box_id 12 becomes "12",
     * and Long.valueOf turns it back into 12 for preference lookups.
     */
    private String boxId;

    /**
     * Stored homework record for this box, or null when none is stored. Its chapterId marks the
     * current chapter in the adapter, and it is read again whenever the chapter-list broadcast
     * arrives.
     */
    private ChapterHomeworkRecord homeworkRecord;


    /**
     * Raw chapters from the last successful load. treeModels below holds their converted form,
     * which is what the adapter displays.
     */
    private List<Chapter> chapters;
    /**
     * 是否需要重载
     */
    private boolean needReload;
    /**
     * Box-wide count from the intent, defaulting to 0. It is shown in the header and passed as the
     * total when the header dialog opens the review for the whole box.
     */
    private int totalErrorCount;

    private List<ExerciseTreeModel> treeModels;
    /**
     * Static flag read in refreshTree: when true, the converted models are also handed to
     * bindTreeModels after the adapter update. Being static, its value is shared by every instance
     * of this activity.
     */
    public static boolean shouldRefreshTree = false;

    /**
     * The order of steps matters. Views must be bound before initViews and initAdapter use them,
     * boxId must be set before the homework record and the chapter load read it, and the adapter
     * must exist before the load result arrives.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_problem_chapter);
        ButterKnife.bind(this);
        boxId = String.valueOf(getIntent().getLongExtra("box_id", 0));
        homeworkRecord = EduPrefStore.getChapterHomeworkRecord(this, Long.valueOf(boxId));
        techId = getIntent().getLongExtra("tech_id", 0);
        totalErrorCount = getIntent().getIntExtra("total_error_count", 0);
        initViews();
        initAdapter();
        // Starts the first chapter load. showKickOutDialog shows the loading view and requests the
        // chapters for this box and tech id.
        showKickOutDialog(String.valueOf(techId));
        mMaterialTitleContainer.setOnClickListener(this);
        EventBus.getDefault().register(this);
        // Registered with the local broadcast manager, so only broadcasts sent through
        // LocalBroadcastManager reach it. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.android.tiku.action.UPDATE_CHAPTER_LIST"));
    }


    @Override
    protected void onDestroy() {
        // Both registrations made in onCreate are undone here, so neither EventBus nor the
        // broadcast manager keeps a reference to the finished activity.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // An empty or missing arrow_title falls back to the chapter exercise string for the middle
        // title. arrowTitle itself stays empty or null and is still passed on later.
        arrowTitle = getIntent().getStringExtra("arrow_title");
        if (TextUtils.isEmpty(arrowTitle)) {
            tv_middle_title.setText(getString(R.string.chapter_exercise));
        } else {
            tv_middle_title.setText(arrowTitle);
        }
        mTvArrowTitle.setOnClickListener(this);
        // Tapping the error page hides it and retries the same chapter load.
        mErrorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorPage.show(false);
                showKickOutDialog(String.valueOf(techId));
            }
        });
        // Appending an empty string turns the int into text. Passing a bare int to setText would
        // be treated as a string resource id.
        errorTotalCountText.setText(totalErrorCount + "");
    }

    /**
     * Loads the chapter list for boxId and the given tech id, passed as a string. When at least
     * one chapter comes back, the header row is shown and the tree is filled. A null or empty list
     * goes to onDataFail as DATA_EMPTY, which hides the list and shows the error page.
     */
    private void showKickOutDialog(String techId) {
        showLoading2();
        CommonDataLoader.getInstance().getWrongQuestionChapters(boxId, techId, this, WrongQuestionChapterActivity.this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                // The list is made visible before the result is checked, so a retry after an
                // earlier failure shows it again. onDataFail hides it once more if the data turns
                // out empty.
                mTreeNodeView.setVisibility(View.VISIBLE);
                chapters = (List<Chapter>) data;
                if (chapters != null && chapters.size() > 0) {
                    mMaterialTitleContainer.setVisibility(View.VISIBLE);
                    treeModels = ChapterExerciseConverter.convert(chapters, false);
                    // Exceptions other than the NullPointerException handled inside refreshTree
                    // land here. The error page is shown only when the adapter still has no rows,
                    // so a tree loaded earlier stays on screen.
                    try {
                        refreshTree();
                    } catch (Exception e) {
                        YLog.error(this, e);
                        if (null != adapter && adapter.getCount() <= 0) {
                            onDataFail(DataFailType.DATA_FAIL);
                            hideLoading();
                        }
                    }
                } else {
                    mMaterialTitleContainer.setVisibility(View.GONE);
                    onDataFail(DataFailType.DATA_EMPTY);
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                mTreeNodeView.setVisibility(View.GONE);
                hideLoading();
                // Clears the reload request, so onResume does not repeat a failed load on its own;
                // the user retries by tapping the error page.
                needReload = false;
                // Each failure type picks its own message. A type not listed here leaves the error
                // page as it was, with the list hidden.
                switch (type) {
                    case DATA_FAIL:
                        mErrorPage.setErrorDest(getResources().getString(R.string.common_unknown_error)).show(true);
                        break;
                    case DATA_EMPTY:
                        mErrorPage.setErrorDest(getResources().getString(R.string.common_no_content)).show(true);
                        break;
                    case DATA_NO_NET:
                        mErrorPage.setErrorDest(getResources().getString(R.string.common_no_net)).show(true);
                        break;
                }
            }
        });
    }

    private void bindTreeModels(final List<ExerciseTreeModel> models) {

    }

    /**
     * The adapter is created once and attached to the list, and later loads only swap its tree
     * models. The stored homework record, if there is one, sets the current chapter id before any
     * data arrives.
     */
    private void initAdapter() {
        adapter = new WrongQuestionChapterAdapter(mTreeNodeView, this, 0);
        if (homeworkRecord != null) {
            adapter.setCurrentChapterId(homeworkRecord.chapterId);
        }
        adapter.setOnPracticeClickListener(this);
        adapter.setOnTreeNodeClickListener(this);
        mTreeNodeView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the activity. The header row opens the same three-item dialog as a
        // tree node, but for the whole box: chapter id 0, the box-wide total, and arrowTitle as
        // the name.
        switch (v.getId()) {
            case R.id.tv_arrow_title:
                finish();
                break;
            case R.id.ll_material_title_container:
                new AlertDialog.Builder(this)
                        .setItems(new String[]{"消灭错题", "查看错题", "取消"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                // Item 0 starts the next screen through ActUtils only when both
                                // ids are set. Item 1 records the same event name with
                                // MobclickAgent and HiidoUtil, then opens the review. Any other
                                // item only closes the dialog.
                                switch (which) {
                                    case 0:
                                        // techId is 0 when the tech_id extra is missing, so
                                        // nothing starts without it.
                                        if (!TextUtils.isEmpty(boxId) && techId != 0) {
                                            ActUtils.toSelectQueNumForChapterExerciseActivityForWrong(WrongQuestionChapterActivity.this, Long.valueOf(boxId), techId,
                                                    0, 1, 5, 4, arrowTitle, false);
                                        }
                                        break;
                                    case 1:
                                        MobclickAgent.onEvent(WrongQuestionChapterActivity.this, "Wrong_topic_to_view");
                                        HiidoUtil.onEvent(WrongQuestionChapterActivity.this, "Wrong_topic_to_view");
                                        openErrorCollection(boxId, String.valueOf(0), String.valueOf(totalErrorCount), arrowTitle);
                                        break;
                                }
                                dlg.dismiss();
                            }
                        }).show();
                break;
        }

    }

    @Override
    public void onPracticeClick(ExerciseTreeModel.ChapterOrKnowledge node, int viewId) {
        if (shouldActivate(node, viewId)) {
            showActivateDialog();
        } else {
            String needSelectQNum = PropertiesUtils.getInstance().getProperties(this, Constants.CONFIG_FILE).getProperty("NeedSelectQNum", "0");
            // intValue narrows the Long id to int for comparison with the stored chapter id.
            int pid = node.id.intValue();
            if (node.isKnowledge()) {

            }
            boolean currentChapter = isCurrentChapter(pid);
            if (currentChapter) {

            }
        }
    }

    /**
     * True only when a homework record exists and its chapterId equals the given id. With no
     * record, no chapter counts as current.
     */
    private boolean isCurrentChapter(int chapterId) {
        return homeworkRecord != null && homeworkRecord.chapterId == chapterId;
    }


    private boolean shouldActivate(ExerciseTreeModel.ChapterOrKnowledge node, int viewId) {
        return false;
    }

    /**
     * Confirming opens the payment web page and logs an activation event; cancelling only logs.
     * Both callbacks log through the application context.
     */
    private void showActivateDialog() {
        GlobalUtils.onEventProxy(getApplicationContext(), "Other_BUY_Active");
        DialogUtil.showAlertDialog(this, "提示", "该题库未激活,确定激活吗？", "确定", "取消", new Runnable() {
            @Override
            public void run() {

                ActUtils.toPayWebAct(WrongQuestionChapterActivity.this, false);
                GlobalUtils.onEventProxy(getApplicationContext(), "POP_BUY_Activate");

            }
        }, new Runnable() {
            @Override
            public void run() {
                GlobalUtils.onEventProxy(getApplicationContext(), "POP_BUY_Cancel");
            }
        });
    }

    @Override
    public int getLoadingViewId() {
        return R.id.view_loading;
    }

    /**
     * 章目录广播
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On each chapter-list broadcast, the stored homework record for this box is read
            // again. With no record, the adapter's current chapter id is reset to 0; then the list
            // redraws, so the change shows without reloading chapters.
            if (TextUtils.equals(intent.getAction(), "com.android.tiku.action.UPDATE_CHAPTER_LIST")) {
                homeworkRecord = EduPrefStore.getChapterHomeworkRecord(context, Long.valueOf(boxId));
                if (homeworkRecord == null) {
                    adapter.setCurrentChapterId(0);
                } else {
                    adapter.setCurrentChapterId(homeworkRecord.chapterId);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Reloads only after a homework submission was reported while the activity was away.
     * needReload is cleared again by refreshTree or onDataFail, so one message leads to one
     * reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needReload) {
            showKickOutDialog(String.valueOf(techId));
        }

    }


    /**
     * Called by EventBus on the main thread. A successful homework submission only sets
     * needReload, which defers the reload to the next onResume so it runs once the user returns.
     */
    public void onEventMainThread(CommonMessage msg) {
        LogUtils.d(this, "onEventMainThread msg=" + msg.type);
        switch (msg.type) {
            case ON_HOMEWORK_SUBMIT_SUCCESSFUL: {
                needReload = true;
            }
                break;
        }
    }

    public void onEventMainThread(PayMessage msg) {
        switch (msg.type) {
            default:
                return;
        }
    }


    /**
     * Mirrors the header dialog, but uses the tapped node's own id, name and err_total in place of
     * the box-wide values.
     */
    @Override
    public void onTreeNodeClick(final Node node, int viewId) {
        // The node's object is cast to ChapterOrKnowledge, so any node the adapter supplies must
        // carry one; another type fails here with ClassCastException.
        final ExerciseTreeModel.ChapterOrKnowledge chapterOrKnowledge = (ExerciseTreeModel.ChapterOrKnowledge) node.getObj();
        new AlertDialog.Builder(this)
                .setItems(new String[]{"消灭错题", "查看错题", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        switch (which) {
                            case 0:
                                if (!TextUtils.isEmpty(boxId) && techId != 0) {
                                    // category type: 2 for a knowledge point, 1 otherwise
                                    ActUtils.toSelectQueNumForChapterExerciseActivityForWrong(WrongQuestionChapterActivity.this, Long.valueOf(boxId), techId,
                                            chapterOrKnowledge.id.intValue(), chapterOrKnowledge.isKnowledge() ? 2 : 1,
                                            5, 4, chapterOrKnowledge.name, false);

                                }
                                break;
                            case 1:
                                MobclickAgent.onEvent(WrongQuestionChapterActivity.this, "Wrong_topic_to_view");
                                HiidoUtil.onEvent(WrongQuestionChapterActivity.this, "Wrong_topic_to_view");
                                openErrorCollection(boxId, String.valueOf(chapterOrKnowledge.id), String.valueOf(chapterOrKnowledge.err_total), chapterOrKnowledge.name);
                                break;
                        }
                        dlg.dismiss();
                    }
                }).show();

    }

    /**
     * Asks the loader for the question ids of one chapter (the header passes "0" for the whole
     * box) and opens the collection screen with them. A null result, an empty id list and a load
     * failure all end in the same short toast.
     */
    private void openErrorCollection(String boxId, String chapterId, String total, final String name) {
        CommonDataLoader.getInstance().loadErrorQuestionTotalInfo(this, WrongQuestionChapterActivity.this, boxId, chapterId, total, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                ErrorQuestionTotalInfo errorQuestionInfo = (ErrorQuestionTotalInfo) data;
                if (errorQuestionInfo != null && errorQuestionInfo.question_ids != null && errorQuestionInfo.question_ids.length > 0) {
                    // Copies each id into a new long array of the same length, so the collection
                    // screen gets an array separate from the loaded info object.
                    long[] quesIds = new long[errorQuestionInfo.question_ids.length];
                    for (int i = 0; i < errorQuestionInfo.question_ids.length; i++) {
                        long quesId = errorQuestionInfo.question_ids[i];
                        quesIds[i] = quesId;

                    }
                    // With a tech id, the collection screen also receives a one-element array
                    // holding that id as text; techId 305 gives {"305"}. Without one, the call
                    // without that array is used. The boxId field is passed here, which every
                    // caller also supplies as the boxId argument.
                    if (techId != 0) {
                        String[] kpNames = new String[1];
                        kpNames[0] = techId + "";
                        ActUtils.toCollectionAct(WrongQuestionChapterActivity.this, false, quesIds, 2, WrongQuestionChapterActivity.this.boxId, kpNames, name);
                    } else {
                        ActUtils.toCollectionAct(WrongQuestionChapterActivity.this, false, quesIds, 2, WrongQuestionChapterActivity.this.boxId, name);
                    }
                } else {
                    ToastUtils.showShort(WrongQuestionChapterActivity.this, "暂无错题");
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                ToastUtils.showShort(WrongQuestionChapterActivity.this, "暂无错题");
            }
        });
    }


    /**
     * Pushes treeModels into the adapter: refreshTreeModels when this load came from needReload,
     * setTreeModels otherwise, then redraws. A NullPointerException from the adapter is caught
     * here and turns into the error page, and the loading view is hidden on both outcomes.
     */
    private void refreshTree() {
        try {
            if (needReload) {
                adapter.refreshTreeModels(treeModels);
            } else {
                adapter.setTreeModels(treeModels);
            }
            adapter.notifyDataSetChanged();
            // Cleared only after the adapter update, so the branch above still sees the flag that
            // caused this load.
            needReload = false;
            hideLoading();
            if (shouldRefreshTree) {
                bindTreeModels(treeModels);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            hideLoading();
            mErrorPage.setErrorDest("未知的错误").show(true);
        }
    }
}
