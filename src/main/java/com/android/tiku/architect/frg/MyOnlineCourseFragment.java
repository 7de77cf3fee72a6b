/*
 * Shows the user's live classes, grouped under the question boxes they belong to, in an expandable
 * list with loading, empty and error states. The fragment inflates its layout, binds its views and
 * gives a static presenter its refresh listener; loadData and a tap on the error page both go
 * through requestCourses. The presenter runs a three-step chain: it fetches live classes, then
 * fetches the course tree and keeps the second-level courses those classes name, then issues one
 * question-box request per kept course. When every box response has been counted, boxes are
 * deduplicated by id and paired with the classes that share their second_category and category_id.
 * The listener then receives the boxes that matched together with their class lists.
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
import com.android.tiku.architect.adapter.OnlineCourseAdapter;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.LiveClass;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.storage.bean.Course;
import com.android.tiku.architect.storage.bean.CourseSecond;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的直播课fragment
 * 根据问答宝箱接口,找到直播课(根据问答宝箱)
 */
public class MyOnlineCourseFragment extends BaseFragment {


    @Bind(R.id.expandListview)
    ExpandableListView expandListview;
    @Bind(R.id.error_page)
    CryErrorPage mErrorPage;

    /**
     * Created in onCreateView and holds all per-load state; each requestCourses call restarts its
     * whole chain.
     */
    LiveCoursePresenter presenter;
    /**
     * Replaced by a fresh adapter on every successful load, never updated in place.
     */
    OnlineCourseAdapter adapter;
    @Bind(R.id.text_tips)
    TextView text_tips;
    @Bind(R.id.empty_view)
    View empty_view;
    @Bind(R.id.go_to_home)
    TextView go_to_home;
    @Bind(R.id.text_empty_tips)
    TextView text_empty_tips;

