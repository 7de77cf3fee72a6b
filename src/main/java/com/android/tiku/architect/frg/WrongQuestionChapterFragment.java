/*
 * Shows the wrong-question chapter tree for one question box and lets the user practise or review
 * wrong questions for one chapter or for the whole textbook. onCreateView reads the arguments,
 * builds the adapter and starts a chain of loads. loadMaterials fetches the category's textbooks,
 * or uses stored ones when there is no network. loadChaptersForCategory then picks the first
 * textbook whose category matches, and loadChapterTree fetches its chapters, sums the
 * wrong-question total and hands the converted tree to the adapter. A failure at any step shows
 * the error page, and tapping that page restarts the chain. Tapping the title row or a tree node
 * opens a dialog whose choices either launch a practice screen or fetch question ids and open the
 * collection screen.
 */
package com.android.tiku.architect.frg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.adapter.ChapterExerciseTreeAdapter;
import com.android.tiku.architect.adapter.WrongQuestionChapterAdapter;
import com.android.tiku.architect.common.base.BaseFragment;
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
import com.android.tiku.architect.storage.MaterialeStorage;
import com.android.tiku.architect.storage.bean.Chapter;
import com.android.tiku.architect.storage.bean.Materiale;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.DialogUtil;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.PropertiesUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.local_log.LocalLog;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;
import com.yy.android.educommon.log.YLog;

import java.util.List;

