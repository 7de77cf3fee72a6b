/*
 * Hosts the main three-tab screen (home, course tabs, mine) in a non-swipeable pager driven by a
 * bottom tab bar. onCreate loads the selected question boxes from preferences before building the
 * fragments and pager, then starts the announcement/banner chain, splash-image caching, QR
 * follow-ups or an upgrade check, and a security-token refresh. The questionBoxes list is shared
 * state: loadQuestionBoxes fills it, EventBus ON_SWITCH_BOX messages replace it, and the fragments
 * pull it through the listener callbacks. Once per activity instance, on first window focus,
 * launch-streak times are updated and may trigger the rating popup. Back presses are filtered so
 * that two presses within two seconds exit the app.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.ui.BottomTabBar.BottomTabFragmentPagerAdapter;
import com.android.tiku.architect.common.ui.BottomTabBar.BottomTabIndicator;
import com.android.tiku.architect.common.ui.IndexViewPager;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.frg.CourseTabsFragment;
import com.android.tiku.architect.frg.HomeFragment;
import com.android.tiku.architect.frg.LiveFragment;
import com.android.tiku.architect.frg.MineFragment;
import com.android.tiku.architect.kickuser.KickUserTimeTicker;
import com.android.tiku.architect.model.Banner;
import com.android.tiku.architect.model.SplashBanner;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.net.download.UpgradePolicy;
import com.android.tiku.architect.storage.AnnounceStorage;
import com.android.tiku.architect.storage.PermissionStorage;
import com.android.tiku.architect.storage.bean.Announce;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.PermissionTwo;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.ui.BannerDialog;
import com.android.tiku.architect.ui.PraiseTipPopupWindow;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.DeviceInfo;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.Manifest;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.utils.helper.QrScanHelper;
import com.android.tiku.daoyou.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tiku.user.DataApiFactory;
import com.tiku.user.IUserApi;
import com.tiku.user.response.UserResponseRes;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Receives callbacks from HomeFragment and LiveFragment listeners, which read the shared box list.
 */
