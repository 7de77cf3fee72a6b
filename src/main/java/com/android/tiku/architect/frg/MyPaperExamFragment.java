/*
 * Shows the user's papers in an expandable list, one group per question box, and opens or resumes
 * a paper when a child button is tapped. PaperExamPresenter loads the data in three chained
 * asynchronous steps: the user's paper list, then the course tree, then the question boxes of
 * every course in parallel. Once every course has answered, it matches papers to boxes by category
 * id and reports through OnRefreshViewEvent. The fragment's listener turns these events into the
 * loading dialog, the list, the empty view or the error page. Each call to loadQuestionBoxes
 * resets the presenter's shared lists and counters, and a generation number makes it drop
 * per-course replies from an earlier load.
 */
package com.android.tiku.architect.frg;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.activity.DownloadEduappActivity;
import com.android.tiku.architect.adapter.PaperExamAdapter;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.dataconverter.CategoriesDataConverter;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.PaperExerciseRecord;
import com.android.tiku.architect.model.PaperInfo;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.storage.bean.CourseSecond;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getPageTitle and getFromType are protected hooks; a from-type of "7" flips the flag passed to
 * both paper screens in startPaper.
 */
public class MyPaperExamFragment extends BaseFragment
{
    /**
     * The bound fields are filled by ButterKnife.bind in onCreateView and stay null until then.
     */
    @Bind(R.id.expandListview)
    ExpandableListView expandListview;
    @Bind(R.id.error_page)
    CryErrorPage mErrorPage;
    @Bind(R.id.text_tips)
            TextView text_tips;
    @Bind(R.id.empty_view)
    View empty_view;
    @Bind(R.id.go_to_home)
    TextView go_to_home;
    @Bind(R.id.text_empty_tips)
    TextView text_empty_tips;

    /**
     * Stays null until the first showPapers, so childClickListener can only fire after that.
     */
    PaperExamAdapter adapter;
    PaperExamPresenter presenter;

    public static MyPaperExamFragment newInstance()
    {
        return new MyPaperExamFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frg_my_record_course, container, false);

        // Must come before the listener setup below, which dereferences the bound fields.
        ButterKnife.bind(this, view);

