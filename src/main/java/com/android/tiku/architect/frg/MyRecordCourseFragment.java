/*
 * Shows the user's recorded courses as an expandable list, with one group per question box and the
 * matching courses as its children. The fragment inflates and binds its views, then hands a
 * presenter a callback object and starts the load. The presenter loads in three levels: the user's
 * courses, then the course tree filtered to the second categories those courses use, then one
 * question-box request per matching category. When every box reply has been counted, it groups
 * courses under boxes and reports loaded, empty or error through the callback. The fragment turns
 * these into the list, the empty view or the error page.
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
import com.android.tiku.architect.adapter.RecordCourseAdapter;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.HQCourse;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.storage.bean.Course;
import com.android.tiku.architect.storage.bean.CourseSecond;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import zaltenex.com.offlinecourse.CourseDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyRecordCourseFragment extends BaseFragment {
    RecordCoursePresenter presenter;
    RecordCourseAdapter adapter;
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

    public static MyRecordCourseFragment newInstance() {
        MyRecordCourseFragment fragment = new MyRecordCourseFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment framework adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.frg_my_record_course, container, false);
        ButterKnife.bind(this, view);
        // Tapping the error page hides it and restarts the whole three-level load.
        mErrorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorPage.show(false);
                loadCourses();
            }
        });
        // refreshListener is a field initializer, so it is already set when this line runs even
        // though it is declared further down.
        presenter = new RecordCoursePresenter(getContext());
        presenter.setRefreshViewEvent(refreshListener);
        text_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取录播课下载插件
                DownloadEduappActivity.start(getActivity(),"录播课详情");

            }
        });
        go_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回到首页
                ActUtils.startHomeAct(getActivity(),0);
            }
        });
        // Text shown in the empty view when there are no recorded courses.
        text_empty_tips.setText("您尚未有录播课，请前往选课");
        // The load starts after the presenter has its listener; in the other order the loading and
        // result callbacks would not reach the fragment.
        loadCourses();
        return view;
    }

    @Override
    protected void loadData() {
    }

    private RecordCoursePresenter.OnRefreshViewEvent refreshListener = new RecordCoursePresenter.OnRefreshViewEvent() {
        @Override
        public void showLoading() {
            showDialogFragment(BaseFullLoadingFragment.class);
        }

        @Override
        public void hideLoading() {
            dismissDialogFragment(BaseFullLoadingFragment.class);
        }

        @Override
        public void onCoursesLoaded(List<QuestionBox> products, List<List<HQCourse>> groups) {
            // A new adapter is built on every successful load, so a reload replaces the previous
            // data entirely instead of merging into it.
            adapter = new RecordCourseAdapter(getActivity());
            adapter.setOnChildBtnClickListener(childButtonListener);
            adapter.setData(products, groups);
            expandListview.setAdapter(adapter);
            // Passing null removes the default expand/collapse arrow.
            expandListview.setGroupIndicator(null);
            // Every group is expanded so that all courses are visible at once.
            for (int i = 0; i < adapter.getGroupCount(); i++)
                expandListview.expandGroup(i);
        }

        @Override
        public void onEmpty() {
            // Dismisses the loading dialog itself because the level-1 empty paths call onEmpty
            // without calling hideLoading first.
            dismissDialogFragment(BaseFullLoadingFragment.class);
            mErrorPage.show(false);
            empty_view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError() {
            showNetError();
        }
    };


    @Override
    public void lazyLoad() {

    }

    //第一层加载数据
    private void loadCourses() {
        presenter.loadRecordCourses(MyRecordCourseFragment.this);
    }

    //录播课子列表按钮点击事件
    private RecordCourseAdapter.OnChildBtnClickListener childButtonListener = new RecordCourseAdapter.OnChildBtnClickListener() {

        @Override
        public void onChildBtnClick(View view, int groupPosition, int childPosition) {
            // groupPosition and childPosition index into the adapter's current data, which is the
            // data from the latest onCoursesLoaded.
            HQCourse course = adapter.getCourse(groupPosition, childPosition);
            CourseDetailActivity.start(getActivity(), course.course_id, course.name,"",
                    course.start_time,course.end_time);
        }
    };

    /**
     * Holds the state of one load batch across its asynchronous callbacks. loadRecordCourses must
     * be called first, because it resets everything and bumps loadGeneration.
     */
    public static class RecordCoursePresenter {

        /*
            Context
         */
        private Context context;

        /*
           预计加载数目
        */
        private int expectedCount = 0;

        /*
            加载成功数目
         */
        private int loadedCount = 0;

        /*
            当前加载批次
         */
        private int loadGeneration = 0;

        /*
            二级分类类目
         */
        private Map<Integer, CourseSecond> secondCourseMap = new HashMap<>();

        /*
            试题盒子
         */
        private Map<Integer, QuestionBox> questionBoxMap = new HashMap<>();

        /**
         * Filled by indexQuestionBoxes in the same order as the loaded boxes.
         */
        int[] questionIds;

        private List<QuestionBox> loadedQuestions = new ArrayList<>();

        private List<QuestionBox> pendingBoxes = new ArrayList<>();

        /**
         * Parallel to matchedGroups: the box at index i owns the course list at index i.
         */
        private List<QuestionBox> matchedBoxes = new ArrayList<>();

        private List<List<HQCourse>> matchedGroups = new ArrayList<>();

        /*
            刷新
         */
        private OnRefreshViewEvent listener;

        /**
         * The level-1 result, kept for filtering in level 2 and for grouping in level 3.
         */
        private List<HQCourse> hqCourses = new ArrayList<>();

        public RecordCoursePresenter(Context context) {
            this.context = context;
        }

        public void setRefreshViewEvent(OnRefreshViewEvent listener) {
            this.listener = listener;
        }

        // level 1加载
        public void loadRecordCourses(final IEnvironment environment) {
            if (listener != null) listener.showLoading();
            // Bumping the generation before the resets means that level-3 replies still in flight
            // from an earlier call see a mismatch and are dropped.
            loadGeneration++;
            loadedCount = 0;
            secondCourseMap.clear();
            questionBoxMap.clear();
            // expectedCount stays 0 until level 2 sets it.
            expectedCount = 0;

            loadedQuestions.clear();
            pendingBoxes.clear();

            matchedBoxes.clear();
            matchedGroups.clear();

            hqCourses.clear();

            // The user's passport is passed so the request returns this user's recorded courses.
            CommonDataLoader.getInstance().getRecordCourses(context, environment, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    if (data != null) {
                        List<HQCourse> courses = (List<HQCourse>) data;
                        if (courses != null && courses.size() > 0) {
                            hqCourses.addAll(courses);
                            loadSecondCategories(environment,hqCourses);
                        } else if (listener != null) {
                            listener.onEmpty();
                        }
                    } else {
                        if(listener != null)
                            listener.onEmpty();
                    }
                }

                @Override
                public void onDataFail(DataFailType failType) {
                    LogUtils.e(this, failType.toString());
                    // DATA_EMPTY is reported as an empty list rather than an error; every other
                    // failure type goes to onError.
                    if(failType == DataFailType.DATA_EMPTY){
                        if(listener != null)
                            listener.onEmpty();
                    }else {
                        if(listener != null)
                            listener.onError();
                    }
                }
            }, UserHelper.getUserPassport(context));
        }

        // level 2加载
        private void loadSecondCategories(final IEnvironment environment, final List<HQCourse> hqCourses) {
            // The cast on null fixes which overload of getCourseTree the call resolves to.
            CourseDataLoader.getInstance().getCourseTree(context, environment, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    List<Course> list = (List<Course>) data;
                    // The list is cast without checks and may be null; filterChildren returns an
                    // empty list in that case.
                    List<CourseSecond> secondList = filterChildren(list, hqCourses);
                    if (secondList.size() > 0) {
                        // The total is set before any request is issued, so the completion check
                        // in loadQuestionBoxes cannot be met until every category has replied.
                        expectedCount = secondList.size();
                        for (CourseSecond courseSecond : secondList) {
                            loadQuestionBoxes(environment, courseSecond.getId());
                        }
                    } else if(listener != null){
                        listener.hideLoading();
                        listener.onEmpty();
                    }
                }
                @Override
                public void onDataFail(DataFailType failType) {
                    if(listener != null)
                        listener.onError();
                }
            }, (String) null);
        }

        /**
         * Keeps only the second-level categories the user actually has courses in. For example,
         * courses with (first 3, second 7) and (first 3, second 7) give hqMap {3: {7}}; a tree
         * node with id 3 and children 7 and 8 then yields only child 7.
         */
        private List<CourseSecond> filterChildren(List<Course> list, List<HQCourse> hqCourseList) {
            HashMap<Integer, Set<Integer>> hqMap = new HashMap<>();
            for (HQCourse cur : hqCourseList) {
                // Builds first_category to the set of second_category values; because a set is
                // used, duplicate pairs collapse into one entry.
                if (!hqMap.containsKey(cur.first_category)) {
                    Set<Integer> set = new HashSet<>();
                    set.add(cur.second_category);
                    hqMap.put(cur.first_category, set);
                } else {
                    Set<Integer> set = hqMap.get(cur.first_category);
                    if (!set.contains(cur.second_category)) {
                        set.add(cur.second_category);
                    }
                }
            }
            List<CourseSecond> cl = new ArrayList<>();
            if (list != null && list.size() > 0) {
                // When the first element is null the whole tree is skipped, even if later entries
                // are present.
                if (list.get(0) != null) {
                    for (Course c : list) {
                        // Nodes without children, or whose id is not a first category of any user
                        // course, contribute nothing.
                        if (c != null && c.getChildren() != null && c.getChildren().size() > 0 && hqMap.containsKey(c.getId().intValue())) {
                            List<CourseSecond> chList = c.getChildren();
                            Set<Integer> hs = hqMap.get(c.getId().intValue());
                            for (CourseSecond cs : chList) {
                                // Each child gets its parent's id, whether or not it passes the
                                // filter, so the tree objects themselves are changed.
                                cs.setCourseId(c.getId());
                                if (hs.contains(cs.getId().intValue())) {
                                    cl.add(cs);
                                }
                            }
                        }
                    }
                }
            }
            return cl;
        }

        // level 3加载
        private void loadQuestionBoxes(IEnvironment environment, final long secondCourseId) {
            // Captures the batch this request belongs to, for comparison when its reply arrives.
            final int generation = loadGeneration;
            CourseDataLoader.getInstance().getQuestionBoxes(context, environment, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    if (generation != loadGeneration) return;
                    if (data != null) {
                        List<QuestionBox> list = (List<QuestionBox>) data;
                        loadedQuestions.addAll(list);
                        // Both branches count the reply, so a null result still lets the batch
                        // complete.
                        loadedCount++;
                    } else {
                        loadedCount++;
                    }

                    // Grouping runs once, on the reply that completes the count; with no boxes it
                    // reports empty.
                    if (loadedCount == expectedCount) {
                        indexQuestionBoxes(loadedQuestions);
                        pendingBoxes.addAll(questionBoxMap.values());
                        groupCourses();
                    }
                }
                @Override
                public void onDataFail(DataFailType failType) {
                    // A failure does not increase loadedCount, so this batch never reaches
                    // grouping. Each failing request calls onError, and showNetError's isShown
                    // check keeps repeat calls from re-rendering the page.
                    if (generation != loadGeneration) return;
                    if(listener != null)
                        listener.onError();
                }
            }, secondCourseId + "");
        }

        /**
         * Indexes boxes by id; a later box with the same id replaces the earlier one in
         * questionBoxMap, while questionIds keeps one slot per loaded box, duplicates included.
         */
        private void indexQuestionBoxes(List<QuestionBox> loadedQuestions) {
            if (loadedQuestions != null && loadedQuestions.size() > 0) {
                questionIds = new int[loadedQuestions.size()];
                for (int i = 0; i < loadedQuestions.size(); i++) {
                    int questionId = loadedQuestions.get(i).getId().intValue();
                    questionBoxMap.put(questionId, loadedQuestions.get(i));
                    questionIds[i] = questionId;
                }
            }
        }

        // 将课程按盒子分组
        private void groupCourses() {
            List<HQCourse> list = hqCourses;
            // pendingBoxes comes from questionBoxMap.values(), so the group order follows the
            // HashMap and not the order of the replies.
            if (pendingBoxes != null && pendingBoxes.size() > 0) {
                matchedGroups.clear();
                for (QuestionBox box : pendingBoxes) {
                    List<HQCourse> temp = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        HQCourse cs = list.get(i);
                        // A course belongs to a box only when both its second_category and
                        // category_id match. For example, a box (second 7, category 12) takes
                        // course A (7, 12) but not course B (7, 13).
                        if (box.getSecond_category() == cs.second_category && cs.category_id == box.getCategory_id()) {
                            temp.add(cs);
                        }
                    }
                    // Boxes with no matching course are left out, so the list shows no empty
                    // groups.
                    if (temp.size() > 0) {
                        matchedBoxes.add(box);
                        matchedGroups.add(temp);
                    }
                }
                if (matchedGroups.size() == 0) {
                    if (listener != null) {
                        listener.hideLoading();
                        listener.onEmpty();
                    }
                } else {
                    if (listener != null) {
                        listener.hideLoading();
                        listener.onCoursesLoaded(matchedBoxes, matchedGroups);
                    }
                }
            } else {
                if(listener != null){
                    listener.hideLoading();
                    listener.onEmpty();
                }
            }
        }

        /**
         * On success the presenter calls showLoading, then hideLoading followed by onCoursesLoaded
         * or onEmpty; onError is called without hideLoading.
         */
        public interface OnRefreshViewEvent {

            void showLoading();

            void onCoursesLoaded(List<QuestionBox> products, List<List<HQCourse>> groups);

            void hideLoading();

            void onEmpty();

            void onError();
        }
    }


    /**
     * Also dismisses the loading dialog, since onError arrives without a hideLoading call.
     */
    public void showNetError(){
        dismissDialogFragment(BaseFullLoadingFragment.class);
        if (!mErrorPage.isShown()) {
            mErrorPage.setErrorDest(getResources().getString(R.string.common_no_net))
                    .show(true);
        }
    }
}
