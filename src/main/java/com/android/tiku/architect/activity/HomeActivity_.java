/*
 * Runs the home screen of a question-bank app: a banner pager, a menu grid of practice modules,
 * recommended courses, practice statistics, a countdown advert, a live-lesson panel, and a side
 * drawer for switching the current question box. onCreate binds views, requires a logged-in user,
 * then starts many asynchronous loads whose handlers fill the views. pendingRequestCount and
 * onRequestFinished decide when the loading overlay hides, and keepLoadingForUpdate holds the
 * overlay while a box data update runs. The current box id is kept both in EduPrefStore and in
 * selectedBoxId; drawer close, activity results and update messages compare the two to decide what
 * to reload. Version checks mark boxes in updateFlags and start BackgroundMultiTaskService for the
 * current box. EventBus update messages then finish that cycle in onUpdateFinished.
 */
package com.android.tiku.architect.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

import com.android.res.app_res.ResourceHelper;
import com.android.tiku.architect.adapter.ExcellentCourseListAdapter;
import com.android.tiku.architect.adapter.HomeMenuAdapter;
import com.android.tiku.architect.adapter.ImgPagerAdapter;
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
import com.android.tiku.architect.model.ExcellentCourse;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;
import com.yy.hiidostatis.api.HiidoSDK;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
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
import java.util.Properties;

/**
 * The activity is its own click listener for the activation label, the bottom advert, the live
 * panel and the packages panel, and it dispatches on view id in onClick.
 */
public class HomeActivity_ extends BaseActivity implements View.OnClickListener, IEnvironment {

    /**
     * Fields annotated with Bind are filled by HomeActivity_$$ViewBinder when
     * ButterKnife.bind(this) runs in onCreate. They must not be used before that call.
     */
    @Bind(R.id.lvp_advertise)
    LoopViewPager mLoopViewPager;
    @Bind(R.id.tv_activated)
    CheckedTextView tvActivated;
    @Bind(R.id.hgv_home_menu)
    SuperGridView mGridView;
    @Bind(R.id.hgv_home_relative_course)
    SuperGridView hgvHomeRelativeCourse;
    @Bind(R.id.sv_scrollview)
    ObservableScrollView mScrollView;
    @Bind(R.id.iv_open_menu)
    ImageView ivOpenMenu;
    @Bind(R.id.tv_box_name)
    TextView mTvTitle;
    @Bind(R.id.rylt_container)
    RelativeLayout mRyltContainer;
    @Bind(R.id.tvUserName)
    TextView tvUserName;
    @Bind(R.id.tv_relative_course)
    TextView mTvRelativeCourse;
    @Bind(R.id.home_divider_4)
    View mDivider4;
    @Bind(R.id.home_divider_5)
    View mDivider5;
    @Bind(R.id.manger_category)
    TextView mCategoryName;
    @Bind(R.id.menu_listview)
    ScrollListView mListView;
    @Bind(R.id.rlyt_exercise_info_accuracy)
    ExerciseInfoLayout      rlytExerciseInfoAccuracy;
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
    @Bind(R.id.iv_unactivated_right_arrow)
    ImageView mIvUnactivatedRightArrow;
    @Bind(R.id.indicator)
    CircleIndicator mIndicator;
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
    FloatingActionLayout  mFloatingView;
    @Bind(R.id.home_packages)
    LinearLayout mPackages;
    @Bind(R.id.home_packages_rlyt)
    RelativeLayout mPackagesPanel;
    @Bind(R.id.home_live_panel)
    RelativeLayout mLivePanel;
    @Bind(R.id.live_introduce_icon)
    CircleImageView mCivLiveIcon;
    @Bind(R.id.live_course_info_name)
    TextView mTvLiveName;
    @Bind(R.id.live_course_info_time)
    TextView mTvLiveTime;
    @Bind(R.id.live_course_info_teacher_name)
    TextView mTvLiveTeacherName;

    /**
     * Rebuilt on every banner response or failure and set on mLoopViewPager. It is never reused
     * across loads.
     */
    private ImgPagerAdapter bannerAdapter;
    /**
     * Holds either the server list or a single default Banner placeholder when the server returns
     * nothing.
     */
    private List<Banner>            banners;
    /**
     * Sorted list shown by the recommended-course grid. Grid click positions index into this same
     * list.
     */
    private List<ExcellentCourse>   excellentCourses;
    private UpgradePolicy upgradePolicy;

    private SlideMenuAdapter slideMenuAdapter;
    /**
     * Boxes shown in the drawer, in the order the database query returned them. selectedBoxIndex
     * points into this list.
     */
    private List<QuestionBox> questionBoxes;
    /**
     * Menu entries after sorting by order. The grid adapter and the grid click handler both index
     * this list.
     */
    private List<HomeItem> homeItems;
    private HomeMenuAdapter homeMenuAdapter;

    /**
     * Number of outstanding loads whose handlers call onRequestFinished. Those are the banner,
     * materials and box-permission handlers. The count is set to 3 at start and to 2 whenever only
     * banners and materials are reloaded.
     */
    private int             pendingRequestCount;
    /**
     * True while a background box update runs. onRequestFinished then never hides the loading
     * overlay; onUpdateFinished clears the flag.
     */
    private boolean         keepLoadingForUpdate;

    /**
     * Box id the home data was last loaded for. It is compared with the preference value to detect
     * that the user switched boxes.
     */
    private String          selectedBoxId;
    /**
     * Index of the current box in questionBoxes. It is used for the activation label and the
     * bottom-advert click rule.
     */
    private int             selectedBoxIndex;
    /**
     * Second-level category id from preferences. It keys the splash image, the live list, the
     * home-item fallback config and the course URL lookup, and it is replaced when the course
     * manager returns a new category.
     */
    private String          categoryId;
    //表示题库当前所有权限
    private int             boxPermission;

    //课程管理弹层code
    private final int               courseManagerRequestCode   = 200;
    //现在的试题版本号
    private HashMap<Long, Double>   latestVersions;
    //标识是否有更新
    private Map<Long, Boolean>      updateFlags                = new HashMap<Long, Boolean>();
    //标识没有教材或章节数据、无需更新的题库
    private HashSet<Long>           noUpdateBoxIds             = new HashSet<Long>();
    /**
     * Set after the course manager changes the boxes. The version check then hides the overlay
     * itself when it does not start an update.
     */
    private boolean                 refreshPending;
    /**
     * Set in onPause so onResume can tell a return from another screen apart from the first
     * resume.
     */
    private boolean                 paused2;
    /**
     * True while the activity countdown runs. During that time the statistics panel is hidden, so
     * practice totals are not reloaded on box switches.
     */
    private boolean                 countDownActive;

    /**
     * Created lazily on first use and reused afterwards.
     */
    private PraiseTipPopupWindow    praisePopup;
    /**
     * Built in loadActivityTime from the exam id or name and the user passport. It is opened by
     * the middle advert.
     */
    private String                  examUrl;
    /**
     * Set from the first live entry. An empty value makes the live panel show a toast instead of
     * opening.
     */
    private String                  liveExamUrl;
    /**
     * Makes the rating check run only on the first window focus of this activity instance.
     */
    private boolean                 focusHandled;
    /**
     * Lets onDestroy unregister the receiver only when onCreate got far enough to register it.
     */
    private boolean                 receiverRegistered;
    // Held so the splash image request keeps its target until it completes.
    private Target                  splashTarget;

    // 中间活动广告及试卷入口的点击处理
    private View.OnClickListener    middleAdvertClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The two paper entries open the same papers screen and pass 0 for the simulated entry
            // and 1 for the real-paper entry. This listener is attached only while a countdown is
            // running.
            switch (view.getId()) {
                case R.id.rlyt_middle_advert:
                    GlobalUtils.onEventProxy(getApplicationContext(), "POP_BUY_Activate");
                    ActUtils.toPayWebAct(HomeActivity_.this, 2, examUrl, false);
                    break;
                case R.id.iv_simul_paper:
                    ActUtils.toFivePapersAct(HomeActivity_.this, 0, false);
                    break;
                case R.id.iv_real_paper:
                    ActUtils.toFivePapersAct(HomeActivity_.this, 1, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The steps below depend on their order. Views must be bound before any init call, and the
     * saved category and box ids are read in initData before the loads that use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before setContentView so the translucent status flag applies to the first layout
        // pass.
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.act_home_);

        // Fills every Bind field. Every init method below dereferences those fields.
        ButterKnife.bind(this);

        //注册EventBus
        EventBus.getDefault().register(this);

        // Only opens the login screen; the null check below ends this activity. EventBus is
        // already registered at that point, and onDestroy unregisters it. onDestroy also skips the
        // receiver and upgrade policy, which are still unset.
        checkLogin();
        if (UserHelper.getUser(this) == null) {
            finish();
            return;
        }
        initViews();
        // Loads the drawer boxes and sets the current box in preferences. The banner and version
        // requests below read that box state.
        initSlideMenu();
        /** 初始化数据 **/
        initData();

        initPackagesPanel();

        /** 缓存启动图 **/
        loadSplashImages();

        /** 获取Banner **/
        showKickOutDialog(EduPrefStore.getInstance().getBoxCategoryId(this));

        /** 活动倒计时 **/
        loadActivityTime();

        // Requests the teaching materials for the current box category. Its handler is one of the
        // three that count down pendingRequestCount.
        getEnvironment();

        /** 题库版本检查 **/
        checkBoxVersions();

        loadHomeLive();

        // Registered near the end, after every early return, so receiverRegistered is true only
        // when a matching unregister is needed.
        registerConnectivityReceiver();

        /** Update Module组件 **/
        initUpgradePolicy();

        //公告
        loadAnnounces();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The category is read before initHomeItems, which falls back to it for the menu config.
        // homeItems must exist before loadPaperLockStates walks them. The count of 3 covers the
        // banner, materials and box-permission handlers started during onCreate.
        categoryId = EduPrefStore.getInstance().getSecondCategoryId(this);
        selectedBoxId = EduPrefStore.getInstance().getCurrentBoxId(this);

        // 等待完成的请求数
        pendingRequestCount = 3;
        //初始化首页菜单
        initHomeItems();
        //加载推荐课程
        loadExcellentCourses();
        //获取试卷锁定状态
        loadPaperLockStates();
    }

