/*
 * Runs a home screen for practice question boxes. It shows the current box's feature grid,
 * banners, related courses, a live lesson panel, and either practice statistics or a countdown,
 * with a side drawer for switching boxes. onCreate reads the category and box ids from
 * EduPrefStore, fills the drawer from local storage, then starts many asynchronous loads whose
 * callbacks update views. Three of those loads decrement mPendingRequests, and the loading overlay
 * hides only after all three return. A box change travels through EduPrefStore: the drawer writes
 * the chosen id, and onDrawerClosed compares it with mCurrentBoxId to either reload data or start
 * a background content update. Update results and payment results arrive as EventBus messages,
 * which are handled on the main thread.
 */
package com.android.tiku.architect.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.adapter.HomeMenuAdapter;
import com.android.tiku.architect.adapter.ImgPagerAdapter;
import com.android.tiku.architect.adapter.RelativeCourseAdapter;
import com.android.tiku.architect.adapter.SlideMenuAdapter;
import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.architect.common.ui.CircleImageView;
import com.android.tiku.architect.common.ui.CircleIndicator.CircleIndicator;
import com.android.tiku.architect.common.ui.ExerciseInfoLayout;
import com.android.tiku.architect.common.ui.FadingTopBar.FadingTopBar;
import com.android.tiku.architect.common.ui.FadingTopBar.ObservableScrollView;
import com.android.tiku.architect.common.ui.FloatingActionLayout;
import com.android.tiku.architect.common.ui.LoopViewPager.LoopViewPager;
import com.android.tiku.architect.common.ui.ScrollListView;
import com.android.tiku.architect.common.ui.SuperGridView;
import com.android.tiku.architect.common.ui.countdownview.CountdownView;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.frg.BaseFullLoadingFragment;
import com.android.tiku.architect.model.ActTime;
import com.android.tiku.architect.model.Banner;
import com.android.tiku.architect.model.CourseList;
import com.android.tiku.architect.model.HomeLive;
import com.android.tiku.architect.model.SplashBanner;
import com.android.tiku.architect.model.TempPraticeTotal;
import com.android.tiku.architect.model.TotalAnswer;
import com.android.tiku.architect.model.TotalWrong;
import com.android.tiku.architect.net.HttpUtils;
import com.android.tiku.architect.net.download.UpgradePolicy;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.service.BackgroundMultiTaskService;
import com.android.tiku.architect.storage.AnnounceStorage;
import com.android.tiku.architect.storage.BoxVersionStorage;
import com.android.tiku.architect.storage.CategoriesStorage;
import com.android.tiku.architect.storage.HomeItemStorage;
import com.android.tiku.architect.storage.MaterialeStorage;
import com.android.tiku.architect.storage.PermissionStorage;
import com.android.tiku.architect.storage.PraticeTotalStorage;
import com.android.tiku.architect.storage.QuestionBoxStorage;
import com.android.tiku.architect.storage.bean.Announce;
import com.android.tiku.architect.storage.bean.BoxVersion;
import com.android.tiku.architect.storage.bean.HomeItem;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.PermissionTwo;
import com.android.tiku.architect.storage.bean.PraticeTotal;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.ui.PraiseTipPopupWindow;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.Manifest;
import com.android.tiku.architect.utils.PropertiesUtils;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.utils.connetion.ConnectivityReceiver;
import com.android.tiku.architect.utils.helper.QrScanHelper;
import com.android.tiku.architect.utils.local_log.LocalLog;
import com.android.tiku.daoyou.R;
import com.google.common.base.Strings;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;
import com.yy.hiidostatis.api.HiidoSDK;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own View.OnClickListener: a single onClick serves the packages panel, live panel,
 * bottom advert and activation label. Each of those views is registered with
 * setOnClickListener(this) only under the conditions set in the methods below.
 */
public class HomeActivityForUnion extends BaseActivity implements View.OnClickListener, IEnvironment {
    @Bind(R.id.tv_activated)
    CheckedTextView tvActivated;
    @Bind(R.id.tvUserName)
    TextView tvUserName;
    @Bind(R.id.hgv_home_menu)
    SuperGridView mGridView;
    @Bind(R.id.hgv_home_relative_course)
    SuperGridView hgvHomeRelativeCourse;
    @Bind(R.id.live_introduce_icon)
    CircleImageView mCivLiveIcon;
    @Bind(R.id.live_course_info_name)
    TextView mTvLiveName;
    @Bind(R.id.live_course_info_time)
    TextView mTvLiveTime;
    @Bind(R.id.live_course_info_teacher_name)
    TextView mTvLiveTeacherName;
    @Bind(R.id.lvp_advertise)
    LoopViewPager mLoopViewPager;
    @Bind(R.id.tv_box_name)
    TextView mTvTitle;
    @Bind(R.id.tv_relative_course)
    TextView mTvRelativeCourse;
    @Bind(R.id.home_divider_4)
    View mDivider4;
    @Bind(R.id.home_divider_5)
    View mDivider5;
    @Bind(R.id.menu_listview)
    ScrollListView mListView;
    @Bind(R.id.rlyt_exercise_info_accuracy)
    ExerciseInfoLayout rlytExerciseInfoAccuracy;
    @Bind(R.id.rlyt_exercise_info_days)
    ExerciseInfoLayout rlytExerciseInfoDays;
    @Bind(R.id.rlyt_exercise_info_question_num)
    ExerciseInfoLayout rlytExerciseInfoQuestionNum;
    @Bind(R.id.drawer)
    DrawerLayout mDrawer;
    @Bind(R.id.rlyt_home_top_bar)
    FadingTopBar mTopBar;
    @Bind(R.id.v_status_bar)
    FadingTopBar mStatusBar;
    @Bind(R.id.iv_open_menu)
    ImageView ivOpenMenu;
    @Bind(R.id.iv_unactivated_right_arrow)
    ImageView mIvUnactivatedRightArrow;
    @Bind(R.id.sv_scrollview)
    ObservableScrollView mScrollView;
    @Bind(R.id.indicator)
    CircleIndicator mIndicator;
    @Bind(R.id.manger_category)
    TextView mCategoryName;
    @Bind(R.id.iv_bottom_advert)
    View mBottomAdvert;
    @Bind(R.id.llyt_exercise_info)
    LinearLayout mLlytExerciseInfo;
    @Bind(R.id.home_divider_1)
    View mDivider1;
    @Bind(R.id.llyt_home_middle_advert)
    LinearLayout mLlytMiddleAdvert;
    @Bind(R.id.iv_simul_paper)
    ImageView mIvSimulPaper;
    @Bind(R.id.iv_real_paper)
    ImageView mIvRealPaper;
    @Bind(R.id.rlyt_middle_advert)
    RelativeLayout mRlytMiddleAdvert;
    @Bind(R.id.count_down_view)
    CountdownView mCountDownView;
    @Bind(R.id.home_floating_view)
    FloatingActionLayout mFloatingView;
    @Bind(R.id.home_packages)
    LinearLayout mPackages;
    @Bind(R.id.home_packages_rlyt)
    RelativeLayout mPackagesPanel;
    @Bind(R.id.home_live_panel)
    RelativeLayout mLivePanel;
    @Bind(R.id.rylt_container)
    RelativeLayout mRyltContainer;
    /**
     * mWasPaused is set in onPause and cleared only when onResume actually reloads the statistics.
     * mFocusInitialized limits the praise check to the first window focus change.
     */
    private boolean mWasPaused, mFocusInitialized;
    // Held so the splash image request keeps its target until it completes.
    private Target mSplashTarget;
    /**
     * True while the current box's background update runs. During that time onRequestFinished
     * keeps the loading overlay up even after mPendingRequests reaches zero; onUpdateResult clears
     * the flag.
     */
    private boolean mKeepLoadingForUpdate;
    /**
     * True while the countdown panel replaces the statistics panel. While it is set, resumes and
     * box switches skip reloading practice totals, because those views are hidden.
     */
    private boolean mInCountdown;
    /**
     * The box whose data is on screen. After a drawer pick it can lag behind the id in
     * EduPrefStore until onDrawerClosed or onUpdateResult copies the new id across.
     */
    private String mCurrentBoxId;
    private List<HomeItem> mHomeItems;
    /**
     * Counted requests still outstanding. It is set to 3 at start and to 2 on box switches and
     * update results, and onRequestFinished decrements it.
     */
    private int mPendingRequests;
    private List<QuestionBox> mQuestionBoxes;
    private List<Banner> mBanners;
    /**
     * Index into mQuestionBoxes of the drawer's selection. setRelativeCourseVisible and
     * updatePermissionButton both check it against the list size before using it.
     */
    private int mSelectedIndex;
    private SlideMenuAdapter mSlideMenuAdapter;
    private HomeMenuAdapter mHomeMenuAdapter;
    private ImgPagerAdapter mBannerAdapter;
    /**
     * Request code passed to the course manager screen. onActivityResult uses it to tell that
     * screen's return apart from the upgrade flow's code 100.
     */
    private final int mCategoryRequestCode = 200;
    private String mCategoryId;
    private PraiseTipPopupWindow mPraisePopup;
    /**
     * 记录题库更新标记
     */
    private Map<Long, Boolean> mBoxUpdateFlags = new HashMap<>();
    /**
     * Boxes whose update failed with fail type 19 or 20. onDrawerClosed and the version check do
     * not start another update for these boxes, even though their entries in mBoxUpdateFlags stay
     * true.
     */
    private HashSet<Long> mNoUpdateBoxIds = new HashSet<>();
    /**
     * Permission state of the selected box as last set by updatePermissionButton: 0, 1 or 2. It is
     * passed on to the chapter exercise screen.
     */
    private int mPermissionState;
    /**
     * Set after a course manager result. The next version-check callback hides the overlay and
     * clears this flag, unless that callback starts an update instead.
     */
    private boolean mPendingRefresh;
    /**
     * 最新题库版本
     */
    private HashMap<Long, Double> mNewBoxVersions;
    private UpgradePolicy mUpgradePolicy;
    /**
     * Purchase page link, built in loadCourseCountdown. The middle advert click opens it.
     */
    private String mBuyUrl;
    /**
     * Exam link of the shown live lesson, stored by showLiveInfo. When it is empty, a live panel
     * click only shows a toast.
     */
    private String mLiveExamUrl;

