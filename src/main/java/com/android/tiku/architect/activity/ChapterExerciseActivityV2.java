/*
 * Shows two pager tabs for one question bank: a tree of chapters to practise and a paged list of
 * papers. The chapter tab loads the bank's materials and picks one. It then loads that material's
 * chapters and fetches per-knowledge question counts on a background task, stores them and
 * rebuilds the tree; another material can be chosen from a drop-down filter. The paper tab loads
 * papers fifteen at a time, extends on pull-up, and gates locked papers behind stored permission.
 * The activity's mNeedRefresh flag links the two sides: a homework submission sets it, onResume
 * reloads, and the tree refresh or any failure clears it.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.adapter.ChapterExerciseTreeAdapter;
import com.android.tiku.architect.adapter.HistoryRealAdapter;
import com.android.tiku.architect.adapter.MaterialeAdapter;
import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.architect.common.ui.CheckTitle;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.common.ui.FilterView;
import com.android.tiku.architect.common.ui.ptr.PtrDefaultHandler;
import com.android.tiku.architect.common.ui.ptr.PtrFrameLayout;
import com.android.tiku.architect.common.ui.tree.Node;
import com.android.tiku.architect.dataconverter.ChapterExerciseConverter;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.frg.BaseFullLoadingFragment;
import com.android.tiku.architect.model.Banner;
import com.android.tiku.architect.model.ChapterHomeworkRecord;
import com.android.tiku.architect.model.KnowledgeQuestionInfo;
import com.android.tiku.architect.model.PaperExerciseRecord;
import com.android.tiku.architect.model.PaperInfo;
import com.android.tiku.architect.model.view.ExerciseTreeModel;
import com.android.tiku.architect.storage.KnowledgeStorage;
import com.android.tiku.architect.storage.MaterialeStorage;
import com.android.tiku.architect.storage.PermissionStorage;
import com.android.tiku.architect.storage.bean.Chapter;
import com.android.tiku.architect.storage.bean.Knowledge;
import com.android.tiku.architect.storage.bean.Materiale;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.PermissionTwo;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.DialogUtil;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.PropertiesUtils;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.utils.connetion.NetUtils;
import com.android.tiku.architect.utils.local_log.LocalLog;
import com.android.tiku.daoyou.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 章节练习V2
 */
public class ChapterExerciseActivityV2 extends BaseActivity implements View.OnClickListener {
    private static final String logTag = ChapterExerciseActivityV2.class.getName();
    /**
     * Raised by the chapter tab when a homework submission message arrives, so that onResume
     * reloads materials. refreshTree and every load failure clear it. While it is true,
     * refreshTree calls refreshTreeModels instead of setTreeModels.
     */
    private boolean mNeedRefresh;
    /**
     * Read from the launching intent's permission extra, defaulting to 0. It is passed to the
     * chapter tab, whose hasPermission accepts 0 or 1.
     */
    private int mPermission;
    @Bind(R.id.tv_arrow_title)
    TextView mTvArrowTitle;
    @Bind(R.id.tv_middle_title)
    TextView mTvMiddleTitle;

    /**
     * Comes from the arrow_title extra. It is shown as the middle title and passed to the chapter
     * tab, which prefixes exercise titles with it.
     */
    private String mArrowTitle;
    private ChapterFragmentAdapter mPagerAdapter;

    @Bind(R.id.pager)
    ViewPager mViewPager;