    public static MyOnlineCourseFragment newInstance() {
        MyOnlineCourseFragment fragment = new MyOnlineCourseFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; container only supplies layout parameters, and the fragment
        // framework adds the view itself.
        View v = inflater.inflate(R.layout.frg_my_record_course, container, false);
        // Must run before any listener is set below, because the annotated fields stay null until
        // bound.
        ButterKnife.bind(this, v);
        // Tapping the error page hides it and restarts the full load chain from live classes.
        mErrorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mErrorPage.show(false);
                requestCourses();
            }
        });
        // The listener is set here, before any load can start, so the first onLoadStart reaches
        // the fragment.
        presenter = new LiveCoursePresenter(getContext());
        presenter.setListener(refreshListener);

        // The tip text and every child button in the list do the same thing: open the download
        // screen and log the same event to both analytics services.
        text_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadEduappActivity.start(getActivity(), "直播课详情");
                MobclickAgent.onEvent(getContext(), "Tiku_wodekecheng_zhibokexiangqing");
                HiidoUtil.onEvent(getContext(), "Tiku_wodekecheng_zhibokexiangqing");
            }
        });
        go_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //回到首页
                ActUtils.startHomeAct(getActivity(), 0);
            }
        });
        text_empty_tips.setText("您尚未有直播课，请前往选课");
        return v;
    }


    /**
     * BaseFragment's load hook; the first load and every retry share the single requestCourses
     * entry point.
     */
    @Override
    protected void loadData() {
        requestCourses();
    }

    /**
     * The fragment itself is passed as the IEnvironment that every loader call in the chain
     * receives.
     */
    private void requestCourses() {
        presenter.loadLiveClasses(this);
    }


    private LiveCoursePresenter.OnRefreshViewEvent refreshListener = new LiveCoursePresenter.OnRefreshViewEvent() {

        @Override
        public void onLoadStart() {
            // Shows a full-screen loading dialog that stays up until onLoadEnd, onEmpty or onError
            // dismisses it.
            showDialogFragment(BaseFullLoadingFragment.class);
        }

        @Override
        public void onLoadEnd() {
            dismissDialogFragment(BaseFullLoadingFragment.class);

        }

        @Override
        public void onDataLoaded(List<QuestionBox> questionBoxes, List<List<LiveClass>> groups) {
            // A null group indicator hides the default expand arrow, and every group is expanded
            // so all classes are visible without taps.
            adapter = new OnlineCourseAdapter(getActivity());
            adapter.setOnChildBtnClickListener(childClickListener);
            adapter.setData(questionBoxes, groups);
            expandListview.setAdapter(adapter);
            expandListview.setGroupIndicator(null);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                expandListview.expandGroup(i);
            }
        }

        @Override
        public void onEmpty() {
            // Dismisses the loading dialog itself because the live-class step calls onEmpty
            // without a preceding onLoadEnd.
            dismissDialogFragment(BaseFullLoadingFragment.class);
            mErrorPage.show(false);
            empty_view.setVisibility(View.VISIBLE);

        }

        @Override
        public void onError() {
            // showNoNetError also dismisses the loading dialog, so the error path needs no
            // separate onLoadEnd.
            showNoNetError();
        }
    };


    private OnlineCourseAdapter.OnChildBtnClickListener childClickListener = new OnlineCourseAdapter.OnChildBtnClickListener() {
        @Override
        public void onChildBtnClick(View v, int itemPosition, int btnPostion) {
            //跳转到统一下载界面
            DownloadEduappActivity.start(getActivity(), "直播课详情");
            MobclickAgent.onEvent(getContext(), "Tiku_wodekecheng_zhibokexiangqing");
            HiidoUtil.onEvent(getContext(), "Tiku_wodekecheng_zhibokexiangqing");
        }
    };

    public void showNoNetError() {
        dismissDialogFragment(BaseFullLoadingFragment.class);
        // The isShown check keeps an already visible error page from being set and shown again.
        if (!mErrorPage.isShown()) {
            mErrorPage.setErrorDest(getResources().getString(R.string.common_no_net)).show(true);
        }
    }


    /**
     * Holds the context, the listener and all intermediate lists for one load; loadLiveClasses
     * resets them at its start.
     */
    public static class LiveCoursePresenter {
        private Context context;
        private OnRefreshViewEvent listener;
        /**
         * expectedCount is the number of question-box requests issued and loadedCount the number
         * of responses counted so far; groups are built only when the two are equal.
         */
        private int expectedCount = 0;
        private int loadedCount = 0;
        /**
         * Bumped on every load so that box responses from an earlier load are ignored.
         */
        private int loadGeneration = 0;
        /**
         * Filled by indexQuestionBoxes with box ids in response order, duplicates included.
         */
        int[] questionBoxIds;
        /**
         * 问答宝箱所属课程
         */
        private Map<Integer, CourseSecond> courseSecondMap = new HashMap<>();
        /**
         * 通过问答宝箱id造一个map
         */
        private Map<Integer, QuestionBox> questionBoxMap = new HashMap<>();
        /**
         * 所有问答宝箱列表
         */
        private List<QuestionBox> questionBoxes = new ArrayList<>();
        /**
         * 按id去重后的问答宝箱列表
         */
        private List<QuestionBox> filteredBoxes = new ArrayList<>();
        /**
         * 有直播课的问答宝箱列表
         */
        private List<QuestionBox> matchedBoxes = new ArrayList<>();
        /**
         * 根据问答宝箱填充的直播课对应列表
         */
        private List<List<LiveClass>> classGroups = new ArrayList<>();
        /**
         * 所有直播课
         */
        private List<LiveClass> liveClasses = new ArrayList<>();

        public LiveCoursePresenter(Context context) {
            this.context = context;
        }

        public void setListener(OnRefreshViewEvent listener) {
            this.listener = listener;
        }

        /**
         * 1,请求所有直播课
         */
        public void loadLiveClasses(final IEnvironment env) {
            if (listener != null) {
                // onLoadStart fires before the state is reset, so the loading dialog appears even
                // if a loader answers synchronously.
                listener.onLoadStart();
            }
            // Resetting the counters and clearing every list keeps a reload from appending to the
            // previous load's results.
            loadGeneration++;
            loadedCount = 0;
            expectedCount = 0;
            courseSecondMap.clear();
            questionBoxMap.clear();
            questionBoxes.clear();
            filteredBoxes.clear();
            matchedBoxes.clear();
            classGroups.clear();
            liveClasses.clear();

            CommonDataLoader.getInstance().getLiveClasses(context, env, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    // A null or empty list is treated as "no live classes" and goes straight to
                    // onEmpty.
                    List<LiveClass> list = (List<LiveClass>) data;
                    if (list != null && list.size() > 0) {
                        liveClasses.addAll(list);
                        loadCourseTree(env, liveClasses);
                    } else {
                        if (listener != null) {
                            listener.onEmpty();
                        }
                    }
                }

                @Override
                public void onDataFail(DataFailType failType) {
                    LogUtils.e(this, failType.toString());
                    // DATA_EMPTY is reported as the empty state; any other failure type is
                    // reported as an error.
                    if (failType == DataFailType.DATA_EMPTY) {
                        if (listener != null) {
                            listener.onEmpty();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                }

            }, UserHelper.getUserPassport(context));
        }

        /**
         * 2,加载课程树 获得所有的course_second
         */
        private void loadCourseTree(final IEnvironment env, final List<LiveClass> liveClasses) {
            CourseDataLoader.getInstance().getCourseTree(context, env, new IBaseLoadHandler() {

                @Override
                public void onDataFail(DataFailType failType) {
                    if (listener != null) {
                        listener.onError();
                    }
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onDataBack(Object data) {
                    List<Course> courses = (List<Course>) data;
                    // Only course-tree seconds that some live class names survive; if none
                    // survive, the load ends as empty.
                    List<CourseSecond> courseSeconds = filterCourseSeconds(courses, liveClasses);

                    if (courseSeconds.size() > 0) {
                        //加载课程对应的问答宝箱
                        expectedCount = courseSeconds.size();
                        for (CourseSecond secondCategory : courseSeconds) {
                            // One request per kept second-level course, keyed by its id sent as a
                            // decimal string.
                            loadCourseSeconds(env, secondCategory.getId().longValue());
                        }
                    } else {
                        if (listener != null) {
                            listener.onLoadEnd();
                            listener.onEmpty();
                        }
                    }

                }
            }, null);
        }

        /**
         * Builds a map from each live class's first_category to the set of its second_category
         * values, then keeps the tree children whose id is in the set for their parent course's
         * id. Example: classes (1,10), (1,11) and (2,20), with course 1 having children 10 and 12
         * and course 2 having child 20, give [10, 20].
         */
        private List<CourseSecond> filterCourseSeconds(List<Course> courses, List<LiveClass> liveClasses) {
            Map<Integer, Set<Integer>> firstCategoryToSecondCategories = new HashMap<Integer, Set<Integer>>();

            for (LiveClass liveClass : liveClasses) {
                if (!firstCategoryToSecondCategories.containsKey(liveClass.first_category)) {
                    Set<Integer> secondCategorySet = new HashSet<Integer>();
                    secondCategorySet.add(liveClass.second_category);
                    firstCategoryToSecondCategories.put(liveClass.first_category, secondCategorySet);
                } else {
                    Set<Integer> secondCategorySet = firstCategoryToSecondCategories.get(liveClass.first_category);
                    if (!secondCategorySet.contains(liveClass.second_category)) {
                        secondCategorySet.add(liveClass.second_category);
                    }
                }
            }

            List<CourseSecond> courseSeconds = new ArrayList<CourseSecond>();
            if (null != courses) {
                // An empty list, or one whose first element is null, yields no matches; null
                // entries later in the list are skipped one by one.
                if (courses.size() > 0 && null != courses.get(0)) {
                    for (Course courseCategory : courses) {
                        if (null != courseCategory && null != courseCategory.getChildren() && courseCategory.getChildren().size() > 0) {
                            if (firstCategoryToSecondCategories.containsKey(courseCategory.getId().intValue())) {
                                List<CourseSecond> children = courseCategory.getChildren();
                                Set<Integer> secondCategorySet = firstCategoryToSecondCategories.get(courseCategory.getId().intValue());
                                for (CourseSecond secondCategory : children) {
                                    // Every child of a matched course gets the parent's id as
                                    // courseId, including children that the set then rejects.
                                    secondCategory.setCourseId(courseCategory.getId());
                                    if (secondCategorySet.contains(secondCategory.getId().intValue())) {
                                        courseSeconds.add(secondCategory);
                                    }
                                }
                            }
                        }

                    }
                }
            }
            return courseSeconds;
        }

        /**
         * 2.1,根据course_second获得所有的问答宝箱
         * <p/>
         * 3，全部返回后，遍历所有的问答宝箱的category_id 和second_category ,
         * 匹配查询到的直播课数据，取出构成二维列表
         */
        private void loadCourseSeconds(final IEnvironment env, long selectedCourseId) {
            // Captures the generation of the load that issued this request, for comparison when
            // its response arrives.
            final int generation = loadGeneration;
            CourseDataLoader.getInstance().getQuestionBoxes(context, env, new IBaseLoadHandler() {

                @Override
                public void onDataBack(Object data) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    // Null data still counts as a response, so one empty course cannot stop
                    // completion.
                    if (data != null) {
                        List<QuestionBox> boxes = (List<QuestionBox>) data;
                        questionBoxes.addAll(boxes);
                        loadedCount++;
                    } else {
                        loadedCount++;
                    }

                    // Runs once, when the last outstanding response arrives, whatever order the
                    // responses come back in.
                    if (loadedCount == expectedCount) {
                        indexQuestionBoxes(questionBoxes);
                        // questionBoxMap keeps the last box seen for each id, so duplicates
                        // collapse; its values come out in HashMap order, not response order.
                        filteredBoxes.addAll(questionBoxMap.values());
                        buildClassGroups();
                    }
                }

                @Override
                public void onDataFail(DataFailType failType) {
                    // A failure reports onError and is not counted, so this load never reaches the
                    // equality check that builds groups.
                    if (generation != loadGeneration) {
                        return;
                    }
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }, selectedCourseId + "");
        }

        /**
         * An empty or null list leaves questionBoxIds and the map untouched.
         */
        private void indexQuestionBoxes(List<QuestionBox> boxes) {
            if (boxes != null && boxes.size() > 0) {
                questionBoxIds = new int[boxes.size()];
                for (int i = 0; i < boxes.size(); i++) {
                    int id = boxes.get(i).getId().intValue();
                    questionBoxMap.put(id, boxes.get(i));
                    questionBoxIds[i] = id;
                }
            }
        }

        /**
         * For each deduplicated box, collects the classes whose second_category and category_id
         * both equal the box's; only boxes with at least one class are kept, so matchedBoxes and
         * classGroups stay index-aligned. Example: a box (10, 5) with classes A(10,5), B(10,6) and
         * C(10,5) gives the group [A, C]. A class that fits several boxes appears in each group.
         */
        private void buildClassGroups() {
            List<LiveClass> classes = liveClasses;
            if (filteredBoxes != null && filteredBoxes.size() > 0) {
                classGroups.clear();
                for (QuestionBox box : filteredBoxes) {
                    List<LiveClass> temp = new ArrayList<>();
                    for (int i = 0; i < classes.size(); i++) {
                        LiveClass cls = classes.get(i);
                        if (box.getSecond_category().intValue() == cls.second_category
                                && cls.category_id == box.getCategory_id().intValue()) {
                            temp.add(cls);
                        }
                    }

                    if (temp.size() > 0) {
                        matchedBoxes.add(box);
                        classGroups.add(temp);
                    }
                }
                // onLoadEnd is always called before onEmpty or onDataLoaded, so the loading dialog
                // is gone before the result is shown.
                if (classGroups.size() == 0) {
                    if (listener != null) {
                        listener.onLoadEnd();
                        listener.onEmpty();
                    }
                } else {
                    if (listener != null) {
                        listener.onLoadEnd();
                        listener.onDataLoaded(matchedBoxes, classGroups);
                    }
                }

            } else {
                if (listener != null) {
                    listener.onLoadEnd();
                    listener.onEmpty();
                }
            }

        }

        /**
         * For a load, onLoadStart comes first and is followed by exactly one of onDataLoaded,
         * onEmpty or onError; onLoadEnd precedes only the results that come after the course-tree
         * step.
         */
        public interface OnRefreshViewEvent {
            void onLoadStart();

            void onDataLoaded(List<QuestionBox> questionBoxes, List<List<LiveClass>> groups);

            void onLoadEnd();

            void onEmpty();

            void onError();
        }
    }

}