    /**
     * Order matters here. The bind must follow setContentView. getDataLoadHandler must load
     * mCategoryId and mCurrentBoxId and set the request count before any loader uses them.
     * setupSlideMenu must fill mQuestionBoxes before checkBoxVersions walks that list. EventBus
     * registration happens before any background update can be started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.act_home_);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Only opens the login screen; the setup below continues either way.
        checkLogin();
        setupListeners();
        getDataLoadHandler();
        setupSlideMenu();
        refreshHomeData();
        setupPackagesClick();
        loadSplashBanner();
        // Loads the carousel and floating banners for the box's category; it shows no dialog.
        showKickOutDialog(EduPrefStore.getInstance().getBoxCategoryId(this));
        loadCourseCountdown();
        getEnvironment();

        checkBoxVersions();
        loadLiveInfo();
        registerConnectivityReceiver();
        initUpgradePolicy();
        loadAnnouncements();
    }

    /**
     * Caches the category and box ids from preferences and sets the request count to 3. That is
     * one count per counted load started in onCreate: the carousel banners, the materials and the
     * box permissions.
     */
    private void getDataLoadHandler() {
        mCategoryId = EduPrefStore.getInstance().getSecondCategoryId(this);
        mCurrentBoxId = EduPrefStore.getInstance().getCurrentBoxId(this);
        mPendingRequests = 3;
    }

    /**
     * Practice totals reload only when three things hold: the activity is returning from a pause,
     * the statistics panel is showing, and another screen has flagged a refresh. mWasPaused is
     * cleared only on that path, so the pending QR check keeps running on later resumes under the
     * same condition. On the first resume, or during a countdown, the refresh flag is simply
     * cleared so it cannot fire later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        HiidoSDK.a().a(UserHelper.getUserId(this), this);
        if (mWasPaused && !mInCountdown) {
            if (EduPrefStore.getInstance().isNeedRefreshPracticeTotal(this)) {
                EduPrefStore.getInstance().setNeedRefreshPracticeTotal(this, false);
                mWasPaused = false;
                loadPracticeTotal(mCurrentBoxId);
            }
            handlePendingQrScan();
        } else {
            EduPrefStore.getInstance().setNeedRefreshPracticeTotal(this, false);
        }
    }

    /**
     * Runs checkPraiseReminder only once per activity instance, on the first focus change instead
     * of in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!mFocusInitialized) {
            checkPraiseReminder();
            mFocusInitialized = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        HiidoSDK.a().a(this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
        mWasPaused = true;
    }

    /**
     * Releases the upgrade policy and undoes the EventBus and connectivity-receiver registrations
     * made in onCreate, all before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (mUpgradePolicy != null) {
            mUpgradePolicy.release();
        }
        EventBus.getDefault().unregister(this);
        unregisterReceiver(ConnectivityReceiver.instance());
        super.onDestroy();
    }

    /**
     * loadItemProStatuses walks mHomeItems, so loadHomeItems has to run first.
     */
    private void refreshHomeData() {
        loadHomeItems();
        refreshRelativeCourse(mCurrentBoxId);
        loadItemProStatuses();
    }

    /**
     * The callback is attached before check(), because the version result is reported through it.
     */
    private void initUpgradePolicy() {
        mUpgradePolicy = UpgradePolicy.create(this, mRyltContainer);
        mUpgradePolicy.setCallback(new UpgradePolicyCallback());
        mUpgradePolicy.check();
    }