public class WrongQuestionChapterFragment extends BaseFragment implements
        View.OnClickListener, ChapterExerciseTreeAdapter.OnPracticeClickListener,
        ChapterExerciseTreeAdapter.OnTreeNodeClickListener {
    private static final String className = WrongQuestionChapterFragment.class.getName();
    /**
     * When true, applyThemeIfEnabled also passes the loaded tree models to showTreeModels.
     */
    public static boolean debugEnabled = false;
    @Bind(R.id.error_page)
    CryErrorPage mErrorPage;
    @Bind(R.id.ll_material_title_container)
    LinearLayout mMaterialTitleContainer;
    @Bind(R.id.tnv_tree)
    ListView mTreeNodeView;
    private WrongQuestionChapterAdapter adapter;
    /**
     * Holds the box id as a string of the long argument, which is "0" when the argument is absent.
     * It is parsed back with Long.valueOf wherever a long is needed.
     */
    private String boxId;
    /**
     * Id of the textbook picked by loadChaptersForCategory; it stays 0 until one is found. While
     * it is 0, the practise choices do nothing and openWrongQuestions uses the collection call
     * without material ids.
     */
    private long materialId;
    private List<Materiale> materials;
    private List<Chapter> chapters;
    private int categoryId;
    @Bind(R.id.total_error_count)
    TextView errorTotalCountText;
    /**
     * Starts from the "total_error_count" argument, which is 0 because newInstance never puts it.
     * Once chapters load, it is replaced by the sum over the top-level chapters.
     */
    private int errorTotalCount;
    private List<ExerciseTreeModel> treeModels;
    private String arrowTitle;
    /**
     * Chapter homework record stored for this box, or null. It is read when the view is created
     * and on each update broadcast, and it decides which chapter the adapter marks as current.
     */
    private ChapterHomeworkRecord homeworkRecord;
    /**
     * On the chapter-list update action, re-reads the stored record and sets the adapter's current
     * chapter from it (0 when there is no record), then redraws the list.
     */
    private BroadcastReceiver chapterListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.android.tiku.action.UPDATE_CHAPTER_LIST")) {
                homeworkRecord = EduPrefStore.getChapterHomeworkRecord(context, Long.valueOf(boxId));
                if (null == homeworkRecord) {
                    adapter.setCurrentChapterId(0);
                } else {
                    adapter.setCurrentChapterId(homeworkRecord.chapterId);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Packs the box id, the category (passed in as type) and the title into the arguments, under
     * the keys that onCreateView and initErrorPage read.
     */
    public static WrongQuestionChapterFragment newInstance(long boxId, int type, String arrowTitle) {
        Bundle b = new Bundle();
        b.putLong("box_id", boxId);
        b.putInt("categoryId", type);
        b.putString("arrow_title", arrowTitle);
        WrongQuestionChapterFragment frag = new WrongQuestionChapterFragment();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frag_problem_chapter, container, false);
        ButterKnife.bind(this, contentView);
        // boxId must be set before the record lookup on the next line, which parses it back to a
        // long.
        boxId = String.valueOf(getArguments().getLong("box_id", 0L));
        homeworkRecord = EduPrefStore.getChapterHomeworkRecord(getContext(), Long.valueOf(boxId));
        categoryId = getArguments().getInt("categoryId", 0);
        errorTotalCount = getArguments().getInt("total_error_count", 0);
        // Order matters. initAdapter reads the homeworkRecord fetched just above, and
        // loadMaterials needs the adapter and the bound views because its callbacks write to them.
        initErrorPage();
        initAdapter();
        loadMaterials();
        mMaterialTitleContainer.setOnClickListener(this);
        // The receiver is registered last and unregistered in onDestroyView(). Each fresh view registers it
        // again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chapterListReceiver,
                new IntentFilter("com.android.tiku.action.UPDATE_CHAPTER_LIST"));
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chapterListReceiver);
    }

    /**
     * 初始化错误显示页面
     */
    private void initErrorPage() {
        // arrowTitle is the title passed on when the whole-textbook dialog choices launch other
        // screens.
        arrowTitle = getArguments().getString("arrow_title");
        // A tap on the error page hides it and reruns the whole load chain, starting from the
        // textbooks.
        mErrorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorPage.show(false);
                loadMaterials();
            }
        });
    }

    /**
     * 加载当前分类的教材
     */
    public void loadMaterials() {
        // Every failure branch here hides the loading view, and so does an empty result. On
        // success the loading view stays up while the chapters load, and applyThemeIfEnabled or
        // loadChapterTree's failure path hides it.
        showLoading();
        CommonDataLoader.getInstance().getMaterials(getContext(), this,
                String.valueOf(categoryId), new IBaseLoadHandler() {
                    @Override
                    public void onDataBack(Object data) {
                        materials = (List<Materiale>) data;
                        // A null or empty list counts as no textbook for this category, and the
                        // error page is shown instead of loading chapters.
                        if (null == materials || materials.size() <= 0) {
                            hideLoading();
                            if (null != mErrorPage) {
                                mErrorPage.setErrorDest("没有对应教材").show(true);
                            }
                        } else {
                            LocalLog.d(this, "book got. size=" + WrongQuestionChapterFragment.this.materials.size());
                            // The fetched list is saved so that a later load without network can
                            // read it back by category in the branch below.
                            MaterialeStorage.getInstance().saveMateriales(WrongQuestionChapterFragment.this.materials);
                            loadChaptersForCategory();
                        }
                    }

                    @Override
                    public void onDataFail(DataFailType type) {
                        LocalLog.e(this, "book got fail." + type.getDescription());
                        hideLoading();
                        switch (type) {
                            case DATA_NO_NET:
                                // Without network, falls back to the textbooks stored earlier for
                                // this category. The no-textbook message appears only if none are
                                // stored.
                                materials = MaterialeStorage.getInstance().getMaterialesByCategory(String.valueOf(categoryId));
                                if (null != materials && materials.size() > 0) {
                                    loadChaptersForCategory();
                                } else {
                                    hideLoading();
                                    mErrorPage.setErrorDest("没有对应教材").show(true);
                                }
                                break;
                            case DATA_EMPTY:
                                mErrorPage.setErrorDest(getResources().getString(R.string.common_no_content)).show(true);
                                break;
                            case DATA_FAIL:
                                mErrorPage.setErrorDest(getResources().getString(R.string.common_unknown_error)).show(true);
                                break;
                        }
                    }
                });
    }

    /**
     * 获取指定类型的章节列表
     */
    private void loadChaptersForCategory() {
        // Takes the first textbook whose category equals categoryId and stops. For example, with
        // categoryId 7 and textbooks in categories 5, 7 and 7, it loads the second textbook's
        // chapters. With no match, nothing is loaded.
        for (int i = 0; i < materials.size(); i++) {
            if (materials.get(i).getCategory_id().intValue() == categoryId) {
                materialId = materials.get(i).getId();
                // Passing fromWeb as false makes applyThemeIfEnabled give the tree to the adapter
                // through setTreeModels rather than refreshTreeModels.
                loadChapterTree(String.valueOf(materialId), false);
                break;
            }
        }
    }

    /**
     * 获取教材的章节树
     */
    private void loadChapterTree(String materialId, final boolean fromWeb) {
        CommonDataLoader.getInstance().getWrongQuestionChapters(boxId, materialId, getContext(),
                this, new IBaseLoadHandler() {
                    @Override
                    public void onDataBack(Object data) {
                        mTreeNodeView.setVisibility(View.VISIBLE);
                        chapters = (List<Chapter>) data;
                        if (null != chapters && chapters.size() > 0) {
                            mMaterialTitleContainer.setVisibility(View.VISIBLE);
                            treeModels = ChapterExerciseConverter.convert(chapters, false);
                            // Resets the total and sums err_total over top-level chapters only,
                            // meaning those whose parent id is null or 0. For example, roots with
                            // 3 and 5 and a child with 2 give 8.
                            errorTotalCount = 0;
                            for (Chapter chapter : chapters) {
                                if (null == chapter.getParent_id() || 0 == chapter.getParent_id()) {
                                    errorTotalCount += chapter.getErr_total();
                                }
                            }
                            errorTotalCountText.setText("" + errorTotalCount);
                            // applyThemeIfEnabled catches NullPointerException itself, so only
                            // other exceptions land here. If the adapter still has no rows, this
                            // callback's own failure path shows the unknown-error page.
                            try {
                                applyThemeIfEnabled(fromWeb);
                            } catch (Exception e) {
                                YLog.error(this, e);
                                if (adapter != null && adapter.getCount() <= 0) {
                                    onDataFail(DataFailType.DATA_FAIL);
                                    hideLoading();
                                }
                            }

                        } else {
                            // A null or empty chapter list hides the title row and goes through
                            // the DATA_EMPTY branch, which also writes 0 as the total.
                            mMaterialTitleContainer.setVisibility(View.GONE);
                            onDataFail(DataFailType.DATA_EMPTY);
                        }
                    }

                    @Override
                    public void onDataFail(DataFailType type) {
                        // Every failure hides the tree list before showing the matching error
                        // page.
                        mTreeNodeView.setVisibility(View.GONE);
                        hideLoading();
                        switch (type) {
                            case DATA_NO_NET:
                                mErrorPage.setErrorDest(getResources().getString(R.string.common_no_net)).show(true);
                                break;
                            case DATA_EMPTY:
                                // No chapter holds a wrong question: none to count.
                                errorTotalCountText.setText("0");
                                mErrorPage.setErrorDest(getResources().getString(R.string.common_no_content)).show(true);
                                break;
                            case DATA_FAIL:
                                mErrorPage.setErrorDest(getResources().getString(R.string.common_unknown_error)).show(true);
                                break;
                        }
                    }
                });
    }

    private void showTreeModels(List<ExerciseTreeModel> treeModels) {
    }

    private void initAdapter() {
        // The adapter is attached to the ListView before any data arrives. Rows appear only after
        // applyThemeIfEnabled hands it tree models.
        adapter = new WrongQuestionChapterAdapter(mTreeNodeView, getContext(), 0);
        // Marks the chapter last worked on, if a record is stored.
        if (null != homeworkRecord) {
            adapter.setCurrentChapterId(homeworkRecord.chapterId);
        }
        adapter.setOnPracticeClickListener(this);
        adapter.setOnTreeNodeClickListener(this);
        mTreeNodeView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_material_title_container:
                // The three choices are indexed 0, 1 and 2. Index 2, or any other value, only
                // dismisses the dialog.
                new AlertDialog.Builder(getContext()).setItems(new String[]{"消灭错题", "查看错题", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Practising the whole textbook needs a box id and a chosen
                                // textbook. While materialId is still 0, this choice does nothing.
                                if (!TextUtils.isEmpty(boxId) && materialId != 0) {
                                    ActUtils.toSelectQueNumForChapterExerciseActivityForWrong(getActivity(),
                                            Long.valueOf(boxId), materialId, 0, 1, 5,4,
                                            arrowTitle,false);
                                }
                                break;
                            case 1:
                                MobclickAgent.onEvent(getContext(), "Wrong_topic_to_view");
                                HiidoUtil.onEvent(getContext(), "Wrong_topic_to_view");
                                // Whole-textbook review passes 0 as both type and type id. The
                                // chosen textbook's id goes in as the teacher material id, and the
                                // current total as the question count.
                                openWrongQuestions(boxId, String.valueOf(0), String.valueOf(0), String.valueOf(materialId), String.valueOf(0), String.valueOf(errorTotalCount),arrowTitle);
                                break;
                        }
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onPracticeClick(ExerciseTreeModel.ChapterOrKnowledge category, int position) {
        // isLocked decides whether the activation dialog appears. The position is passed in as its
        // chapterId parameter.
        if (isLocked(category, position)) {
            showActivateDialog();
        } else {
            // 以下读取和判断的结果均未使用
            PropertiesUtils.getInstance().getProperties(getContext(), Constants.PROPERTIES_FILE_NAME)
                    .getProperty("NeedSelectQNum", "0");//配置文件定义是否需要选题数量
            int chapterId = category.id;
            if (category.isKnowledge()) {
            }
            if (isCurrentChapter(chapterId)) {
            }
        }
    }

    /**
     * 检查选择的是否是当前做的章节
     */
    private boolean isCurrentChapter(int chapterId) {
        // Returns false when no record is stored, so no chapter counts as current.
        return null != homeworkRecord && homeworkRecord.chapterId == chapterId;
    }

    /**
     * 是否被枷锁了
     */
    private boolean isLocked(ExerciseTreeModel.ChapterOrKnowledge category, int chapterId) {
        return false;
    }

    /**
     * 提示跳转激活的弹窗
     */
    private void showActivateDialog() {
        // Logs that the dialog was shown. Each button's Runnable then logs its own event, and
        // confirming also opens the payment page.
        GlobalUtils.onEventProxy(getContext(), "Other_BUY_Active");
        DialogUtil.showAlertDialog(getContext(), "提示", "该题库未激活,确定激活吗？", "确定", "取消", new Runnable() {
            @Override
            public void run() {
                ActUtils.toPayWebAct(getActivity(),false);
                GlobalUtils.onEventProxy(getContext(), "POP_BUY_Activate");
            }
        }, new Runnable() {
            @Override
            public void run() {
                GlobalUtils.onEventProxy(getContext(), "POP_BUY_Cancel");
            }
        });
    }

    @Override
    public int getLoadingViewId() {
        return R.id.view_loading;
    }


    @Override
    public void onTreeNodeClick(Node node, int icon) {
        // The node's payload is cast to ChapterOrKnowledge, so every node in this tree must carry
        // one.
        final ExerciseTreeModel.ChapterOrKnowledge item = (ExerciseTreeModel.ChapterOrKnowledge) node.getObj();
        new AlertDialog.Builder(getContext()).setItems(new String[]{"消灭错题", "查看错题", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // These are the same choices as the title-row dialog, scoped to the tapped
                        // node. The type is 2 for a knowledge node and 1 for a chapter, and the
                        // node's id and name are used. For review, the node's own err_total is the
                        // question count.
                        if (!TextUtils.isEmpty(boxId) && materialId != 0) {
                            ActUtils.toSelectQueNumForChapterExerciseActivityForWrong(getActivity(),
                                    Long.valueOf(boxId), materialId, item.id, item.isKnowledge() ? 2 : 1, 5, 4,
                                    item.name,false);
                        }
                        break;
                    case 1:
                        MobclickAgent.onEvent(getContext(), "Wrong_topic_to_view");
                        HiidoUtil.onEvent(getContext(), "Wrong_topic_to_view");
                        openWrongQuestions(boxId, String.valueOf(item.isKnowledge() ? 2 : 1), String.valueOf(item.id), String.valueOf(materialId), String.valueOf(0), String.valueOf(item.err_total),
                                item.name);
                        break;
                }
                dialog.dismiss();
            }
        }).show();
    }

    //打开错题
    private void openWrongQuestions(String schoolId, String type, String typeId, String techerMaterialId, String materialId, String questionCount,final String arrowTitle) {
        // Fetches the wrong-question ids for the given scope. Both callers pass this class's
        // materialId field as techerMaterialId and pass 0 as the materialId argument.
        CommonDataLoader.getInstance().getErrorQuestionTotalInfo(getContext(), this, schoolId, type, typeId, techerMaterialId, materialId, questionCount, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                ErrorQuestionTotalInfo info = (ErrorQuestionTotalInfo) data;
                if (null != info && null != info.question_ids && info.question_ids.length > 0) {
                    // Copies the ids into a new long array of the same length before passing them
                    // to the collection screen.
                    long[] question_ids = new long[info.question_ids.length];
                    for (int i = 0; i < info.question_ids.length; i++) {
                        question_ids[i] = info.question_ids[i];
                    }
                    // When a textbook has been chosen, its id goes along as a one-element array.
                    // Otherwise the overload without material ids is used.
                    if(WrongQuestionChapterFragment.this.materialId!=0){
                        String[] materialIds = new String[]{String.valueOf(WrongQuestionChapterFragment.this.materialId)};
                        ActUtils.toCollectionAct(getActivity(), false, question_ids, 2, boxId, materialIds,arrowTitle);
                    }else{
                        ActUtils.toCollectionAct(getActivity(), false, question_ids, 2, boxId,arrowTitle);
                    }
                } else {
                    // A null result, missing ids, an empty array or any load failure all end in
                    // the same no-wrong-questions toast.
                    ToastUtils.showShort(getContext(), "暂无错题");
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                ToastUtils.showShort(getContext(), "暂无错题");
            }
        });
    }

    public void onEventMainThread(CommonMessage msg) {
        LogUtils.d(this, "onEventMainThread msg=" + msg.type);
        switch (msg.type) {
            default:
                break;
        }
    }

    public void onEventMainThread(PayMessage payMessage) {
        switch (payMessage.type) {
            default:
                break;
        }
    }

    /**
     * Reloads the current textbook's tree with fromWeb set to true, so the adapter receives it
     * through refreshTreeModels. If materialId is still 0, the string "0" is requested.
     */
    public void refreshChapters() {
        loadChapterTree(String.valueOf(materialId), true);
    }

    /**
     * Hands the converted tree to the adapter, redraws the list and hides loading. A
     * NullPointerException is caught here and shown as an unknown-error page; any other exception
     * goes up to the caller's catch in loadChapterTree.
     */
    private void applyThemeIfEnabled(boolean fromWeb) {
        try {
            if (fromWeb) {
                adapter.refreshTreeModels(treeModels);
            } else {
                adapter.setTreeModels(treeModels);
            }
            adapter.notifyDataSetChanged();
            hideLoading();
            if (debugEnabled) {
                showTreeModels(treeModels);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            hideLoading();
            mErrorPage.setErrorDest("未知的错误").show(true);
        }
    }
}
