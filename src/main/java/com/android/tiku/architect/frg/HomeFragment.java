/*
 * Drives a home screen whose scrolling list of recommended courses carries a large header with
 * practice statistics, shortcut entries, an activity strip or banner pager, and a live-course
 * panel. onBoxListUpdated is the main entry point: it picks the active question box, then starts
 * the loaders, and each loader's anonymous IBaseLoadHandler fills its part of the header or the
 * list. Two flags decide when the loading indicator is hidden: boxChanged (a box switch is in
 * progress) and refreshing (a background content update is running). A box version check can start
 * a background service, and the EventBus update messages later close that cycle through
 * applyThemeIfEnabled. While any listed course has a limited discount and the list is idle,
 * RefreshHandler redraws the list once a second.
 */
package com.android.tiku.architect.frg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.activity.ExerciseSelectQuestionNumberActivity;
import com.android.tiku.architect.activity.HistoryExamActivity;
import com.android.tiku.architect.activity.MyWrongQuestionActivity;
import com.android.tiku.architect.activity.NewBrushRankActivity;
import com.android.tiku.architect.activity.TenThousandSimExamActivity;
import com.android.tiku.architect.adapter.HomeExcellentCourseAdapter;
import com.android.tiku.architect.adapter.ImgPagerAdapter;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.architect.common.ui.CircleImageView;
import com.android.tiku.architect.common.ui.CircleIndicator.CircleIndicator;
import com.android.tiku.architect.common.ui.ExerciseInfoLayout;
import com.android.tiku.architect.common.ui.LoopViewPager.LoopViewPager;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.Banner;
import com.android.tiku.architect.model.CourseActivity;
import com.android.tiku.architect.model.HomeLive;
import com.android.tiku.architect.model.Recommend;
import com.android.tiku.architect.model.TempPraticeTotal;
import com.android.tiku.architect.model.TotalAnswer;
import com.android.tiku.architect.model.TotalWrong;
import com.android.tiku.architect.service.BackgroundMultiTaskService;
import com.android.tiku.architect.storage.BoxVersionStorage;
import com.android.tiku.architect.storage.MaterialeStorage;
import com.android.tiku.architect.storage.PraticeTotalStorage;
import com.android.tiku.architect.storage.bean.BoxVersion;
import com.android.tiku.architect.storage.bean.PraticeTotal;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.PropertiesUtils;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.utils.local_log.LocalLog;
import com.android.tiku.daoyou.R;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import zaltenex.com.offlinecourse.SignalHandler;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * listener stays null unless the host activity implements OnHomeFragmentListener, and then
     * onViewCreated does not call it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnHomeFragmentListener) {
            listener = (OnHomeFragmentListener) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must run before initHeaderView, which uses the bound lvExcellentCourse
        // and tvHomeChangeExam; refreshHandler is created afterwards, and it is first used only
        // when the list is scrolled or courses arrive.
        View v = inflater.inflate(R.layout.frg_home, container, false);
        ButterKnife.bind(this, v);
        initHeaderView();
        this.refreshHandler = new RefreshHandler(this);
        // The second-category id kept in preferences keys the practice totals and the course,
        // recommendation and banner loads.
        this.prefId = EduPrefStore.getInstance().getSecondCategoryId(getContext());
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the host that the view now exists; the call returns nothing to the fragment.
        if (listener != null) {
            listener.getDataLoadHandler();
        }
    }

    private void initHeaderView() {
        // The header is inflated with no parent because ListView.addHeaderView attaches it later.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_home_frg, null);
        exerciseAccuracyLayout = (ExerciseInfoLayout) headerView.findViewById(R.id.rlyt_exercise_info_accuracy);
        exerciseDaysLayout = (ExerciseInfoLayout) headerView.findViewById(R.id.rlyt_exercise_info_days);
        exerciseQuestionNumLayout = (ExerciseInfoLayout) headerView.findViewById(R.id.rlyt_exercise_info_question_num);
        // Shows 0%, 0 questions and the stored day count before any totals arrive.
        updateExerciseInfo(0, 0);
        everydayExerciseView = (TextView) headerView.findViewById(R.id.home_item_everyday_exercise);
        chapterExerciseView = (TextView) headerView.findViewById(R.id.home_item_chapter_exercise);
        realPaperView = (TextView) headerView.findViewById(R.id.home_item_real_paper);
        simulationPaperView = (TextView) headerView.findViewById(R.id.home_item_simulation_paper);
        wanRenTestView = (TextView) headerView.findViewById(R.id.home_item_wan_ren_test);
        wrongQuestionView = (TextView) headerView.findViewById(R.id.home_item_wrong_question);
        everydayExerciseView.setOnClickListener(this);
        chapterExerciseView.setOnClickListener(this);
        realPaperView.setOnClickListener(this);
        simulationPaperView.setOnClickListener(this);
        wanRenTestView.setOnClickListener(this);
        wrongQuestionView.setOnClickListener(this);
        // tvHomeChangeExam is in the fragment layout, not the header; ButterKnife has already
        // bound it.
        tvHomeChangeExam.setOnClickListener(this);

        recommendLayout = (LinearLayout) headerView.findViewById(R.id.activity_recommend_view);
        advertiseViewPager = (LoopViewPager) headerView.findViewById(R.id.lvp_advertise);
        pageIndicator = (CircleIndicator) headerView.findViewById(R.id.home_indicator);
        relativeCourseView = (TextView) headerView.findViewById(R.id.tv_relative_course);
        homeLivePanel = headerView.findViewById(R.id.home_live_panel);
        noContentLiveLayout = (RelativeLayout) headerView.findViewById(R.id.no_content_home_live);
        liveIntroduceIcon = (CircleImageView) headerView.findViewById(R.id.live_introduce_icon);
        liveCourseNameView = (TextView) headerView.findViewById(R.id.live_course_info_name);
        liveCourseTimeView = (TextView) headerView.findViewById(R.id.live_course_info_time);
        liveTeacherNameView = (TextView) headerView.findViewById(R.id.live_course_info_teacher_name);
        excellentCourseTitleView = headerView.findViewById(R.id.tv_excellent_course);
        // The header is added before setAdapter, which older platform versions require. From here
        // on it takes list position 0, and the item click listener depends on that.
        lvExcellentCourse.addHeaderView(headerView);
        excellentCourseAdapter = new HomeExcellentCourseAdapter(getContext());
        lvExcellentCourse.setAdapter(excellentCourseAdapter);
        lvExcellentCourse.setOnItemClickListener(excellentCourseClickListener);
        lvExcellentCourse.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 and 1 are AbsListView's idle and touch-scroll states. A fling (2) changes
                // nothing, so the refresh stays stopped from the touch that started it.
                switch (scrollState) {
                    case 0:
                        // The per-second redraw restarts only when scrolling stops and a
                        // discounted course is present.
                        if (HomeFragment.this.hasDiscountedCourse()) {
                            HomeFragment.this.startAutoRefresh();
                        }
                        HomeFragment.this.scrolling = false;
                        return;
                    case 1:
                        HomeFragment.this.stopAutoRefresh();
                        HomeFragment.this.scrolling = true;
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Loads recommended courses for a category into the list adapter. Empty data and failures both
     * reset boxChanged, so a finished course load always ends the box-switch phase. While
     * refreshing is true the loading indicator stays up, because applyThemeIfEnabled will hide it
     * once the background update reports back.
     */
    private void loadExcellentCourses(String categoryId) {
        IBaseLoadHandler loadHandler = new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                List<Recommend> courseList = (List<Recommend>) data;
                // An empty result goes through onDataFail(DATA_EMPTY) first, which clears the
                // adapter and hides the section title.
                if (courseList == null || courseList.size() == 0) {
                    onDataFail(DataFailType.DATA_EMPTY);
                    HomeFragment.this.excellentCourseAdapter.clearData();
                    HomeFragment.this.excellentCourseAdapter.notifyDataSetChanged();
                    return;
                }
                HomeFragment.this.excellentCourseTitleView.setVisibility(View.VISIBLE);
                HomeFragment.this.mExcellentCourseNoContent.setVisibility(View.GONE);
                HomeFragment.this.excellentCourseAdapter.setData(courseList);
                HomeFragment.this.excellentCourseAdapter.notifyDataSetChanged();
                if (!HomeFragment.this.refreshing) {
                    HomeFragment.this.hideLoading();
                }
                HomeFragment.this.boxChanged = false;
                // A fresh list containing a discounted course starts the once-a-second redraw
                // right away.
                if (HomeFragment.this.hasDiscountedCourse()) {
                    HomeFragment.this.startAutoRefresh();
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                if (type == DataFailType.DATA_EMPTY) {
                    HomeFragment.this.excellentCourseAdapter.clearData();
                    HomeFragment.this.excellentCourseAdapter.notifyDataSetChanged();
                }
                // On a network or other failure, courses already shown stay visible; the title is
                // hidden only if the adapter ended up empty.
                if (HomeFragment.this.excellentCourseAdapter.isEmpty()) {
                    HomeFragment.this.excellentCourseTitleView.setVisibility(View.GONE);
                }
                if (!HomeFragment.this.refreshing) {
                    HomeFragment.this.hideLoading();
                }
                HomeFragment.this.boxChanged = false;
            }
        };
        CommonDataLoader.getInstance().getRecommendList(getActivity(), this, loadHandler, categoryId, 100);
    }

    /**
     * Fetches answered and wrong totals for prefId, stores them per user and category, and shows
     * them. With no network it falls back to the stored record. The loading indicator is hidden
     * here only when no box switch is pending; otherwise the course callback resets boxChanged and
     * hides it.
     */
    private void loadPracticeTotal() {
        CommonDataLoader.getInstance().getPracticeTotal(getContext(), this, null, this.prefId, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                TempPraticeTotal temp = (TempPraticeTotal) data;
                if (temp == null) {
                    onDataFail(DataFailType.DATA_EMPTY);
                    return;
                }
                // Missing parts are filled with zero so the subtraction below cannot dereference
                // null; for example, a null total_wrong with 40 answered gives 40 correct.
                if (temp.total_answer == null) {
                    temp.total_answer = new TotalAnswer();
                    temp.total_answer.total = 0;
                }
                if (temp.total_wrong == null) {
                    temp.total_wrong = new TotalWrong();
                    temp.total_wrong.total = 0;
                }
                PraticeTotalStorage.getInstance().savePraticeTotal(temp, UserHelper.getUserId(HomeFragment.this.getActivity()).intValue(), String.valueOf(HomeFragment.this.prefId));
                // Correct is answered minus wrong: 40 answered and 10 wrong gives 30 correct,
                // shown as 75%.
                HomeFragment.this.updateExerciseInfo(temp.total_answer.total, temp.total_answer.total - temp.total_wrong.total);
                if (!HomeFragment.this.boxChanged) {
                    HomeFragment.this.hideLoading();
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                // Only DATA_NO_NET reads the cache, and only its first record, when both totals in
                // it are present; other failure types just fall through to the indicator check.
                switch (type) {
                    case DATA_NO_NET:
                        List<PraticeTotal> list = PraticeTotalStorage.getInstance().getPraticeTotals(UserHelper.getUserId(HomeFragment.this.getActivity()).intValue(), HomeFragment.this.prefId);
                        if (list != null && list.size() > 0 && list.get(0).getTotal_answer() != null && list.get(0).getTotal_wrong() != null) {
                            HomeFragment.this.updateExerciseInfo(list.get(0).getTotal_answer().intValue(), list.get(0).getTotal_answer().intValue() - list.get(0).getTotal_wrong().intValue());
                            break;
                        }
                }
                if (!HomeFragment.this.boxChanged) {
                    HomeFragment.this.hideLoading();
                }
            }
        });
    }

    /**
     * Accuracy is an integer percentage truncated toward zero and clamped to 0 to 100. For
     * example, 2 correct of 3 gives 200 / 3 = 66. If total is 0 or correct is negative, it shows
     * 0%. The practice-day count is read from storage on each call, not passed in.
     */
    private void updateExerciseInfo(int total, int correct) {
        int accFactor = 0;
        if (total > 0 && correct >= 0) {
            accFactor = (correct * 100) / total;
            if (accFactor > 100) {
                accFactor = 100;
            } else if (accFactor < 0) {
                accFactor = 0;
            }
        }
        this.exerciseAccuracyLayout.setInfo("综合正确率", String.valueOf(accFactor) + "%");
        this.exerciseQuestionNumLayout.setInfo("答题数", String.valueOf(total) + "道");
        this.exerciseDaysLayout.setInfo("练习天数", String.valueOf(PraticeTotalStorage.getInstance().getPracticeDays(UserHelper.getUserId(getActivity()).intValue(), this.prefId)) + "天");
    }

    public void loadActivityRecommend(final String categoryId) {
        // Up to 5 course activities are requested; showing them hides the banner pager, while no
        // activities or a failure falls back to loadBannerAds with the same category.
        CommonDataLoader.getInstance().getCourseActivityList(getActivity(), this, 5, categoryId, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                List<CourseActivity> list = (List<CourseActivity>) data;
                if (list == null || list.size() <= 0) {
                    HomeFragment.this.recommendLayout.setVisibility(View.GONE);
                    HomeFragment.this.loadBannerAds(categoryId);
                    return;
                }
                HomeFragment.this.advertiseViewPager.setVisibility(View.GONE);
                HomeFragment.this.pageIndicator.setVisibility(View.GONE);
                HomeFragment.this.recommendLayout.setVisibility(View.VISIBLE);
                HomeFragment.this.showActivityRecommend(list);
            }

            @Override
            public void onDataFail(DataFailType type) {
                HomeFragment.this.recommendLayout.setVisibility(View.GONE);
                HomeFragment.this.loadBannerAds(categoryId);
            }
        });
    }

    /**
     * Rebuilds the strip from scratch, showing at most 5 items. Each item follows a zero-width
     * spacer of weight 1, and one more spacer goes after the last item, so n items share space
     * with n+1 equal gaps. For example, 3 items give 7 children: spacer, item, spacer, item,
     * spacer, item, spacer.
     */
    private void showActivityRecommend(List<CourseActivity> list) {
        int i;
        this.recommendLayout.removeAllViews();
        for (i = 0; i < (list.size() > 5 ? 5 : list.size()); i++) {
            View view = new View(getContext());
            LinearLayout.LayoutParams margelp = new LinearLayout.LayoutParams(0, 1, 1.0f);
            view.setLayoutParams(margelp);
            this.recommendLayout.addView(view);
            CourseActivity activity = list.get(i);
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_activity_recommend_item, null);
            ImageView recommendIcon = (ImageView) convertView.findViewById(R.id.recommend_icon);
            // The background colour serves as both placeholder and error image, so a missing
            // picture keeps the tile size.
            Glide.with(getContext()).load(activity.img).placeholder(R.color.home_activity_default_bg).error(R.color.home_activity_default_bg).into(recommendIcon);
            ((TextView) convertView.findViewById(R.id.recommend_name)).setText(activity.name);
            // The tag carries the CourseActivity that bannerClickListener reads back when the item
            // is tapped.
            convertView.setTag(activity);
            convertView.setOnClickListener(this.bannerClickListener);
            this.recommendLayout.addView(convertView);
        }
        if (list.size() > 0) {
            View view2 = new View(getContext());
            LinearLayout.LayoutParams margelp2 = new LinearLayout.LayoutParams(0, 1, 1.0f);
            view2.setLayoutParams(margelp2);
            this.recommendLayout.addView(view2);
        }
    }

    /**
     * Replaces banners and the pager adapter on every call. With no banners, or on failure, one
     * empty Banner is shown with the adapter's flag set to true. Paging and the dot indicator are
     * turned on only when more than one banner exists; a single banner stays fixed with no
     * indicator.
     */
    public void loadBannerAds(String categoryID) {
        CommonDataLoader.getInstance().loadBanners(getActivity(), this, "6", categoryID, "0", new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                HomeFragment.this.advertiseViewPager.setVisibility(View.VISIBLE);
                HomeFragment.this.banners = (List) data;
                if (HomeFragment.this.banners == null || HomeFragment.this.banners.size() <= 0) {
                    HomeFragment.this.banners = new ArrayList<>();
                    Banner b = new Banner();
                    HomeFragment.this.banners.add(b);
                    HomeFragment.this.imgPagerAdapter = new ImgPagerAdapter(HomeFragment.this.banners, true, HomeFragment.this.getActivity());
                } else {
                    HomeFragment.this.imgPagerAdapter = new ImgPagerAdapter(HomeFragment.this.banners, false, HomeFragment.this.getActivity());
                }
                HomeFragment.this.imgPagerAdapter.setEventId("Homepage_banner_advertising");
                HomeFragment.this.advertiseViewPager.setAdapter(HomeFragment.this.imgPagerAdapter);
                // Example: 1 banner locks the pager and hides the dots; 3 banners make it
                // scrollable with the indicator attached.
                if (HomeFragment.this.banners == null || HomeFragment.this.banners.size() <= 1) {
                    HomeFragment.this.advertiseViewPager.setScrollable(false);
                    HomeFragment.this.pageIndicator.setVisibility(View.GONE);
                    return;
                }
                HomeFragment.this.pageIndicator.setVisibility(View.VISIBLE);
                HomeFragment.this.pageIndicator.setViewPager(HomeFragment.this.advertiseViewPager);
                HomeFragment.this.advertiseViewPager.setScrollable(true);
            }

            @Override
            public void onDataFail(DataFailType type) {
                Banner b = new Banner();
                HomeFragment.this.banners = new ArrayList<>();
                HomeFragment.this.banners.add(b);
                HomeFragment.this.imgPagerAdapter = new ImgPagerAdapter(HomeFragment.this.banners, true, HomeFragment.this.getActivity());
                HomeFragment.this.advertiseViewPager.setVisibility(View.VISIBLE);
                HomeFragment.this.advertiseViewPager.setAdapter(HomeFragment.this.imgPagerAdapter);
                HomeFragment.this.advertiseViewPager.setScrollable(false);
                HomeFragment.this.pageIndicator.setVisibility(View.GONE);
            }
        });
    }

    private void loadHomeLive() {
        // Passes cachedPrefId, which onBoxListUpdated sets just before calling this, so the panel
        // matches the category being loaded.
        CommonDataLoader.getInstance().getHomeLiveList(getActivity(), this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                List<HomeLive> live = (List) data;
                // An empty list hides the panel but leaves noContentLiveLayout as it was; only a
                // failure shows that layout.
                if (live == null || live.size() == 0) {
                    HomeFragment.this.relativeCourseView.setVisibility(View.GONE);
                    HomeFragment.this.homeLivePanel.setVisibility(View.GONE);
                    return;
                }
                HomeFragment.this.relativeCourseView.setVisibility(View.VISIBLE);
                HomeFragment.this.homeLivePanel.setVisibility(View.VISIBLE);
                HomeFragment.this.noContentLiveLayout.setVisibility(View.GONE);
                // Only the first live course is shown, and tapping the panel is enabled only while
                // one is bound; a failure detaches the listener again.
                HomeFragment.this.homeLivePanel.setOnClickListener(HomeFragment.this);
                HomeFragment.this.bindHomeLive(live.get(0));
            }

            @Override
            public void onDataFail(DataFailType type) {
                HomeFragment.this.relativeCourseView.setVisibility(View.GONE);
                HomeFragment.this.homeLivePanel.setVisibility(View.GONE);
                HomeFragment.this.noContentLiveLayout.setVisibility(View.VISIBLE);
                HomeFragment.this.homeLivePanel.setOnClickListener(null);
            }
        }, this.cachedPrefId);
    }

    /**
     * The image URL passes through GlobalUtils.encodeName; if that throws
     * UnsupportedEncodingException the raw URL is used instead. With an empty image the icon keeps
     * whatever it showed before.
     */
    private void bindHomeLive(HomeLive live) {
        String encodeUrl;
        if (!StringUtils.isEmpty(live.image)) {
            try {
                encodeUrl = GlobalUtils.encodeName(live.image);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                encodeUrl = live.image;
            }
            Picasso.with(getActivity()).load(encodeUrl).error(R.mipmap.mine_default_avatar).into(this.liveIntroduceIcon);
        }
        this.liveCourseNameView.setText(live.sectionName);
        this.liveTeacherNameView.setText(getString(R.string.teacher_name, live.teacherName));
        this.liveCourseTimeView.setText(formatTimeRange(live.startTime, live.endTime));
    }

    /**
     * Times arrive in seconds and are multiplied by 1000 for Date. A span longer than 86400000 ms
     * (24 hours) prints the date on both ends. Anything up to exactly 24 hours prints the end as a
     * time only: a two-hour class reads "MM月dd日 09:00-11:00", and a two-day one shows the month
     * and day on both sides. Both ends use the device's default time zone.
     */
    private String formatTimeRange(long from, long to) {
        String formatedOne;
        String formatedTwo;
        long fromWithMils = from * 1000;
        long toWithMils = to * 1000;
        if (toWithMils - fromWithMils > 86400000) {
            formatedOne = formatDateTime(fromWithMils);
            formatedTwo = formatDateTime(toWithMils);
        } else {
            formatedOne = formatDateTime(fromWithMils);
            formatedTwo = formatTime(toWithMils);
        }
        return formatedOne + "-" + formatedTwo;
    }

    @SuppressLint({"SimpleDateFormat"})
    public String formatDateTime(long time) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between calls.
        return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(time));
    }

    @SuppressLint({"SimpleDateFormat"})
    public String formatTime(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /**
     * Marks a switch in progress so loadPracticeTotal leaves the indicator up until the course
     * callback clears boxChanged. It records the new box's id, category and permission (null
     * becomes 0), then checks whether that box has newer content. The title is set only while the
     * bound view exists.
     */
    private void onBoxSwitched(QuestionBox box) {
        showLoading();
        this.boxChanged = true;
        this.boxId = box.getId().toString();
        this.categoryId = box.getCategory_id().toString();
        this.permission = box.getPermission() == null ? 0 : box.getPermission().intValue();
        LogUtils.v(this, "send ON_SWITCH msg");
        loadBoxVersions();
        if (this.tvHomeTitle != null) {
            this.tvHomeTitle.setText(EduPrefStore.getInstance().getSecondCategoryName(getActivity()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls only the @Bind fields; the header views found by findViewById keep their
        // references.
        ButterKnife.unbind(this);
    }

    /**
     * Nothing happens unless isAdded() returns true. The selected box is used, or the first box if none
     * is selected.
     */
    public void onBoxListUpdated(List<QuestionBox> boxList) {
        // For a usable box, the order matters: prefId is reread, then totals and per-box materials
        // load, then the box is compared with the current boxId. On the first call boxId is null,
        // so any box counts as a switch. Recommendations and courses always reload, but the live
        // panel reloads only when the category id changed.
        if (isAdded()) {
            QuestionBox usingBox = null;
            if (!(boxList == null || boxList.isEmpty())) {
                int i = 0;
                while (i < boxList.size()) {
                    if (boxList.get(i).getIsSelected()) {
                        usingBox = boxList.get(i);
                        break;
                    }
                    i++;
                }
                if (usingBox == null) {
                    usingBox = boxList.get(0);
                }
            }
            if (usingBox != null && usingBox.getId() != null) {
                this.prefId = EduPrefStore.getInstance().getSecondCategoryId(getContext());
                showLoading();
                loadPracticeTotal();
                // Materials load for every box in the list, not just the one in use.
                for (QuestionBox box : boxList) {
                    loadMaterials(box.getCategory_id().toString());
                }
                // Re-selecting the current box clears boxChanged so the totals callback can hide
                // the loading indicator.
                if (usingBox.getId().toString().equals(this.boxId)) {
                    this.boxChanged = false;
                } else {
                    onBoxSwitched(usingBox);
                }
                loadActivityRecommend(this.prefId);
                loadExcellentCourses(this.prefId);
                // This local shadows the field and is read through the activity. It is compared
                // with cachedPrefId so that repeated box-list updates in one category do not
                // reload the live panel.
                String prefId = EduPrefStore.getInstance().getSecondCategoryId(getActivity());
                if (!TextUtils.isEmpty(prefId) && !TextUtils.equals(prefId, this.cachedPrefId)) {
                    this.cachedPrefId = prefId;
                    loadHomeLive();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Most entries send the same event name to both analytics trackers before they navigate;
        // the live panel posts an EventBus message for the host instead of opening a screen.
        switch (v.getId()) {
            case R.id.tv_home_title_right:
                ActUtils.toCourseMangerAct(getActivity(), false, false, false);
                return;
            case R.id.home_live_panel:
                EventBus.getDefault().post(new CommonMessage(CommonMessage.Type.ON_TO_LIVE_FRAGMENT));
                return;
            case R.id.home_item_everyday_exercise:
                MobclickAgent.onEvent(getActivity(), "Intelligent_practice");
                HiidoUtil.onEvent(getActivity(), "Intelligent_practice");
                getActivity().startActivity(new Intent(getActivity(), ExerciseSelectQuestionNumberActivity.class));
                return;
            case R.id.home_item_chapter_exercise:
                MobclickAgent.onEvent(getActivity(), "Chapter_practice");
                HiidoUtil.onEvent(getActivity(), "Chapter_practice");
                // The chapter screen version comes from the config lookup, and permission (0, a
                // box's value, or 1 after payment) is passed along.
                if (isChapterExerciseV2Enabled()) {
                    ActUtils.toChapterExerciseActV2New(getActivity(), getString(R.string.chapter_exercise), this.permission, false);
                    return;
                } else {
                    ActUtils.toChapterExerciseActNew(getActivity(), getString(R.string.chapter_exercise), this.permission, false);
                    return;
                }
            case R.id.home_item_real_paper:
                MobclickAgent.onEvent(getActivity(), "Bo_parsing");
                HiidoUtil.onEvent(getActivity(), "Bo_parsing");
                getActivity().startActivity(new Intent(getActivity(), HistoryExamActivity.class));
                return;
            case R.id.home_item_simulation_paper:
                MobclickAgent.onEvent(getActivity(), "Shouye_shuatitiaozhan");
                HiidoUtil.onEvent(getActivity(), "Shouye_shuatitiaozhan");
                NewBrushRankActivity.start(getActivity());
                return;
            case R.id.home_item_wan_ren_test:
                TenThousandSimExamActivity.start(getActivity());
                return;
            case R.id.home_item_wrong_question:
                getActivity().startActivity(new Intent(getActivity(), MyWrongQuestionActivity.class));
                return;
            default:
                return;
        }
    }

    /**
     * Looks up a comma-separated id list in home_item_id_config.properties in three steps: first
     * by the box category id, then by the PropertiesUtils prefix plus the second-category id, then
     * by the default key. Each step runs only if the previous one gave nothing. Returns true when
     * any entry parses to 11. Non-numeric entries are logged and skipped, so "3,11" gives true and
     * "3,x" gives false.
     */
    private boolean isChapterExerciseV2Enabled() {
        FragmentActivity activity = getActivity();
        String prefix;
        String tag = EduPrefStore.getInstance().getBoxCategoryId(activity);
        String idStr = null;
        if (!StringUtils.isEmpty(tag)) {
            idStr = PropertiesUtils.getInstance().getProperties(activity, "home_item_id_config.properties").getProperty(tag);
        }
        if (StringUtils.isEmpty(idStr)) {
            prefix = EduPrefStore.getInstance().getSecondCategoryId(activity);
            String propertyName = PropertiesUtils.getInstance().getPrefix() + prefix;
            idStr = PropertiesUtils.getInstance().getProperties(activity, "home_item_id_config.properties").getProperty(propertyName);
        }
        if (StringUtils.isEmpty(idStr)) {
            idStr = PropertiesUtils.getInstance().getProperties(activity, "home_item_id_config.properties").getProperty(PropertiesUtils.DEFAULT_CONFIG);
        }
        if (!TextUtils.isEmpty(idStr)) {
            for (String tem : TextUtils.split(idStr, ",")) {
                try {
                    if (11 == Integer.valueOf(tem).intValue()) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * EventBus calls onEventMainThread handlers on the main thread. Either payment success sets
     * permission to 1, which later chapter-exercise launches pass on.
     */
    public void onEventMainThread(PayMessage message) {
        switch (message.type) {
            case PAY_SUCCESS:
            case WX_PAY_SUCCESS:
                this.permission = 1;
                return;
            default:
                return;
        }
    }

    public void onEventMainThread(CommonMessage message) {
        switch (message.type) {
            // Success and failure both end the background update started in loadBoxVersions:
            // applyThemeIfEnabled records the result, hides the indicator and clears refreshing.
            case ON_UPDATE_SUCCESS:
                applyThemeIfEnabled(true);
                ToastUtils.showShort(getContext().getApplicationContext(), "更新成功");
                return;
            case ON_UPDATE_FAIL:
                applyThemeIfEnabled(false);
                int type_first = ((Integer) message.getData("failType")).intValue();
                // Fail types 19 and 20 put the current box into ignoredBoxIds so later version
                // checks do not start the update again for it. Other failures are not ignored, so
                // the next check may retry.
                if (type_first == 19) {
                    ToastUtils.showShort(getContext().getApplicationContext(), "没有教材，无需更新");
                    this.ignoredBoxIds.add(Long.valueOf(this.boxId));
                    return;
                } else if (type_first == 20) {
                    LogUtils.i(this, "科目无章节数据");
                    this.ignoredBoxIds.add(Long.valueOf(this.boxId));
                    return;
                } else {
                    ToastUtils.showShort(getContext().getApplicationContext(), "更新失败");
                    return;
                }
            case ON_QR_KNOWLEDGE_RESCAN_CLICK:
                ActUtils.toQRScanAct(getActivity(), false);
                return;
            case ON_HOMEWORK_SUBMIT_SUCCESSFUL:
                // A submitted homework changes the answered and wrong counts, so the totals are
                // fetched again.
                loadPracticeTotal();
                return;
            default:
                return;
        }
    }

    /**
     * Stores only non-empty material lists, so an empty or failed response leaves earlier stored
     * materials in place.
     */
    public void loadMaterials(String categoryId) {
        CommonDataLoader.getInstance().getMaterials(getBaseActivity(), this, categoryId, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                List entity = (List) data;
                if (entity != null && entity.size() > 0) {
                    MaterialeStorage.getInstance().saveMateriales(entity);
                }
            }

            @Override
            public void onDataFail(DataFailType dataFailType) {
            }
        });
    }

    private void loadBoxVersions() {
        // Integer.parseInt throws if the stored second-category id is not numeric, so that id has
        // to be a number here.
        List<QuestionBox> boxList = EduPrefStore.getInstance().getSelectedQuestionBoxes(getActivity(), Integer.parseInt(EduPrefStore.getInstance().getSecondCategoryId(getActivity())));
        if (boxList != null) {
            int i;
            // Every selected box starts as not needing an update; the callback then sets each box
            // the server reports.
            this.boxUpdateMap.clear();
            for (i = 0; i < boxList.size(); i++) {
                this.boxUpdateMap.put(boxList.get(i).getId(), false);
            }
            Long[] longs = new Long[boxList.size()];
            for (i = 0; i < boxList.size(); i++) {
                longs[i] = boxList.get(i).getId();
            }
            CommonDataLoader.getInstance().getBoxVersions(longs, getContext(), this, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    HomeFragment.this.latestVersionMap = (HashMap) data;
                    for (Map.Entry<Long, Double> entry : HomeFragment.this.latestVersionMap.entrySet()) {
                        Long _boxId = entry.getKey();
                        // A box seen for the first time gets a stored baseline of 0.9, so any
                        // server version above that counts as new.
                        BoxVersion oldBoxVersion = BoxVersionStorage.getInstance().getBoxVersion(_boxId);
                        if (oldBoxVersion == null) {
                            oldBoxVersion = new BoxVersion(_boxId, Double.valueOf(0.9d));
                            BoxVersionStorage.getInstance().saveBoxVersion(oldBoxVersion);
                        }
                        LogUtils.d(this, "oldBoxVersion=" + oldBoxVersion.toString() + ", \nnewOne=" + entry.getKey() + ":" + entry.getValue());
                        // Example: server 1.2 against stored 1.0 marks the box for update; an
                        // equal or lower version clears the mark.
                        if (entry.getValue() > oldBoxVersion.getVersion()) {
                            HomeFragment.this.boxUpdateMap.put(_boxId, true);
                        } else {
                            HomeFragment.this.boxUpdateMap.put(_boxId, false);
                        }
                    }
                    Long _boxId2 = Long.valueOf(HomeFragment.this.boxId);
                    // Only the current box can trigger an update, and only when it is not in
                    // ignoredBoxIds. refreshing is set first so the course callbacks leave the
                    // indicator up until an update message arrives.
                    if (HomeFragment.this.boxUpdateMap.get(_boxId2) && !HomeFragment.this.ignoredBoxIds.contains(_boxId2)) {
                        HomeFragment.this.refreshing = true;
                        HomeFragment.this.showLoading();
                        ToastUtils.showShort(HomeFragment.this.getContext().getApplicationContext(), "正在获取最新数据，请稍后...");
                        HomeFragment.this.startBackgroundUpdate(HomeFragment.this.boxId, HomeFragment.this.categoryId);
                        return;
                    }
                    HomeFragment.this.refreshing = false;
                }

                @Override
                public void onDataFail(DataFailType dataFailType) {
                    LocalLog.w(this, "loadBoxesHasChapterAndKnowledgeUpdate fail");
                }
            });
        }
    }

    /**
     * The service reads the extras named boxId and categoryId.
     */
    private void startBackgroundUpdate(String boxId, String categoryId) {
        Intent intent = new Intent(getContext(), BackgroundMultiTaskService.class);
        intent.putExtra("boxId", boxId);
        intent.putExtra("categoryId", categoryId);
        getActivity().startService(intent);
    }

    /**
     * On success the box is no longer pending and the server version from the last check is saved,
     * so the next check finds nothing newer. On failure the box stays flagged. latestVersionMap is
     * emptied afterwards, so a second message before another check finds no version to save.
     */
    private void applyThemeIfEnabled(boolean success) {
        this.boxUpdateMap.put(Long.valueOf(this.boxId), !success);
        if (success) {
            BoxVersionStorage.getInstance().saveBoxVersion(new BoxVersion(Long.valueOf(this.boxId), this.latestVersionMap.get(Long.valueOf(this.boxId))));
        }
        this.latestVersionMap.clear();
        hideLoading();
        this.refreshing = false;
    }

    /**
     * True when at least one adapter item has a limited discount; the loop visits every item, and
     * an empty list gives false.
     */
    private boolean hasDiscountedCourse() {
        boolean result = false;
        for (Recommend course : this.excellentCourseAdapter.getData()) {
            result = course.isDiscountedLimit() ? true : result;
        }
        return result;
    }

    private void startAutoRefresh() {
        // Removing a queued tick first keeps at most one what-0 message pending, so repeated
        // starts do not speed up the redraw.
        if (this.refreshHandler.hasMessages(0)) {
            this.refreshHandler.removeMessages(0);
        }
        this.refreshHandler.resume();
        // resume() comes before sending so the delayed tick is delivered as a signal about one
        // second later.
        this.refreshHandler.sendMessageDelayed(this.refreshHandler.obtainMessage(0), 1000);
    }

    private void stopAutoRefresh() {
        this.refreshHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen restarts the redraw only if a discounted course is still listed;
        // onStop pauses it.
        if (hasDiscountedCourse()) {
            startAutoRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAutoRefresh();
    }

    private OnHomeFragmentListener listener;

    private RefreshHandler refreshHandler;
    /**
     * True from the start of a background content update until an update success or fail message;
     * while set, course callbacks do not hide the loading indicator.
     */
    private boolean refreshing;
    /**
     * Server versions by box id from the latest check; null until the first check answers, and
     * emptied by applyThemeIfEnabled.
     */
    private HashMap<Long, Double> latestVersionMap;
    /**
     * Box id to whether the server has a newer version than the stored one.
     */
    private Map<Long, Boolean> boxUpdateMap = new HashMap<>();
    /**
     * Boxes whose update failed with type 19 or 20; they stay here for the fragment's lifetime.
     */
    private HashSet<Long> ignoredBoxIds = new HashSet<>();
    ExerciseInfoLayout exerciseAccuracyLayout;
    ExerciseInfoLayout exerciseDaysLayout;
    ExerciseInfoLayout exerciseQuestionNumLayout;
    TextView everydayExerciseView;
    TextView chapterExerciseView;
    TextView realPaperView;
    TextView simulationPaperView;
    TextView wanRenTestView;
    TextView wrongQuestionView;
    LinearLayout recommendLayout;
    /**
     * 0 unless the current box gives another value or a payment succeeds, in which case it becomes
     * 1.
     */
    private int permission;
    /**
     * Id of the box in use as a string; null until the first switch, and parsed with Long.valueOf
     * by the version and update code.
     */
    private String boxId;
    private String categoryId;
    LoopViewPager advertiseViewPager;
    private ImgPagerAdapter imgPagerAdapter;
    CircleIndicator pageIndicator;
    /**
     * True from a box switch until the next course load answers; while set, the totals callbacks
     * leave the loading indicator up.
     */
    private boolean boxChanged = false;
    @Bind(R.id.rlyt_home_header)
    RelativeLayout rlytHomeHeader;
    View homeLivePanel;
    RelativeLayout noContentLiveLayout;
    CircleImageView liveIntroduceIcon;
    TextView liveCourseNameView;
    TextView liveCourseTimeView;
    TextView liveTeacherNameView;
    /**
     * Category id the live panel was last loaded for; used to skip repeat loads.
     */
    private String cachedPrefId;
    @Bind(R.id.lv_excellent_course)
    ListView lvExcellentCourse;
    @Bind(R.id.no_content_home_excellent_course)
    RelativeLayout mExcellentCourseNoContent;
    View excellentCourseTitleView;
    @Bind(R.id.tv_home_title_right)
    TextView tvHomeChangeExam;
    @Bind(R.id.tv_home_title)
    TextView tvHomeTitle;
    private HomeExcellentCourseAdapter excellentCourseAdapter;
    private TextView relativeCourseView;
    private List<Banner> banners = new ArrayList<>();
    private AdapterView.OnItemClickListener excellentCourseClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            switch (parent.getId()) {
                case R.id.lv_excellent_course:
                    // Taps on the header row at position 0 open nothing.
                    if (position < 1) {
                        return;
                    }
                    MobclickAgent.onEvent(HomeFragment.this.getContext(), "Goods_details");
                    HiidoUtil.onEvent(HomeFragment.this.getContext(), "Goods_details");
                    // the list has a header view, so item positions are offset by one
                    ActUtils.toExcellentCourseDetailAct(HomeFragment.this.getActivity(), (Recommend) HomeFragment.this.excellentCourseAdapter.getItem(position - 1), false);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Attached to the activity recommendation items. It reads the CourseActivity from the view's
     * tag and ignores views without one.
     */
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CourseActivity data = (CourseActivity) v.getTag();
            if (data != null) {
                MobclickAgent.onEvent(HomeFragment.this.getContext(), "Tiku_Shouyefenlei_click");
                HiidoUtil.onEvent(HomeFragment.this.getContext(), "Tiku_Shouyefenlei_click");
                data.jumpByBanner(HomeFragment.this.getActivity(), data.name);
            }
        }
    };
    private boolean scrolling;
    /**
     * Second-category id used for totals, recommendations, courses and banners; refreshed from
     * preferences on each box-list update.
     */
    private String prefId;

    /**
     * The host implements this to hear, through getDataLoadHandler, that the fragment's view has
     * been created.
     */
    public interface OnHomeFragmentListener {
        void getDataLoadHandler();
    }

    /**
     * Each signal redraws the course list and schedules the next tick only while a discounted
     * course remains, so the loop ends by itself once none is left. It reads the enclosing
     * fragment through HomeFragment.this rather than the outer argument.
     */
    private class RefreshHandler extends SignalHandler<HomeFragment> {
        public RefreshHandler(HomeFragment outer) {
            super(outer);
        }

        @Override
        protected void onSignal(HomeFragment outer, Message msg) {
            HomeFragment.this.excellentCourseAdapter.notifyDataSetChanged();
            if (HomeFragment.this.hasDiscountedCourse()) {
                HomeFragment.this.startAutoRefresh();
            }
        }
    }
}