    /**
     * updateModule组件
     */
    private void initUpgradePolicy() {
        // mRyltContainer is handed to the upgrade policy as its container. The policy is released
        // in onDestroy.
        upgradePolicy = UpgradePolicy.create(this, mRyltContainer);

        upgradePolicy.setCallback(new UpgradePolicyCallback());
        upgradePolicy.check();
    }

    /**
     * Only onNewVersion writes state: it stores whether the server version code is above the
     * installed one. For example, installed 40 and server 41 stores true, while 41 and 41 stores
     * false. No-version and failure callbacks leave the stored flag as it was.
     */
    private class UpgradePolicyCallback implements UpgradePolicy.UpgradePolicyCallBack {

        @Override
        public void onNewVersion(int versionCode, String description) {
            int vc = Manifest.getVersionCode(BaseApplication.getInstance());

            boolean isNewVersion = vc < versionCode ? true : false;
            EduPrefStore.getInstance().setHasNewVersion(HomeActivity_.this, isNewVersion);
        }

        @Override
        public void onNoNewVersion() {

        }

        @Override
        public void onCheckFail() {

        }
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        // The connectivity-change action is given as a literal string. ConnectivityReceiver
        // receives every such broadcast while this activity lives.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        //注册广播
        registerReceiver(ConnectivityReceiver.instance(), filter);
        // Set right after registering, so onDestroy never unregisters a receiver that was never
        // registered.
        receiverRegistered = true;
    }

    /**
     * Only starts the login screen. onCreate then finishes this screen when no user is logged in.
     */
    private void checkLogin() {
        // With no user, only the login screen is started here.
        if (UserHelper.getUser(this) == null) {
            ActUtils.toLoginAct(this, false);
        }
    }

    /**
     * 应用评分需要的逻辑<br>
     * 1,比较本次与上次打开应用的时间<br>
     * 2,计算连续使用应用的天数<br>
     * 3,连续使用天数达到设定周期时弹出评分弹窗，并重置连续使用的起始时间<br>
     * 4,最后更新上次打开应用的时间
     */
    private void checkShowPraise() {
        // All times are epoch milliseconds from preferences. A zero means the value was never
        // saved, and perMaxSpace is the rating period in days.
        Long preLastOpenDate = EduPrefStore.getInstance().getLastOpenTime(this);
        Long preContinueBegin = EduPrefStore.getInstance().getContinuousBeginTime(this);
        Long currentTime = System.currentTimeMillis();
        Integer perMaxSpace = EduPrefStore.getInstance().getPraisePeriod(this);
        // Logs the three dates and the period for diagnosis only. It does not change any state.
        LogUtils.i(this, String.format("lastOpenTime=%s, contBeginTime=%s, curr=%s, hiddenPeriodicity=%s", DateUtils.formatDateTime(this, preLastOpenDate, DateUtils.FORMAT_NUMERIC_DATE),
                                                                                                            DateUtils.formatDateTime(this, preContinueBegin, DateUtils.FORMAT_NUMERIC_DATE),
                                                                                                            DateUtils.formatDateTime(this, currentTime, DateUtils.FORMAT_NUMERIC_DATE), perMaxSpace));
        //时间未保存过或不合法时，重置两个时间
        boolean illegalTime = (preLastOpenDate == 0 || preContinueBegin == 0) || (currentTime < preLastOpenDate || currentTime < preContinueBegin);
        // A missing time, or a clock earlier than either stored time, restarts both the streak and
        // the last-open time at now. No popup is shown on that run.
        if (illegalTime) {
            EduPrefStore.getInstance().setLastOpenTime(this, currentTime);
            EduPrefStore.getInstance().setContinuousBeginTime(this, currentTime);
            return;
        }

        // The app counts as used on consecutive days when opens are less than 90000000 ms (25 h)
        // apart. With a period of 3, the popup appears once now − streak start reaches (3 − 1) ×
        // 86400000 = 172800000 ms, which is two full days.
        long space = currentTime - preLastOpenDate;
        // 距上次打开不超过25小时，视为连续使用
        if (space < 90000000L) {
            //计算连续使用的时长
            long continueDay = currentTime - preContinueBegin;
            //判断当前使用天数是否达到perMaxSpace-1
            boolean canShowDialog = (perMaxSpace - 1) * 86400000L <= continueDay;
            // Restarting the streak at now means the next popup needs another full period of
            // consecutive use.
            if (canShowDialog) {
                EduPrefStore.getInstance().setContinuousBeginTime(this, currentTime);
                //显示赞评价dialog
                showPraisePopupWindow();
            }
        } else {
            // A gap of 25 h or more breaks the streak, so it restarts at now.
            EduPrefStore.getInstance().setContinuousBeginTime(this, currentTime);
        }
        //更新打开app时间
        EduPrefStore.getInstance().setLastOpenTime(this, currentTime);
    }

    /**
     * Only the packages panel is wired here. onClick opens the exam list for it.
     */
    private void initPackagesPanel() {
        mPackagesPanel.setOnClickListener(this);
    }