    /**
     * Registers the shared receiver instance for connectivity changes; onDestroy unregisters that
     * same instance.
     */
    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(ConnectivityReceiver.instance(), intentFilter);
    }

    private void checkLogin() {
        if (UserHelper.getUser(this) == null) {
            ActUtils.toLoginAct(this, false);
        }
    }

    /**
     * Tracks a streak of daily opens. An open within 25 hours of the previous one extends the
     * streak; a longer gap restarts it at now. When the streak spans period − 1 days, the popup
     * shows and the streak restarts. Example with a period of 5 and a streak start at t: opens at
     * t+24h, 48h and 72h fall short of the 96-hour threshold, and the open at t+96h shows the
     * popup.
     */
    private void checkPraiseReminder() {
        Long lastOpenTime = EduPrefStore.getInstance().getLastOpenTime(this);
        Long contBeginTime = EduPrefStore.getInstance().getContinuousBeginTime(this);
        long current = System.currentTimeMillis();
        Integer hiddenPeriodicity = EduPrefStore.getInstance().getPraisePeriod(this);

        LogUtils.i(this, String.format("lastOpenTime=%s, contBeginTime=%s, curr=%s, hiddenPeriodicity=%s",
                DateUtils.formatDateTime(this, lastOpenTime, DateUtils.FORMAT_NUMERIC_DATE),
                DateUtils.formatDateTime(this, contBeginTime, DateUtils.FORMAT_NUMERIC_DATE),
                DateUtils.formatDateTime(this, current, DateUtils.FORMAT_NUMERIC_DATE),
                hiddenPeriodicity));

        // 应用首次安装，无更新时间记录或系统时间错乱
        if (lastOpenTime == 0 || contBeginTime == 0 || current < contBeginTime || current < lastOpenTime) {
            // Both stored times reset to now when either one is zero, or when the clock reads
            // earlier than either one.
            EduPrefStore.getInstance().setLastOpenTime(this, current);
            EduPrefStore.getInstance().setContinuousBeginTime(this, current);
        } else {
            // 25 × 3,600,000 = 90,000,000 ms, so an open 24.5 hours after the previous one still
            // counts as consecutive.
            if (current - lastOpenTime < 25 * 60 * 60 * 1000) {
                // The 24L forces long arithmetic. With int arithmetic, (period − 1) × 86,400,000
                // would overflow once period − 1 reaches 25.
                if (current - contBeginTime >= (hiddenPeriodicity - 1) * 24L * 60 * 60 * 1000) {
                    EduPrefStore.getInstance().setContinuousBeginTime(this, current);
                    showPraisePopup();
                }
            } else {
                EduPrefStore.getInstance().setContinuousBeginTime(this, current);
            }
            EduPrefStore.getInstance().setLastOpenTime(this, current);
        }
    }

    private void setupPackagesClick() {
        mPackagesPanel.setOnClickListener(this);
    }

    /**
     * 处理状态栏透明
     */
    private void setTransparentStatusBar() {
        // The translucent status flag exists only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void setupListeners() {

        // Below KitKat the translucent flag was not set, so the status bar view is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mStatusBar.setVisibility(View.GONE);
        }

        mDrawer.setDrawerListener(new ActionBarDrawerToggle(this, mDrawer,
                com.tiku.user.R.string.abc_toolbar_collapse_description,
                com.tiku.user.R.string.abc_action_bar_home_description) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // By this point the drawer's item handler has already written the chosen box to
                // preferences. If that box has a newer server version and is not in
                // mNoUpdateBoxIds, a background update starts and onUpdateResult reloads later.
                // Otherwise, if the box differs from mCurrentBoxId, the screen adopts it and
                // reloads banners and materials with the count set to 2, plus practice totals
                // unless the countdown is showing.
                super.onDrawerClosed(drawerView);
                mGridView.setFocusable(false);
                String newBoxId = EduPrefStore.getInstance().getCurrentBoxId(HomeActivityForUnion.this);
                boolean needUpdate = mBoxUpdateFlags.get((Long.valueOf(newBoxId)));
                if (needUpdate && !mNoUpdateBoxIds.contains(Long.valueOf(newBoxId))) {
                    ToastUtils.showShort(getApplicationContext(), "正在获取最新数据，请稍后...");
                    showLoading2();
                    startBackgroundTask(newBoxId, EduPrefStore.getInstance().getBoxCategoryId(HomeActivityForUnion.this));
                } else if (!mCurrentBoxId.equals(newBoxId)) {
                    MobclickAgent.onEvent(HomeActivityForUnion.this, "switch_course");
                    HiidoUtil.onEvent(HomeActivityForUnion.this, "switch_course");
                    mCurrentBoxId = newBoxId;
                    showLoading2();
                    mPendingRequests = 2;
                    if (!mInCountdown) {
                        loadPracticeTotal(mCurrentBoxId);
                    }
                    showKickOutDialog(EduPrefStore.getInstance().getBoxCategoryId(HomeActivityForUnion.this));
                    getEnvironment();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mGridView.setFocusable(false);
            }
        });

        // Dispatches on the HomeItem id string, not on position, so the sort order from
        // loadHomeItems never changes which screen opens. Each case logs analytics events and
        // starts its screen, several of them passing the item's name. Ids without a case do
        // nothing.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                HomeItem item = mHomeItems.get(pos);
                switch (item.getId()) {
                    //智能练习
                    case "1": {
                        String categoryName;
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "Intelligent_practice");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "Intelligent_practice");
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "Home_ZT_Smart");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "Home_ZT_Smart");
                        categoryName = item.getName();
                        if (!TextUtils.isEmpty(EduPrefStore.getInstance().getSyncState(HomeActivityForUnion.this))) {
                        }
                        ActUtils.toExerciseAct(HomeActivityForUnion.this, 0, 0, 0, 0, 1, categoryName, false);
                    }
                    break;
                    //章节练习
                    case "2": {
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "Chapter_practice");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "Chapter_practice");
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "Home_ZT_Chapter");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "Home_ZT_Chapter");
                        ActUtils.toChapterExerciseAct(HomeActivityForUnion.this, item.getName(), mPermissionState, false);
                    }
                    break;
                    case "3": {
                        ActUtils.toHotVideoAct(HomeActivityForUnion.this, item.getName(), false);
                    }
                    break;
                    case "4": {
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "Bo_parsing");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "Bo_parsing");
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "Home_ZT_Zhenti");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "Home_ZT_Zhenti");
                        ActUtils.toHistoryRealAct(HomeActivityForUnion.this, item.getName(), false);
                    }
                    break;
                    //模拟考卷
                    case "5": {
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "practice_test");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "practice_test");
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "Home_ZT_Moni");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "Home_ZT_Moni");
                        ActUtils.toSimulExamAct(HomeActivityForUnion.this, item.getName(), false);
                    }
                    break;
                    //做题记录
                    case "6": {
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "Practice_records");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "Practice_records");
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "Home_FX_Record");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "Home_FX_Record");
                        ActUtils.toExerciseRecordAct(HomeActivityForUnion.this, false);
                    }
                    break;
                    //复习错题
                    case "7": {
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "Home_FX_Wrong");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "Home_FX_Wrong");
                        ActUtils.toReviewProblemAct(HomeActivityForUnion.this, false);
                    }
                    break;
                    //收藏夹
                    case "8": {
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "Home_FX_Collect");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "Home_FX_Collect");
                        ActUtils.toCollectListAct(HomeActivityForUnion.this, false);
                    }
                    break;
                    case "9": {
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "jingjiang_course");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "jingjiang_course");
                        ActUtils.toExcellentCourseActivity(HomeActivityForUnion.this, false);
                    }
                    break;
                    //二维码扫描
                    case "10": {
                        ActUtils.toQRScanAct(HomeActivityForUnion.this, false);
                    }
                    break;
                    case "11": {
                        ActUtils.toIntensivelyTeachAct(HomeActivityForUnion.this, item.getName(), false);
                    }
                    break;
                    case "12": {
                        ActUtils.toHighFrequencyAct(HomeActivityForUnion.this, item.getName(), false);
                    }
                }
            }
        });

        // The course comes from the row's ViewHolder tag, set by RelativeCourseAdapter. A null
        // good_id is passed through and also turns the last flag true.
        hgvHomeRelativeCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(HomeActivityForUnion.this, "Home_KK_Video");
                HiidoUtil.onEvent(HomeActivityForUnion.this, "Home_KK_Video");
                RelativeCourseAdapter.ViewHolder viewHolder = (RelativeCourseAdapter.ViewHolder) view.getTag();
                CourseList.Course course = viewHolder.course;
                String resId = course.course_id;
                ActUtils.toVideoDetailAct(HomeActivityForUnion.this, false, resId, course.good_id, course.good_id == null);
            }
        });

        setupTopBar();
        setupExerciseInfo();
    }

    /**
     * Shows the floating ad with the banner image, falling back to the launcher icon when the
     * image fails to load. A click appends the user's passport as a token parameter: "a/b?x=1"
     * becomes "a/b?x=1&token=…" and "a/b" becomes "a/b?token=…". The click does nothing when
     * either the link or the passport is empty.
     */
    private void showFloatingBanner(final Banner banner) {
        mFloatingView.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) mFloatingView.getFloatingView();
        if (!StringUtils.isEmpty(banner.path))
            Picasso.with(this).load(banner.path).error(R.mipmap.ic_launcher).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = banner.url;
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(UserHelper.getUserPassport(HomeActivityForUnion.this))) {
                    url = url.contains("?") ? url + "&token=" + UserHelper.getUserPassport(HomeActivityForUnion.this)
                            : url + "?token=" + UserHelper.getUserPassport(HomeActivityForUnion.this);
                    ActUtils.toBannerActivity(HomeActivityForUnion.this, false, url);
                }
            }
        });
    }

    private void hideFloatingAd() {
        mFloatingView.setVisibility(View.GONE);
    }

    /**
     * The top bar and the status bar both observe the same scroll view. When the top bar reports
     * its threshold reached, the menu icon and title get the shape_home_top background; below the
     * threshold, resource 0 removes it.
     */
    private void setupTopBar() {
        ivOpenMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(HomeActivityForUnion.this, "menu_bar");
                HiidoUtil.onEvent(HomeActivityForUnion.this, "menu_bar");
                mDrawer.openDrawer(Gravity.LEFT);
            }
        });
        mTopBar.setObservableScrollView(mScrollView);
        mTopBar.setOnReachValveListener(new FadingTopBar.OnReachValveListener() {
            @Override
            public void onValve(boolean reached) {
                int resId = reached ? R.drawable.shape_home_top : 0;
                ivOpenMenu.setBackgroundResource(resId);
                HomeActivityForUnion.this.mTvTitle.setBackgroundResource(resId);
            }
        });
        mStatusBar.setObservableScrollView(mScrollView);
    }

    /**
     * Zero placeholders shown until practice totals arrive and updateExerciseStats replaces them.
     */
    private void setupExerciseInfo() {
        rlytExerciseInfoAccuracy.setInfo(getString(R.string.integrated_accuracy), "0%");
        rlytExerciseInfoDays.setInfo(getString(R.string.exercise_days), "0天");
        rlytExerciseInfoQuestionNum.setInfo(getString(R.string.exercise_question_num), "0道");
    }

    private void setupSlideMenu() {

        // Writes the picked box and its category to preferences, updates the title and activation
        // label, and reloads the grid when the box differs from mCurrentBoxId. It then closes the
        // drawer, which fires onDrawerClosed to finish the switch. isDifferentBox sees the old
        // mCurrentBoxId here, because only onDrawerClosed updates it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(HomeActivityForUnion.this, "Slide_SwitchSubject");
                HiidoUtil.onEvent(HomeActivityForUnion.this, "Slide_SwitchSubject");
                mSlideMenuAdapter.setSelectedPosition(position);
                EduPrefStore.getInstance().setCurrentBoxId(HomeActivityForUnion.this, "" + mQuestionBoxes.get(position).getId());
                EduPrefStore.getInstance().setBoxCategoryId(HomeActivityForUnion.this, "" + mQuestionBoxes.get(position).getCategory_id());
                mTvTitle.setText(mQuestionBoxes.get(position).getName());
                updatePermissionButton(position);

                String newBoxId = mQuestionBoxes.get(position).getId().toString();
                if (isDifferentBox(newBoxId)) {
                    loadHomeItems();
                }
                mSelectedIndex = position;
                mDrawer.closeDrawer(Gravity.LEFT);
                refreshRelativeCourse(newBoxId);
            }
        });

        if (UserHelper.getUser(this) != null) {
            tvUserName.setText(UserHelper.getUser(this).Name);
        }

        // The list is read from local storage using the comma-separated box ids held in
        // preferences. With no ids stored, the list stays empty and the drawer shows nothing.
        mQuestionBoxes = new ArrayList<>();
        String fullCategoryIds = EduPrefStore.getInstance().getBoxIds(this);
        if (!TextUtils.isEmpty(fullCategoryIds)) {
            // The ids are wrapped in parentheses to form an SQL IN list; for example, "12,15"
            // becomes "(12,15)".
            loadCategoryBoxes(CategoriesStorage.getInstance().getCategory(Long.parseLong(mCategoryId)), "(" + fullCategoryIds + ")");
            String currentBox;
            if (!TextUtils.isEmpty(currentBox = EduPrefStore.getInstance().getCurrentBoxId(this))) {
                for (QuestionBox box : mQuestionBoxes) {
                    if (box.getId().equals(Long.valueOf(currentBox))) {
                        box.setIsSelected(true);
                        EduPrefStore.getInstance().setBoxCategoryId(this, box.getCategory_id() + "");
                        mTvTitle.setText(box.getName());
                        break;
                    }
                }
            } else {
                // With no current box stored, the first box is selected and saved, which needs a
                // non-empty list.
                mQuestionBoxes.get(0).setIsSelected(true);
                EduPrefStore.getInstance().setCurrentBoxId(this, mQuestionBoxes.get(0).getId() + "");
                EduPrefStore.getInstance().setBoxCategoryId(this, mQuestionBoxes.get(0).getCategory_id() + "");
                mTvTitle.setText(mQuestionBoxes.get(0).getName());
            }
        }
        mSlideMenuAdapter = new SlideMenuAdapter(this, mQuestionBoxes);
        mListView.setAdapter(mSlideMenuAdapter);

        // Refreshes permissions from the server after the local values have been applied.
        loadBoxPermissions();
    }

    /**
     * Replaces mQuestionBoxes with a new list from storage, so an adapter that holds the old list
     * has to be given the new one through setData.
     */
    private void loadCategoryBoxes(String categoryName, String fullCategoryIds) {
        mCategoryName.setText(categoryName);
        mQuestionBoxes = QuestionBoxStorage.getInstance().query("where " + "_id in " + fullCategoryIds, new String[0]);
        int uid = UserHelper.getUserId(this);

        for (QuestionBox box : mQuestionBoxes) {
            box.setIsSelected(false);
            // Each box's permission is looked up by user id and box id. A box with no record at
            // all gets 0.
            Permission permission = PermissionStorage.getInstance().getPermission(StringUtils.intToString(uid, box.getId()));
            if (permission != null) {
                // A non-null getPermisson record yields 0. Otherwise the PermissionTwo entries
                // decide: 1 if either of the first two grants, 2 if none does. Entries [false,
                // true] give 1; a single entry [false] gives 2.
                if (permission.getPermisson() != null) {
                    box.setPermission(0);

                } else {
                    List<PermissionTwo> permissionTwos = permission.getPermissionTwos();
                    if (permissionTwos.size() > 1) {
                        if (permissionTwos.get(0).getPermission() || permissionTwos.get(1).getPermission()) {
                            box.setPermission(1);
                        } else {
                            box.setPermission(2);
                        }
                    } else {
                        if (permissionTwos.get(0).getPermission()) {
                            box.setPermission(1);
                        } else {
                            box.setPermission(2);
                        }
                    }
                }
            } else {
                box.setPermission(0);
            }
        }
    }

    /**
     * Loads the live lesson icon only when an image path exists, and stores the exam link for the
     * live panel's click.
     */
    private void showLiveInfo(HomeLive live) {
        if (!StringUtils.isEmpty(live.image)) {
            Picasso.with(this).load(live.image).into(mCivLiveIcon);
        }
        mTvLiveName.setText(live.sectionName);
        mTvLiveTeacherName.setText(getString(R.string.teacher_name, live.teacherName));
        mTvLiveTime.setText(formatTimeRange(live.startTime, live.endTime));
        mLiveExamUrl = live.examinationUrlH5;
    }

    /**
     * A new SimpleDateFormat is built per call, in the default locale and time zone, producing
     * month, day, hour and minute.
     */
    @SuppressLint("SimpleDateFormat")
    public String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
        return format.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    /**
     * Takes seconds and converts them to milliseconds first. A span of 7,200 s becomes 7,200,000
     * ms, which is under 86,400,000, so the end shows as time only; spans longer than a day show
     * the full date at both ends.
     */
    private String formatTimeRange(long start, long end) {
        end = end * 1000;
        start = start * 1000;
        if (end - start > 24 * 60 * 60 * 1000) {
            return formatDate(start) + "-" + formatDate(end);
        }
        return formatDate(start) + "-" + formatTime(end);
    }

    /**
     * Counted loaders call this on success and on failure alike, so each counted request
     * decrements once. The <= 0 test also covers calls past zero.
     */
    public void onRequestFinished() {
        mPendingRequests--;
        LogUtils.d(this, "requestNum->=" + mPendingRequests +
                ", mKeepLoadingForUpdateCKWhenFirstIn=" + mKeepLoadingForUpdate);
        if (mPendingRequests <= 0 && !mKeepLoadingForUpdate) {
            hideLoading();
        }
    }

    /**
     * 启动屏广告加载
     */
    private void loadSplashBanner() {
        // Only the first splash banner with a path is cached for a later launch. A DATA_EMPTY
        // failure clears the stored banner for this category; other failures keep the previous
        // one.
        CommonDataLoader.getInstance().loadSplashBanners(this, this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                List<SplashBanner> splashBanners = (List<SplashBanner>) data;
                if (splashBanners != null && splashBanners.size() > 0) {
                    SplashBanner banner = splashBanners.get(0);
                    if (!StringUtils.isEmpty(banner.path)) {
                        cacheSplashBanner(banner, mCategoryId);
                    }
                }

            }

            @Override
            public void onDataFail(DataFailType type) {
                if (type.equals(DataFailType.DATA_EMPTY)) {
                    EduPrefStore.getInstance().setSplashBanner(getApplicationContext(), mCategoryId, null);
                }
            }
        }, mCategoryId, String.valueOf(6), String.valueOf(2));
    }

    /**
     * 广告图片缓存
     */
    private void cacheSplashBanner(final SplashBanner banner, final String categoryId) {
        // Form-encodes the file name after the last slash, leaving the rest of the path untouched,
        // and writes the encoded path back into the banner, so "img/a b.png" becomes
        // "img/a+b.png". Picasso fetches it with memory cache reads and writes turned off. Only a
        // successful load stores the banner in preferences; failures leave the previous one.
        try {
            int i = banner.path.lastIndexOf("/");
            if (i >= 0 && i <= banner.path.length()) {
                String fileName = URLEncoder.encode(banner.path.substring(i + 1, banner.path.length()), "UTF-8");
                String imgUrl = banner.path = banner.path.substring(0, i + 1) + fileName;
                Picasso.with(this).load(imgUrl).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(mSplashTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        EduPrefStore.getInstance().setSplashBanner(getApplicationContext(), categoryId, banner);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 直播加载
     */
    private void loadLiveInfo() {
        // Only the first live lesson is shown. An empty result or a failure hides the panel, and
        // the click listener is attached only when the panel becomes visible.
        CommonDataLoader.getInstance().getHomeLiveList(this, this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                List<HomeLive> homeLives = (List<HomeLive>) data;
                if (homeLives == null || homeLives.size() == 0) {
                    mLivePanel.setVisibility(View.GONE);
                } else {
                    mLivePanel.setVisibility(View.VISIBLE);
                    mLivePanel.setOnClickListener(HomeActivityForUnion.this);
                    HomeLive homeLive = homeLives.get(0);
                    showLiveInfo(homeLive);
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                mLivePanel.setVisibility(View.GONE);
            }
        }, mCategoryId);
    }

    /**
     * 加载首页轮播广告和浮动广告
     */
    public void showKickOutDialog(String loadCategoryId) {
        // Starts two independent loads. The carousel request is counted on both of its paths; with
        // no banners it shows one empty Banner with the adapter's placeholder flag on, and the dot
        // indicator appears only for two or more banners. The floating-ad request is not counted.
        // It shows the first banner only when that banner has a link, and it reads the category
        // from preferences, not from the argument.
        CommonDataLoader.getInstance().loadBanners(this, this, "6", loadCategoryId, "0", new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                onRequestFinished();
                mBanners = (List<Banner>) data;
                if (mBanners != null && mBanners.size() > 0) {
                    mBannerAdapter = new ImgPagerAdapter(mBanners, false, HomeActivityForUnion.this);
                } else {
                    mBanners = new ArrayList<Banner>();
                    Banner banner = new Banner();
                    mBanners.add(banner);
                    mBannerAdapter = new ImgPagerAdapter(mBanners, true, HomeActivityForUnion.this);
                }
                mBannerAdapter.setEventId("Homepage_banner_advertising");
                mLoopViewPager.setAdapter(mBannerAdapter);
                if (mBanners != null && mBanners.size() > 1) {
                    mIndicator.setVisibility(View.VISIBLE);
                    mIndicator.setViewPager(mLoopViewPager);
                } else {
                    mIndicator.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                onRequestFinished();
                Banner banner = new Banner();
                mBanners = new ArrayList<Banner>();
                mBanners.add(banner);
                mBannerAdapter = new ImgPagerAdapter(mBanners, true, HomeActivityForUnion.this);
                mLoopViewPager.setAdapter(mBannerAdapter);
            }
        });

        CommonDataLoader.getInstance().loadBanners(this, this, "1",
                EduPrefStore.getInstance().getBoxCategoryId(this),
                "1", new IBaseLoadHandler() {
                    @Override
                    public void onDataBack(Object data) {
                        // A null result leaves the floating ad as it was; only a non-null list
                        // decides between showing and hiding it.
                        if (data != null) {
                            List<Banner> banners = (List<Banner>) data;
                            if (banners.size() > 0 && !TextUtils.isEmpty(banners.get(0).url)) {
                                showFloatingBanner(banners.get(0));
                            } else {
                                hideFloatingAd();
                            }
                        }
                    }

                    @Override
                    public void onDataFail(DataFailType type) {
                        hideFloatingAd();
                        LogUtils.w("No banner with current category="
                                + EduPrefStore.getInstance().getBoxCategoryId(HomeActivityForUnion.this));
                    }
                });
    }

    /**
     * 加载资料并保存
     */
    public void getEnvironment() {
        // Counted request: loads materials for the box's category and saves the list when it is
        // non-empty. Both outcomes call onRequestFinished.
        CommonDataLoader.getInstance().getMaterials(this, this, EduPrefStore.getInstance().getBoxCategoryId(this), new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                onRequestFinished();
                List materiales = (List) data;
                if (materiales != null && materiales.size() > 0) {
                    MaterialeStorage.getInstance().saveMateriales(materiales);
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                onRequestFinished();
            }
        });
    }

    /**
     * Missing totals become 0, so the right count is answers minus wrong: 120 answers and 30 wrong
     * give 90 right. A null response goes to onDataFail as DATA_EMPTY, which changes nothing.
     */
    private void loadPracticeTotal(final String boxId) {
        CommonDataLoader.getInstance().getPracticeTotal(this, this, String.valueOf(boxId), null, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                TempPraticeTotal tempPraticeTotal = (TempPraticeTotal) data;
                if (tempPraticeTotal == null) {
                    onDataFail(DataFailType.DATA_EMPTY);
                } else {
                    if (tempPraticeTotal.total_answer == null) {
                        tempPraticeTotal.total_answer = new TotalAnswer();
                        tempPraticeTotal.total_answer.total = 0;
                    }
                    if (tempPraticeTotal.total_wrong == null) {
                        tempPraticeTotal.total_wrong = new TotalWrong();
                        tempPraticeTotal.total_wrong.total = 0;
                    }
                    PraticeTotalStorage.getInstance().savePraticeTotal(tempPraticeTotal, UserHelper.getUserId(HomeActivityForUnion.this), String.valueOf(boxId));
                    updateExerciseStats(tempPraticeTotal.total_answer.total, tempPraticeTotal.total_answer.total - tempPraticeTotal.total_wrong.total);
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                switch (type) {
                    case DATA_NO_NET:
                        // Without a network, falls back to the stored totals of the box in
                        // preferences. Nothing is shown when either stored field is null.
                        List<PraticeTotal> praticeTotals = PraticeTotalStorage.getInstance().getPraticeTotals(UserHelper.getUserId(HomeActivityForUnion.this), EduPrefStore.getInstance().getCurrentBoxId(HomeActivityForUnion.this));
                        if (praticeTotals != null && praticeTotals.size() > 0) {
                            if (praticeTotals.get(0).getTotal_answer() == null || praticeTotals.get(0).getTotal_wrong() == null)
                                return;
                            updateExerciseStats(praticeTotals.get(0).getTotal_answer(), praticeTotals.get(0).getTotal_answer() - praticeTotals.get(0).getTotal_wrong());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 加载课程倒计时
     */
    private void loadCourseCountdown() {
        // Without a category, statistics show at once. Otherwise the buy link is built from the
        // category and the passport, and the response's end time decides what shows. An end later
        // than now starts the countdown for the difference in ms and swaps the statistics panel
        // for the advert panel until onEnd fires. No data, a past end, a parse error or a failure
        // all show statistics.
        if (Strings.isNullOrEmpty(mCategoryId)) {
            showExerciseInfo();
        } else {
            mBuyUrl = "https://mapp.exam.example/qbox/act/index?exam=" + mCategoryId + "&zaltenex_token=" + UserHelper.getUserPassport(this) + "&os=android";
            // Reset before the request, so a re-run after a category change counts as not in
            // countdown until the response says otherwise.
            mInCountdown = false;
            CourseDataLoader.getInstance().loadActTime(this, this, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    if (data == null) {
                        showExerciseInfo();
                        return;
                    }
                    ActTime time = (ActTime) data;
                    Calendar calendar = Calendar.getInstance();
                    Date cDate = calendar.getTime();
                    // The locale's date format object is used only for its SimpleDateFormat
                    // instance. applyPattern replaces its pattern, so the fixed server layout is
                    // parsed in the device time zone.
                    java.text.SimpleDateFormat simpleDateFormat = (java.text.SimpleDateFormat) DateFormat.getDateFormat(HomeActivityForUnion.this);
                    simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date eDate = simpleDateFormat.parse(time.getEndTime());
                        long temp = eDate.getTime();
                        long endTime = eDate.getTime();
                        long startTime = cDate.getTime();
                        long timeInterval = endTime - startTime;
                        if (timeInterval <= 0) {
                            showExerciseInfo();
                        } else {
                            mInCountdown = true;
                            mLlytMiddleAdvert.setVisibility(View.VISIBLE);
                            mLlytExerciseInfo.setVisibility(View.GONE);
                            mDivider1.setVisibility(View.GONE);
                            mCountDownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                @Override
                                public void onEnd(CountdownView cv) {
                                    showExerciseInfo();
                                }
                            });
                            mCountDownView.start(timeInterval);
                            mRlytMiddleAdvert.setOnClickListener(mPaperClickListener);
                            mIvRealPaper.setOnClickListener(mPaperClickListener);
                            mIvSimulPaper.setOnClickListener(mPaperClickListener);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        showExerciseInfo();
                    }
                }

                @Override
                public void onDataFail(DataFailType type) {
                    showExerciseInfo();
                }
            }, null, mCategoryId);
        }
    }

    /**
     * Loads practice totals too, because the statistics panel becomes visible here.
     */
    private void showExerciseInfo() {
        loadPracticeTotal(mCurrentBoxId);
        mLlytMiddleAdvert.setVisibility(View.GONE);
        mLlytExerciseInfo.setVisibility(View.VISIBLE);
        mDivider1.setVisibility(View.VISIBLE);
    }

    /**
     * One listener for three views, told apart by id. The advert opens the buy link, and the two
     * images open the paper screen with 0 or 1.
     */
    private View.OnClickListener mPaperClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlyt_middle_advert:
                    GlobalUtils.onEventProxy(getApplicationContext(), "POP_BUY_Activate");
                    ActUtils.toPayWebAct(HomeActivityForUnion.this, 2, mBuyUrl, false);
                    break;
                case R.id.iv_simul_paper:
                    ActUtils.toFivePapersAct(HomeActivityForUnion.this, 0, false);
                    break;
                case R.id.iv_real_paper:
                    ActUtils.toFivePapersAct(HomeActivityForUnion.this, 1, false);
                    break;
            }
        }
    };

    /**
     * 检测题库版本更新
     */
    private void checkBoxVersions() {
        // Resets every known box's flag to false, then asks the server for the latest versions of
        // all boxes in mQuestionBoxes.
        mBoxUpdateFlags.clear();
        for (int i = 0; i < mQuestionBoxes.size(); i++) {
            mBoxUpdateFlags.put(mQuestionBoxes.get(i).getId(), false);
        }
        Long[] boxids = new Long[mQuestionBoxes.size()];
        for (int i = 0; i < mQuestionBoxes.size(); i++) {
            boxids[i] = mQuestionBoxes.get(i).getId();
        }
        // 检测版本是否更新
        CommonDataLoader.getInstance().getBoxVersions(boxids, this, this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                // A box with no stored version is saved at 0.9, so any server version above 0.9
                // counts as new: server 1.0 against stored 0.9 flags the box. Only boxes present
                // in the response are re-flagged.
                mNewBoxVersions = (HashMap<Long, Double>) data;
                for (Map.Entry<Long, Double> entry : mNewBoxVersions.entrySet()) {
                    //无该数据 说明从未下载过
                    Long boxId = entry.getKey();
                    BoxVersion oldBoxVersion = BoxVersionStorage.getInstance().getBoxVersion(boxId);
                    if (oldBoxVersion == null) {
                        oldBoxVersion = new BoxVersion(boxId, 0.9);
                        BoxVersionStorage.getInstance().saveBoxVersion(oldBoxVersion);
                    }
                    LogUtils.d(HomeActivityForUnion.this, "oldBoxVersion=" + oldBoxVersion.toString() + ", \nnewOne=" + entry.getKey() + ":" + entry.getValue());
                    if (entry.getValue() > oldBoxVersion.getVersion()) {
                        //version diff
                        mBoxUpdateFlags.put(boxId, true);
                    } else {
                        //same version
                        mBoxUpdateFlags.put(boxId, false);
                    }
                }
                // For the current box, a needed update keeps the overlay up through
                // mKeepLoadingForUpdate and starts BackgroundMultiTaskService. Its result comes
                // back as a CommonMessage and is handled by onUpdateResult. Otherwise a refresh
                // pending from onActivityResult ends here.
                long newBoxId = Long.valueOf(EduPrefStore.getInstance().getCurrentBoxId(HomeActivityForUnion.this));
                boolean needUpdate = mBoxUpdateFlags.get(newBoxId);
                if (needUpdate && !mNoUpdateBoxIds.contains(newBoxId)) {
                    mKeepLoadingForUpdate = true;
                    showLoading2();
                    ToastUtils.showShort(getApplicationContext(), "正在获取最新数据，请稍后...");
                    startBackgroundTask(EduPrefStore.getInstance().getCurrentBoxId(HomeActivityForUnion.this), EduPrefStore.getInstance().getBoxCategoryId(HomeActivityForUnion.this));
                } else if (mPendingRefresh) {
                    hideLoading();
                    mPendingRefresh = false;
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                // A failed version check still releases a refresh pending from onActivityResult,
                // so the overlay shown there does not stay up.
                LocalLog.w(this, "loadBoxesHasChapterAndKnowledgeUpdate fail");
                if (mPendingRefresh) {
                    hideLoading();
                    mPendingRefresh = false;
                }
            }
        });
    }

    /**
     * Asks for one locked paper (rows 1, is_lock 1) of the given paper type in the current box. A
     * non-empty result sets the item's pro mark; an empty or failed result clears it. Nothing is
     * requested while no current box is known.
     */
    private void loadItemProStatus(String paperType, final String itemId) {
        if (!Strings.isNullOrEmpty(mCurrentBoxId)) {
            Map<String, String> map = new HashMap<>();
            map.put("token", UserHelper.getUserPassport(this));
            map.put("boxId", mCurrentBoxId);
            map.put("paper_type", paperType);
            map.put("from", "0");
            map.put("rows", "1");
            map.put("is_lock", "1");
            CourseDataLoader.getInstance().getPaperList(getApplicationContext(), this, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    if (data != null) {
                        if (((List) data).size() != 0) {
                            for (HomeItem item : mHomeItems) {
                                if (item.getId().equals(itemId)) {
                                    item.setPro(true);
                                    mHomeMenuAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            onDataFail(DataFailType.DATA_EMPTY);
                        }
                    } else {
                        onDataFail(DataFailType.DATA_FAIL);
                    }
                }

                @Override
                public void onDataFail(DataFailType type) {
                    for (HomeItem item : mHomeItems) {
                        if (item.getId().equals(itemId)) {
                            item.setPro(false);
                            mHomeMenuAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }, map);
        }
    }

    /**
     * 刷新试卷类首页项的 pro 标记
     */
    private void loadItemProStatuses() {
        // Items 5 and 4 are always queried, with paper types 3 and 2. Types 5 and 6 are queried
        // only when items 11 and 12 are present in mHomeItems.
        loadItemProStatus("3", "5");
        loadItemProStatus("2", "4");
        for (HomeItem item : mHomeItems) {
            if (item.getId().equals("11")) {
                loadItemProStatus("5", "11");
            } else if (item.getId().equals("12")) {
                loadItemProStatus("6", "12");
            }
        }
    }


    /**
     * Accuracy is an integer percent, rounded down: 2 right out of 3 gives 200 / 3 = 66. A
     * non-positive total or a negative right count gives 0%, and a right count above the total is
     * clamped to 100%. Practice days come from local storage for the box in preferences, not from
     * the arguments.
     */
    private void updateExerciseStats(int totalAnswer, int rightTotal) {
        int accuracy;
        int questionNum;
        int days;
        if (totalAnswer <= 0 || rightTotal < 0) {
            accuracy = 0;
            questionNum = totalAnswer;
        } else {
            accuracy = 100 * rightTotal / totalAnswer;
            if (accuracy > 100) {
                accuracy = 100;
            }
            if (accuracy < 0) {
                accuracy = 0;
            }
            questionNum = totalAnswer;
        }
        days = PraticeTotalStorage.getInstance().getPracticeDays(UserHelper.getUserId(this), EduPrefStore.getInstance().getCurrentBoxId(this));
        rlytExerciseInfoAccuracy.setInfo(String.valueOf(accuracy) + "%");
        rlytExerciseInfoQuestionNum.setInfo(questionNum + "道");
        rlytExerciseInfoDays.setInfo(days + "天");
    }

    /**
     * 是否与当前题库不同
     */
    private boolean isDifferentBox(String newBoxId) {
        return !newBoxId.equals(mCurrentBoxId);
    }

    private void loadHomeItems() {
        // Picks the feature id list from home_item_id_config.properties in three steps. It tries a
        // key equal to the current box id, then the prefix plus the category id, then the default
        // key. The items are sorted by ascending getOrder. An empty list leaves the grid's
        // previous adapter in place.
        String ids = EduPrefStore.getInstance().getCurrentBoxId(this);
        String produceIdsByBoxId = null;
        if (!StringUtils.isEmpty(ids))
            produceIdsByBoxId = PropertiesUtils.getInstance().getProperties(this, "home_item_id_config.properties").getProperty(ids);
        if (StringUtils.isEmpty(produceIdsByBoxId))
            produceIdsByBoxId = PropertiesUtils.getInstance().getProperties(this, "home_item_id_config.properties").getProperty(PropertiesUtils.getInstance().getPrefix() + mCategoryId);
        if (StringUtils.isEmpty(produceIdsByBoxId))
            produceIdsByBoxId = PropertiesUtils.getInstance().getProperties(this, "home_item_id_config.properties").getProperty(PropertiesUtils.DEFAULT_CONFIG);
        mHomeItems = HomeItemStorage.getInstance().getHomeItems(produceIdsByBoxId);
        Collections.sort(mHomeItems, new Comparator() {
            @Override
            public int compare(Object arg0, Object arg1) {
                return compareItems((HomeItem) arg0, (HomeItem) arg1);
            }

            public int compareItems(HomeItem item1,
                                    HomeItem item2) {
                return item1.getOrder() - item2.getOrder();
            }
        });
        if (mHomeItems != null && mHomeItems.size() > 0) {
            mHomeMenuAdapter = new HomeMenuAdapter(mHomeItems, this);
            mGridView.setAdapter(mHomeMenuAdapter);
        }
    }

    /**
     * 刷新视频列表
     * {@link #hgvHomeRelativeCourse}
     * {@link RelativeCourseAdapter}
     */
    private void refreshRelativeCourse(String boxId) {
        fetchRelativeCourse(boxId);
    }

    private void fetchRelativeCourse(String boxId) {
        // Shows the related course grid only for a non-empty course list. Null data, an empty list
        // or a failure all hide it and reveal the bottom advert instead.
        CommonDataLoader.getInstance().loadRelativeCourses(this, this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                if (data == null) {
                    onDataFail(DataFailType.DATA_EMPTY);
                } else {
                    CourseList courseList = (CourseList) data;
                    if (courseList.course != null && courseList.course.size() > 0) {
                        setRelativeCourseVisible(View.VISIBLE);
                        hgvHomeRelativeCourse.setAdapter(new RelativeCourseAdapter(HomeActivityForUnion.this, courseList.course));
                    } else {
                        setRelativeCourseVisible(View.GONE);
                    }
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                setRelativeCourseVisible(View.GONE);
            }

        }, boxId);
    }

    /**
     * The bottom advert always takes the opposite visibility to the course grid. Its click handler
     * is attached only when the selected box's permission is 2.
     */
    private void setRelativeCourseVisible(int visite) {
        mTvRelativeCourse.setVisibility(visite);
        mDivider4.setVisibility(visite);
        mDivider5.setVisibility(visite);
        hgvHomeRelativeCourse.setVisibility(visite);
        mBottomAdvert.setVisibility(visite == View.VISIBLE ? View.GONE : View.VISIBLE);
        QuestionBox box = mSelectedIndex < mQuestionBoxes.size() ? mQuestionBoxes.get(mSelectedIndex) : null;
        if (box != null && box.getPermission() == 2) {
            mBottomAdvert.setOnClickListener(this);
        }
    }

    /**
     * A null permission counts as 0. States 0 and 1 show the free or activated label with no
     * click. State 2 shows the not-activated label with an arrow, and a click reaches onClick,
     * which opens the pay screen.
     */
    private void updatePermissionButton(int position) {
        if (mQuestionBoxes != null && position < mQuestionBoxes.size()) {
            QuestionBox box = mQuestionBoxes.get(position);
            mPermissionState = box.getPermission() == null ? 0 : box.getPermission();
            switch (mPermissionState) {
                case 0:
                    tvActivated.setChecked(false);
                    tvActivated.setText(getString(R.string.free));
                    mIvUnactivatedRightArrow.setVisibility(View.GONE);
                    tvActivated.setOnClickListener(null);
                    break;
                case 1:
                    tvActivated.setChecked(true);
                    tvActivated.setText(getString(R.string.activated));
                    mIvUnactivatedRightArrow.setVisibility(View.GONE);
                    tvActivated.setOnClickListener(null);
                    break;
                case 2:
                    tvActivated.setChecked(false);
                    tvActivated.setText(getString(R.string.nun_activated));
                    mIvUnactivatedRightArrow.setVisibility(View.VISIBLE);
                    tvActivated.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 加载本地所有题库的权限
     */
    private void loadBoxPermissions() {

        // Sends the ids of every locally stored box, joined by commas with the trailing comma
        // removed: boxes 3 and 8 give "3,8". With no boxes it returns before any request.
        List<QuestionBox> allQueBoxes = QuestionBoxStorage.getInstance().loadAll();
        StringBuilder boxIdsBuilder = new StringBuilder();
        for (QuestionBox box : allQueBoxes) {
            boxIdsBuilder.append(box.getId()).append(",");
        }
        if (boxIdsBuilder.length() == 0) {
            return;
        }
        boxIdsBuilder.deleteCharAt(boxIdsBuilder.length() - 1);
        showDialogFragment(BaseFullLoadingFragment.class);
        Map<String, String> map = new HashMap<>();
        map.put("token", UserHelper.getUserPassport(this));
        map.put("box_ids", boxIdsBuilder.toString());
        // This is one of the three counted requests. The response gets the same mapping as
        // loadCategoryBoxes, applied only to boxes in mQuestionBoxes and keyed by each box id's
        // int value; boxes absent from the response become 0. The drawer and activation label are
        // then refreshed, and a PERMISSION_UPDATE_DONE message is posted.
        CourseDataLoader.getInstance().loadBoxPermissions(getApplicationContext(), this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                onRequestFinished();
                if (data != null) {
                    List<Permission> permission = (List<Permission>) data;
                    Map<Object, Permission> permissionMap = new HashMap<>();
                    for (Permission p : permission) {
                        permissionMap.put(p.getId(), p);
                    }
                    for (QuestionBox box : mQuestionBoxes) {
                        Permission aPermission = permissionMap.get(box.getId().intValue());
                        if (aPermission != null) {
                            if (aPermission.getPermisson() != null) {
                                box.setPermission(0);
                            } else {
                                List<PermissionTwo> permissionTwos = aPermission.getPermissionTwos();
                                if (permissionTwos.size() > 1) {
                                    if (permissionTwos.get(0).getPermission() || permissionTwos.get(1).getPermission()) {
                                        box.setPermission(1);
                                    } else {
                                        box.setPermission(2);
                                    }
                                } else {
                                    if (permissionTwos.get(0).getPermission()) {
                                        box.setPermission(1);
                                    } else {
                                        box.setPermission(2);
                                    }
                                }
                            }
                        } else {
                            box.setPermission(0);
                        }
                    }
                    mSlideMenuAdapter.setData(mQuestionBoxes);
                    updatePermissionButton(mSelectedIndex);
                    EventBus.getDefault().post(new PayMessage(PayMessage.Type.PAY_SUCCESS_PERMISSION_UPDATE_DONE));
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                onRequestFinished();
                ToastUtils.showShort(getApplicationContext(), "获取权限失败");
            }
        }, map);
    }

    /**
     * Passes the box and category ids to the update service as the "boxId" and "categoryId"
     * extras.
     */
    private void startBackgroundTask(String newBoxId, String categoryId) {
        Intent intent = new Intent(HomeActivityForUnion.this, BackgroundMultiTaskService.class);
        intent.putExtra("boxId", newBoxId);
        intent.putExtra("categoryId", categoryId);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the course manager's return whatever its result code. Without a chosen category
        // it only shows a toast. Otherwise the drawer reloads for that category and its first box
        // becomes current, which needs a non-empty box list. Versions are rechecked with
        // mPendingRefresh set, so the version callback can drop the overlay.
        if (mCategoryRequestCode == requestCode) {
            String catetoryId = EduPrefStore.getInstance().getSecondCategoryId(this);
            String categoryName = TextUtils.isEmpty(catetoryId) ? null : CategoriesStorage.getInstance().getCategory(Long.parseLong(catetoryId));
            if (categoryName == null) {
                ToastUtils.showShort(getApplicationContext(), "请选择题库后再进行激活");
                return;
            }
            loadCategoryBoxes(categoryName, "(" + EduPrefStore.getInstance().getBoxIds(getApplicationContext()) + ")");
            EduPrefStore.getInstance().setCurrentBoxId(this, mQuestionBoxes.get(0).getId() + "");
            EduPrefStore.getInstance().setBoxCategoryId(this, mQuestionBoxes.get(0).getCategory_id() + "");
            mTvTitle.setText(mQuestionBoxes.get(0).getName());
            mQuestionBoxes.get(0).setIsSelected(true);
            mSlideMenuAdapter.setData(mQuestionBoxes);
            checkBoxVersions();
            showLoading2();
            mPendingRefresh = true;
            updatePermissionButton(0);
            String newBoxId = EduPrefStore.getInstance().getCurrentBoxId(HomeActivityForUnion.this);
            mSelectedIndex = 0;
            // mCategoryId still holds the old category here, so this compares old against new
            // before adopting it. A category change reloads the grid and the countdown; a box
            // change alone reloads the grid and the related courses.
            if (!mCategoryId.equals(catetoryId)) {
                mCategoryId = catetoryId;
                loadHomeItems();
                loadCourseCountdown();
            } else if (isDifferentBox(newBoxId)) {
                loadHomeItems();
                refreshRelativeCourse(newBoxId);
            }
            loadItemProStatuses();
        } else if (requestCode == 100 && data != null) {
            mUpgradePolicy.handleActivityResult();
        }
    }

    /**
     * A failed update leaves the box flagged, so the next drawer close tries again unless the fail
     * type has put the box in mNoUpdateBoxIds. Requests under the environment tag that are still
     * counted as out are cancelled, then the count is reset to 2 for the banner and materials
     * reloads. A success stores the server version from mNewBoxVersions, so later checks see the
     * box as current.
     */
    private void onUpdateResult(boolean success) {
        mBoxUpdateFlags.put((Long.valueOf(EduPrefStore.getInstance().getCurrentBoxId(this))), !success);
        mCurrentBoxId = EduPrefStore.getInstance().getCurrentBoxId(this);
        showLoading2();
        if (mPendingRequests > 0) {
            HttpUtils.cancelByTag(HttpUtils.getClient(), getEnvironmentTag());
        }
        mPendingRequests = 2;
        if (!mInCountdown)
            loadPracticeTotal(mCurrentBoxId);
        showKickOutDialog(EduPrefStore.getInstance().getBoxCategoryId(this));
        getEnvironment();
        if (success) {
            BoxVersion boxVersion = new BoxVersion(Long.valueOf(mCurrentBoxId), mNewBoxVersions.get(Long.valueOf(mCurrentBoxId)));
            BoxVersionStorage.getInstance().saveBoxVersion(boxVersion);
            mNewBoxVersions.remove(Long.valueOf(mCurrentBoxId));
        }
        // Cleared last, so the next onRequestFinished that brings the count to zero can hide the
        // overlay.
        mKeepLoadingForUpdate = false;
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, picking the overload by message
     * type. On failure, onUpdateResult runs before the fail type is read. Fail types 19 and 20 add
     * the current box to mNoUpdateBoxIds, with a toast for 19; any other type shows a failure
     * toast.
     */
    public void onEventMainThread(CommonMessage message) {
        switch (message.type) {
            case ON_UPDATE_SUCCESS:
                onUpdateResult(true);
                ToastUtils.showShort(getApplicationContext(), "更新成功");
                break;
            case ON_UPDATE_FAIL: {
                onUpdateResult(false);
                int failType = (Integer) message.getData("failType");
                if (failType == 19) {
                    ToastUtils.showShort(getApplicationContext(), "没有教材，无需更新");
                    mNoUpdateBoxIds.add(Long.valueOf(EduPrefStore.getInstance().getCurrentBoxId(this)));
                } else if (failType == 20) {
                    LogUtils.i(getApplicationContext(), "科目无章节数据");
                    mNoUpdateBoxIds.add(Long.valueOf(EduPrefStore.getInstance().getCurrentBoxId(this)));
                } else {
                    ToastUtils.showShort(getApplicationContext(), "更新失败");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Either payment success type reloads box permissions, so the activation label and drawer
     * reflect the purchase.
     */
    public void onEventMainThread(PayMessage message) {
        switch (message.type) {
            case PAY_SUCCESS:
            case WX_PAY_SUCCESS:
                loadBoxPermissions();
                break;
        }
    }

    /**
     * Clears the stored QR content before launching, so each scan result is used once.
     */
    private void handlePendingQrScan() {
        String content = EduPrefStore.getInstance().getQrSolution(this);
        EduPrefStore.getInstance().setQrSolution(this, "");
        if (!TextUtils.isEmpty(content)) {
            QrScanHelper.launchQrSolutionActivity(this, content, false);
        }
    }

    /**
     * Time of the last back press that showed the exit toast; zero until the first one.
     */
    private long mLastBackPressTime = 0;

    /**
     * The upgrade policy gets first claim on back, then an open praise popup is dismissed.
     * Otherwise a second press within 2,000 ms exits: presses at t and t+1500 exit, while t+2500
     * shows the toast again and restarts the window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!mUpgradePolicy.handleBackKey()) {
                if (mPraisePopup != null && mPraisePopup.isShowing()) {
                    mPraisePopup.dismiss();
                } else {
                    long current = System.currentTimeMillis();
                    if (current - mLastBackPressTime > 2000) {
                        ToastUtils.show(this, "再按一次退出应用", Toast.LENGTH_SHORT);
                        mLastBackPressTime = current;
                    } else {
                        finish();
                        BaseApplication.getInstance().exitApp();
                    }
                }
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * The popup is built once at full display size and reused. Praising sets the praise period to
     * 5 days, so the next popup comes after a 4-day streak. It then opens the market details page
     * for this package, showing a toast when no app handles it. Exceptions from showAtLocation are
     * caught and printed.
     */
    private void showPraisePopup() {
        if (mPraisePopup == null) {
            Display display = getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
            int width = display.getWidth();
            View contentView = PraiseTipPopupWindow.createContentView(this, R.layout.layout_popup_prase_tip);
            mPraisePopup = new PraiseTipPopupWindow(contentView, width, height, false);
            mPraisePopup.setPraiseListener(new PraiseTipPopupWindow.PraiseListener() {
                @Override
                public void onPraise(View v) {
                    mPraisePopup.dismiss();

                    EduPrefStore prefStore = EduPrefStore.getInstance();
                    prefStore.setPraisePeriod(HomeActivityForUnion.this, 5);

                    try {
                        MobclickAgent.onEvent(HomeActivityForUnion.this, "good_reputation");
                        HiidoUtil.onEvent(HomeActivityForUnion.this, "good_reputation");
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showShort(getApplicationContext(), "您还未安装任何应用市场");
                        LogUtils.e(this, "feedback error", e);
                    }
                }

                @Override
                public void onFeedback(View v) {
                    mPraisePopup.dismiss();

                    MobclickAgent.onEvent(HomeActivityForUnion.this, "feedback");
                    HiidoUtil.onEvent(HomeActivityForUnion.this, "feedback");
                    ActUtils.toFeedBackAct(HomeActivityForUnion.this, false);
                }

                @Override
                public void onClose(View v) {
                    mPraisePopup.dismiss();
                }
            });
        }
        if (!mPraisePopup.isShowing()) {
            try {
                mPraisePopup.showAtLocation(mRyltContainer, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the user's stored announcements, deletes them, and saves the merge of those with the
     * remote list, leaving one merged set per user. A failure still shows any unread stored
     * announcement.
     */
    private void loadAnnouncements() {
        CommonDataLoader.getInstance().loadAnnounces(this, this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                List<Announce> remoteAnnounces = (List<Announce>) data;
                long uid = UserHelper.getUserId(HomeActivityForUnion.this);
                List<Announce> localAnnounces = AnnounceStorage.getInstance().getAnnounces(uid);
                AnnounceStorage.getInstance().deleteAnnounces(uid);
                localAnnounces = AnnounceStorage.getInstance().mergeAnnounces(localAnnounces, remoteAnnounces);
                AnnounceStorage.getInstance().saveAnnounces(localAnnounces, uid);
                showLatestAnnounce();
            }

            @Override
            public void onDataFail(DataFailType type) {
                showLatestAnnounce();
            }
        });
    }

    private void showLatestAnnounce() {
        long uid = UserHelper.getUserId(HomeActivityForUnion.this);
        Announce latest = AnnounceStorage.getInstance().getUnreadAnnounce(uid);
        if (latest != null) {
            showAnnounceDialog(latest);
        }
    }

    /**
     * The dialog cannot be cancelled, so only its button closes it. The button opens the detail
     * screen, marks the stored announcement read and updates it in the database.
     */
    private void showAnnounceDialog(final Announce latest) {

        if (latest != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.announcedialog, null);
            builder.setView(view);
            final Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
            TextView dialogBtn = (TextView) view.findViewById(R.id.dialog_btn);
            dialogTitle.setText(latest.getTitle());
            dialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAnnounceDetail(latest);
                    Announce announce = AnnounceStorage.getInstance().getAnnounce(latest.getSerial_id());
                    announce.setIs_read(true);
                    BaseApplication.getDbProxy().getAnnounceDao().update(announce);
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Window attributes are set after show(), making the dialog the screen width minus 100
            // pixels wide and as tall as its content.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
            dialogParams.width = width - 100;
            dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(dialogParams);
        }
    }

    /**
     * The push time is formatted as "yyyy-MM-dd HH:mm", with getPush_time taken as milliseconds.
     */
    private void openAnnounceDetail(Announce announce) {
        Intent intent = new Intent();
        intent.setClass(this, AnnounceDetailActivity.class);
        intent.putExtra("title", announce.getTitle());
        intent.putExtra("pushtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(announce.getPush_time())));
        intent.putExtra("content", announce.getContent());
        startActivity(intent);
    }


    /**
     * Only onVersionInfo acts: it stores whether the installed version code is below the reported
     * one. The other two callbacks do nothing.
     */
    private class UpgradePolicyCallback implements UpgradePolicy.UpgradePolicyCallBack {

        @Override
        public void onVersionInfo(int versionCode, String versionName) {
            int currentCode = Manifest.getVersionCode(BaseApplication.getInstance());
            boolean needUpgrade = currentCode < versionCode;
            EduPrefStore.getInstance().setHasNewVersion(HomeActivityForUnion.this, needUpgrade);
        }

        @Override
        public void onUpToDate() {

        }

        @Override
        public void onUpgradeDismissed() {

        }

    }

    /**
     * Dispatches by view id. The course management row opens the course manager with
     * mCategoryRequestCode, so onActivityResult handles the return.
     */
    public void onMenuClick(View view) {
        switch (view.getId()) {
            case R.id.llt_setting:
                MobclickAgent.onEvent(this, "set");
                HiidoUtil.onEvent(this, "set");
                MobclickAgent.onEvent(this, "Slide_Setting");
                HiidoUtil.onEvent(this, "Slide_Setting");
                ActUtils.toSettingAct(this, false);
                break;
            case R.id.llt_feedback:
                Intent intent = new Intent(this, AppRecommendActivity.class);
                intent.putExtra("url",
                        "http://m.exam.example/download/app/index.html");
                startActivity(intent);
                break;
            case R.id.tiku_rlt:
                MobclickAgent.onEvent(this, "Activate");
                HiidoUtil.onEvent(this, "Activate");
                GlobalUtils.onEventProxy(getApplicationContext(), "POP_BUY_Activate");
                ActUtils.toPayWebAct(this, false);
                break;
            case R.id.manger_rlt:
                MobclickAgent.onEvent(this, "Course_management");
                HiidoUtil.onEvent(this, "Course_management");
                MobclickAgent.onEvent(this, "Slide_SelectSubject");
                HiidoUtil.onEvent(this, "Slide_SelectSubject");
                ActUtils.toCourseMangerAct(this, mCategoryRequestCode, false);
                break;
        }
    }

    /**
     * The activation label and bottom advert reach this method only while their click listeners
     * are set. Both open the pay screen with the same analytics events.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_activated: {
                MobclickAgent.onEvent(this, "Home_BUY_Active");
                HiidoUtil.onEvent(this, "Home_BUY_Active");
                GlobalUtils.onEventProxy(getApplicationContext(), "POP_BUY_Activate");
                ActUtils.toPayWebAct(this, false);
            }
            break;
            case R.id.iv_bottom_advert:
                MobclickAgent.onEvent(this, "Home_BUY_Active");
                HiidoUtil.onEvent(this, "Home_BUY_Active");
                GlobalUtils.onEventProxy(getApplicationContext(), "POP_BUY_Activate");
                ActUtils.toPayWebAct(this, false);
                break;
            case R.id.home_live_panel:
                MobclickAgent.onEvent(HomeActivityForUnion.this, "Home_QT_Live");
                HiidoUtil.onEvent(HomeActivityForUnion.this, "Home_QT_Live");
                if (!TextUtils.isEmpty(mLiveExamUrl)) {
                    String url = mLiveExamUrl;
                    String token = UserHelper.getUserPassport(getApplicationContext());
                    if (!TextUtils.isEmpty(token)) {
                        // The token is joined with "?" or "&" depending on the link; appid is then
                        // appended with "&", since a query string exists by that point.
                        url = mLiveExamUrl.contains("?") ? url + "&token=" + token : url + "?token=" + token;
                        url += "&appid=" + Manifest.getAppId(getApplicationContext());
                    }
                    WebLiveActivity.start(HomeActivityForUnion.this, url);
                } else {
                    ToastUtils.showShort(this, R.string.article_fragment_live_enter_empty_text);
                }
                break;
            case R.id.home_packages_rlyt:
                MobclickAgent.onEvent(this, "Home_ZT_Package");
                HiidoUtil.onEvent(this, "Home_ZT_Package");
                UserExamListActivity.start(this);
                break;
        }
    }

}