public class HomeActivityV3 extends BaseActivity implements HomeFragment.OnHomeFragmentListener
        , LiveFragment.OnLiveFragmentListener {

    @Bind(R.id.home_bottom_bar)
    BottomTabIndicator homeBottomBar;
    @Bind(R.id.home_view_pager)
    IndexViewPager homeViewPager;

    /**
     * Created once in createFragments and handed out by the pager adapter, so they must exist
     * before setupViewPager runs.
     */
    HomeFragment homeFragment;
    CourseTabsFragment courseTabsFragment;
    MineFragment mineFragment;

    @Bind(R.id.rlyt_home_root)
    RelativeLayout mRoot;
    private PraiseTipPopupWindow praiseTipPopup;
    /**
     * Never null after initAll. It is empty when no second category or no selected boxes are
     * stored.
     */
    private List<QuestionBox> questionBoxes;
    private UpgradePolicy upgradePolicy;
    /**
     * Guards updateOpenRecord so it runs only on the first focus gain of this instance, not on
     * every focus change.
     */
    private boolean initialized;
    private BannerDialog bannerDialog;

    /**
     * Order matters: views are bound before anything touches them, and initAll fills questionBoxes
     * before the fragments and adapter are created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home_3_0);
        ButterKnife.bind(this);
        redirectToCourseManager();
        initAll();
        loadAnnounces();
        EventBus.getDefault().register(this);
        //处理扫码
        if (!handleQrScanExtra()
                && !handlePaperBrief()
                && !handleKnowledgeQr()) {
            // Reached only when none of the QR handlers launched a screen. Because the && chain
            // stops at the first handler returning true, later handlers are not called, and their
            // stored values stay pending.
            checkUpgrade();
        }

        // A non-negative "extra_tab" selects that pager page. The default -1 leaves the pager on
        // page 0.
        int extra_tab = getIntent().getIntExtra("extra_tab", -1);
        if (extra_tab >= 0) {
            homeViewPager.setCurrentItem(extra_tab);
        }

        // The token refresh is attempted only for a logged-in user.
        if (UserHelper.isLogined(this)) {
            syncUser();
        }
    }

    /**
     * For a reused instance, it repeats the box check and tab selection from onCreate without
     * rebuilding anything.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        redirectToCourseManager();
        int extra_tab = intent.getIntExtra("extra_tab", -1);
        if (extra_tab >= 0) {
            homeViewPager.setCurrentItem(extra_tab);
        }
    }

    /**
     * Opens the course manager whenever no boxes are stored for the current second category.
     */
    private void redirectToCourseManager() {
        if (hasNoQuestionBoxes(this)) {
            ActUtils.toCourseMangerAct(this, true, true, true);
        }
    }

    /**
     * Stops the kick-user ticker that syncUser starts on a successful token refresh.
     */
    @Override
    protected void onDestroy() {
        if (upgradePolicy != null) {
            upgradePolicy.release();
        }
        EventBus.getDefault().unregister(this);
        KickUserTimeTicker.getInstance().stop();
        super.onDestroy();
    }

    /**
     * Starting at 0 makes the first back press always show the toast, since the current time
     * exceeds 2000 ms.
     */
    private long lastBackPressTime = 0;

    /**
     * Only back key-down events are handled here. While the upgrade dialog shows, back is
     * swallowed. Example: a press at t shows the toast; a press at t+1500 finishes and exits; a
     * press at t+2500 shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (upgradePolicy != null && upgradePolicy.isShowing()) {
                    return true;
                }
                if (praiseTipPopup != null && praiseTipPopup.isShowing()) {
                    praiseTipPopup.dismiss();
                } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtils.show(this, "再按一次退出应用", Toast.LENGTH_SHORT);
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                    BaseApplication.getInstance().exitApp();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!initialized) {
            updateOpenRecord();
            initialized = true;
        }

    }

    /**
     * Builds the popup lazily, sized to the full display, and reuses it on later calls. It is
     * shown centred over mRoot only if not already visible.
     */
    private void showPraiseTip() {
        if (praiseTipPopup == null) {
            Display display = getWindowManager().getDefaultDisplay();
            int h = display.getHeight();
            int w = display.getWidth();
            View v = PraiseTipPopupWindow.inflateContentView(this, R.layout.layout_popup_prase_tip);
            praiseTipPopup = new PraiseTipPopupWindow(v, w, h, false);
            praiseTipPopup.setPraiseListener(new PraiseTipPopupWindow.PraiseListener() {

                @Override
                public void onPraise(View v) {
                    praiseTipPopup.dismiss();
                    // After a rating tap the period becomes 5, so updateOpenRecord then needs a
                    // streak of (5-1)*24 = 96 hours before showing the popup again.
                    EduPrefStore.getInstance().setPraisePeriod(HomeActivityV3.this, Integer.valueOf(5));
                    try {
                        MobclickAgent.onEvent(HomeActivityV3.this, "good_reputation");
                        HiidoUtil.onEvent(HomeActivityV3.this, "good_reputation");

                        // Opens the store page for this package. An ActivityNotFoundException when
                        // no market app is installed lands in the catch and shows a toast.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showShort(getApplicationContext(),
                                "您还未安装任何应用市场");
                        LogUtils.e(this, "feedback error", e);
                    }
                }

                @Override
                public void onFeedback(View v) {
                    praiseTipPopup.dismiss();
                    MobclickAgent.onEvent(HomeActivityV3.this, "feedback");
                    HiidoUtil.onEvent(HomeActivityV3.this, "feedback");

                    ActUtils.toFeedBackAct(HomeActivityV3.this, false);
                }

                @Override
                public void onClose(View v) {
                    praiseTipPopup.dismiss();
                }
            });
        }
        // Any exception from showing the popup is caught and printed, so a failed show does not
        // crash the screen.
        if (!praiseTipPopup.isShowing()) {
            try {
                praiseTipPopup.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tracks a streak of consecutive launches using two stored times: the last open and the start
     * of the current streak. When the streak reaches (period-1) days, the popup is shown and the
     * streak restarts.
     */
    private void updateOpenRecord() {
        Long lastOpenTime = EduPrefStore.getInstance().getLastOpenTime(this);
        Long contBeginTime = EduPrefStore.getInstance().getContinuousBeginTime(this);
        long curr = System.currentTimeMillis();
        Integer periodicity = EduPrefStore.getInstance().getPraisePeriod(this);

        LogUtils.i(this,
                String.format("lastOpenTime=%s, contBeginTime=%s, curr=%s, hiddenPeriodicity=%s",
                        DateUtils.formatDateTime(this, lastOpenTime,
                                DateUtils.FORMAT_NUMERIC_DATE),
                        DateUtils.formatDateTime(this, contBeginTime,
                                DateUtils.FORMAT_NUMERIC_DATE),
                        DateUtils.formatDateTime(this, curr,
                                DateUtils.FORMAT_NUMERIC_DATE),
                        periodicity
                        ));

        // Missing times, or a current time earlier than either stored time, reset both to now.
        if (lastOpenTime == 0 || contBeginTime == 0 || !(curr >= contBeginTime && curr >= lastOpenTime)) {
            EduPrefStore.getInstance().setLastOpenTime(this, curr);
            EduPrefStore.getInstance().setContinuousBeginTime(this, curr);
        } else {
            // A launch within 25 hours of the previous one continues the streak. A longer gap
            // restarts it at now.
            if (curr - lastOpenTime < 25 * 60 * 60 * 1000) { // 25h内
                long concurrentMills = curr - contBeginTime;
                // Example: with period 3 the threshold is 48 h. If the streak began on day 1 at
                // 09:00 and the app was opened daily, a launch on day 3 at 10:00 gives 49 h, which
                // is at least 48 h, so the streak restarts and the popup shows.
                long periodicityMills = (periodicity - 1) * 24 * 60 * 60 * 1000L;
                if (concurrentMills >= periodicityMills) {
                    EduPrefStore.getInstance().setContinuousBeginTime(this, curr);
                    showPraiseTip();
                }
            } else {
                EduPrefStore.getInstance().setContinuousBeginTime(this, curr);
            }
            // The last-open time is updated on every path, so the 25-hour gap is always measured
            // from the previous launch.
            EduPrefStore.getInstance().setLastOpenTime(this, curr);
        }
    }

    /**
     * Boxes must be loaded before the fragments and pager are created, because the fragments read
     * questionBoxes through the callbacks.
     */
    private void initAll() {
        loadQuestionBoxes();
        createFragments();
        setupViewPager();
        loadSplashAd();
    }

    /**
     * The policy keeps mRoot as its anchor and is kept in a field so that onDestroy can release it
     * and onActivityResult can resume it.
     */
    private void checkUpgrade() {
        upgradePolicy = UpgradePolicy.create(this, mRoot);
        upgradePolicy.setCallback(new UpgradePolicyCallback());
        upgradePolicy.check();
    }

    /**
     * Only swaps the list reference and logs the selection count; the fragments are not notified
     * here.
     */
    private void updateSelectedBoxes(List<QuestionBox> questionBoxes) {
        this.questionBoxes = questionBoxes; // 更新questionBoxes
        showKickOutDialog("After updateSelect(): ");
    }

    private class UpgradePolicyCallback implements UpgradePolicy.UpgradePolicyCallBack {

        @Override
        public void onVersionInfo(int versionCode, String changeLog) {
            // Stores true only when the reported version code is higher than the installed one,
            // otherwise false.
            int localVersionCode = Manifest.getVersionCode(BaseApplication.getInstance());
            EduPrefStore.getInstance().setHasNewVersion(HomeActivityV3.this, localVersionCode < versionCode);
        }

        @Override
        public void onNoUpdate() {

        }

        @Override
        public void onError() {

        }

    }

    /**
     * Returns true when there is no stored second category, or when that category has no selected
     * boxes stored.
     */
    private boolean hasNoQuestionBoxes(Context context) {
        String category = EduPrefStore.getInstance().getSecondCategoryId(context);
        if (!TextUtils.isEmpty(category)) {
            List<QuestionBox> boxes = EduPrefStore.getInstance().getSelectedQuestionBoxes(context, Integer.parseInt(category));
            if (boxes != null && boxes.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts from a fresh empty list, so a category with no boxes leaves questionBoxes empty.
     */
    private void loadQuestionBoxes() {
        questionBoxes = new ArrayList<QuestionBox>();
        String category = EduPrefStore.getInstance().getSecondCategoryId(this);
        if (!TextUtils.isEmpty(category)) {
            List<QuestionBox> boxes = EduPrefStore.getInstance().getSelectedQuestionBoxes(this, Integer.parseInt(category));
            if (boxes != null && boxes.size() > 0) {
                this.questionBoxes = boxes;
                // This clears every box's selection flag, so exactly the box chosen below ends up
                // selected.
                updatePermissions(questionBoxes);
                String boxId = EduPrefStore.getInstance().getCurrentBoxId(this);
                if (!TextUtils.isEmpty(boxId)) {
                    for (QuestionBox box : questionBoxes) {
                        // Marks the box whose id equals the stored current box id and saves its
                        // category id. If no box matches, none is selected and the stored box
                        // category is left unchanged.
                        if (box.getId().equals(Long.valueOf(boxId))) {
                            box.setIsSelected(true);
                            EduPrefStore.getInstance()
                                    .setBoxCategoryId(this,
                                            box.getCategory_id() + "");
                            break;
                        }
                    }
                } else {
                    // With no stored current box, the first box becomes current, and its id and
                    // category are saved.
                    questionBoxes.get(0).setIsSelected(true);
                    EduPrefStore.getInstance().setCurrentBoxId(this, questionBoxes.get(0).getId() + "");
                    EduPrefStore.getInstance().setBoxCategoryId(this,
                            questionBoxes.get(0).getCategory_id() + "");
                }
            }
        }
    }

    /**
     * 更新问题教材的权限
     *
     * @param questionBoxes
     */
    private void updatePermissions(List<QuestionBox> questionBoxes) {
        // Sets each box's permission code from the Permission stored under a key built from the
        // user id and box id, and clears its selection flag.
        int uid = UserHelper.getUserId(this);
        for (QuestionBox d : questionBoxes) {
            d.setIsSelected(false);
            Permission permission = PermissionStorage.getInstance().getPermission(
                    StringUtils.intToString(uid, d.getId().longValue()));
            // No stored permission gives 0, and so does a record whose getPermisson() is non-null.
            if (permission != null) {
                if (!(permission.getPermisson() == null)) {
                    d.setPermission(0);
                } else {
                    List<PermissionTwo> permissionTwos = permission.getPermissionTwos();

                    // Only the first two PermissionTwo entries are checked: 1 if either grants,
                    // else 2. For example, [false, true] gives 1 and [false, false] gives 2. A
                    // single entry decides on its own.
                    if (permissionTwos.size() > 1) {
                        PermissionTwo permissionTwo1 = permissionTwos.get(0);
                        PermissionTwo permissionTwo2 = permissionTwos.get(1);
                        if (permissionTwo1.getPermission() || permissionTwo2.getPermission()) {
                            d.setPermission(1);
                        } else {
                            d.setPermission(2);
                        }
                    } else {
                        PermissionTwo permissionTwo = permissionTwos.get(0);
                        if (permissionTwo.getPermission()) {
                            d.setPermission(1);
                        } else {
                            d.setPermission(2);
                        }
                    }
                }
            } else {
                d.setPermission(0);
            }

        }
    }

    private void setupViewPager() {
        HomeBottomBarPagerAdapter adapter = new HomeBottomBarPagerAdapter(getSupportFragmentManager());
        homeViewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every fragment alive whichever page is current.
        homeViewPager.setOffscreenPageLimit(2);
        // Swiping is disabled, so pages change only through the bottom bar or setCurrentItem.
        homeViewPager.setScrollable(false);
        homeBottomBar.setViewPager(homeViewPager, 0);
        homeBottomBar.setOnPageSelectedListener(new BottomTabIndicator.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 1 (the course tabs fragment) records the "Live_tab" event with both
                // analytics services.
                if (position == 1) {
                    MobclickAgent.onEvent(HomeActivityV3.this, "Live_tab");
                    HiidoUtil.onEvent(HomeActivityV3.this, "Live_tab");
                }
            }
        });
    }

    private void createFragments() {
        homeFragment = HomeFragment.newInstance();
        courseTabsFragment = CourseTabsFragment.newInstance();
        mineFragment = MineFragment.newInstance();
    }

    /**
     * Serves the three prebuilt fragments and the bottom-bar title and icon for each position.
     */
    private class HomeBottomBarPagerAdapter extends BottomTabFragmentPagerAdapter {

        /**
         * Read from the outer activity's resources when the adapter is constructed. Its length
         * sets the page count, and getItem handles positions 0 to 2.
         */
        String[] titles = getResources().getStringArray(R.array.home_bottom_bar_tiltes);

        public HomeBottomBarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 0:
                    fragment = homeFragment;
                    break;
                case 1:
                    fragment = courseTabsFragment;
                    break;
                case 2:
                    fragment = mineFragment;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown page adapter position:" + position);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getPageIcon(int position) {
            // Any position other than 0 to 2 returns icon 0.
            int icon = 0;
            switch (position) {
                case 0:
                    icon = R.drawable.selector_home_bottom_bar_home;
                    break;
                case 1:
                    icon = R.drawable.selector_home_bottom_bar_live;
                    break;
                case 2:
                    icon = R.drawable.selector_home_bottom_bar_mine;
                    break;
            }
            return icon;
        }
    }

    /**
     * The announcement dialog or the banner follows whether loading succeeds or fails. A failure
     * falls back to the announcements already stored.
     */
    private void loadAnnounces() {
        CommonDataLoader.getInstance().loadAnnounces(this, this, new IBaseLoadHandler() {

            @Override
            public void onDataBack(Object paramObject) {
                List<Announce> serviceList = (List<Announce>) paramObject;
                long uid = UserHelper.getUserId(HomeActivityV3.this);
                List<Announce> localList = AnnounceStorage.getInstance().getAnnounces(uid);
                // The user's stored announcements are replaced by the merge of the local and
                // server lists, so the merge is computed from localList before the delete takes
                // effect.
                AnnounceStorage.getInstance().deleteAnnounces(uid);
                List<Announce> new_list = AnnounceStorage.getInstance().mergeAnnounces(
                        localList, serviceList);
                AnnounceStorage.getInstance().saveAnnounces(new_list, uid);

                showAnnounce();
            }

            @Override
            public void onDataFail(DataFailType paramDataFailType) {
                showAnnounce();
            }
        });
    }

    /**
     * An unread announcement takes precedence; the banner is loaded only when there is none, so at
     * most one of the two popups opens per call.
     */
    private void showAnnounce() {
        Announce data = AnnounceStorage.getInstance().getUnreadAnnounce(
                Long.valueOf(UserHelper.getUserId(this)));
        if (data != null) {// 收到了公告，先显示公告
            showAnnounceDialog(data);
        } else {// 没收到公告则显示遮罩门户
            loadBanner();
        }
    }

    /**
     * Requests banners at most once per calendar day. The show time is saved only after a banner
     * image is fetched, so failed attempts are retried on later launches. A stored 0 falls on a
     * different date and so loads.
     */
    public void loadBanner() {
        Calendar calendarCurrentTime = Calendar.getInstance();
        Calendar calendarShowTime = Calendar.getInstance();
        calendarShowTime.setTimeInMillis(EduPrefStore.getInstance().getBannerShowTime(this));// 记录的时间
        boolean isSameDay = com.android.tiku.architect.utils.DateUtils
                .sameDate(calendarCurrentTime, calendarShowTime);
        if (!isSameDay) {
            String currCategory = EduPrefStore.getInstance().getBoxCategoryId(this);
            CommonDataLoader.getInstance().loadBanners(this, this, "1", currCategory, "4",
                    new IBaseLoadHandler() {

                        @Override
                        public void onDataBack(Object data) {
                            if (data != null) {
                                List<Banner> banners = (List<Banner>) data;
                                // Only the first banner is used, and only if it has a non-empty
                                // url. An empty list shows nothing.
                                if (banners.size() > 0
                                        && !TextUtils.isEmpty(banners.get(0).url)) {
                                    showBanner(banners.get(0));
                                }
                            } // 为0不需要显示
                        }

                        @Override
                        public void onDataFail(DataFailType type) {
                            LogUtils.w("No banner with current category="
                                    + EduPrefStore.getInstance().getBoxCategoryId(
                                    getApplicationContext()));
                        }
                    });
        }
    }

    /**
     * Banners that are not available are ignored. Otherwise Picasso prefetches the image without a
     * target, and the dialog is built and shown only after the fetch succeeds.
     */
    private void showBanner(final Banner banner) {
        if (banner.isAvailable()) {
            Picasso.with(getApplicationContext()).load(banner.path)
                    .fetch(new com.squareup.picasso.Callback() {

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess() {
                            // 记录播放广告的时间,
                            EduPrefStore.getInstance().setBannerShowTime(getApplicationContext(),
                                    System.currentTimeMillis());
                            bannerDialog = new BannerDialog(
                                    HomeActivityV3.this, banner.path);
                            bannerDialog
                                    .setOnBannerClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            banner.jumpByBanner(HomeActivityV3.this);
                                            // Both dismiss and show are skipped while the activity
                                            // is finishing, so no dialog is touched on a closing
                                            // window.
                                            if (!isFinishing()) {
                                                bannerDialog.dismiss();
                                            }
                                        }
                                    });
                            if (!isFinishing()) {
                                bannerDialog.showDialog();
                            }
                        }
                    });
        }
    }

    /**
     * Builds a dialog that can't be cancelled by back or an outside touch, so the user must press
     * its button.
     */
    private void showAnnounceDialog(final Announce d) {
        // 有新的公告，显示弹窗
        if (d != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(
                    R.layout.announcedialog, null);
            builder.setView(view);
            final Dialog b = builder.create();
            b.setCanceledOnTouchOutside(false);
            b.setCancelable(false);
            TextView title = (TextView) view.findViewById(R.id.dialog_title);
            TextView btn = (TextView) view.findViewById(R.id.dialog_btn);
            title.setText(d.getTitle());
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    openAnnounceDetail(d);
                    Announce data = AnnounceStorage.getInstance()
                            .getAnnounce(d.getSerial_id());
                    // Re-reads the stored record by serial id and saves it as read, so
                    // getUnreadAnnounce no longer returns it.
                    data.setIs_read(true);
                    BaseApplication.getDbProxy().getAnnounceDao().update(data);
                    b.dismiss();
                }
            });
            b.show();
            // After showing, the window width is set to the screen width minus 100 px. A height of
            // -2 is WindowManager.LayoutParams.WRAP_CONTENT.
            byte e = 100;
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            WindowManager.LayoutParams params = b.getWindow().getAttributes();
            params.width = (screenWidth - e);
            params.height = -2;
            b.getWindow().setAttributes(params);
        }
    }

    /**
     * Passes the title, the push time formatted as "yyyy-MM-dd HH:mm" in the default time zone,
     * and the content as extras.
     */
    private void openAnnounceDetail(Announce announce) {
        Intent intent = new Intent();
        intent.setClass(HomeActivityV3.this,
                AnnounceDetailActivity.class);
        intent.putExtra("title", announce.getTitle());

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        intent.putExtra(
                "pushtime",
                dateFormat.format(new Date(announce.getPush_time())));
        intent.putExtra("content", announce.getContent());
        startActivity(intent);
    }

    private void loadSplashAd() {
        // 每个科目都固定显示一张图
        final String category = EduPrefStore.getInstance().getSecondCategoryId(this);
        // The category is read once before the request, so the result is cached under the category
        // that was requested.
        CommonDataLoader.getInstance().loadSplashBanners(
                this,
                this,
                new IBaseLoadHandler() {

                    @Override
                    public void onDataBack(Object paramObject) {
                        List<SplashBanner> list = (List<SplashBanner>) paramObject;
                        if (list != null && list.size() > 0) {
                            SplashBanner banner = list.get(0);
                            if (!StringUtils.isEmpty(banner.path)) {
                                cacheSplashBanner(banner, category);
                            }
                        }
                    }

                    @Override
                    public void onDataFail(DataFailType paramDataFailType) {
                        // Only a DATA_EMPTY failure clears the stored splash banner for the
                        // category. Other failures keep the banner already cached.
                        if (paramDataFailType.equals(DataFailType.DATA_EMPTY)) {
                            EduPrefStore.getInstance().setSplashBanner(getApplicationContext(),
                                    category, null);
                        }
                    }
                }, category, String.valueOf(6),
                String.valueOf(2));
    }

    /**
     * The banner's path is encoded before being stored, so the stored banner and the Picasso
     * request both use the encoded path. An encoding failure stores nothing.
     */
    private void cacheSplashBanner(SplashBanner banner, String category) {
        try {
            banner.path = GlobalUtils.encodeName(banner.path);
            EduPrefStore.getInstance().setSplashBanner(getApplicationContext(), category,
                    banner);
            // The memory policies keep this image out of Picasso's memory cache. The Target
            // callbacks are empty, so the loaded bitmap is not used here.
            Picasso.with(this).load(banner.path)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(new Target() {

                        @Override
                        public void onPrepareLoad(Drawable drawable) {
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap,
                                                   Picasso.LoadedFrom from) {
                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the course tabs fragment the current shared box list.
     */
    @Override
    public void getEnvironment() {
        courseTabsFragment.setQuestions(questionBoxes);
    }

    /**
     * Hands the home fragment the current shared box list.
     */
    @Override
    public void getDataLoadHandler() {
        homeFragment.onBoxListUpdated(questionBoxes);
    }

    /**
     * Each QR handler reads its stored value and clears it before acting, so a stored value
     * launches a screen at most once.
     */
    private boolean handleQrScanExtra() {
        boolean b = false;
        String solution = EduPrefStore.getInstance().getQrSolution(this);
        EduPrefStore.getInstance().setQrSolution(this, "");
        if (!TextUtils.isEmpty(solution)) { // 根据二维码打开题目
            QrScanHelper.launchQrSolutionActivity(this, solution, false);
            b = true;
        }
        return b;
    }

    private boolean handlePaperBrief() {
        boolean b = true;
        String paper = EduPrefStore.getInstance().getQrPaper(this);
        EduPrefStore.getInstance().setQrPaper(this, "");
        if (!TextUtils.isEmpty(paper)) {
            // The stored paper value is split on commas; the first two parts are passed to the
            // paper brief screen.
            String[] split = paper.split("[,]");
            ActUtils.toPaperBriefAct(this,false,split[0],split[1],"试卷详情");
        } else {
            b = false;
        }
        return b;
    }

    private boolean handleKnowledgeQr() {
        boolean b = false;
        String knowledge = EduPrefStore.getInstance().getQrKnowledge(this);
        EduPrefStore.getInstance().setQrKnowledge(this, "");
        if (!TextUtils.isEmpty(knowledge)) { // 根据二维码打开题目
            QrScanHelper.launchQrSolutionKnowledgeActivity(this, knowledge, false);
            b = true;
        }
        return b;
    }

    /**
     * greenrobot EventBus delivers onEventMainThread calls on the main thread. Types not listed
     * are ignored.
     */
    public void onEventMainThread(CommonMessage message) {
        switch (message.type) {
            case ON_TO_LIVE_FRAGMENT:
                homeViewPager.setCurrentItem(1);
                break;
            case START_RESELECT_BOX:
                // Request code 200 is the one onActivityResult checks to refresh after a category
                // change.
                ActUtils.toCourseMangerAct(this, 200, false);
                break;
            // This activity also receives the ON_SWITCH_BOX message it posts itself in
            // refreshAfterCategorySwitch.
            case ON_SWITCH_BOX:
                updateSelectedBoxes((List<QuestionBox>) message
                        .getData("questionBoxes"));
                break;
            case ON_SWITCH_CATEGORY:
                refreshAfterCategorySwitch();
                break;
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent intent) {
        // A refresh needs request 200, RESULT_OK and a non-null result intent.
        if (200 == arg0) {
            if (arg1 == Activity.RESULT_OK) {
                if (intent != null) {
                    refreshAfterCategorySwitch();
                }
            }
        } else if (UpgradePolicy.REQUEST_INSTALL_PERMISSION == arg0) {
            // Resumes the pending upgrade after the install-permission screen returns, whatever
            // its result code.
            upgradePolicy.continueUpgrade();
        }
    }

    /**
     * Reloads boxes for the newly stored category. Only a non-empty result updates the home
     * fragment directly, is broadcast to other subscribers, and reloads the splash image for the
     * new category.
     */
    private void refreshAfterCategorySwitch() {
        loadQuestionBoxes();
        if (questionBoxes != null && questionBoxes.size() > 0) {
            homeFragment.onBoxListUpdated(questionBoxes);
            CommonMessage message = new CommonMessage(
                    CommonMessage.Type.ON_SWITCH_BOX);
            message.putData("questionBoxes", questionBoxes);
            EventBus.getDefault().post(message);
            loadSplashAd();
        }
    }

    /**
     * Only logs the number of selected boxes after the hint prefix; no dialog is shown.
     */
    private void showKickOutDialog(String hint) {
        int printSelectBoxCnt = 0;
        for (QuestionBox box : questionBoxes) {
            if (box.getIsSelected()) {
                printSelectBoxCnt++;
            }
        }
        LogUtils.v(this, hint + "printSelectBoxCnt=" + printSelectBoxCnt);
    }

    /**
     * The refresh runs on the io scheduler, and the result is handled on the main thread. The
     * subscription is added to the inherited subscriptions collection.
     */
    private void syncUser() {
        String devId = DeviceInfo.getInstance(this).devId;
        String secInfo = UserHelper.getUser(this).secInfo;
        IUserApi api = DataApiFactory.getInstance().getUserApi();
        // Both the device id and the stored secInfo must be non-empty, otherwise no request is
        // made.
        if (!TextUtils.isEmpty(devId) && !TextUtils.isEmpty(secInfo)) {
            subscriptions.add(api.refreshSecToken(UserHelper.getUserId(this), devId, secInfo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        public void onUserResponse(UserResponseRes res) {
                            if (res.isSuccessful()) {
                                User user = UserHelper.getUser(HomeActivityV3.this);
                                user.secToken = res.data.secToken;
                                UserHelper.saveUser(HomeActivityV3.this, user);
                                // The new secToken is saved before the kick-user ticker starts.
                                // onDestroy stops this ticker.
                                KickUserTimeTicker.getInstance().start();
                            }
                        }

                        @Override
                        public void onNext(Object object) {
                            onUserResponse((UserResponseRes) object);
                        }

                        // Errors are ignored: the stored token stays unchanged and the ticker is
                        // not started.
                        @Override
                        public void onError(Throwable throwable) {
                        }

                        @Override
                        public void onCompleted() {
                        }
                    }));
        }
    }
}