    private void setTranslucentStatus() {
        // Translucent status bars exist from API 19 onward. Below that, initViews hides the
        // status-bar placeholder view.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        // The status-bar placeholder only makes sense when the status bar is translucent, which
        // setTranslucentStatus enables from API 19.
        if (Build.VERSION.SDK_INT < 19) {
            mStatusBar.setVisibility(View.GONE);
        }

        // 自定义sliding menu的drawerlayout
        mDrawer.setDrawerListener(new ActionBarDrawerToggle(this, mDrawer, com.tiku.user.R.string.abc_toolbar_collapse_description, com.tiku.user.R.string.abc_action_bar_home_description) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                // A drawer click writes the new box to preferences, and the reload happens here,
                // when the drawer has closed. The handler compares that stored box with
                // selectedBoxId. If the stored box is flagged for update and not excluded, it
                // starts the background update. Otherwise, if the box differs, it reloads banners,
                // materials and statistics.
                super.onDrawerClosed(view);
                mGridView.setFocusable(false);
                //判断题库是否已经更新
                String boxId = EduPrefStore.getInstance().getCurrentBoxId(HomeActivity_.this);
                if (updateFlags.get(Long.valueOf(boxId)) && !noUpdateBoxIds.contains(Long.valueOf(boxId))) {
                    // The overlay shown next stays up until onUpdateFinished runs the reloads and
                    // their handlers bring pendingRequestCount to zero.
                    ToastUtils.showShort(getApplicationContext(), "正在获取最新数据，请稍后...");
                    //显示加载loading
                    showLoading2();

                    // The update service reports back through EventBus CommonMessage
                    // ON_UPDATE_SUCCESS or ON_UPDATE_FAIL.
                    startBackgroundTask(boxId, EduPrefStore.getInstance().getBoxCategoryId(HomeActivity_.this));

                } else if (!selectedBoxId.equals(boxId)) {
                    // 友盟: 切换科目
                    MobclickAgent.onEvent(HomeActivity_.this, "switch_course");
                    HiidoUtil.onEvent(HomeActivity_.this, "switch_course");

                    // Updated before the reloads so later isBoxChanged checks compare against the
                    // new box.
                    selectedBoxId = boxId; // box changed
                    // wait header and advertise
                    showLoading2();
                    // The banner handler and the materials handler each call onRequestFinished
                    // once, so after those two callbacks the overlay hides.
                    pendingRequestCount = 2;

                    //如果当前不是倒计时期间，再去刷新首页的数据展示
                    if (!countDownActive) {
                        loadPracticeTotal(selectedBoxId);
                    }

                    // Despite its name, this call requests the home banners and the floating
                    // banner for the new box category.
                    HomeActivity_.this.showKickOutDialog(EduPrefStore.getInstance().getBoxCategoryId(HomeActivity_.this));
                    HomeActivity_.this.getEnvironment();
                }
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                mGridView.setFocusable(false);
            }
        });

        // Dispatches on the stored HomeItem id, not on grid position. The position indexes
        // homeItems, the same sorted list the adapter shows. Ids without a case do nothing on
        // click.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeItem homeItem = homeItems.get(position);
                switch (homeItem.getId()) {
                    case "1":// 智能练习
                        // 友盟 : 智能练习
                        MobclickAgent.onEvent(HomeActivity_.this, "Intelligent_practice");
                        HiidoUtil.onEvent(HomeActivity_.this, "Intelligent_practice");

                        String moduleName = homeItem.getName();
                        String token = EduPrefStore.getInstance().getSecondCategoryName(HomeActivity_.this);

                        if (!TextUtils.isEmpty(token)) {
                        }

                        // Each target screen receives the item's display name as its title. The
                        // chapter screen also gets the current boxPermission.
                        ActUtils.toExerciseAct(HomeActivity_.this, 0, 0, 0, 0, 1, moduleName, false);
                        break;
                    case "2":// 章节练习
                        // 友盟 : 章节练习
                        MobclickAgent.onEvent(HomeActivity_.this, "Chapter_practice");
                        HiidoUtil.onEvent(HomeActivity_.this, "Chapter_practice");
                        moduleName = homeItem.getName();
                        ActUtils.toChapterExerciseAct(HomeActivity_.this,moduleName, boxPermission, false);
                        break;
                    case "3":// 视频讲座
                        moduleName = homeItem.getName();
                        ActUtils.toHotVideoAct(HomeActivity_.this, moduleName, false);
                        break;
                    case "4":// BO解析
                        // 友盟 : BO解析
                        MobclickAgent.onEvent(HomeActivity_.this, "Bo_parsing");
                        HiidoUtil.onEvent(HomeActivity_.this, "Bo_parsing");
                        moduleName = homeItem.getName();
                        ActUtils.toHistoryRealAct(HomeActivity_.this, moduleName, false);
                        break;
                    case "5":// 模拟考试
                        // 友盟 : 模拟考试
                        MobclickAgent.onEvent(HomeActivity_.this, "practice_test");
                        HiidoUtil.onEvent(HomeActivity_.this, "practice_test");
                        moduleName = homeItem.getName();
                        ActUtils.toSimulExamAct(HomeActivity_.this, moduleName, false);
                        break;
                    case "7":// 错题重练
                        ActUtils.toReviewProblemAct(HomeActivity_.this,false);
                        break;
                    case "6":// 历史成绩
                        // 友盟 : 练习记录
                        MobclickAgent.onEvent(HomeActivity_.this, "Practice_records");
                        HiidoUtil.onEvent(HomeActivity_.this, "Practice_records");
                        ActUtils.toExerciseRecordAct(HomeActivity_.this, false);
                        break;
                    case "8":// 我的收藏
                        ActUtils.toCollectListAct(HomeActivity_.this,false);
                        break;
                    case "9":// 精品课程
                        // 友盟 : 精品课程
                        MobclickAgent.onEvent(HomeActivity_.this, "jingjiang_course");
                        HiidoUtil.onEvent(HomeActivity_.this, "jingjiang_course");
                        ActUtils.toExcellentCourseActivity(HomeActivity_.this, false);
                        break;
                    case "10":// 扫一扫
                        ActUtils.toQRScanAct(HomeActivity_.this, false);
                        break;
                    case "11":// 强化讲义
                        moduleName = homeItem.getName();
                        ActUtils.toIntensivelyTeachAct(HomeActivity_.this,moduleName,false);
                        break;
                    case "12":// 高频考点
                        moduleName = homeItem.getName();
                        ActUtils.toHighFrequencyAct(HomeActivity_.this,moduleName,false);
                        break;
                }
            }
        });

        hgvHomeRelativeCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 opens the video detail screen with the configured course id and a free
                // flag that is true when isFree is 1. Type 2 opens its URL in an external viewer,
                // or shows a toast when the URL is empty. Other types do nothing.
                ExcellentCourse excellentCourse = excellentCourses.get(position);
                if (excellentCourse.type == 1) {
                    String courseId = excellentCourse.courseId;
                    boolean isFree = excellentCourse.isFree == 1;
                    ActUtils.toVideoDetailAct(HomeActivity_.this, false, courseId, isFree);
                } else if (excellentCourse.type == 2) {
                    if (Strings.isNullOrEmpty(excellentCourse.url)) {
                        ToastUtils.showShort(HomeActivity_.this, "暂无套餐课程额...");
                    } else {
                        Uri uri = Uri.parse(excellentCourse.url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK is added to the view intent before it is started.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    }
                }

            }
        });
        // Top bar and statistics placeholders are set up after the grid listeners, once every
        // bound view is available.
        initTopBar();
        initExerciseInfo();
    }

    /**
     * The image is loaded only for a non-empty path, with the launcher icon shown on error. The
     * click handler captures this banner, so a later call replaces it with a new listener.
     */
    private void showFloatingView(final Banner banner) {
        mFloatingView.setVisibility(View.VISIBLE);
        ImageView floatingView = (ImageView) mFloatingView.getFloatingView();
        if (!StringUtils.isEmpty(banner.path)) {
            Picasso.with(this)
                    .load(banner.path)
                    .error(R.mipmap.ic_launcher)
                    .into(floatingView);
        }

        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bannerUrl = banner.url;

                // The passport is appended as a token query parameter. For example, "a/b" becomes
                // "a/b?token=P" and "a/b?x=1" becomes "a/b?x=1&token=P". Nothing opens when the
                // URL or the passport is empty.
                if (!TextUtils.isEmpty(bannerUrl) && !TextUtils.isEmpty(UserHelper.getUserPassport(HomeActivity_.this))) {
                    if (bannerUrl.contains("?")) {
                        bannerUrl += "&token=" + UserHelper.getUserPassport(HomeActivity_.this);
                    } else {
                        bannerUrl += "?token=" + UserHelper.getUserPassport(HomeActivity_.this);
                    }
                    ActUtils.toBannerActivity(HomeActivity_.this, false, bannerUrl);
                }
            }
        });
    }

    private void hideFloatingView() {
        mFloatingView.setVisibility(View.GONE);
    }

    /**
     * Both fading bars track mScrollView. When the scroll crosses the bar's threshold, the menu
     * icon and title get a rounded background, and resource id 0 removes it again.
     */
    private void initTopBar() {
        ivOpenMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //友盟 : 菜单栏
                MobclickAgent.onEvent(HomeActivity_.this, "menu_bar");
                HiidoUtil.onEvent(HomeActivity_.this, "menu_bar");
                mDrawer.openDrawer(Gravity.LEFT);
            }
        });
        mTopBar.setObservableScrollView(mScrollView);
        mTopBar.setOnReachValveListener(new FadingTopBar.OnReachValveListener() {
            @Override
            public void onValve(boolean valve) {
                int resId = valve ? R.drawable.shape_home_top : 0;
                ivOpenMenu.setBackgroundResource(resId);
                mTvTitle.setBackgroundResource(resId);
            }
        });

        mStatusBar.setObservableScrollView(mScrollView);
    }

    /**
     * Shows zero values until loadPracticeTotal or the cached totals call updateStatistics.
     */
    private void initExerciseInfo() {
        rlytExerciseInfoAccuracy.setInfo(getString(R.string.integrated_accuracy), "0%");
        rlytExerciseInfoDays.setInfo(getString(R.string.exercise_days), "0天");
        rlytExerciseInfoQuestionNum.setInfo(getString(R.string.exercise_question_num), "0道");
    }

    /**
     * 初始化侧滑menu
     */
    private void initSlideMenu() {
        // A click only records the new box in preferences and refreshes the title, the activation
        // label and the menu. Banners, materials and statistics reload later in onDrawerClosed,
        // which compares preferences with selectedBoxId.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                slideMenuAdapter.setSelectedPosition(position);
                EduPrefStore.getInstance().setCurrentBoxId(HomeActivity_.this, questionBoxes.get(position).getId() + "");
                EduPrefStore.getInstance().setBoxCategoryId(HomeActivity_.this, questionBoxes.get(position).getCategory_id() + "");
                mTvTitle.setText(questionBoxes.get(position).getName());

                //更新激活
                HomeActivity_.this.updateActivateState(position);

                // The menu is rebuilt only when the clicked box differs from the one the home data
                // was loaded for.
                String boxId = questionBoxes.get(position).getId().toString();
                if (isBoxChanged(boxId)) {
                    // 刷新首页菜单
                    initHomeItems();
                }

                // Set after updateActivateState(position) has already read the position directly.
                selectedBoxIndex = position;

                mDrawer.closeDrawer(Gravity.LEFT);

                loadExcellentCourses();
            }
        });
        // The user is non-null here because onCreate returns before initSlideMenu when no user is
        // logged in.
        tvUserName.setText(UserHelper.getUser(this).Name);

        /** 加载保存的ids **/
        questionBoxes = new ArrayList<>();
        // Saved box ids are a comma list. Wrapping them in parentheses forms the SQL IN list, so
        // "12,15" becomes "(12,15)".
        String boxIds = EduPrefStore.getInstance().getBoxIds(this);
        if (!TextUtils.isEmpty(boxIds)) {
            loadBoxesByIds(EduPrefStore.getInstance().getSecondCategoryName(this), "(" + boxIds + ")");

            // 选取当前题库boxId
            String currBoxId = EduPrefStore.getInstance().getCurrentBoxId(this);
            // With a saved current box, the matching box is marked and its category is written
            // back. Without one, the first loaded box becomes current.
            if (!TextUtils.isEmpty(currBoxId)) {
                for (QuestionBox aQuestionBox : questionBoxes) {
                    if (aQuestionBox.getId().equals(Long.valueOf(currBoxId))) {
                        aQuestionBox.setIsSelected(true);
                        selectedBoxIndex = questionBoxes.indexOf(aQuestionBox);
                        //更新 categoryId 到 Pref
                        EduPrefStore.getInstance().setBoxCategoryId(this, aQuestionBox.getCategory_id() + "");
                        //更新界面
                        mTvTitle.setText(aQuestionBox.getName());
                        break;
                    }
                }
            } else {
                questionBoxes.get(0).setIsSelected(true);
                EduPrefStore.getInstance().setCurrentBoxId(this, questionBoxes.get(0).getId() + "");
                //更新 categoryId 到 Pref
                EduPrefStore.getInstance().setBoxCategoryId(this, questionBoxes.get(0).getCategory_id() + "");
                //更新界面
                mTvTitle.setText(questionBoxes.get(0).getName());
            }
        }

        //设置数据
        slideMenuAdapter = new SlideMenuAdapter(this, questionBoxes);
        // The adapter shares the questionBoxes list. Permission results later refresh it through
        // setData.
        mListView.setAdapter(slideMenuAdapter);
        //加载保存的ids权限
        loadBoxesPermission();
    }

    /**
     * Replaces questionBoxes with the boxes from a raw where clause, then derives each box's
     * permission from the cached Permission record. A non-null getPermisson gives 0. Otherwise,
     * with two or more PermissionTwo entries, 1 means either of the first two is granted, and a
     * single entry decides alone; 2 means none is granted. Boxes with no cached record get 0.
     * GetBoxesPermissionHandler applies the same mapping to server data.
     */
    private void loadBoxesByIds(String categoryName, String ids) {
        mCategoryName.setText(categoryName);
        // The ids string must already carry its parentheses, for example "(3,7)". Every box is
        // then reset to unselected below.
        questionBoxes = QuestionBoxStorage.getInstance().query("where _id in " + ids, new String[0]);
        final int userId = UserHelper.getUserId(this);

        for (QuestionBox aQuestionBox : questionBoxes) {
            aQuestionBox.setIsSelected(false);
            String boxId = StringUtils.intToString(userId, aQuestionBox.getId());

            Permission dbPermission = PermissionStorage.getInstance().getPermission(boxId);
            //初始权限处理
            if (dbPermission != null) {
                if (dbPermission.getPermisson() != null) {
                    aQuestionBox.setPermission(0);
                } else {
                    List<PermissionTwo> pTwos = dbPermission.getPermissionTwos();
                    if (pTwos.size() > 1) {
                        if (pTwos.get(0).getPermission() || pTwos.get(1).getPermission()) {
                            aQuestionBox.setPermission(1);
                        } else {
                            aQuestionBox.setPermission(2);
                        }
                    } else {
                        if (pTwos.get(0).getPermission()) {
                            aQuestionBox.setPermission(1);
                        } else {
                            aQuestionBox.setPermission(2);
                        }
                    }
                }
            } else {
                aQuestionBox.setPermission(0);
            }
        }
    }

    /**
     * The icon loads only for a non-empty image path. Start and end times are in seconds and are
     * formatted by formatTimeRange. The exam URL is kept for the panel click.
     */
    private void showHomeLive(HomeLive homeLive) {
        if (!StringUtils.isEmpty(homeLive.image)) {
            Picasso.with(this).load(homeLive.image).into(mCivLiveIcon);
        }
        mTvLiveName.setText(homeLive.sectionName);
        mTvLiveTeacherName.setText(getString(R.string.teacher_name, homeLive.teacherName));
        mTvLiveTime.setText(formatTimeRange(homeLive.startTime, homeLive.endTime));
        liveExamUrl = homeLive.examinationUrlH5;
    }

    /**
     * 获取教材
     */
    public void getEnvironment() {
        // The result is saved through GetMaterialesHandler. This is one of the loads counted by
        // pendingRequestCount.
        CommonDataLoader.getInstance().getMaterials(this, this, EduPrefStore.getInstance().getBoxCategoryId(this), new GetMaterialesHandler());
    }

    /**
     * Calls onRequestFinished on success and on failure, so the overlay count always moves. Only a
     * non-empty list is saved to storage.
     */
    private class GetMaterialesHandler implements IBaseLoadHandler {

        @Override
        public void onDataBack(Object data) {
            onRequestFinished();
            List list = (List) data;
            if (list != null && list.size() > 0) {
                // 将教材保存到数据库里
                MaterialeStorage.getInstance().saveMateriales(list);
            }
        }

        @Override
        public void onDataFail(DataFailType failType) {
            onRequestFinished();
        }
    }

    /**
     * Shows the first banner only if it has a URL, and hides the view for an empty list, a missing
     * URL or a failure. Null data leaves the view as it was.
     */
    private class GetFloatingBannerHandler implements IBaseLoadHandler {

        @Override
        public void onDataBack(Object data) {
            if (data != null) {
                List list = (List) data;
                if (list.size() > 0 && !TextUtils.isEmpty(((Banner) list.get(0)).url)) {
                    showFloatingView((Banner) list.get(0));
                } else {
                    hideFloatingView();
                }
            }
        }

        @Override
        public void onDataFail(DataFailType failType) {
            hideFloatingView();
            LogUtils.w("No banner with current category=" + EduPrefStore.getInstance().getBoxCategoryId(HomeActivity_.this));
        }
    }

    private class GetBannersHandler implements IBaseLoadHandler {

        /**
         * Null or empty data gets one blank placeholder Banner, with the adapter flag set to true.
         * The indicator appears only with more than one banner, because a single page needs none.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onDataBack(Object data) {
            onRequestFinished();
            banners = (List<Banner>) data;
            if (banners == null || banners.size() <= 0) {
                banners         = new ArrayList<>();
                Banner banner   = new Banner();
                //没有数据时显示一个默认banner
                banners.add(banner);
                bannerAdapter   = new ImgPagerAdapter(banners, true, HomeActivity_.this);
            } else {
                bannerAdapter = new ImgPagerAdapter(banners, false, HomeActivity_.this);
            }
            //友盟:首页banner广告
            bannerAdapter.setEventId("Homepage_banner_advertising");
            mLoopViewPager.setAdapter(bannerAdapter);

            if (banners != null && banners.size() > 1) {
                mIndicator.setVisibility(View.VISIBLE);
                mIndicator.setViewPager(mLoopViewPager);
            } else {
                mIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDataFail(DataFailType failType) {
            // The pager falls back to the placeholder. Indicator visibility keeps whatever the
            // last success set.
            onRequestFinished();

            Banner banner   = new Banner();
            banners         = new ArrayList<>();
            //显示一个默认banner
            banners.add(banner);
            bannerAdapter   = new ImgPagerAdapter(banners, true, HomeActivity_.this);
            mLoopViewPager.setAdapter(bannerAdapter);
        }
    }

    /**
     * Only the first splash banner with a non-empty path is cached. A DATA_EMPTY failure stores
     * null for the category, so no stale splash remains.
     */
    private class GetSplashImagesHandler implements IBaseLoadHandler {

        @Override
        public void onDataBack(Object data) {
            List list = (List) data;
            if (list != null && list.size() > 0) {
                SplashBanner banner = (SplashBanner) list.get(0);
                if (!StringUtils.isEmpty(banner.path)) {
                    cacheSplashImage(banner, categoryId);
                }
            }
        }

        @Override
        public void onDataFail(DataFailType failType) {
            if (failType.equals(DataFailType.DATA_EMPTY)) {
                EduPrefStore.getInstance().setSplashBanner(HomeActivity_.this.getApplicationContext(), categoryId, null);
            }
        }
    }

    private void loadSplashImages() {
        CommonDataLoader.getInstance().loadSplashBanners(this, this, new GetSplashImagesHandler(), categoryId, String.valueOf(6), String.valueOf(2));
    }

    /**
     * 缓存启动图片
     *
     * @param banner
     * @param categoryId
     */
    private void cacheSplashImage(final SplashBanner banner, final String categoryId) {
        // Only the file name after the last slash is URL-encoded. For example, "dir/a b.png"
        // becomes "dir/a+b.png". A path without a slash gives -1 and is skipped. The rewritten
        // path is stored on the banner, so the saved banner carries the encoded path.
        try {
            int start = banner.path.lastIndexOf("/");
            if (start >= 0 && start <= banner.path.length()) {
                String encodePath   = URLEncoder.encode(banner.path.substring(start + 1, banner.path.length()), "UTF-8");
                String path         = banner.path.substring(0, start + 1) + encodePath;
                banner.path         = path;
                // The memory cache is bypassed for both read and write. The banner is saved to
                // preferences only after the image has loaded; a failed load saves nothing.
                Picasso.with(this)
                        .load(path)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(splashTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                EduPrefStore.getInstance().setSplashBanner(HomeActivity_.this.getApplicationContext(), categoryId, banner);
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
     * Each counted handler calls this once. For example, with a count of 3, the third callback
     * reaches 0 and hides the overlay, unless an update is still running. A count at or below zero
     * also hides it.
     */
    public void onRequestFinished() {
        --pendingRequestCount;
        LogUtils.d(this, "requestNum->=" + pendingRequestCount + ", mKeepLoadingForUpdateCKWhenFirstIn=" + keepLoadingForUpdate);
        if (pendingRequestCount <= 0 && !keepLoadingForUpdate) {
            hideLoading();
        }
    }

    /**
     * Missing answer or wrong totals become 0. The right count is answers minus wrong, so 50
     * answered and 10 wrong gives updateStatistics(50, 40), which shows 80%. Null data becomes
     * DATA_EMPTY, which leaves the panel unchanged. Only DATA_NO_NET falls back to the totals
     * cached for the current box in preferences.
     */
    private void loadPracticeTotal(final String boxId) {
        CommonDataLoader.getInstance().getPracticeTotal(this, this, String.valueOf(boxId), null, new IBaseLoadHandler() {

            @Override
            public void onDataBack(Object data) {
                TempPraticeTotal total = (TempPraticeTotal) data;
                if (total == null) {
                    onDataFail(DataFailType.DATA_EMPTY);
                } else {
                    if (total.total_answer == null) {
                        total.total_answer = new TotalAnswer();
                        total.total_answer.total = 0;
                    }
                    if (total.total_wrong == null) {
                        total.total_wrong = new TotalWrong();
                        total.total_wrong.total = 0;
                    }

                    //保存到数据库
                    PraticeTotalStorage.getInstance().savePraticeTotal(total, UserHelper.getUserId(HomeActivity_.this).intValue(), String.valueOf(boxId));

                    //更新界面
                    updateStatistics(total.total_answer.total, total.total_answer.total - total.total_wrong.total);
                }
            }

            @Override
            public void onDataFail(DataFailType failType) {
                switch (failType) {
                    case DATA_NO_NET:
                        //这里查询本地数据库
                        List<PraticeTotal> praticeTotals = PraticeTotalStorage.getInstance().getPraticeTotals(UserHelper.getUserId(HomeActivity_.this).intValue(), EduPrefStore.getInstance().getCurrentBoxId(HomeActivity_.this));
                        if (praticeTotals != null && praticeTotals.size() > 0) {
                            if (praticeTotals.get(0).getTotal_answer() != null && praticeTotals.get(0).getTotal_wrong() != null) {
                                updateStatistics(praticeTotals.get(0).getTotal_answer(), praticeTotals.get(0).getTotal_answer() - praticeTotals.get(0).getTotal_wrong());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 加载首页Banner和浮动广告
     *
     * @param categoryId
     */
    public void showKickOutDialog(String categoryId) {
        // Two requests go out. The home banners use the given category and count toward
        // pendingRequestCount through GetBannersHandler. The floating banner reads the category
        // from preferences and does not count.
        CommonDataLoader.getInstance().loadBanners(this, this, "6", categoryId, "0", new GetBannersHandler());

        //浮动广告
        CommonDataLoader.getInstance().loadBanners(this, this, "1", EduPrefStore.getInstance().getBoxCategoryId(this), "1", new GetFloatingBannerHandler());
    }

    /**
     * The panel is hidden on failure or an empty list. Otherwise the first entry is shown and the
     * click listener is attached.
     */
    private void loadHomeLive() {
        CommonDataLoader.getInstance().getHomeLiveList(this, this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                List list = (List) data;
                if (list == null || list.size() == 0) {
                    mLivePanel.setVisibility(View.GONE);
                } else {
                    mLivePanel.setVisibility(View.VISIBLE);
                    mLivePanel.setOnClickListener(HomeActivity_.this);

                    HomeLive homeLive = (HomeLive) list.get(0);
                    showHomeLive(homeLive);
                }

            }

            @Override
            public void onDataFail(DataFailType failType) {
                mLivePanel.setVisibility(View.GONE);
            }
        }, categoryId);

    }

    /**
     * Takes epoch milliseconds and formats them in the default time zone, for example as month,
     * day and hour:minute.
     */
    @SuppressLint("SimpleDateFormat")
    public String formatDateTime(long timeStamp) {
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        String str = sdf.format(date);
        return str;
    }

    @SuppressLint("SimpleDateFormat")
    public String formatTime(long timeStamp) {
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String str = sdf.format(date);
        return str;
    }

    /**
     * Inputs are seconds and are converted to milliseconds. A range longer than one day shows full
     * dates on both ends. A range of one day or less shows the end as time only, for example 2 h
     * gives "MM月dd日 HH:mm-HH:mm". Exactly 86400 s still uses the short form.
     */
    private String formatTimeRange(long startTimeStamp1, long endTimeStamp) {
        String etTimeText = null;
        long endTimeStamp1 = endTimeStamp * 1000;
        long startTimeStamp = startTimeStamp1 * 1000;
        long time = endTimeStamp1 - startTimeStamp;
        if (time > 60 * 60 * 24 * 1000) { // 超过一天
            etTimeText = formatDateTime(startTimeStamp) + "-" + formatDateTime(endTimeStamp1);
        } else { // 不超过一天
            etTimeText = formatDateTime(startTimeStamp) + "-" + formatTime(endTimeStamp1);
        }
        return etTimeText;
    }

    /**
     * 加载活动倒计时，活动进行中时显示中间广告
     */
    private void loadActivityTime() {
        // Without an exam id or name, the advert is hidden, which also loads statistics. Otherwise
        // the countdown flag is cleared before the request, so an earlier run cannot keep
        // statistics suppressed.
        String secondIdOrName = GlobalUtils.getSecondIdOrName(this);
        if (Strings.isNullOrEmpty(secondIdOrName)) {
            hideMiddleAdvert();
        } else {
            examUrl = "https://mapp.example/qbox/act/index?exam=" + secondIdOrName + "&zaltenex_token="
                    + UserHelper.getUserPassport(this) + "&os=android";
            countDownActive = false;
            CourseDataLoader.getInstance().loadActTime(this, this, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    if (data == null) {
                        hideMiddleAdvert();
                    } else {
                        ActTime actTime = (ActTime) data;
                        Date now = Calendar.getInstance().getTime();
                        // The locale date format is reused only as a SimpleDateFormat and given a
                        // fixed pattern, so the end time is parsed in local time.
                        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateFormat(HomeActivity_.this);
                        dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date endDate = dateFormat.parse(actTime.getEndTime());
                            endDate.getTime();
                            // For example, an end of 10:00:00 with now at 09:30:00 leaves 1800000
                            // ms. Zero or less hides the advert, and a positive value starts the
                            // countdown with it.
                            long remaining = endDate.getTime() - now.getTime();
                            if (remaining <= 0L) {
                                hideMiddleAdvert();
                            } else {
                                // The flag tells box-switch handlers not to reload statistics
                                // while the advert replaces the statistics panel.
                                countDownActive = true;
                                mLlytMiddleAdvert.setVisibility(View.VISIBLE);
                                mLlytExerciseInfo.setVisibility(View.GONE);
                                mDivider1.setVisibility(View.GONE);
                                mCountDownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                    @Override
                                    public void onEnd(CountdownView view) {
                                        hideMiddleAdvert();
                                    }
                                });
                                // When the countdown ends, hideMiddleAdvert brings the statistics
                                // panel back and loads its data.
                                mCountDownView.start(remaining);
                                mRlytMiddleAdvert.setOnClickListener(middleAdvertClickListener);
                                mIvRealPaper.setOnClickListener(middleAdvertClickListener);
                                mIvSimulPaper.setOnClickListener(middleAdvertClickListener);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            hideMiddleAdvert();
                        }
                    }
                }

                @Override
                public void onDataFail(DataFailType failType) {
                    hideMiddleAdvert();
                }
            }, null, secondIdOrName);
        }
    }

    /**
     * Statistics are reloaded because the statistics panel becomes visible again and may hold old
     * values.
     */
    private void hideMiddleAdvert() {
        loadPracticeTotal(selectedBoxId);
        mLlytMiddleAdvert.setVisibility(View.GONE);
        mLlytExerciseInfo.setVisibility(View.VISIBLE);
        mDivider1.setVisibility(View.VISIBLE);
    }

    /**
     * 查询试卷锁定状态，更新对应首页菜单项
     *
     * @param paperType
     * @param homeItemId
     */
    private void loadPaperLockState(String paperType, final String homeItemId) {
        // Without a current box, no request is sent and the menu item keeps its state.
        String boxId = EduPrefStore.getInstance().getCurrentBoxId(this);
        if (Strings.isNullOrEmpty(boxId)) {
            return;
        }
        // The request asks for at most one locked paper of the given type, starting at row 0.
        // Whether any row comes back decides the item's setPro flag.
        Map<String, String> params = new HashMap<>();
        params.put("token", UserHelper.getUser(this).Passport);
        params.put("boxId", boxId);
        params.put("paper_type", paperType);
        params.put("from", "0");
        params.put("rows", "1");
        params.put("is_lock", "1");
        CourseDataLoader.getInstance().getPaperList(getApplicationContext(), this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                // Null or empty results go through onDataFail, so they set setPro(false) on the
                // item just as a failure does.
                if (data == null) {
                    onDataFail(DataFailType.DATA_FAIL);
                    return;
                }
                if (((List) data).size() == 0) {
                    onDataFail(DataFailType.DATA_EMPTY);
                    return;
                }
                // Only the first item with a matching id is changed, and the grid is refreshed
                // through its adapter.
                for (HomeItem item : homeItems) {
                    if (item.getId().equals(homeItemId)) {
                        item.setPro(true);
                        homeMenuAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }

            @Override
            public void onDataFail(DataFailType failType) {
                for (HomeItem item : homeItems) {
                    if (item.getId().equals(homeItemId)) {
                        item.setPro(false);
                        homeMenuAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }, params);
    }

    /**
     * Paper types 3 and 2 are always queried, for items 5 and 4. Types 5 and 6 are queried only
     * when items 11 or 12 are in the current menu.
     */
    private void loadPaperLockStates() {
        loadPaperLockState("3", "5");
        loadPaperLockState("2", "4");
        for (HomeItem item : homeItems) {
            if (item.getId().equals("11")) {
                loadPaperLockState("5", "11");
            } else if (item.getId().equals("12")) {
                loadPaperLockState("6", "12");
            }
        }
    }

    /**
     * Accuracy uses integer division. For example, 40 of 50 gives 80, and 2 of 3 gives 66. Zero
     * answers shows 0%. A percent above 100, when right exceeds answered, keeps the starting 100.
     */
    private void updateStatistics(int answerCount, int rightCount) {
        int accuracy = 100;
        int result = 0;
        if (answerCount > 0 && rightCount >= 0) {
            int percent = rightCount * 100 / answerCount;
            if (percent <= 100) {
                accuracy = percent;
            }
            if (accuracy >= 0) {
                result = accuracy;
            }
        }
        rlytExerciseInfoAccuracy.setInfo(String.valueOf(result) + "%");
        rlytExerciseInfoQuestionNum.setInfo(answerCount + "道");
        // Practice days come from storage for the current box in preferences, not from the
        // response.
        rlytExerciseInfoDays.setInfo(PraticeTotalStorage.getInstance()
                .getPracticeDays(UserHelper.getUserId(this).intValue(), EduPrefStore.getInstance().getCurrentBoxId(this)) + "天");
    }

    /**
     * The menu config is looked up by the current box id first, then by the prefix plus
     * categoryId, then by the default key. For example, a box with no entry of its own falls back
     * to its category's list. Items are sorted by ascending order, and the adapter is replaced
     * only when items exist.
     */
    private void initHomeItems() {
        String currentBoxId = EduPrefStore.getInstance().getCurrentBoxId(this);
        String homeItemIds = null;
        if (!StringUtils.isEmpty(currentBoxId)) {
            Properties properties = PropertiesUtils.getInstance().getProperties(this, "home_item_id_config.properties");
            homeItemIds = properties.getProperty(currentBoxId);
        }

        if (StringUtils.isEmpty(homeItemIds)) {
            Properties properties = PropertiesUtils.getInstance().getProperties(this, "home_item_id_config.properties");
            homeItemIds = properties.getProperty(PropertiesUtils.getInstance().getPrefix() + categoryId);
        }

        if (StringUtils.isEmpty(homeItemIds)) {
            Properties properties = PropertiesUtils.getInstance().getProperties(this, "home_item_id_config.properties");
            homeItemIds = properties.getProperty(PropertiesUtils.DEFAULT_CONFIG);
        }

        homeItems = HomeItemStorage.getInstance().getHomeItems(homeItemIds);

        Collections.sort(homeItems, new Comparator() {
            @Override
            public int compare(Object left, Object right) {
                return compareByOrder((HomeItem) left, (HomeItem) right);
            }

            public int compareByOrder(HomeItem left, HomeItem right) {
                return left.getOrder() - right.getOrder();
            }
        });

        if (homeItems != null && homeItems.size() > 0) {
            homeMenuAdapter = new HomeMenuAdapter(homeItems, this);
            mGridView.setAdapter(homeMenuAdapter);
        }

    }

    /**
     * Results of the completion request are discarded.
     */
    private class GetHomeCompletionHandler implements IBaseLoadHandler {

        @Override
        public void onDataBack(Object data) {
            // ignore
        }

        @Override
        public void onDataFail(DataFailType failType) {
            // ignore
        }
    }

    private void loadHomeCompletion() {
        CommonDataLoader.getInstance().loadHomeCompletion(this, this, new GetHomeCompletionHandler(), selectedBoxId);
    }

    /**
     * The video config maps a box category to a comma list of ids. Position i pairs with the i-th
     * entry of the bundled course JSON. A "0" skips that entry, and "-1" on a type-2 entry takes
     * its URL from the config key of the second category. For example, "101,0,-1" uses entries 0
     * and 2. The config list must not be longer than the JSON list, or list.get(i) fails.
     */
    private void loadExcellentCourses() {
        loadHomeCompletion();

        // This local shadows the field. It holds the box category, while this.categoryId below is
        // the second category.
        String categoryId = EduPrefStore.getInstance().getBoxCategoryId(this);
        Properties properties = PropertiesUtils.getInstance().getProperties(this, "video_good_id.properties");

        if (properties == null || StringUtils.isEmpty(categoryId)) {
            setRelativeCourseVisibility(View.GONE);
            return;
        }
        String videoIdsString = properties.getProperty(categoryId, "");
        if (StringUtils.isEmpty(videoIdsString)) {
            setRelativeCourseVisibility(View.GONE);
            return;
        }
        // A string such as "," splits into zero ids, which hides the section.
        String[] videoIds = videoIdsString.split(",");
        if (videoIds.length < 1) {
            setRelativeCourseVisibility(View.GONE);
            return;
        }

        List<ExcellentCourse> list = readExcellentCourses();
        excellentCourses = new ArrayList<>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < videoIds.length; i++) {
                String videoId = videoIds[i];
                if (videoId.equals("0")) {
                    continue;
                }

                // Entries from the bundled JSON are modified in place, because the file is read
                // fresh on each call.
                ExcellentCourse course = list.get(i);
                if (course.type == 2 && videoId.equals("-1")) {
                    course.url = properties.getProperty(this.categoryId);
                }
                course.courseId = videoId;
                excellentCourses.add(course);
            }
        }

        // Sorted by ExcellentCourse's own compareTo, so grid positions follow that order, not the
        // config order.
        Collections.sort(excellentCourses);

        if (excellentCourses.size() > 0) {
            setRelativeCourseVisibility(View.VISIBLE);

            ExcellentCourseListAdapter adapter = new ExcellentCourseListAdapter(this, excellentCourses);
            hgvHomeRelativeCourse.setAdapter(adapter);
        } else {
            setRelativeCourseVisibility(View.GONE);
        }
    }

    /**
     * The bottom advert takes the opposite visibility of the recommended courses. It becomes
     * clickable only when the current box has permission 2. The index check covers a
     * selectedBoxIndex past the end of the list.
     */
    private void setRelativeCourseVisibility(int visibility) {
        mTvRelativeCourse.setVisibility(visibility);
        mDivider4.setVisibility(visibility);
        mDivider5.setVisibility(visibility);
        hgvHomeRelativeCourse.setVisibility(visibility);

        //推荐课程不显示时显示底部广告
        visibility = visibility == View.VISIBLE ? View.GONE : View.VISIBLE;
        mBottomAdvert.setVisibility(visibility);
        QuestionBox box = selectedBoxIndex < questionBoxes.size() ? questionBoxes.get(selectedBoxIndex) : null;
        if (box != null && box.getPermission().intValue() == 2) {
            mBottomAdvert.setOnClickListener(this);
        }
    }

    /**
     * Reads the bundled course JSON through ResourceHelper. Any exception returns null, and the
     * stream is closed in all cases.
     */
    @SuppressWarnings("unchecked")
    private List<ExcellentCourse> readExcellentCourses() {
        List<ExcellentCourse> list = null;
        InputStream inputStream = null;
        try {
            Gson gson = new Gson();
            // The TypeToken subclass keeps the generic list type, so Gson builds ExcellentCourse
            // objects instead of maps.
            Type type = new TypeToken<ArrayList<ExcellentCourse>>() {
            }.getType();

            inputStream = ResourceHelper.open(this, ResourceHelper.ROOT_PATH + File.separator + ResourceHelper.EXCELLENT_COURSE_JSON);

            list = gson.fromJson(new InputStreamReader(inputStream, "UTF-8"), type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Permission 0 shows the free label, 1 the activated label, and 2 the unactivated label with
     * an arrow. Only 2 makes the label clickable, which leads to the pay page in onClick. An
     * out-of-range position or any other value leaves the label unchanged.
     */
    private void updateActivateState(int position) {
        if (questionBoxes == null || position >= questionBoxes.size()) {
            return;
        }

        QuestionBox box = questionBoxes.get(position);
        // A null permission counts as 0. The value is kept for the chapter exercise screen.
        boxPermission = box.getPermission() == null ? 0 : box.getPermission();
        switch (boxPermission) {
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
        }
    }

    private void loadBoxesPermission() {
        //拼接BoxId
        List<QuestionBox> boxes = QuestionBoxStorage.getInstance().loadAll();
        // Ids come from every stored box, not only the drawer list. For example, [3,7] becomes
        // "3,7," and then "3,7" after the trailing comma is removed.
        StringBuilder ids = new StringBuilder();
        for (QuestionBox box : boxes) {
            ids.append(box.getId()).append(",");
        }

        // With no stored boxes, no request or loading fragment starts.
        if (ids.length() == 0) {
            return;
        }
        ids.deleteCharAt(ids.length() - 1);

        // A full-screen loading fragment is shown while permissions load.
        showDialogFragment(BaseFullLoadingFragment.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", UserHelper.getUser(this).Passport);
        params.put("box_ids", ids.toString());
        CourseDataLoader.getInstance().loadBoxPermissions(getApplicationContext(), this, new GetBoxesPermissionHandler(), params);
    }

    /**
     * The service receives the box and category ids as extras. Completion arrives later as a
     * CommonMessage handled in onEventMainThread.
     */
    private void startBackgroundTask(String boxId, String categoryId) {
        Intent intent = new Intent(this, BackgroundMultiTaskService.class);
        intent.putExtra("boxId", boxId);
        intent.putExtra("categoryId", categoryId);
        startService(intent);
    }

    /**
     * 请求权限回调处理
     */
    private class GetBoxesPermissionHandler implements IBaseLoadHandler {

        /**
         * Server permissions are mapped by id, and each drawer box gets a value through the same
         * mapping as loadBoxesByIds. A box missing from the response gets 0. Null data only calls
         * onRequestFinished.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onDataBack(Object data) {
            onRequestFinished();
            if (data != null) {
                List<Permission> permissions = (List<Permission>) data;
                //存放server返回的题库
                Map<Object, Permission> serverBoxes = new HashMap<>();
                for (Permission permission : permissions) {
                    serverBoxes.put(permission.getId(), permission);
                }

                for (QuestionBox questionBox : questionBoxes) {
                    Permission serverPermission = serverBoxes.get(questionBox.getId().intValue());
                    if (serverPermission != null) {
                        //表明该box属于公开题库，有权限
                        if (serverPermission.getPermisson() != null) {
                            questionBox.setPermission(0);
                        } else {
                            List<PermissionTwo> pTwos = serverPermission.getPermissionTwos();
                            if (pTwos.size() > 1) {
                                if (pTwos.get(0).getPermission() || pTwos.get(1).getPermission()) {
                                    questionBox.setPermission(1);
                                } else {
                                    questionBox.setPermission(2);
                                }
                            } else {
                                if (pTwos.get(0).getPermission()) {
                                    questionBox.setPermission(1);
                                } else {
                                    questionBox.setPermission(2);
                                }
                            }
                        }
                    } else {
                        questionBox.setPermission(0);
                    }
                }
                // The adapter and the activation label are refreshed, then
                // PAY_SUCCESS_PERMISSION_UPDATE_DONE is posted so listeners know permissions are
                // current.
                slideMenuAdapter.setData(questionBoxes);

                //更新界面
                updateActivateState(selectedBoxIndex);
                //通知权限更新完成
                EventBus.getDefault().post(new PayMessage(PayMessage.Type.PAY_SUCCESS_PERMISSION_UPDATE_DONE));
            }
        }

        /**
         * Still counts down pendingRequestCount, so the overlay can close after a failed
         * permission load.
         */
        @Override
        public void onDataFail(DataFailType failType) {
            onRequestFinished();
            ToastUtils.showShort(getApplicationContext(), "获取权限失败");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HiidoSDK.a().a(UserHelper.getUserId(this).intValue(), this);
        // Unless the activity was paused and no countdown runs, any pending refresh request is
        // cleared first. So totals reload only when returning from another screen while statistics
        // are visible.
        if (paused2 && !countDownActive) {
        } else {
            EduPrefStore.getInstance().setNeedRefreshPracticeTotal(this, false);
        }

        // Clearing paused2 means the next refresh again needs an onPause first.
        if (EduPrefStore.getInstance().isNeedRefreshPracticeTotal(this)) {
            EduPrefStore.getInstance().setNeedRefreshPracticeTotal(this, false);
            paused2 = false;

            loadPracticeTotal(selectedBoxId);
        }

        // Each launcher clears its preference before launching, so a pending QR result opens once.
        // Because of the short-circuit, a knowledge result waits when a solution result was
        // launched.
        boolean hasQrAnnounce = launchPendingQrSolution() || launchPendingQrKnowledge();
        if (!hasQrAnnounce) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is used because the popup anchors to mRyltContainer, which needs an attached
        // window; the check runs only once per instance.
        if (!focusHandled) {
            checkShowPraise();
            focusHandled = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        HiidoSDK.a().a(this,
            HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
        // Marks that the user left this screen, which lets onResume act on a refresh request.
        paused2 = true;
    }

    /**
     * Each release is guarded because onCreate may have returned before the upgrade policy and
     * receiver were set.
     */
    @Override
    protected void onDestroy() {
        if (upgradePolicy != null) {
            upgradePolicy.release();
        }
        EventBus.getDefault().unregister(this);

        // unregister receiver
        if (receiverRegistered) {
            unregisterReceiver(ConnectivityReceiver.instance());
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /********题库管理回调********/
        if (courseManagerRequestCode == requestCode) {
            // The course manager returns the chosen box ids. Empty ids only show a toast.
            // Otherwise the first returned box becomes current, versions are rechecked, and the
            // overlay stays until checkBoxVersions clears refreshPending.
            if (data != null) {
                String secondCategoryName   = data.getStringExtra("second_category_name");
                String questionBoxIds       = data.getStringExtra("question_ids");
                String boxIds               = "(" + questionBoxIds + ")";
                if (TextUtils.isEmpty(questionBoxIds)) {
                    ToastUtils.showShort(getApplicationContext(), "请选择题库后再进行激活");
                } else {
                    loadBoxesByIds(secondCategoryName, boxIds);

                    EduPrefStore.getInstance().setCurrentBoxId(this, questionBoxes.get(0).getId() + "");
                    EduPrefStore.getInstance().setBoxCategoryId(this, questionBoxes.get(0).getCategory_id() + "");
                    mTvTitle.setText(questionBoxes.get(0).getName());
                    questionBoxes.get(0).setIsSelected(true);
                    selectedBoxIndex = 0;
                    slideMenuAdapter.setData(questionBoxes);
                    /** 更新试题数量版本 **/
                    checkBoxVersions();
                    //显示加载loading
                    showLoading2();
                    // 版本检查结束后关闭loading
                    refreshPending = true;
                    updateActivateState(0);
                }
            }
            // Runs even when no data came back. A category change resets the box index and reloads
            // the menu and countdown; a box change reloads only the menu. Courses and lock states
            // reload in every case.
            String newBoxId = EduPrefStore.getInstance().getCurrentBoxId(this);
            String newCategoryId = EduPrefStore.getInstance().getSecondCategoryId(this);
            if (!categoryId.equals(newCategoryId)) {
                selectedBoxIndex = 0;
                categoryId = newCategoryId;
                // 刷新首页菜单
                initHomeItems();
                // 刷新活动倒计时
                loadActivityTime();
            } else if (isBoxChanged(newBoxId)) {
                initHomeItems();
            }
            // 刷新推荐课程
            loadExcellentCourses();
            loadPaperLockStates();
        } else if (requestCode == 100 && data != null) {
            upgradePolicy.continueUpgrade();
        }
    }

    /**
     * Compares against the box the home data was last loaded for, not against preferences.
     */
    private boolean isBoxChanged(String newBoxId) {
        return !newBoxId.equals(selectedBoxId);
    }

    /**
     * 题库更新回调处理
     * @param success
     */
    private void onUpdateFinished(boolean success) {
        // A failed update leaves the box flagged, so the next drawer close retries it unless the
        // box was excluded. Pending counted requests are cancelled by tag before the count is
        // reset to 2 for the banner and materials reloads.
        updateFlags.put(Long.valueOf(EduPrefStore.getInstance().getCurrentBoxId(this)), !success);
        /* 1 更新界面 **/
        selectedBoxId = EduPrefStore.getInstance().getCurrentBoxId(HomeActivity_.this);
        //显示加载loading
        showLoading2();

        // 当有request正在执行时，取消这些请求
        if (pendingRequestCount > 0) {
            HttpUtils.cancelByTag(HttpUtils.getClient(), getEnvironmentTag());
        }

        pendingRequestCount = 2;
        if (!countDownActive) {
            loadPracticeTotal(selectedBoxId);
        }

        HomeActivity_.this.showKickOutDialog(EduPrefStore.getInstance().getBoxCategoryId(HomeActivity_.this));
        HomeActivity_.this.getEnvironment();
        /* 2 保存最新的题库版本 **/
        if (success) {
            // Saves the server version only on success; this box's entry stays for a retry until
            // then.
            BoxVersion addBoxVersion = new BoxVersion(Long.valueOf(selectedBoxId), latestVersions.get(Long.valueOf(selectedBoxId)));
            BoxVersionStorage.getInstance().saveBoxVersion(addBoxVersion);
            latestVersions.remove(Long.valueOf(selectedBoxId));
        }
        // Cleared before the reload callbacks run, so the banner and materials handlers can hide
        // the overlay.
        keepLoadingForUpdate = false;
    }

    //*****************************************Event Bus****************************************************
    public void onEventMainThread(CommonMessage msg) {
        // EventBus calls onEventMainThread methods on the main thread, so views can be touched
        // directly. Fail types 19 and 20 put the box into noUpdateBoxIds, so it is not updated
        // again; other failures only show a toast and allow a retry.
        switch (msg.type) {
            case ON_UPDATE_SUCCESS:
                onUpdateFinished(true);
                ToastUtils.showShort(getApplicationContext(), "更新成功");
                break;
            case ON_UPDATE_FAIL:
                onUpdateFinished(false);

                int failType = (Integer) msg.getData("failType");
                if (failType == 19) {
                    ToastUtils.showShort(getApplicationContext(), "没有教材，无需更新");
                    noUpdateBoxIds.add(Long.valueOf(EduPrefStore.getInstance().getCurrentBoxId(this)));
                } else if (failType == 20) {
                    LogUtils.i(getApplicationContext(), "科目无章节数据");
                    noUpdateBoxIds.add(Long.valueOf(EduPrefStore.getInstance().getCurrentBoxId(this)));
                } else {
                    ToastUtils.showShort(getApplicationContext(), "更新失败");
                }

                break;
            case ON_QR_KNOWLEDGE_RESCAN_CLICK:
                ActUtils.toQRScanAct(this, false);
                break;
        }
    }

    /**
     * Any payment success reloads permissions, which also counts down pendingRequestCount in its
     * handler.
     */
    public void onEventMainThread(PayMessage msg) {
        switch (msg.type) {
            case PAY_SUCCESS:
            case WX_PAY_SUCCESS:
                loadBoxesPermission();
                break;
        }
    }

    private boolean launchPendingQrSolution() {
        boolean hasQrAnnounce = false;
        String qrSolution = EduPrefStore.getInstance().getQrSolution(this);
        EduPrefStore.getInstance().setQrSolution(this, "");
        if (!TextUtils.isEmpty(qrSolution)) {
            QrScanHelper.launchQrSolutionActivity(this, qrSolution, false);
            hasQrAnnounce = true;
        }
        return hasQrAnnounce;
    }
    /**
     * Same one-shot pattern as launchPendingQrSolution, for knowledge QR results.
     */
    private boolean launchPendingQrKnowledge() {
        boolean hasQrAnnounce = false;
        String qrKnowledge = EduPrefStore.getInstance().getQrKnowledge(this);
        EduPrefStore.getInstance().setQrKnowledge(this, "");
        if (!TextUtils.isEmpty(qrKnowledge)) {
            QrScanHelper.launchQrSolutionKnowledgeActivity(this, qrKnowledge, false);
            hasQrAnnounce = true;
        }
        return hasQrAnnounce;
    }

    //*****************************************按键处理**********************************************
    private long lastBackPressTime = 0;

    /**
     * Back is ignored while the upgrade UI shows, and it closes the rating popup first. Otherwise
     * a second press within 2000 ms exits. For example, a press at t shows a toast, a press at
     * t+1500 exits, and a press at t+2500 shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (upgradePolicy.isShowing()) {
                //DO NOTHING
            } else if (praisePopup != null && praisePopup.isShowing()) {
                praisePopup.dismiss();
            } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.show(HomeActivity_.this, "再按一次退出应用", Toast.LENGTH_SHORT);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                //销毁activity
                finish();
                //退出app
                BaseApplication.getInstance().exitApp();
            }
        } else {
            // Any key other than a back press goes to the default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

     /********************************应用评分相关**********************************/

    /**
     * 评分弹窗
     */
    private void showPraisePopupWindow() {
        // Built once at full display size and reused. The listener closes the popup on every
        // action.
        if (praisePopup == null) {
            Display display = getWindowManager().getDefaultDisplay();
            int h = display.getHeight();
            int w = display.getWidth();
            praisePopup = new PraiseTipPopupWindow(PraiseTipPopupWindow.createContentView(HomeActivity_.this, R.layout.layout_popup_prase_tip),w, h, false);
            //popupWindow点击回调
            praisePopup.setPraiseListener(new PraiseTipPopupWindow.PraiseListener() {
                @Override
                public void onPraise(View clickView) {
                    praisePopup.dismiss();
                    //调整评分弹窗周期
                    EduPrefStore.getInstance().setPraisePeriod(HomeActivity_.this, 5);
                    // After a rating, the period is set to 5 days. Opening the store can fail when
                    // no market app handles the URI, and that case shows a toast.
                    try {
                        MobclickAgent.onEvent(HomeActivity_.this, "good_reputation");
                        HiidoUtil.onEvent(HomeActivity_.this, "good_reputation");
                        Uri uri = Uri.parse("market://details?id=" + HomeActivity_.this.getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showShort(getApplicationContext(), "您还未安装任何应用市场");
                        LogUtils.e(this, "feedback error", e);
                    }
                }

                @Override
                public void onFeedback(View clickView) {
                    praisePopup.dismiss();

                    MobclickAgent.onEvent(HomeActivity_.this, "feedback");
                    HiidoUtil.onEvent(HomeActivity_.this, "feedback");

                    //跳转到意见反馈
                    ActUtils.toFeedBackAct(HomeActivity_.this, false);
                }

                @Override
                public void onClose(View clickView) {
                    praisePopup.dismiss();
                }
            });
        }

        // Showing can throw if the window is not ready, and that exception is only logged.
        if (!praisePopup.isShowing()) {
            try {
                praisePopup.showAtLocation(mRyltContainer, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every drawer box starts unflagged, then each returned version is compared with the stored
     * one. A box with no stored version is saved at 0.9, so a server version above 0.9 flags it.
     * For example, stored 1.0 and server 1.2 flags an update. Only the current box may start the
     * background update here.
     */
    private void checkBoxVersions() {
        updateFlags.clear();
        for (int i = 0; i < questionBoxes.size(); i++) {
            updateFlags.put(questionBoxes.get(i).getId(), false);
        }
        final Long[] boxIds = new Long[questionBoxes.size()];
        for (int i = 0; i < questionBoxes.size(); i++) {
            boxIds[i] = questionBoxes.get(i).getId();
        }

        CommonDataLoader.getInstance().getBoxVersions(boxIds, this, this, new IBaseLoadHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public void onDataBack(Object data) {
                latestVersions = (HashMap<Long, Double>) data;
                for (Map.Entry<Long, Double> entry : latestVersions.entrySet()) {
                    Long boxId1 = entry.getKey();
                    BoxVersion oldBoxVersion = BoxVersionStorage.getInstance().getBoxVersion(boxId1);
                    if (oldBoxVersion == null) {
                        //本地没有版本记录时，初始化一个较低的版本
                        oldBoxVersion = new BoxVersion(boxId1, 0.9d);
                        BoxVersionStorage.getInstance().saveBoxVersion(oldBoxVersion);
                    }

                    LogUtils.d(HomeActivity_.this, "oldBoxVersion=" + oldBoxVersion.toString() + ", \nnewOne=" + entry.getKey() + ":" + entry.getValue());
                    Double newVersion = entry.getValue();
                    if (newVersion > oldBoxVersion.getVersion()) {
                        updateFlags.put(boxId1, true);
                    } else {
                        updateFlags.put(boxId1, false);
                    }
                }

                //当前题库有更新时，启动后台更新
                final Long selectIndex = Long.valueOf(EduPrefStore.getInstance().getCurrentBoxId(HomeActivity_.this));
                // A flagged, non-excluded current box keeps the overlay up through
                // keepLoadingForUpdate. When no update starts and a course-manager refresh is
                // pending, the overlay is hidden here instead.
                final boolean isNeedsUpdate = updateFlags.get(selectIndex);
                if (isNeedsUpdate && !noUpdateBoxIds.contains(selectIndex)) {
                    keepLoadingForUpdate = true;
                    //显示加载loading
                    showLoading2();
                    ToastUtils.showShort(getApplicationContext(), "正在获取最新数据，请稍后...");

                    startBackgroundTask(EduPrefStore.getInstance().getCurrentBoxId(HomeActivity_.this), EduPrefStore.getInstance().getBoxCategoryId(HomeActivity_.this));

                } else if (refreshPending) {
                    hideLoading();
                    refreshPending = false;
                }
            }

            @Override
            public void onDataFail(DataFailType failType) {
                // A failed version check also releases a pending course-manager overlay.
                LocalLog.w(this, "loadBoxesHasChapterAndKnowledgeUpdate fail");
                if (refreshPending) {
                    hideLoading();
                    refreshPending = false;
                }
            }
        });
    }

    private void loadAnnounces() {
        // Server and local announcements are merged, the user's stored list is replaced with the
        // merge, and then the newest unread one is shown. On failure, only the locally stored
        // announcements are used.
        CommonDataLoader.getInstance().loadAnnounces(this, this, new IBaseLoadHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public void onDataBack(Object data) {
                List<Announce> announces = (List<Announce>) data;
                long userId = UserHelper.getUserId(HomeActivity_.this).longValue();
                //拿到本地所有的公告
                List<Announce> dbAnnounce = AnnounceStorage.getInstance().getAnnounces(userId);
                //删除所有的本地公告
                AnnounceStorage.getInstance().deleteAnnounces(userId);
                //比较是否有刷新的数据
                List<Announce> brAnnounce = AnnounceStorage.getInstance().mergeAnnounces(dbAnnounce, announces);
                //存储数据
                AnnounceStorage.getInstance().saveAnnounces(brAnnounce, userId);

                showLatestAnnounce();
            }

            @Override
            public void onDataFail(DataFailType failType) {
                showLatestAnnounce();
            }
        });
    }

    /**
     * 展示最新的公告弹层的数据
     * {@link com.android.tiku.architect.storage.bean.Announce}
     *
     * @see com.android.tiku.architect.storage.AnnounceStorage#getUnreadAnnounce(long)
     */
    private void showLatestAnnounce() {
        //公告默认只显示最新的那一条
        long userId = UserHelper.getUserId(this).longValue();
        // Only the single unread announcement from storage is shown per call.
        Announce latestAnnounce = AnnounceStorage.getInstance().getUnreadAnnounce(userId);
        if (latestAnnounce != null) {
            showAnnounceDialog(latestAnnounce);
        }
    }

    /**
     * 展示公告的dialog
     *
     * @param announce
     */
    private void showAnnounceDialog(final Announce announce) {
        // The dialog cannot be cancelled, so only its button closes it. That button opens the
        // detail screen and marks the stored announcement read, so it is not shown again.
        if (announce != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity_.this);
            final View view = LayoutInflater.from(HomeActivity_.this).inflate(R.layout.announcedialog, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView title = (TextView) view.findViewById(R.id.dialog_title);
            TextView dialogbtn = (TextView) view.findViewById(R.id.dialog_btn);
            title.setText(announce.getTitle());
            dialogbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开公告消息
                    openAnnounceDetail(announce);
                    //设置为已读
                    Announce tempAnnounce = AnnounceStorage.getInstance().getAnnounce(announce.getSerial_id());
                    //更新本地公告状态
                    tempAnnounce.setIs_read(true);
                    BaseApplication.getDbProxy().getAnnounceDao().update(tempAnnounce);
                    //隐藏dialog
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Width is applied after show, because the dialog window's attributes are set then.
            // The width is the display width minus 100 px.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            //设置宽高
            params.width    = width - 100;
            params.height   = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * 打开公告详情页
     *
     * @param announce
     */
    private void openAnnounceDetail(Announce announce) {
        Intent intent = new Intent();
        intent.setClass(HomeActivity_.this, AnnounceDetailActivity.class);
        intent.putExtra("title", announce.getTitle());
        // push_time is treated as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm" for the
        // detail screen.
        intent.putExtra("pushtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(announce.getPush_time())));
        intent.putExtra("content", announce.getContent());
        startActivity(intent);
    }

    /**
     * Dispatches drawer menu entries by view id. The course manager is started with request code
     * 200, so its result goes through the courseManagerRequestCode branch of onActivityResult.
     */
    public void onMenuClick(View view) {
        switch (view.getId()) {
            case R.id.llt_setting:
                MobclickAgent.onEvent(this, "set");
                HiidoUtil.onEvent(this, "set");

                Intent intent = new Intent(this, HomeActivityV3.class);
                startActivity(intent);
                break;
            case R.id.llt_feedback:
                intent = new Intent(this, ExcellentCourseDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.manger_rlt:
                MobclickAgent.onEvent(this, "Course_management");
                HiidoUtil.onEvent(this, "Course_management");
                ActUtils.toCourseMangerAct(HomeActivity_.this,courseManagerRequestCode, false);
                break;
            case R.id.tiku_rlt:
                MobclickAgent.onEvent(this, "Activate");
                HiidoUtil.onEvent(this, "Activate");

                GlobalUtils.onEventProxy(getApplicationContext(), "POP_BUY_Activate");
                ActUtils.toPayWebAct(this,false);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_activated:
            // The activation label gets its listener only for permission 2, and the bottom advert
            // only for permission 2. Both open the pay page.
            case R.id.iv_bottom_advert:
                ActUtils.toPayWebAct(this,false);
                GlobalUtils.onEventProxy(getApplicationContext(), "POP_BUY_Activate");

                break;
            case R.id.home_live_panel:
                // The token and appid are added only when a passport exists. For example, "x?y=1"
                // becomes "x?y=1&token=P&appid=A". An empty live URL shows a toast.
                if (!TextUtils.isEmpty(liveExamUrl)) {
                    String url = liveExamUrl;
                    String passport = UserHelper.getUserPassport(getApplicationContext());

                    if (!TextUtils.isEmpty(passport)) {
                        if (liveExamUrl.contains("?")) {
                            url += "&token=" + passport;
                        } else {
                            url += "?token=" + passport;
                        }

                        url += "&appid=" + Manifest.getAppId(getApplicationContext());
                    }
                    WebLiveActivity.start(this, url);
                } else {
                    ToastUtils.showShort(this, R.string.article_fragment_live_enter_empty_text);
                }

                break;
            case R.id.home_packages_rlyt:
                UserExamListActivity.start(this);
                break;
        }
    }

}