        // Tapping the error page hides it and starts a full reload through the same path as
        // loadData.
        mErrorPage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mErrorPage.show(false);
                loadData2();
            }
        });

        // The listener must be set before any load starts, because the presenter skips every
        // callback while it is null.
        presenter = new PaperExamPresenter(getContext());
        presenter.setRefreshListener(refreshListener);

        text_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadEduappActivity.start(getActivity(), "试卷详情");
            }
        });

        go_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActUtils.startHomeAct(getActivity(),0);
            }
        });

        text_empty_tips.setText("您尚未有试卷，请前往选课");
        return view;
    }


    @Override
    protected void loadData()
    {
        loadData2();
    }

    /**
     * Reads the box and paper for the tapped position from the adapter, whose groups match
     * visibleBoxes and papersByBox index for index.
     */
    private PaperExamAdapter.OnChildBtnClickListener childClickListener = new PaperExamAdapter.OnChildBtnClickListener()
    {
        @Override
        public void onChildBtnClick(View v, int groupPosition, int childPosition)
        {
            QuestionBox box = adapter.getQuestionBox(groupPosition);
            PaperInfo info = adapter.getPaperInfo(groupPosition, childPosition);
            startPaper(box.getId(), info);

            MobclickAgent.onEvent(getContext(), "Tiku_wodekecheng_kaishizuoti");
            HiidoUtil.onEvent(getContext(), "Tiku_wodekecheng_kaishizuoti");

        }
    };

    /**
     * paperInfo.id must be a numeric string, since it is parsed with Long.valueOf and
     * Long.parseLong. For example, if the saved exercise id for this box and type is 1203 and
     * paperInfo.id is "1203", the saved record and its exercise mode reopen the paper; any other
     * saved id opens the brief screen instead.
     */
    private void startPaper(long qbId, PaperInfo paperInfo){
        // Resume the saved exercise if it belongs to this paper, otherwise open the paper brief
        long lastPaperId = EduPrefStore.getPaperExerciseId(getActivity(), qbId, paperInfo.type);
        if (lastPaperId == Long.valueOf(paperInfo.id)
                ){
            PaperExerciseRecord record = EduPrefStore.getPaperExerciseRecord(getActivity(), qbId, paperInfo.type);
            // For this class getFromType returns "3", so the flag passed here is false.
            ActUtils.toPaperAct(getActivity(), false, Long.parseLong(paperInfo.id), paperInfo.type, paperInfo.sch_id, record.exerciseMode,
                    getFromType().equals("7"), record);
        } else {
            ActUtils.toPaperBriefAct(getActivity(), false, paperInfo,
                    getFromType().equals("7"), getPageTitle());
        }
    }

    protected String getPageTitle(){
        return "试卷详情";
    }

    protected String getFromType(){
        return "3";
    }



    /**
     * The fragment itself is passed as the IEnvironment the loaders need.
     */
    private void loadData2(){
        presenter.loadQuestionBoxes(MyPaperExamFragment.this);
    }

    private PaperExamPresenter.OnRefreshViewEvent refreshListener = new PaperExamPresenter.OnRefreshViewEvent()
    {
        @Override
        public void showLoading()
        {
            showDialogFragment(BaseFullLoadingFragment.class);
        }

        @Override
        public void hideLoading()
        {
            dismissDialogFragment(BaseFullLoadingFragment.class);
        }

        // boxes and papersByBox are parallel lists: group i shows box i with the papers in entry
        // i. A new adapter is built on each load, the group arrow is removed and every group is
        // expanded.
        @Override
        public void showPapers(List<QuestionBox> boxes, List<List<PaperInfo>> papersByBox)
        {
            adapter = new PaperExamAdapter(getActivity());
            adapter.setOnChildBtnClickListener(childClickListener);
            adapter.setData(boxes, papersByBox);
            expandListview.setAdapter(adapter);
            expandListview.setGroupIndicator(null);
            for (int i = 0; i < adapter.getGroupCount(); i++)
            {
                expandListview.expandGroup(i);
            }
        }

        @Override
        public void showEmpty()
        {
            // The loading dialog is dismissed here as well, because the empty-paper-list paths
            // call showEmpty without calling hideLoading first.
            dismissDialogFragment(BaseFullLoadingFragment.class);
            mErrorPage.show(false);
            empty_view.setVisibility(View.VISIBLE);
        }

        @Override
        public void showError()
        {
            showNetError();
        }
    };

    public void showNetError()
    {
        dismissDialogFragment(BaseFullLoadingFragment.class);
        // The error text is set and shown only when the page is not already visible.
        if (!mErrorPage.isShown())
        {
            mErrorPage.setErrorDest(getResources().getString(R.string.common_no_net)).show(true);
        }
    }

    /**
     * Holds the state of one load at a time; all its lists are rebuilt from scratch on each
     * loadQuestionBoxes.
     */
    public static class PaperExamPresenter
    {
        /**
         * courseCount is the number of courses in the tree, and loadedCourseCount is the number of
         * per-course replies counted so far; grouping runs when they become equal.
         */
        private int courseCount = 0;
        private int loadedCourseCount = 0;
        /**
         * Increased on each load, so per-course replies tagged with an older value are ignored.
         */
        private int loadGeneration = 0;
        /**
         * Keyed by the box id truncated to int; a box id seen twice keeps the last box.
         */
        private Map<Integer, QuestionBox> questionBoxById = new HashMap<Integer, QuestionBox>();
        private List<QuestionBox> questionBoxes = new ArrayList<QuestionBox>();

        private List<QuestionBox> selectedBoxes = new ArrayList<QuestionBox>();
        /**
         * visibleBoxes and papersByBox are filled together, so index i in one always pairs with
         * index i in the other.
         */
        private List<QuestionBox> visibleBoxes = new ArrayList<QuestionBox>();

        private List<List<PaperInfo>> papersByBox = new ArrayList<List<PaperInfo>>();
        private List<PaperInfo> allPapers = new ArrayList<PaperInfo>();
        /**
         * The ids in the order the boxes arrived, duplicates included, filled by
         * indexQuestionBoxes.
         */
        int[] questionIds;

        private Context context;
        private OnRefreshViewEvent listener;


        public void setRefreshListener(OnRefreshViewEvent listener)
        {
            this.listener = listener;
        }

        public PaperExamPresenter(Context context)
        {
            this.context = context;
        }

        /**
         * Loading is shown first, then every list and counter is reset before the paper list
         * request, so nothing from a previous load leaks into this one.
         */
        public void loadQuestionBoxes(final IEnvironment env)
        {
            if (listener != null)
                listener.showLoading();

            loadGeneration++;
            loadedCourseCount = 0;
            courseCount = 0;
            questionBoxById.clear();
            questionBoxes.clear();
            selectedBoxes.clear();
            visibleBoxes.clear();
            papersByBox.clear();
            allPapers.clear();

            // The request runs with the user's passport.
            CommonDataLoader.getInstance().getUserPaperList(context, env, new IBaseLoadHandler()
            {
                @Override
                public void onDataBack(Object data)
                {
                    if (data != null)
                    {
                        if (data != null)
                        {
                            // The data is taken to be a List of PaperInfo; an empty list ends the
                            // load with the empty view.
                            List<PaperInfo> infos = (List<PaperInfo>) data;
                            if (infos != null && infos.size() > 0)
                            {
                                allPapers.addAll(infos);
                                // Papers are kept for matching later; the next step fetches the
                                // course tree.
                                loadCourses(env);
                            }
                            else if (listener != null)
                            {
                                listener.showEmpty();
                            }
                        }
                        else
                        {
                            if (listener != null)
                                listener.showEmpty();
                        }
                    }
                    else if (listener != null)
                    {
                        listener.showEmpty();
                    }
                }

                @Override
                public void onDataFail(DataFailType failType)
                {
                    LogUtils.e(this, failType.toString());
                    // DATA_EMPTY means the user has no papers and shows the empty view; every
                    // other failure shows the network error page.
                    if (failType == DataFailType.DATA_EMPTY)
                    {
                        if (listener != null)
                        {
                            listener.showEmpty();
                        }
                    }
                    else
                    {
                        if (listener != null)
                            listener.showError();
                    }
                }
            }, UserHelper.getUserPassport(context));
        }

        private void loadCourses(final IEnvironment env)
        {
            CourseDataLoader.getInstance().getCourseTree(context, env, new IBaseLoadHandler()
            {
                @Override
                public void onDataBack(Object data)
                {
                    // courseCount must be set before any per-course request goes out, since each
                    // reply compares against it.
                    List<CourseSecond> categoryInfos = CategoriesDataConverter.toCourseSecondList((List) data);
                    if (categoryInfos.size() > 0)
                    {
                        courseCount = categoryInfos.size();
                        for (CourseSecond second : categoryInfos)
                        {
                            // One request per course goes out at once, and replies may arrive in
                            // any order.
                            loadPapersForCourse(env, second.getId());
                        }
                    }
                    else
                    {
                        if (listener != null)
                        {
                            listener.hideLoading();
                            listener.showEmpty();
                        }
                    }
                }

                @Override
                public void onDataFail(DataFailType failType)
                {
                    if (listener != null)
                        listener.showError();
                }
            }, (String) null);
        }

        private void loadPapersForCourse(final IEnvironment env, long courseId)
        {
            // Captures the load this request belongs to.
            final int generation = loadGeneration;
            CourseDataLoader.getInstance().getQuestionBoxes(context, env, new IBaseLoadHandler()
            {
                @Override
                public void onDataBack(Object data)
                {
                    if (generation != loadGeneration) return;
                    if (data != null)
                    {
                        List<QuestionBox> boxes = (List<QuestionBox>) data;
                        questionBoxes.addAll(boxes);

                        // A null reply also counts as answered; a failed reply is not counted and
                        // only reports the error.
                        loadedCourseCount++;
                    }
                    else
                    {
                        loadedCourseCount++;
                    }

                    // Every course has answered: group the papers by question box
                    if (loadedCourseCount == courseCount)
                    {
                        if (questionBoxes != null && questionBoxes.size() > 0)
                        {
                            indexQuestionBoxes(questionBoxes);
                            // Taking the map's values removes boxes repeated across courses: boxes
                            // with ids 5, 9 and 5 give two selected boxes. Their order follows the
                            // HashMap, not the order of arrival.
                            selectedBoxes.addAll(questionBoxById.values());
                            groupPapersByBox();
                        }
                        else if (listener != null)
                        {
                            listener.hideLoading();
                            listener.showEmpty();
                        }
                    }
                }

                @Override
                public void onDataFail(DataFailType failType)
                {
                    if (generation != loadGeneration) return;
                    if (listener != null)
                        listener.showError();
                }
            }, courseId + "");
        }

        private void indexQuestionBoxes(List<QuestionBox> questionBoxes)
        {
            if (questionBoxes != null && questionBoxes.size() > 0)
            {
                questionIds = new int[questionBoxes.size()];
                for (int i = 0; i < questionBoxes.size(); i++)
                {
                    // getId is a Long that is truncated to int for the key and for questionIds.
                    int boxId = questionBoxes.get(i).getId().intValue();
                    questionBoxById.put(boxId, questionBoxes.get(i));
                    questionIds[i] = boxId;
                }
            }
        }

        /**
         * Builds the visible groups from the selected boxes. For example, with box A in category
         * 10, box B in category 20 and papers in categories 10, 10 and 30, A gets two papers and B
         * gets none, so only A is shown. The paper in category 30 matches no box and is not
         * listed.
         */
        private void groupPapersByBox()
        {
            // This local copy shadows the field of the same name.
            List<PaperInfo> allPapers = this.allPapers;

            if (selectedBoxes != null && selectedBoxes.size() > 0)
            {
                papersByBox.clear();
                for (QuestionBox questionBox : selectedBoxes)
                {
                    List<PaperInfo> paperByBox = new ArrayList<PaperInfo>();

                    for (int j = 0; j < allPapers.size(); j++)
                    {
                        PaperInfo paperInfo = allPapers.get(j);
                        // A paper joins every selected box whose category id matches, so one paper
                        // can appear under several boxes.
                        if (questionBox.getCategory_id().intValue() == paperInfo.category_id)
                        {
                            paperByBox.add(paperInfo);
                        }
                    }
                    if (paperByBox.size() > 0)
                    {
                        visibleBoxes.add(questionBox);
                        papersByBox.add(paperByBox);
                    }
                }

                if (papersByBox.size() == 0)
                {
                    if (listener != null)
                    {
                        listener.hideLoading();
                        listener.showEmpty();
                    }
                }
                else
                {
                    if (listener != null)
                    {


                        listener.hideLoading();
                        listener.showPapers(visibleBoxes, papersByBox);
                    }
                }
            }
            else
            {
                if (listener != null)
                {
                    listener.hideLoading();
                    listener.showEmpty();
                }
            }
        }

        /**
         * After showLoading, a load ends with hideLoading followed by showPapers or showEmpty, or
         * with showError; some empty paths call showEmpty without hideLoading.
         */
        public interface OnRefreshViewEvent
        {
            public void showLoading();

            public void showPapers(List<QuestionBox> boxes, List<List<PaperInfo>> papersByBox);

            public void hideLoading();

            public void showEmpty();

            public void showError();
        }
    }
}
