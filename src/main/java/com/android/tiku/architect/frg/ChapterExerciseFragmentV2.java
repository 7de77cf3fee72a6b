/*
 * Shows an exercise tree of chapters and knowledge points for one subject, with a drop-down to
 * choose which materiale it is built from. onCreateView wires the views, then loadMaterials
 * fetches the materials and applyMaterials picks the selected one and calls loadChapters.
 * loadChapters gets the chapters from the loader, then runs an AsyncTask that fetches
 * per-knowledge question counts, saves them and builds treeModels for the adapter. Picking a
 * different material only clears pendingReload; the chapters reload once the filter panel finishes
 * sliding out. A local broadcast moves the highlighted current chapter, and pay messages set
 * permission.
 */
package com.android.tiku.architect.frg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.adapter.ChapterExerciseTreeAdapter;
import com.android.tiku.architect.adapter.MaterialeAdapter;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.architect.common.ui.CheckTitle;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.common.ui.FilterView;
import com.android.tiku.architect.common.ui.tree.Node;
import com.android.tiku.architect.dataconverter.ChapterExerciseConverter;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.Banner;
import com.android.tiku.architect.model.ChapterHomeworkRecord;
import com.android.tiku.architect.model.KnowledgeQuestionInfo;
import com.android.tiku.architect.model.view.ExerciseTreeModel;
import com.android.tiku.architect.storage.KnowledgeStorage;
import com.android.tiku.architect.storage.MaterialeStorage;
import com.android.tiku.architect.storage.bean.Chapter;
import com.android.tiku.architect.storage.bean.Knowledge;
import com.android.tiku.architect.storage.bean.Materiale;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.DialogUtil;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.PropertiesUtils;
import com.android.tiku.architect.utils.local_log.LocalLog;
import com.android.tiku.daoyou.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterExerciseFragmentV2 extends BaseFragment implements View.OnClickListener, ChapterExerciseTreeAdapter.OnPracticeClickListener,
        ChapterExerciseTreeAdapter.OnTreeNodeClickListener {

    /**
     * Filled by the generated ViewBinder through ButterKnife.bind in onCreateView and nulled by
     * ButterKnife.unbind in onDestroyView, so these four fields can be used only while the view
     * exists.
     */
    @Bind(R.id.ll_material_title_container)
    LinearLayout mMaterialTitleContainer;
    @Bind(R.id.filter_subject)
    FilterView mFilterSubject;
    @Bind(R.id.error_page)
    CryErrorPage mErrorPage;
    @Bind(R.id.tnv_tree)
    ListView mtreeNodeView;

    /**
     * Set through setSubjectId or, when left empty, from EduPrefStore's current box id. It is
     * parsed with Long.valueOf, so it must hold a number.
     */
    private String subjectId;
    private String bookId;
    /**
     * String form of the chosen material's id, passed to the loaders and parsed back with
     * Long.valueOf when an exercise is opened. onItemClick and applyMaterials keep it matching
     * selectedMaterialeId.
     */
    private String materialeId; // 教材id
    private String title;
    private List<Chapter> chapters;
    /**
     * Written on the worker thread by the loadChapters task, then read on the main thread by
     * applyThemeIfEnabled after onPostExecute.
     */
    private List<ExerciseTreeModel> treeModels;
    private ChapterExerciseTreeAdapter treeAdapter;

    /**
     * Built over the title text and arrow in setupTitleAndFilter and linked to mFilterSubject. The
     * handlers here call setChecked(false) after a pick or a tap on the background.
     */
    private CheckTitle materialTitle;
    /**
     * Created in code rather than from the layout, and hosted inside mFilterSubject as its content
     * view.
     */
    private ListView materialList;
    private MaterialeAdapter materialeAdapter;
    private List<Materiale> materiales;
    ImageView adImage;
    /**
     * Id of the material shown in the title. onItemClick compares the picked item against it to
     * tell a repeat pick from a change.
     */
    private long selectedMaterialeId;
    /**
     * Position into materiales. It is kept when materials reload, so applyMaterials restores the
     * same position while it is still in range.
     */
    private int selectedIndex = 0;
    /* 为false时表示已切换教材，筛选框收起后需要重新加载章节列表 */
    private boolean pendingReload = true;

    /**
     * The most recent chapter-count task. onDestroyView cancels it, and a cancelled AsyncTask
     * skips onPostExecute, so no tree is applied to a destroyed view.
     */
    private AsyncTask<String, Void, Boolean> loadTask;

    /**
     * 权限状态，支付成功后置为1
     */
    private int permission = 0;
    /* 之前完成的作业记录ChapterHomeworkRecord */
    private ChapterHomeworkRecord homeworkRecord;

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * loadMaterials reads bookId during onCreateView, so it only takes effect there when it is set
     * before the view is created.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * permission and title go into the arguments Bundle, and readArgumentsAndSetupErrorPage reads
     * them back with permission defaulting to 0. subjectId and bookId are set through the setters
     * instead and are not kept in the Bundle.
     */
    public static ChapterExerciseFragmentV2 newInstance(int permission, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("arg_permission", permission);
        bundle.putString("arg_title", title);

        ChapterExerciseFragmentV2 fragment = new ChapterExerciseFragmentV2();
        fragment.setArguments(bundle);
        return fragment;
    }

    public ChapterExerciseFragmentV2() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_chapter_exercise_v2, container, false);
        // Must run before any of the four bound views is touched; all the setup calls below depend
        // on them.
        ButterKnife.bind(this, view);
        adImage = (ImageView) view.findViewById(R.id.iv_ad);

        if (TextUtils.isEmpty(subjectId)) {
            subjectId = EduPrefStore.getInstance().getCurrentBoxId(getContext());
        }
        // May come back null. initTreeAdapter, isCurrentChapter and the receiver all handle that
        // case.
        homeworkRecord = EduPrefStore.getChapterHomeworkRecord(getContext(), Long.valueOf(subjectId));

        readArgumentsAndSetupErrorPage();

        // Order matters: setupMaterialList creates materialList, which setupTitleAndFilter hands
        // to mFilterSubject. Both must run before loadMaterials, whose callback uses materialTitle
        // and materialeAdapter.
        setupMaterialList();
        setupTitleAndFilter(view);
        initTreeAdapter(); // 初始化并设置adapter

        loadBanner();
        loadMaterials();

        // Registered here and unregistered in onDestroyView, so the receiver is live exactly while
        // the view is.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver,
                new IntentFilter("com.android.tiku.action.UPDATE_CHAPTER_LIST"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);

        // A running task is cancelled with interruption allowed. A task that has already finished
        // is not marked cancelled, and cancelling it does nothing.
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
        }
    }

    private void readArgumentsAndSetupErrorPage() {
        Bundle args = getArguments();
        if (args != null) {
            permission = args.getInt("arg_permission", 0);
            title = args.getString("arg_title");
        }

        // A tap on the error page hides it and restarts the whole load from the material list, not
        // only the chapters.
        mErrorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorPage.show(false);
                loadMaterials();
            }
        });
    }

    /**
     * applyTheme chooses refreshTreeModels (true) or setTreeModels (false) when the tree is
     * finally applied. Chapters come from the loader; the knowledge counts are fetched off the
     * main thread.
     */
    private void loadChapters(final String materialId, final boolean applyTheme) {
        showLoading();

        CommonDataLoader.getInstance().getChapters(subjectId, materialId, getContext(), this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object result) {
                // The fragment may have been detached while the request ran. Returning here avoids
                // touching its views and resources.
                if (!isAdded()) return;

                mtreeNodeView.setVisibility(View.VISIBLE);

                chapters = (List<Chapter>) result;
                if (chapters == null) return;

                // An empty chapter list is shown as no content. A non-empty list is serialized
                // once, so the background task can send it with the knowledge request.
                if (chapters.size() > 0) {
                    try {
                        final String chaptersJson = ChapterExerciseConverter.toJson(chapters);

                        loadTask = new AsyncTask<String, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(String... params) {
                                return fetchKnowledge(params);
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                handleResult(aBoolean);
                            }

                            // Runs on the worker thread. When the JSON is empty, it builds the
                            // tree from the chapters alone. Otherwise it asks for per-knowledge
                            // counts, writes them into the stored Knowledge rows, saves them and
                            // builds treeModels. Any exception, or a response that is not
                            // successful, leaves result false.
                            protected Boolean fetchKnowledge(String... params) {
                                boolean result = false;
                                if (TextUtils.isEmpty(chaptersJson)) {
                                    treeModels = ChapterExerciseConverter.toTreeModels(chapters, false);
                                    result = true;
                                    return result;
                                }

                                Response response = null;
                                try {
                                    response = CommonDataLoader.getInstance().
                                            getKnowledgeQuestionInfo(subjectId, materialeId, chaptersJson,
                                                    getContext(), ChapterExerciseFragmentV2.this);

                                    JSONObject jsonObject;
                                    if (response.isSuccessful()) {
                                        jsonObject = new JSONObject(response.body().string());
                                        JSONArray array = jsonObject.optJSONArray("data");
                                        // Only the first element of the data array is read, as a
                                        // JSON object whose keys are knowledge ids as strings,
                                        // mapped to their counts.
                                        Map<String, KnowledgeQuestionInfo> map = new Gson()
                                                .fromJson(array.get(0).toString(),
                                                        new TypeToken<Map<String, KnowledgeQuestionInfo>>() {
                                                        }.getType());

                                        LocalLog.d(this, "Has got knowledge question info, size=" + map.size());

                                        List<String> knowledgeIds = new ArrayList<String>();
                                        for (Map.Entry<String, KnowledgeQuestionInfo> entry : map.entrySet()) {
                                            knowledgeIds.add(entry.getKey());
                                        }

                                        // Each stored row is matched by comparing its id with
                                        // Long.valueOf(key). A key that is not a number throws and
                                        // the fetch returns false, and a key with no stored row is
                                        // skipped.
                                        List<Knowledge> knowledges = KnowledgeStorage.getInstance().getKnowledgesByIds(knowledgeIds);
                                        for (Map.Entry<String, KnowledgeQuestionInfo> entry : map.entrySet()) {
                                            String knowledgeId = entry.getKey();
                                            KnowledgeQuestionInfo info = entry.getValue();

                                            for (Knowledge item : knowledges) {
                                                if (item.getId().equals(Long.valueOf(knowledgeId))) {
                                                    item.setQuestion_total(info.question_total);
                                                    item.setDone_total(info.done_total);
                                                    item.setError_total(info.err_total);
                                                }
                                            }
                                        }
                                        KnowledgeStorage.getInstance().saveKnowledges(knowledges);

                                        // result becomes true only once the counts are saved and
                                        // buildTreeModels has run.
                                        result = true;
                                        treeModels = ChapterExerciseConverter.buildTreeModels(chapters);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The body is closed on every path, including after an
                                    // exception, which releases the connection.
                                    if (response != null && response.body() != null) {
                                        response.body().close();
                                    }
                                }

                                return result;
                            }

                            // Runs on the main thread after doInBackground. On success it applies
                            // treeModels and hides the loading view; otherwise it shows the error.
                            protected void handleResult(Boolean aBoolean) {
                                super.onPostExecute(aBoolean);
                                if (aBoolean != null && aBoolean) {
                                    applyThemeIfEnabled(applyTheme);
                                } else {
                                    onDataFail(DataFailType.DATA_FAIL);
                                }
                            }

                        };
                        // chaptersJson is also passed as the task parameter, but fetchKnowledge
                        // reads the captured variable.
                        loadTask.execute(chaptersJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When toJson or starting the task fails, the error page appears only if
                        // the tree is still empty. Chapters already on screen stay in place.
                        if (treeAdapter != null) {
                            if (treeAdapter.getCount() <= 0) {
                                onDataFail(DataFailType.DATA_FAIL);
                                hideLoading();
                            }
                        }
                    }
                } else {
                    onDataFail(DataFailType.DATA_EMPTY);
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                mtreeNodeView.setVisibility(View.GONE);
                hideLoading();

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

    private void setupMaterialList() {
        mMaterialTitleContainer.setOnClickListener(this);
        mMaterialTitleContainer.setVisibility(View.GONE);

        // Starts as an empty list held by the adapter until applyMaterials passes the loaded list
        // through setData.
        materiales = new ArrayList<Materiale>();
        materialList = new ListView(getContext());

        ColorDrawable sage = new ColorDrawable();
        sage.setColor(0xFFDBDBDB);
        materialList.setDivider(sage);
        materialList.setDividerHeight(1);

        materialeAdapter = new MaterialeAdapter(getContext(), materiales); // 初始化adapter

        materialList.setAdapter(materialeAdapter);
        materialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Updated even on a repeat pick, so the next applyMaterials restores this
                // position.
                selectedIndex = pos;
                Materiale materiale = (Materiale) materialeAdapter.getItem(pos);
                // A repeat pick of the current material only closes the panel. A different pick
                // updates the adapter, title and both ids, then clears pendingReload, so
                // onMoveOutEnd loads its chapters once the panel has slid out.
                if (materiale.getId() == selectedMaterialeId) {
                    materialTitle.setChecked(false);
                } else {
                    pendingReload = false;
                    materialeAdapter.setSelectedPosition(pos);
                    materialTitle.setChecked(false);

                    selectedMaterialeId = materiale.getId();
                    materialTitle.setText(materiale.getName());
                    materialeAdapter.notifyDataSetChanged();

                    materialeId = String.valueOf(materiales.get(pos).getId());
                }
            }
        });
    }

    private void setupTitleAndFilter(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.tv_material_title);
        ImageView arrowView = (ImageView) view.findViewById(R.id.iv_arrow);

        materialTitle = new CheckTitle(getContext(), titleView, arrowView);

        mFilterSubject.setContentView(materialList, 0, 300);
        materialTitle.setFilterView(mFilterSubject);
        mFilterSubject.setFilterBgClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialTitle.setChecked(false);
            }
        });
        // The reload waits for the slide-out to finish. pendingReload is set back to true first,
        // so a later animation end does not load again.
        mFilterSubject.setOnAnimationEndListener(new FilterView.OnAnimationEndListener() {
            @Override
            public void onMoveOutEnd() {
                if (!pendingReload) {
                    pendingReload = true;

                    mErrorPage.show(false);
                    loadChapters(String.valueOf(selectedMaterialeId), false);
                }
            }

            @Override
            public void onMoveInEnd() {
            }
        });
    }

    private void initTreeAdapter() {
        // Draws into mtreeNodeView and highlights the chapter of the saved homework record, if
        // there is one.
        treeAdapter = new ChapterExerciseTreeAdapter(mtreeNodeView, getContext(), 0);
        if (homeworkRecord != null) {
            treeAdapter.setCurrentChapterId(homeworkRecord.chapterId);
        }
        treeAdapter.setOnPracticeClickListener(this);
        treeAdapter.setOnTreeNodeClickListener(this);
        mtreeNodeView.setAdapter(treeAdapter);
    }

    @Override
    public void onTreeNodeClick(Node node, int position) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_material_title_container:
                materialTitle.toggle();
                break;
        }
    }

    /**
     * Rereads the homework record and moves the highlight, passing 0 when no record exists. Only
     * the highlight is redrawn; the chapter data is not reloaded.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.android.tiku.action.UPDATE_CHAPTER_LIST")) {
                homeworkRecord = EduPrefStore.getChapterHomeworkRecord(getContext(), Long.valueOf(subjectId));
                if (homeworkRecord == null) {
                    treeAdapter.setCurrentChapterId(0);
                } else {
                    treeAdapter.setCurrentChapterId(homeworkRecord.chapterId); // 更新节点ui
                }
                treeAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Starts the whole load; it runs at view creation and again from the error page. The result
     * replaces materiales, and a null or empty list shows the no-material page and stops. On
     * DATA_NO_NET it falls back to the materials MaterialeStorage returns for bookId.
     */
    public void loadMaterials() {
        showLoading();

        CommonDataLoader.getInstance().getMaterialList(getContext(), this, bookId, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object materials) {
                ChapterExerciseFragmentV2.this.materiales = (List<Materiale>) materials;

                if (ChapterExerciseFragmentV2.this.materiales == null ||
                        ChapterExerciseFragmentV2.this.materiales.size() <= 0) {
                    hideLoading();
                    if (mErrorPage != null) {
                        mErrorPage.setErrorDest("没有对应教材").show(true);
                    }
                    return;
                }

                LocalLog.d(this, "book got. size=" + ChapterExerciseFragmentV2.this.materiales.size());

                // Written to MaterialeStorage, the same store the DATA_NO_NET branch below reads
                // from.
                MaterialeStorage.getInstance().saveMateriales(materiales);
                applyMaterials();
            }

            @Override
            public void onDataFail(DataFailType type) {
                LocalLog.e(this, "book got fail." + type.getDescription());

                hideLoading();
                switch (type) {
                    case DATA_FAIL:
                        mErrorPage.setErrorDest(getResources().getString(R.string.common_unknown_error)).show(true);
                        // The picker is disabled because there is no material to choose.
                        materialTitle.available(false);
                        break;
                    case DATA_EMPTY:
                        mErrorPage.setErrorDest(getResources().getString(R.string.common_no_content)).show(true);
                        materialTitle.available(false);
                        break;
                    case DATA_NO_NET:
                        materiales = MaterialeStorage.getInstance().getMaterialesByCategory(bookId);
                        if (materiales == null || materiales.size() <= 0) {
                            hideLoading();
                            mErrorPage.setErrorDest("没有对应教材").show(true);
                            materialTitle.available(false);
                        } else {
                            applyMaterials();
                        }
                        break;
                }
            }
        });
    }

    /**
     * With exactly one material the picker is disabled and its adapter is left as it was.
     * selectedIndex falls back to 0 when it is outside the new list.
     */
    private void applyMaterials() {
        // Example: with selectedIndex 3 and a reloaded list of 2 materials, the index resets to 0
        // and the first material becomes current.
        if (selectedIndex >= materiales.size()) {
            selectedIndex = 0;
        }
        if (materiales.size() == 1) {
            materialTitle.available(false);
        } else {
            materialTitle.available(true);
            materialeAdapter.setData(materiales);
            materialeAdapter.notifyDataSetChanged();
        }

        // Both callers return early on an empty list, so this check holds whenever applyMaterials
        // runs.
        if (materiales.size() > 0) {
            materialeId = String.valueOf(materiales.get(selectedIndex).getId());
            selectedMaterialeId = materiales.get(selectedIndex).getId();
            materialTitle.setText(materiales.get(selectedIndex).getName());
            materialeAdapter.setSelectedPosition(selectedIndex);
            materialeAdapter.notifyDataSetChanged();
        }
        // Always starts the chapter load with applyTheme false, so setTreeModels is used.
        loadChapters(materialeId, false);
    }

    /**
     * Same load, but the tree is applied with refreshTreeModels.
     */
    public void reloadChapters() {
        // Uses the current materialeId, so it only has an effect once applyMaterials has set one.
        loadChapters(materialeId, true);
    }

    @Override
    public void onPracticeClick(ExerciseTreeModel.ChapterOrKnowledge entity, int resType) {
        boolean b = checkNodeAccess(entity, resType);
        if (b && !hasPermission()) {
            // 课程未购买
            showActivateDialog();
        } else {
            // 1表示选做题数
            String property = PropertiesUtils.getInstance().getProperties(getContext(), Constants.PROPERTIES_FILE)
                    .getProperty("NeedSelectQNum", "0");

            // The id and counts are narrowed with intValue. source is 2 for a knowledge node and 1
            // for a chapter.
            int knowledgeId = entity.id.intValue();
            int source = entity.isKnowledge() ? 2 : 1;
            // The chapter of the homework record opens with that record attached. Other nodes go
            // to the question-count picker only when NeedSelectQNum is "1", and otherwise straight
            // to the exercise.
            if (isCurrentChapter(knowledgeId)) {
                // state is 2 when every question is done, for example 10 of 10, and 0 otherwise,
                // for example 7 of 10.
                int state = entity.done_total.intValue() == entity.question_total.intValue() ? 2 : 0;
                ActUtils.toExerciseAct(getActivity(), Long.valueOf(materialeId), knowledgeId, source, state, 2, title + "·" + entity.name, homeworkRecord, false);
            } else {
                int state = entity.done_total.intValue() == entity.question_total.intValue() ? 2 : 0;
                if (property.equals("1")) {
                    ActUtils.toSelectQueNumForChapterExerciseActivity(getActivity(), Long.valueOf(materialeId), knowledgeId, source, state, 2, title, entity.done_total, entity.question_total, false);
                } else {
                    ActUtils.toExerciseAct(getActivity(), Long.valueOf(materialeId), knowledgeId, source, state, 2, title + "·" + entity.name, false);
                }
            }
        }
    }

    private boolean isCurrentChapter(int knowledgeChapterId) {
        boolean b = false;
        // False when no homework record is saved.
        if (homeworkRecord != null && homeworkRecord.chapterId == knowledgeChapterId) {
            b = true;
        }
        return b;
    }

    private boolean checkNodeAccess(ExerciseTreeModel.ChapterOrKnowledge data, int position) {
        return false;
    }

    private boolean hasPermission() {
        boolean b = false;
        LogUtils.d("", "checkPermission: " + permission);
        // True for 0 and for 1, the value set after a successful payment. Any other value gives
        // false.
        if (permission == 0 || permission == 1) {
            b = true;
        }
        return b;
    }

    private void showActivateDialog() {
        // An event is sent through GlobalUtils.onEventProxy when the dialog is shown and on either
        // choice. Confirming opens the pay web activity.
        GlobalUtils.onEventProxy(getContext(), "Other_BUY_Active");
        DialogUtil.showAlertDialog(getContext(), "提示", "该题库未激活,确定激活吗？", "确定", "取消", new Runnable() {
            @Override
            public void run() {
                ActUtils.toPayWebAct(getActivity(), false);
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

    public void onEventMainThread(CommonMessage msg) {
        LogUtils.d(this, "onEventMainThread msg=" + msg.type);
        msg.type.ordinal();
    }

    public void onEventMainThread(PayMessage msg) {
        // Both payment-success types set permission to 1, which hasPermission accepts. Other types
        // leave it unchanged.
        switch (msg.type) {
            case PAY_SUCCESS:
            case WX_PAY_SUCCESS:
                permission = 1;
                break;
        }
    }

    private void applyThemeIfEnabled(boolean applyTheme) {
        try {
            // refreshTreeModels serves reloadChapters; setTreeModels serves the first load and
            // loads after a material change. A NullPointerException while applying is caught and
            // shown as an unknown error.
            if (applyTheme) {
                treeAdapter.refreshTreeModels(treeModels);
            } else {
                treeAdapter.setTreeModels(treeModels);
            }
            treeAdapter.notifyDataSetChanged();
            hideLoading();
        } catch (NullPointerException e) {
            e.printStackTrace();
            hideLoading();
            mErrorPage.setErrorDest("未知的错误").show(true);
        }
    }

    private void loadBanner() {
        // The first and third arguments are fixed as "1" and "2", and the box category id is
        // passed between them. Only the first banner returned is shown, and a failure is only
        // logged.
        CommonDataLoader.getInstance().loadBanners(getContext(), this, "1",
                EduPrefStore.getInstance().getBoxCategoryId(getContext()), "2",
                new IBaseLoadHandler() {
                    @Override
                    public void onDataBack(Object result) {
                        if (result == null) {
                            return;
                        }
                        List<Banner> banners = (List<Banner>) result;
                        if (banners.size() > 0) {
                            Banner banner = banners.get(0);
                            showBanner(banner);
                        }
                    }

                    @Override
                    public void onDataFail(DataFailType type) {
                        LogUtils.w("No banner with current category=" + EduPrefStore.getInstance().getBoxCategoryId(getContext()));
                    }
                });
    }

    private void showBanner(final Banner banner) {
        // An unavailable banner leaves adImage as the layout set it. An available one is made
        // visible, loaded with Picasso and made to open its target through Banner.jumpByBanner
        // when tapped.
        if (banner.isAvailable()) {
            adImage.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(banner.path).into(adImage);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Banner.jumpByBanner(getActivity(), banner);
                }
            });
        }
    }
}