    @Bind(R.id.tab_layout)
    TabLayout mTabLayout;
    /**
     * Set only when the pager adapter creates the first tab. FragmentPagerAdapter calls getItem
     * only when the fragment manager holds no fragment for that position, so after recreation this
     * can stay null; onResume checks for that.
     */
    private ChapterExerciseFragmentV2 mChapterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chapter_exercise_v2);
        // Binding needs the content view in place, because every bound view is required.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        mArrowTitle = intent.getStringExtra("arrow_title");
        mPermission = intent.getIntExtra("permission", 0);
        mTvMiddleTitle.setText(mArrowTitle);
        mTvArrowTitle.setOnClickListener(this);

        mPagerAdapter = new ChapterFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // setupWithViewPager builds one tab per page and labels each one from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the back-arrow text in step with the visible tab. getCount is 2, so only
                // these two positions occur.
                switch (position) {
                    case 0:
                        mTvArrowTitle.setText("章节练习");
                        break;
                    case 1:
                        mTvArrowTitle.setText("精讲章节");
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The whole chain (materials, chapters, then counts) is fetched again only after a
        // homework submission was reported.
        if (mNeedRefresh && mChapterFragment != null) {
            mChapterFragment.loadMaterials();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow closes the screen.
            case R.id.tv_arrow_title:
                finish();
                break;
        }
    }


    private class ChapterFragmentAdapter extends FragmentPagerAdapter {
        public ChapterFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 also stores the chapter fragment on the activity so onResume can reach
            // it. Any other position would return null, which a count of 2 keeps from happening.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    mChapterFragment = ChapterExerciseFragmentV2.newInstance(mPermission, mArrowTitle);
                    fragment = mChapterFragment;
                    break;
                case 1:
                    fragment = EssenceChapterFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;
            switch (position) {
                case 0:
                    title = "章节练习";
                    break;
                case 1:
                    title = "精讲章节";
                    break;
                // Positions beyond the two tabs fall back to the base class title.
                default:
                    title = super.getPageTitle(position);
            }
            return title;
        }
    }

    /**
     * 章节练习
     */
    public static class ChapterExerciseFragmentV2 extends BaseFragment implements View.OnClickListener, ChapterExerciseTreeAdapter.OnPracticeClickListener, ChapterExerciseTreeAdapter.OnTreeNodeClickListener {

        /**
         * The chapter tree list. It is hidden when chapter loading fails and shown again as soon
         * as chapters arrive.
         */
        @Bind(R.id.tnv_tree)
        ListView mtreeNodeView;
        private List<Chapter> mChapters;
        private List<ExerciseTreeModel> mTreeModels;
        private ChapterExerciseTreeAdapter mTreeAdapter;
        private ChapterExerciseActivityV2 mActivity;
        /**
         * Index of the picked material. It survives reloads, and showMaterials resets it to 0 when
         * the new list is shorter.
         */
        private int mSelectedIndex;
        private String mCategory;
        private String mBookId;

        /**
         * mSelectedMaterialId and mMaterialId name the same material, one as a long and one as a
         * string. Both are set in showMaterials and when a different item is picked. The string is
         * what the count request and exercise launches use.
         */
        private long mSelectedMaterialId;
        private CheckTitle mCheckTitle;
        @Bind(R.id.ll_material_title_container)
        LinearLayout mMaterialTitleContainer;
        @Bind(R.id.filter_subject)
        FilterView mFilterSubject;

        private MaterialeAdapter mMaterialAdapter;
        private ListView mMaterialListView;
        private List<Materiale> mMaterials;
        private String mMaterialId;
        private ChapterHomeworkRecord mHomework;

        /**
         * The background task that fetches question counts, kept so onDestroyView can cancel it.
         */
        private AsyncTask<String, Void, Boolean> mLoadTask;
        private String mTitle;
        /**
         * hasPermission treats 0 or 1 as permitted; a payment success message sets it to 1.
         */
        private int mPermission = 0;

        @Bind(R.id.error_page)
        CryErrorPage mErrorPage;
        /**
         * 选中另一本教材后置为 false, 筛选框收起时据此重新加载章节
         */
        private boolean mNeedReload = true;
        ImageView mAdImage;

        /**
         * Arguments are restored when the fragment is recreated, so permission and title travel in
         * the bundle and are read back by readArguments.
         */
        public static ChapterExerciseFragmentV2 newInstance(int permission, String title) {
            Bundle args = new Bundle();
            args.putInt("arg_permission", permission);
            args.putString("arg_title", title);
            ChapterExerciseFragmentV2 fragment = new ChapterExerciseFragmentV2();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The host must be this activity: the cast fails otherwise, and the fragment reads and
            // writes its mNeedRefresh.
            mActivity = (ChapterExerciseActivityV2) context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.frg_chapter_exercise_v2, container, false);
            ButterKnife.bind(this, view);
            mAdImage = (ImageView) view.findViewById(R.id.iv_ad);
            mBookId = EduPrefStore.getInstance().getCurrentBoxId(mActivity);

            // Long.valueOf needs the stored box id to be numeric. The record found here names the
            // chapter whose exercise can be resumed.
            mHomework = EduPrefStore.getChapterHomeworkRecord(mActivity, Long.valueOf(mBookId));

            // Order matters. setupMaterialList creates the list view that setupCheckTitle puts
            // into the filter. The tree adapter and check title must exist before loadMaterials,
            // whose callbacks use both.
            readArguments();
            setupMaterialList();
            setupCheckTitle(view);
            setupTreeAdapter();
            loadBanner();
            loadMaterials();
            // Registered per view and removed in onDestroyView, so the receiver only touches
            // mTreeAdapter while the view exists.
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mChapterReceiver, new IntentFilter("com.android.tiku.action.UPDATE_CHAPTER_LIST"));

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.unbind(this);
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mChapterReceiver);

            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so refreshTree
            // does not run against the unbound views.
            if (mLoadTask != null && !mLoadTask.isCancelled()) {
                mLoadTask.cancel(true);
            }
        }

        private void readArguments() {
            Bundle args = getArguments();
            if (args != null) {
                mPermission = args.getInt("arg_permission", 0);
                mTitle = args.getString("arg_title");
            }
            // Tapping the error page hides it and restarts from the material list, not just from
            // the chapters.
            mErrorPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mErrorPage.show(false);
                    loadMaterials();
                }
            });
        }


        /**
         * Fetches one material's chapters. On success they are turned into a knowledge JSON, and
         * the question counts for it are requested on a background task. onPostExecute then
         * rebuilds the tree.
         */
        private void loadChapters(String materialId) {
            showLoading();
            String bookId = mBookId;

            CommonDataLoader.getInstance().getChapters(bookId, materialId, mActivity, this, new IBaseLoadHandler() {
                @Override
                public void onDataBack(final Object data) {
                    // Results that arrive after the fragment has left its activity are dropped.
                    if (!isAdded()) return;

                    mtreeNodeView.setVisibility(View.VISIBLE);

                    mChapters = (List<Chapter>) data;
                    if (mChapters != null) {
                        if (mChapters.size() > 0) {
                            try {
                                // An empty JSON makes the background task return true without
                                // touching mTreeModels, so the tree keeps its previous models.
                                final String json = ChapterExerciseConverter.toKnowledgeJson(mChapters);
                                mLoadTask = new AsyncTask<String, Void, Boolean>() {
                                    @Override
                                    protected Boolean doInBackground(String... params) {
                                        boolean isSuccess = false;
                                        if (!TextUtils.isEmpty(json)) {
                                            // Cleared before the request, so a failed request
                                            // leaves no old models for refreshTree.
                                            mTreeModels = null;
                                            try {
                                                // The request reads mMaterialId rather than the
                                                // materialId argument. Both callers set them to the
                                                // same material first.
                                                Response response = CommonDataLoader.getInstance().getKnowledgeQuestionInfo(mBookId, mMaterialId, json, mActivity, ChapterExerciseFragmentV2.this);
                                                if (response.isSuccessful()) {
                                                    String result = response.body().string();
                                                    JSONObject obj = new JSONObject(result);
                                                    JSONArray array = obj.optJSONArray("data");
                                                    Gson gson = new Gson();
                                                    Type type = new TypeToken<Map<String, KnowledgeQuestionInfo>>() {
                                                    }.getType();
                                                    // Only the first element of the data array is read,
                                                    // as a map from knowledge id to counts. A missing
                                                    // array or a non-map element throws, is caught
                                                    // below, and leaves isSuccess false.
                                                    Map<String, KnowledgeQuestionInfo> map = gson.fromJson(array.get(0).toString(), type);

                                                    LocalLog.d(this, "Has got knowledge question info, size=" + map.size());

                                                    List<String> ids = new ArrayList<>();
                                                    Set<Map.Entry<String, KnowledgeQuestionInfo>> entries = map.entrySet();
                                                    for (Map.Entry<String, KnowledgeQuestionInfo> entry : entries) {
                                                        String key = entry.getKey();
                                                        ids.add(key);
                                                    }
                                                    // Loads the stored knowledge rows for the returned
                                                    // ids and copies counts onto the row whose id
                                                    // matches the key. For example, entry "12" with
                                                    // question_total 30, done_total 5 and err_total 2
                                                    // sets those totals on knowledge 12. A key that is
                                                    // not a number throws and ends the task as a
                                                    // failure.
                                                    List<Knowledge> knowledges = KnowledgeStorage.getInstance().getKnowledgesByIds(ids);
                                                    for (Map.Entry<String, KnowledgeQuestionInfo> entry : entries) {
                                                        String id = entry.getKey();
                                                        KnowledgeQuestionInfo info = entry.getValue();
                                                        for (Knowledge knowledge : knowledges) {
                                                            if (knowledge.getId().equals(Long.valueOf(id))) {
                                                                knowledge.setQuestion_total(info.question_total);
                                                                knowledge.setDone_total(info.done_total);
                                                                knowledge.setError_total(info.err_total);
                                                            }
                                                        }
                                                    }


                                                    // The counts are saved before the tree models are
                                                    // built from mChapters.
                                                    KnowledgeStorage.getInstance().saveKnowledges(knowledges);

                                                    isSuccess = true;


                                                    mTreeModels = ChapterExerciseConverter.toTreeModels(mChapters);
                                                    isSuccess = true;
                                                } else {
                                                    // A response outside the 2xx range is closed, and
                                                    // the task reports failure.
                                                    response.close();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            isSuccess = true;
                                        }

                                        return isSuccess;
                                    }


                                    @Override
                                    protected void onPostExecute(Boolean success) {
                                        super.onPostExecute(success);
                                        // The tree is refreshed whatever the task returned.
                                        refreshTree();
                                    }
                                };
                                // The argument is not read; doInBackground uses the captured json
                                // instead.
                                mLoadTask.execute(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // This calls the handler's own onDataFail, and only when the tree
                                // has no rows, so a failed conversion on reload leaves the old
                                // tree on screen.
                                if (mTreeAdapter != null && mTreeAdapter.getCount() <= 0) {
                                    onDataFail(DataFailType.DATA_FAIL);
                                    hideLoading();
                                }
                            }

                        } else {
                            // An empty chapter list is shown as no content through the same
                            // failure path.
                            onDataFail(DataFailType.DATA_EMPTY);
                        }

                    }
                }

                @Override
                public void onDataFail(DataFailType type) {
                    mtreeNodeView.setVisibility(View.GONE);
                    hideLoading();
                    // With the flag cleared, the next successful load replaces the tree models
                    // instead of refreshing them.
                    mActivity.mNeedRefresh = false;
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




        /**
         * Builds the drop-down list of materials that setupCheckTitle hosts in the filter view;
         * the title container starts hidden.
         */
        private void setupMaterialList() {
            mMaterialTitleContainer.setOnClickListener(this);
            mMaterialTitleContainer.setVisibility(View.GONE);
            mMaterials = new ArrayList<>();
            mMaterialListView = new ListView(mActivity);
            ColorDrawable colorDrawable = new ColorDrawable();
            // An opaque light-gray line, one pixel high, separates material rows.
            colorDrawable.setColor(0xffdbdbdb);
            mMaterialListView.setDivider(colorDrawable);
            mMaterialListView.setDividerHeight(1);
            mMaterialAdapter = new MaterialeAdapter(mActivity, mMaterials);
            mMaterialListView.setAdapter(mMaterialAdapter);
            mMaterialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mSelectedIndex = position;
                    Materiale materiale = (Materiale) mMaterialAdapter.getItem(position);

                    // Reselecting the current material closes the filter with no reload.
                    if (materiale.getId() == mSelectedMaterialId) {
                        // the selected material was picked again
                        mCheckTitle.setChecked(false);
                    } else {
                        // Marks a pending reload. The chapters load in onMoveOutEnd once the
                        // filter has finished closing, not here.
                        mNeedReload = false;
                        mMaterialAdapter.setSelectedPosition(position);
                        mCheckTitle.setChecked(false);
                        mSelectedMaterialId = materiale.getId();
                        mCheckTitle.setText(materiale.getName());
                        mMaterialAdapter.notifyDataSetChanged();
                        mMaterialId = String.valueOf(mMaterials.get(position).getId());
                    }
                }
            });
        }

        private void setupCheckTitle(View view) {
            TextView tvMaterialTitle = (TextView) view.findViewById(R.id.tv_material_title);
            ImageView ivMaterialIcon = (ImageView) view.findViewById(R.id.iv_arrow);
            mCheckTitle = new CheckTitle(mActivity, tvMaterialTitle, ivMaterialIcon);
            // Depends on mMaterialListView, so setupMaterialList must run first.
            mFilterSubject.setContentView(mMaterialListView, 0, 300);
            mCheckTitle.setFilterView(mFilterSubject);
            // A tap on the filter's background closes it.
            mFilterSubject.setFilterBgClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckTitle.setChecked(false);
                }
            });
            mFilterSubject.setOnAnimationEndListener(new FilterView.OnAnimationEndListener() {
                @Override
                public void onMoveOutEnd() {
                    // Only a pending material change reloads. The flag is reset first so that
                    // later close animations do nothing; then chapters load for
                    // mSelectedMaterialId.
                    if (!mNeedReload) {
                        mNeedReload = true;
                        mErrorPage.show(false);
                        loadChapters(String.valueOf(mSelectedMaterialId));
                        Log.w(logTag, "test_13 onMoveOutEnd()");
                    }
                }

                @Override
                public void onMoveInEnd() {

                }
            });
        }

        private void setupTreeAdapter() {
            // The saved homework record marks its chapter in the tree.
            mTreeAdapter = new ChapterExerciseTreeAdapter(mtreeNodeView, mActivity, 0);
            if (mHomework != null) {
                mTreeAdapter.setCurrentChapterId(mHomework.chapterId);
            }
            mTreeAdapter.setOnPracticeClickListener(this);
            mTreeAdapter.setOnTreeNodeClickListener(this);
            mtreeNodeView.setAdapter(mTreeAdapter);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_material_title_container:
                    mCheckTitle.toggle();
                    break;
            }
        }

        /**
         * Entry point of the chapter tab's load chain, also called by onResume and the error page.
         * It fetches materials for the current category, then showMaterials picks one and calls
         * loadChapters.
         */
        public void loadMaterials() {
            showLoading();
            mCategory = EduPrefStore.getInstance().getBoxCategoryId(mActivity);
            CommonDataLoader.getInstance().getMaterials(mActivity, this, mCategory, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    mMaterials = (List<Materiale>) data;
                    // No materials ends the chain with an error page and clears the refresh flag.
                    if (mMaterials == null || mMaterials.size() <= 0) {
                        hideLoading();
                        mErrorPage.setErrorDest("没有对应教材").show(true);
                        mActivity.mNeedRefresh = false;
                        return;
                    }

                    LocalLog.d(this, "book got. size=" + mMaterials.size());
                    // Successful results are cached so the DATA_NO_NET branch can fall back to
                    // getMaterialesByCategory for the same category.
                    MaterialeStorage.getInstance().saveMateriales(mMaterials);
                    showMaterials();
                }

                @Override
                public void onDataFail(DataFailType type) {
                    LocalLog.e(this, "book got fail." + type.getDescription());
                    hideLoading();
                    mActivity.mNeedRefresh = false;
                    switch (type) {
                        case DATA_FAIL:
                            mErrorPage.setErrorDest(getResources().getString(R.string.common_unknown_error)).show(true);
                            // Failures other than no network disable the material picker.
                            mCheckTitle.available(false);

                            break;
                        case DATA_EMPTY:
                            mErrorPage.setErrorDest(getResources().getString(R.string.common_no_content)).show(true);
                            mCheckTitle.available(false);
                            break;
                        case DATA_NO_NET:
                            mMaterials = MaterialeStorage.getInstance().getMaterialesByCategory(mCategory);
                            // An empty cache ends here with an error. Otherwise showMaterials
                            // continues to loadChapters just as it does online.
                            if (mMaterials == null || mMaterials.size() <= 0) {
                                hideLoading();
                                mErrorPage.setErrorDest("没有对应教材").show(true);
                                mCheckTitle.available(false);
                                break;
                            }
                            showMaterials();
                            break;
                    }
                }
            });
        }

        private void showMaterials() {
            // With exactly one material, the picker is disabled and the adapter keeps its old
            // data. With more than one, the adapter gets the new list.
            if (mMaterials.size() == 1) {
                mCheckTitle.available(false);
            } else {
                mCheckTitle.available(true);
                mMaterialAdapter.setData(mMaterials);
                mMaterialAdapter.notifyDataSetChanged();
            }

            if (mMaterials.size() > 0) {
                // Keeps the earlier pick while it still exists. For example, index 3 after a
                // reload that returns two materials falls back to 0.
                if (mSelectedIndex >= mMaterials.size()) {
                    mSelectedIndex = 0;
                }
                mMaterialId = String.valueOf(mMaterials.get(mSelectedIndex).getId());
                mSelectedMaterialId = mMaterials.get(mSelectedIndex).getId();
                mCheckTitle.setText(mMaterials.get(mSelectedIndex).getName());
                mMaterialAdapter.setSelectedPosition(mSelectedIndex);
                mMaterialAdapter.notifyDataSetChanged();
            }
            // Always continues with the chapters of the selected material.
            loadChapters(mMaterialId);
        }

        @Override
        public int getLoadingViewId() {
            return R.id.view_loading;
        }

        @Override
        public void onPracticeClick(ExerciseTreeModel.ChapterOrKnowledge chapterOrKnowledge, int treeType) {
            if (shouldBlock(chapterOrKnowledge, treeType)) {
                if (!hasPermission()) {
                    showActivateDialog();
                    return;
                }
            }

            // The NeedSelectQNum property, default "0", decides whether a chapter outside the
            // saved homework opens the question-count picker ("1") or the exercise directly.
            String needSelectQNum = PropertiesUtils.getInstance().getProperties(mActivity, Constants.PROPERTIES_FILE_NAME).getProperty("NeedSelectQNum", "0");

            // Knowledge nodes are sent with class id 2, chapters with 1.
            int chapterId = (int) chapterOrKnowledge.id.intValue();
            int classId = chapterOrKnowledge.isKnowledge() ? 2 : 1;
            // The chapter of the saved homework reopens its exercise with that record and skips
            // the count picker.
            if (isCurrentChapter(chapterId)) {
                ActUtils.toExerciseAct(mActivity, Long.valueOf(mMaterialId), chapterId, classId, 2, 2, mTitle + "·" + chapterOrKnowledge.name, mHomework, false);
            } else {
                if (needSelectQNum.equals("1")) {
                    ActUtils.toSelectQueNumForChapterExerciseActivity(mActivity, Long.valueOf(mMaterialId), chapterId, classId, 2, 2, mTitle, chapterOrKnowledge.done_total, chapterOrKnowledge.question_total, false);
                } else {
                    ActUtils.toExerciseAct(mActivity, Long.valueOf(mMaterialId), chapterId, classId, 2, 2, mTitle + "·" + chapterOrKnowledge.name, false);

                }
            }
        }

        private boolean isCurrentChapter(int chapterId) {
            // Returns false when no homework record exists.
            if (mHomework != null && mHomework.chapterId == chapterId) {
                return true;
            }
            return false;
        }

        private boolean shouldBlock(ExerciseTreeModel.ChapterOrKnowledge chapterOrKnowledge, int type) {
            return false;
        }

        @Override
        public void onTreeNodeClick(Node node, int index) {

        }

        /**
         * 计算权限
         *
         * @return 是否有权限
         */
        private boolean hasPermission() {
            LogUtils.d(logTag, "checkPermission: " + mPermission);
            // Permitted for 0 and 1; any other value leads to the activate dialog.
            return mPermission == 0 || mPermission == 1;
        }

        private void showActivateDialog() {
            GlobalUtils.onEventProxy(mActivity, "Other_BUY_Active");
            // Confirm opens the payment page. Both buttons report an event through GlobalUtils.
            DialogUtil.showAlertDialog(mActivity, "提示", "该题库未激活,确定激活吗？", "确定", "取消", new Runnable() {
                @Override
                public void run() {
                    ActUtils.toPayWebAct(mActivity, false);
                    GlobalUtils.onEventProxy(mActivity, "POP_BUY_Activate");
                }
            }, new Runnable() {
                @Override
                public void run() {
                    GlobalUtils.onEventProxy(mActivity, "POP_BUY_Cancel");
                }
            });
        }

        /**
         * Only a homework submission matters here: it flags the activity so that onResume reloads
         * the tree.
         */
        public void onEventMainThread(CommonMessage msg) {
            LogUtils.d(ChapterExerciseFragmentV2.this, "onEventMainThread msg=" + msg.type);
            switch (msg.type) {
                case ON_HOMEWORK_SUBMIT_SUCCESSFUL:
                    mActivity.mNeedRefresh = true;
                    break;
            }
        }

        public void onEventMainThread(PayMessage msg) {
            switch (msg.type) {
                case PAY_SUCCESS:
                case WX_PAY_SUCCESS:
                    // Either kind of payment success marks the bank as permitted in this fragment
                    // without re-reading storage.
                    mPermission = 1;
                    break;
            }
        }


        private BroadcastReceiver mChapterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "com.android.tiku.action.UPDATE_CHAPTER_LIST")) {
                    // Rereads the saved homework record. With no record, the current chapter id
                    // becomes 0. The list then redraws without reloading data.
                    mHomework = EduPrefStore.getChapterHomeworkRecord(mActivity, Long.valueOf(mBookId));
                    if (mHomework == null) {
                        mTreeAdapter.setCurrentChapterId(0);
                    } else {
                        mTreeAdapter.setCurrentChapterId(mHomework.chapterId);
                    }
                    mTreeAdapter.notifyDataSetChanged();
                }
            }
        };


        private void refreshTree() {
            try {
                // After a submission, the adapter refreshes its existing models; otherwise it
                // replaces them. In both cases the flag is cleared and loading is hidden.
                if (mActivity.mNeedRefresh) {
                    mTreeAdapter.refreshTreeModels(mTreeModels);
                } else {
                    mTreeAdapter.setTreeModels(mTreeModels);
                }
                mTreeAdapter.notifyDataSetChanged();

                mActivity.mNeedRefresh = false;
                hideLoading();
            } catch (NullPointerException e) {
                e.printStackTrace();
                hideLoading();
                mErrorPage.setErrorDest("未知的错误").show(true);
            }
        }

        private void loadBanner() {
            // Only the first returned banner is shown; a failure just logs the category.
            CommonDataLoader.getInstance().loadBanners(mActivity, this, "1", EduPrefStore.getInstance().getBoxCategoryId(mActivity), "2", new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    if (data != null) {
                        List<Banner> banners = (List<Banner>) data;
                        if (banners.size() > 0) {
                            Banner banner = banners.get(0);
                            showBanner(banner);
                        }
                    }
                }

                @Override
                public void onDataFail(DataFailType type) {
                    LogUtils.w("No banner with current category=" + EduPrefStore.getInstance().getBoxCategoryId(mActivity));
                }
            });
        }

        private void showBanner(final Banner banner) {
            // Banners that are not available are skipped, and the image is left untouched.
            if (!banner.isAvailable()) {
                return;
            }
            mAdImage.setVisibility(View.VISIBLE);

            // Picasso loads banner.path into the image asynchronously, and a tap follows the
            // banner through Banner.jumpByBanner.
            Picasso.with(mActivity).load(banner.path).into(mAdImage);

            mAdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Banner.jumpByBanner(mActivity, banner);
                }
            });
        }
    }

    /**
     * 精讲章节
     */
    public static class EssenceChapterFragment extends BaseFragment implements AdapterView.OnItemClickListener {

        private Activity mActivity;
        private HistoryRealAdapter mAdapter;
        @Bind(R.id.listview)
        ListView listview;
        @Bind(R.id.error_page)
        CryErrorPage mErrorPage;
        /**
         * Posted for each pull-up load and removed when that load ends. If it fires first, the
         * footer is completed with code 1 and a timeout toast shows.
         */
        protected Runnable mTimeoutRunnable;
        private final int mTimeoutMillis = 8 * 1000;
        /**
         * Start row for the next pull-up load. After each result it is set to the number of papers
         * held.
         */
        private int mOffset = 0;
        /**
         * All papers loaded so far. The list is cleared only when a load from row 0 returns data.
         */
        private List<PaperInfo> mPapers = new ArrayList<>();
        private String mBoxId;
        @Bind(R.id.ptr_flyt_top)
        protected PtrFrameLayout ptrFrameLayout;
        /**
         * Decides whether locked papers open; updatePermission sets it from stored permission.
         */
        private boolean mHasPermission = false;
        private boolean mFirstLoad = true;
        /**
         * A box with this id gets a different activation prompt.
         */
        private String mFreeBoxId = "775";

        @Bind(R.id.tv_arrow_title)
        TextView mTvArrowTitle;

        public EssenceChapterFragment() {
            // Built before any views are bound. It runs only after onUpLoadBegin posts it, by
            // which time ptrFrameLayout is bound.
            mTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    ptrFrameLayout.upLoadComplete(1);
                    ToastUtils.showShort(mActivity, "网络连接超时");
                }
            };
        }

        public static EssenceChapterFragment newInstance() {
            Bundle args = new Bundle();
            EssenceChapterFragment fragment = new EssenceChapterFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.frg_essence_chapter, container, false);
            ButterKnife.bind(this, view);
            setupViews();
            initPullRefresh();
            setupExtras();

            mBoxId = EduPrefStore.getInstance().getCurrentBoxId(mActivity);
            // No box id gives a null key; otherwise the key is formed from the user id and the box
            // id.
            String permKey = TextUtils.isEmpty(mBoxId) ? null
                    : StringUtils.intToString(UserHelper.getUserId(mActivity).intValue(), Long.valueOf(mBoxId));
            Permission permission = PermissionStorage.getInstance().getPermission(permKey);
            updatePermission(permission);

            setupList();
            // Loads from row 0 only when there is network and a box id. Without network, the error
            // page shows at once.
            if (NetUtils.isNetConnected(mActivity)) {
                if (!TextUtils.isEmpty(mBoxId)) {
                    showLoading();
                    loadPapers("0");
                }
            } else {
                showError(R.string.common_no_net);
            }
            // Registered on the activity and removed in onDestroyView, so it matches this view's
            // lifetime.
            mActivity.registerReceiver(mUpdateReceiver, new IntentFilter("com.android.tiku.action.UPDATE_PAPER_LIST"));

            return view;
        }


        @Override
        public void onDestroyView() {
            super.onDestroyView();
            mActivity.unregisterReceiver(mUpdateReceiver);
        }

        protected void setupExtras() {

        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mActivity = (Activity) context;
        }

        private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "com.android.tiku.action.UPDATE_PAPER_LIST")) {
                    // A paper-list broadcast only redraws the adapter; the data is not reloaded.
                    applyThemeIfEnabled(mHasPermission).notifyDataSetChanged();
                }
            }
        };

        /**
         * Creates the adapter once and reuses it afterwards. hasPerm and the box id (0 when empty)
         * are passed only when it is created.
         */
        protected BaseAdapter applyThemeIfEnabled(boolean hasPerm) {
            BaseAdapter adapter;
            if (mAdapter != null) {
                adapter = mAdapter;
            } else {
                adapter = mAdapter = new HistoryRealAdapter(mActivity, hasPerm, TextUtils.isEmpty(mBoxId) ? 0 : Long.valueOf(mBoxId));
            }
            return adapter;
        }

        protected String getPaperType() {
            // The paper type sent with each list request. openPaper compares it with "7" to get
            // the flag it passes on.
            return "5";
        }


        protected void refreshList(List<PaperInfo> papers) {
            // Requires mAdapter, which setupList creates before any load starts.
            mAdapter.setData(papers);
            mAdapter.notifyDataSetChanged();
        }

        protected void initPullRefresh() {

            // Pull-up loading is on, while pull-down refresh does nothing.
            ptrFrameLayout.setFooterEnable(true);
            ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout refreshView) {

                }

                @Override
                public void onUpLoadBegin(PtrFrameLayout upLoadView) {
                    // Loads the next page from mOffset and arms the 8-second timeout.
                    loadPapers(String.valueOf(mOffset));
                    ptrFrameLayout.postDelayed(mTimeoutRunnable, mTimeoutMillis);
                }

                @Override
                public void onContentScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }

        private void setupList() {
            listview.setOnItemClickListener(this);
            listview.setAdapter(applyThemeIfEnabled(mHasPermission));
        }

        private void setupViews() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PaperInfo info = null;
            try {
                // Positions include list headers, so those are subtracted. A position outside
                // mPapers is ignored.
                info = mPapers.get(position - listview.getHeaderViewsCount());
            } catch (IndexOutOfBoundsException e) {
                return;
            }

            // A locked paper opens only with permission; otherwise the activate dialog shows.
            // Every paper that opens needs network.
            if (1 == info.is_lock) {
                if (mHasPermission) {
                    if (!NetUtils.isNetConnected(mActivity)) {
                        ToastUtils.showShort(mActivity, getString(R.string.common_no_net));
                        return;
                    }
                    openPaper(info);
                } else {
                    showActivateDialog();
                }
            } else {
                if (!NetUtils.isNetConnected(mActivity)) {
                    ToastUtils.showShort(mActivity, getString(R.string.common_no_net));
                    return;
                }
                openPaper(info);
            }
        }


        private void openPaper(PaperInfo info) {
            // If the saved exercise for this box and paper type is this paper, it resumes with the
            // saved record. Otherwise the paper's brief page opens.
            long exerciseId = EduPrefStore.getPaperExerciseId(mActivity, Long.valueOf(mBoxId), info.type);
            if (exerciseId == Long.valueOf(info.id)) {
                PaperExerciseRecord record = EduPrefStore.getPaperExerciseRecord(mActivity, Long.valueOf(mBoxId), info.type);
                ActUtils.toPaperAct(mActivity, false, Long.parseLong(info.id), info.type, info.sch_id, record.exerciseMode, getPaperType().equals("7"), record);
            } else {
                ActUtils.toPaperBriefAct(mActivity, false, info, getPaperType().equals("7"), "精讲章节");
            }
        }

        private void showActivateDialog() {
            GlobalUtils.onEventProxy(mActivity, "Other_BUY_Active");
            String boxId = EduPrefStore.getInstance().getCurrentBoxId(mActivity);
            String content;
            // The box matching mFreeBoxId gets its own prompt text. Any other box, or none, gets
            // the general one.
            if (!TextUtils.isEmpty(boxId) && boxId.equals(mFreeBoxId)) {
                content = "激活题库可获得五套密卷和海量视频解析，确定激活吗？";
            } else {
                content = "该题库未激活,确定激活吗？";
            }

            DialogUtil.showAlertDialog(mActivity, "提示", content, "确定", "取消", new Runnable() {
                @Override
                public void run() {
                    // MobclickAgent, HiidoUtil and GlobalUtils each record the confirm before the
                    // payment page opens.
                    MobclickAgent.onEvent(mActivity, "Activate_4");
                    HiidoUtil.onEvent(mActivity, "Activate_4");
                    GlobalUtils.onEventProxy(mActivity, "POP_BUY_Activate");
                    ActUtils.toPayWebAct(mActivity, false);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    GlobalUtils.onEventProxy(mActivity, "POP_BUY_Cancel");
                }
            });
        }

        /**
         * Payment success only shows loading. The permission reload waits for
         * PAY_SUCCESS_PERMISSION_UPDATE_DONE, and failures are only logged.
         */
        public void onEventMainThread(PayMessage msg) {
            switch (msg.type) {
                case PAY_SUCCESS:
                case WX_PAY_SUCCESS:
                    showLoading();
                    LogUtils.d(EssenceChapterFragment.this, "onEventMainThread, PAY_SUCCESS");
                    break;
                case PAY_SUCCESS_PERMISSION_UPDATE_DONE:
                    LogUtils.d(EssenceChapterFragment.this, "onEventMainThread, PAY_SUCCESS_PERMISSION_UPDATE_DONE");
                    reloadPermission();
                    break;
                case PAY_FAIL:
                case WX_PAY_FAIL:
                    LogUtils.d(EssenceChapterFragment.this, "onEventMainThread, PAY_FAIL");
                    break;
            }
        }

        private void reloadPermission() {
            try {
                // Rereads stored permission and reloads from row 0. Exceptions, such as
                // Long.valueOf on an empty mBoxId, are logged and end the reload.
                String key = StringUtils.intToString(UserHelper.getUserId(mActivity).intValue(), Long.valueOf(mBoxId));
                Permission permission = PermissionStorage.getInstance().getPermission(key);
                updatePermission(permission);
                if (NetUtils.isNetConnected(mActivity)) {
                    if (!TextUtils.isEmpty(mBoxId)) {
                        showLoading();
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

        private void updatePermission(Permission permission) {
            // Any non-null primary permission grants access. Otherwise the PermissionTwo list
            // decides: with two or more entries, either of the first two grants it; with one, that
            // entry decides. The list must not be empty.
            if (permission != null) {
                if (permission.getPermisson() != null) {
                    mHasPermission = true;
                } else {
                    List<PermissionTwo> permissions = permission.getPermissionTwos();

                    if (permissions.size() > 1) {
                        mHasPermission = permissions.get(0).getPermission() || permissions.get(1).getPermission();
                        return;
                    }

                    if (permissions.get(0).getPermission()) {
                        mHasPermission = true;
                    } else {
                        mHasPermission = false;
                    }
                }
            } else {
                mHasPermission = false;
            }
        }

        protected void loadPapers(final String from) {
            Map<String, String> map = new HashMap<>();
            map.put("token", UserHelper.getUserPassport(mActivity));
            map.put("boxId", mBoxId);
            map.put("paper_type", getPaperType());
            map.put("from", from);
            // Requests pages of 15 rows, starting at the from row.
            map.put("rows", "15");
            CourseDataLoader.getInstance().getPaperList(mActivity, this, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    // Results reach onPapersLoaded only while isAdded() holds; failures are always
                    // handled.
                    if (isAdded()) {
                        // A page from row 0 replaces the list; other pages are appended.
                        if ("0".equals(from)) mPapers.clear();
                        onPapersLoaded(data);
                    }
                }

                @Override
                public void onDataFail(DataFailType type) {
                    if (isAdded()) {
                        onPapersFailed(type);
                    }
                }
            }, map);
        }

        protected void onPapersLoaded(Object data) {
            // Clears the loading dialog and the timeout, appends the papers, then sets mOffset.
            // For example, 15 papers on the first load give mOffset 15, and a pull-up returning 7
            // makes it 22. Null data completes the footer with code 2 and keeps the list.
            dismissDialogFragment(BaseFullLoadingFragment.class);
            ptrFrameLayout.removeCallbacks(mTimeoutRunnable);
            if (data != null) {
                List<PaperInfo> infoList = (List<PaperInfo>) data;
                mPapers.addAll(infoList);
                refreshList(mPapers);
                ptrFrameLayout.setVisibility(View.VISIBLE);
                mErrorPage.show(false);
                ptrFrameLayout.upLoadComplete(0);
            } else {
                ptrFrameLayout.upLoadComplete(2);
            }
            mOffset = mPapers.size();
            if (mPapers.size() == 0) {
                showError(R.string.common_no_content);
            }
        }

        /**
         * A failure keeps the papers already shown; the error page appears only when none are
         * held.
         */
        protected void onPapersFailed(DataFailType type) {
            hideLoading();
            ptrFrameLayout.removeCallbacks(mTimeoutRunnable);
            ptrFrameLayout.upLoadComplete(2);
            if (mPapers.size() == 0) {
                showError(R.string.common_no_content);
            }
        }


        private void showError(int msgId) {
            // Hides the list frame and shows the message on the error page. onPapersLoaded
            // reverses this when papers arrive.
            ptrFrameLayout.setVisibility(View.GONE);
            mErrorPage.setErrorDest(getResources().getString(msgId)).show(true);
        }
    }
}
