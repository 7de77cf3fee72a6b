/*
 * Shows one recommended course: its title, schedule, price, a live discount countdown, a sales
 * figure and four tabbed pages (introduction, schedule, teacher, comments), plus a bottom button
 * that either asks the user to share or opens a payment page. The course comes either as a
 * parcelable extra or by id through CommonDataLoader; both paths end in initPager followed by
 * bindCourse. The RadioGroup, the ViewPager indicator and the ScrollableLayout all read the shared
 * fragments list and use the current pager index to stay in step. The countdown is a
 * self-rescheduling handler message: it is started from bindCourse and onResume, and paused in
 * onStop. needShare decides what the buy button does, and a share-success event clears it.
 */
package com.android.tiku.architect.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.activity.brushquestion.ShareMenuWindow;
import com.android.tiku.architect.adapter.RecordViewPagerAdapter;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.base.BaseThemeActivity;
import com.android.tiku.architect.common.base.ScrollLayoutViewPagerFragment;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.common.ui.PagerIndicator.UnderlinePageIndicator;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.frg.CourseCommentFragment;
import com.android.tiku.architect.frg.WebViewFragment;
import com.android.tiku.architect.model.CourseComent;
import com.android.tiku.architect.model.Recommend;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.ShareCoursUtils;
import com.android.tiku.architect.utils.ShareHelper;
import com.android.tiku.architect.utils.TimeStringUtil;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import zaltenex.com.offlinecourse.SignalHandler;

import java.util.ArrayList;
import java.util.List;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

/**
 * 精品推荐---课程详情详情页
 */
public class ExcellentCourseDetailActivity extends BaseThemeActivity implements View.OnClickListener {

    @Bind(R.id.tv_arrow_title)
    TextView mTitle;

    @Bind(R.id.tv_middle_title)
    TextView tvMiddleTitle;

    @Bind(R.id.btn_title_right)
    Button mBtnTitleRight;


    @Bind(R.id.error_page)
    CryErrorPage mErrorPage;
    @Bind(R.id.tv_course_title)
    TextView mTvTitle;
    @Bind(R.id.tv_time)
    TextView mTvTime;
    @Bind(R.id.tv_price)
    TextView mTvPrice;
    @Bind(R.id.tv_original_price)
    TextView mTvOriginalPrice;
    @Bind(R.id.rb_1)
    RadioButton mRb1;
    @Bind(R.id.rb_2)
    RadioButton mRb2;
    @Bind(R.id.rb_3)
    RadioButton mRb3;
    @Bind(R.id.rb_4)
    RadioButton mRb4;
    @Bind(R.id.rg_group)
    RadioGroup mRgGroup;
    @Bind(R.id.indicator)
    UnderlinePageIndicator mIndicator;
    @Bind(R.id.pager)
    ViewPager mPager;
    @Bind(R.id.llyt_buy)
    LinearLayout mLlytBuy;
    @Bind(R.id.rb_buy)
    RadioButton rb_buy;
    @Bind(R.id.rlyt_content_layout)
    View contentLayoutView;
    @Bind(R.id.scrollable_layout)
    ScrollableLayout mScrollableLayout;
    @Bind(R.id.tab_container)
    View mTabContainer;

    /**
     * The intent carries only the id and the origin flag, never a "recommend" parcelable, so an
     * activity started this way always goes through loadCourse.
     */
    public static Intent createIntent(Context context, int id, boolean isFromRecommendActivity) {
        Intent intent = new Intent(context, ExcellentCourseDetailActivity.class);
        intent.putExtra("extra_course_id", id);
        intent.putExtra("isFromRecommendActivity", isFromRecommendActivity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Views must be bound before any setup touches them. readIntentExtras
        // writes to rb_buy. refreshHandler must exist before bindCourse, which may call
        // startCountdown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_excellent_course_detail);
        ButterKnife.bind(this);
        initTitleBar();
        bindBuyListener();
        initScrollLayout();
        shareHelper = new ShareHelper(this);
        refreshHandler = new RefreshHandler(this);
        readIntentExtras();

        // A course passed in the intent is shown at once. Without one, a positive id triggers a
        // network load. If the id extra is missing it reads as 0, and the screen closes.
        if (recommend != null) {
            initPager();
            bindCourse(recommend);
        } else if (courseId > 0) {
            loadCourse();
        } else {
            LogUtils.w(ExcellentCourseDetailActivity.this, "id lt 0 and Recommend is null");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initScrollLayout() {
        // Only the tab bar acts as the drag handle for the outer scroll layout.
        mScrollableLayout.setDraggableView(mTabContainer);
        mScrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // Before initPager runs, fragments is null and this reports that nothing can
                // scroll. Afterwards, the page currently shown by the pager decides.
                boolean canScroll = false;
                if (fragments != null) {
                    ScrollLayoutViewPagerFragment fragment = (ScrollLayoutViewPagerFragment) fragments.get(mPager.getCurrentItem());
                    canScroll = fragment != null && fragment.canScrollVertically(direction);
                }
                return canScroll;
            }
        });
        mScrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) {
                // Passes the leftover fling to the visible page so that its content keeps
                // scrolling.
                if (fragments != null) {
                    ScrollLayoutViewPagerFragment fragment = (ScrollLayoutViewPagerFragment) fragments.get(mPager.getCurrentItem());
                    if (fragment != null) {
                        fragment.onFlingOver(y, duration);
                    }
                }
            }
        });
        mScrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // 滚动超过最大值后，标签栏随之下移，停留在顶部
                float translationY = y < maxY ? 0.0F : y - maxY;
                // Example: with maxY 400 and y 500, the tab bar is shifted down by 100 pixels. Any
                // y below 400 leaves it at 0.
                mTabContainer.setTranslationY(translationY);
            }
        });
    }

    private void loadCourse() {
        IBaseLoadHandler loadHandler = new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                if (data != null) {
                    recommend = (Recommend) data;
                    initPager();
                    bindCourse(recommend);
                }
            }


            @Override
            public void onDataFail(DataFailType type) {
                LogUtils.e(this, type.toString());
                // On failure the course content is hidden and the error page is shown with a
                // "course does not exist" message.
                contentLayoutView.setVisibility(View.GONE);
                mErrorPage.setErrorDest("当前课程详情不存在！");
                mErrorPage.setVisibility(View.VISIBLE);
            }
        };
        // The course id is sent as a string, for example 42 becomes "42".
        CommonDataLoader.getInstance().loadCourseDetail(this, ExcellentCourseDetailActivity.this, loadHandler, String.valueOf
            (courseId));

    }

    private Recommend recommend;
    private int courseId;

    private void readIntentExtras() {
        recommend = getIntent().getParcelableExtra("recommend");
        // An absent id reads as 0, and onCreate treats that as invalid unless a course was also
        // passed.
        courseId = getIntent().getIntExtra("extra_course_id", 0);
        fromRecommend = getIntent().getBooleanExtra("isFromRecommendActivity", false);
        // 若从其它页面进入，直接显示 `去购买`
        // 若从 推荐页面进入，且该课程未分享过，显示 "立即分享"，分享微信成功后，显示为 `去购买`
        needShare = fromRecommend && !ShareCoursUtils.isCourseIdShared(this, courseId);
        // needShare is true only when the screen was opened from the recommend page and this
        // course id has not been recorded as shared yet.
        if (needShare) {
            rb_buy.setText("立即分享");
        } else {
            rb_buy.setText("去购买");
        }
    }

    private void bindBuyListener() {
        mLlytBuy.setOnClickListener(this);
    }

    private void bindCourse(Recommend recommend) {
        mTvTitle.setText(recommend.lessonName);
        mTvTime.setText(recommend.timeArrange);
        // A null price shows as empty text. Otherwise intValue keeps only the whole part. With
        // oldPrice null, the original price reads "原价￥" with no figure.
        mTvPrice.setText(recommend.price == null ? "" : recommend.price.intValue() + "");
        mTvOriginalPrice.setText("原价￥" + (recommend.oldPrice == null ? "" : recommend.oldPrice.intValue() + ""));
        mTvOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线
        // Limited-time discounts show the struck-through original price and the remaining time,
        // and start the one-second refresh. Otherwise the original price still takes up space
        // (INVISIBLE) while the timer row is removed (GONE).
        if (recommend.isDiscountedLimit()) {
            mTvOriginalPrice.setVisibility(View.VISIBLE);
            discount_time_view.setVisibility(View.VISIBLE);
            text_discount_time.setText(Html.fromHtml("距结束还剩" + TimeStringUtil.getLessTime(recommend.endTime)));
            startCountdown();
        } else {
            mTvOriginalPrice.setVisibility(View.INVISIBLE);
            discount_time_view.setVisibility(View.GONE);
        }
        rb_buy.setEnabled(true);

        // marketingOpt selects the sales figure: 0 hides it, 1 shows the number bought, 2 shows
        // the stock left. Any other non-null value leaves the label's visibility as the layout set
        // it.
        if (recommend.marketingOpt != null) {
            if (recommend.marketingOpt == 0) {
                text_buy_number.setVisibility(View.GONE);
            } else if (recommend.marketingOpt == 1) {
                text_buy_number.setVisibility(View.VISIBLE);
                text_buy_number.setText("已购买：" + recommend.purchaser);
            } else if (recommend.marketingOpt == 2) {
                text_buy_number.setVisibility(View.VISIBLE);
                text_buy_number.setText("剩余：" + recommend.stock);
                // A stock of 0 greys out the buy area, relabels it as sold out and disables clicks
                // on mLlytBuy, the view that actually receives them.
                if (recommend.stock == 0) {
                    mLlytBuy.setBackgroundResource(R.color.grey_999999);
                    rb_buy.setText("已售罄");
                    mLlytBuy.setEnabled(false);
                }
            }

        } else {
            text_buy_number.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        tvMiddleTitle.setText("课程详情");
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnTitleRight.setOnClickListener(this);
    }

    private RadioButton[] tabButtons;
    private ArrayList<BaseFragment> fragments;
    private PagerAdapter pagerAdapter;

    private void initPager() {
        // The order of tabButtons must match the order of fragments below, because a tab's array
        // index is used as the pager page index.
        tabButtons = new RadioButton[4];
        tabButtons[0] = mRb1;
        tabButtons[1] = mRb2;
        tabButtons[2] = mRb3;
        tabButtons[3] = mRb4;

        fragments = new ArrayList<>();
        WebViewFragment fragment1 = new WebViewFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("content", recommend.lessonIntroduce);
        fragment1.setArguments(bundle1);

        Bundle bundle2 = new Bundle();
        WebViewFragment fragment2 = new WebViewFragment();
        bundle2.putString("content", recommend.curriculumSchedule);
        fragment2.setArguments(bundle2);

        Bundle bundle3 = new Bundle();
        WebViewFragment fragment3 = new WebViewFragment();
        bundle3.putString("content", recommend.teacherIntroduce);
        fragment3.setArguments(bundle3);

        // The comment page is keyed by the course's groupId, and its count callback renames the
        // fourth tab, for example to "评论(12)".
        CourseCommentFragment fragment4 = CourseCommentFragment.newInstance(recommend.groupId);
        //评论总数的回调监听
        fragment4.setOnCommentCountChangeListener(new CourseCommentFragment.OnCommentCountChangeListener() {
            @Override
            public void onCommentCountChange(int count) {

                mRb4.setText("评论(" + count + ")");

            }
        });
        // A separate presenter loads comments for the same groupId here, so the fourth tab's count
        // can appear before its page is opened.
        initCommentPresenter();

        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);

        mRgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clicking a tab restyles the tabs and moves the pager to the matching page.
                selectTab(tabButtons, getTabIndex(checkedId));
                mPager.setCurrentItem(getTabIndex(checkedId));
            }
        });

        pagerAdapter = new RecordViewPagerAdapter(getSupportFragmentManager(), mPager, fragments);

        mIndicator.setViewPager(mPager);
        mIndicator.setFades(false);
        // Swiping the pager goes the other way and restyles and checks the matching tab. Checking
        // it fires the group listener, which sets the pager to the page it is already on.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(tabButtons, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mPager.setCurrentItem(0);
    }

    private void selectTab(RadioButton[] rb, int index) {
        // Every tab is reset to grey, then only the chosen one is coloured blue and checked, so
        // exactly one tab is highlighted.
        for (RadioButton rb1 : rb) {
            rb1.setTextColor(0xff666666);
        }
        rb[index].setTextColor(getResources().getColor(R.color.main_blue_0b86e5));
        rb[index].setChecked(true);
    }

    /**
     * Maps a checked view id back to its position in tabButtons, for example the id of mRb3 gives
     * 2. An id that matches no tab gives -1.
     */
    private int getTabIndex(int groupId) {
        int index = -1;
        for (int i = 0; i < tabButtons.length; i++) {
            if (tabButtons[i].getId() == groupId) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_right:
                //拨打客服电话
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                // The call starts when CALL_PHONE is granted; otherwise the dialer opens with the
                // number.
                if (ActivityCompat.checkSelfPermission(ExcellentCourseDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                } else {
                    startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                }
                break;
            case R.id.llyt_buy:
                // While sharing is still required, the button opens the share menu instead of
                // buying.
                if (needShare) {
                    showShareMenu();
                } else {
                    // goodsId is taken from the course's groupId. A missing course gives "", and
                    // both "" and "0" show an error toast instead of opening the payment page.
                    goodsId = recommend == null ? "" : String.valueOf(recommend.groupId);
                    LogUtils.v(ExcellentCourseDetailActivity.this, "Recommend's groupId=" + goodsId);
                    if (TextUtils.isEmpty(goodsId) || "0".equals(goodsId)) {
                        ToastUtils.showShort(getApplicationContext(), getString(R.string.buy_course_add_to_cart_error));
                    } else {
                        // The payment URL is built from the string resource filled with goodsId
                        // and the user's passport.
                        ActUtils.toPayWebAct(ExcellentCourseDetailActivity.this, 3, getString(R.string.buy_course_goods_string_url, goodsId, UserHelper.getUserPassport(this)), false);
                    }
                }
                break;
            default:
                break;
        }
    }

    private String goodsId;

    /**
     * 初始化评论 Presenter
     */
    private void initCommentPresenter() {


        // This presenter only feeds the fourth tab's label. Refresh and load-more both write the
        // total count there, and the other events leave the screen unchanged.
        CourseCommentFragment.CommentPresenter presenter = new CourseCommentFragment.CommentPresenter(this, recommend.groupId);
        presenter.setOnRefreshViewEvent(new CourseCommentFragment.OnRefreshViewEvent() {
            @Override
            public void onLoadStart() {

            }


            @Override
            public void onRefreshComments(List<CourseComent.GoodsEvalsBean> goodsEvalList, int commentTotalCount) {
                mRb4.setText("评论(" + commentTotalCount + ")");

            }

            @Override
            public void onLoadFinish() {

            }


            @Override
            public void onLoadMoreComments(List<CourseComent.GoodsEvalsBean> goodsEvalList, int commentTotalCount) {
                mRb4.setText("评论(" + commentTotalCount + ")");
            }

            @Override
            public void onNoData() {

            }

            @Override
            public void onLoadError() {

            }
        });

        presenter.loadComments(this);

    }

    private ShareMenuWindow shareMenu;
    private ShareHelper shareHelper;

    private void showShareMenu() {
        // The menu is created on first use and reused after that, so its listener keeps reading
        // the current recommend.
        if (shareMenu == null) {
            shareMenu = new ShareMenuWindow(this, new ShareMenuWindow.OnShareMenuSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    if (recommend == null) {
                        return;
                    }
                    // The selected position is compared with view ids: one id shares to the friend
                    // circle and the other to a WeChat chat, each with the course's share image.
                    switch (position) {
                        case R.id.share_friend_circle:
                            shareHelper.shareFriendCircle(recommend.shareImg);
                            break;
                        case R.id.share_wechat:
                            shareHelper.shareWechat(recommend.shareImg);
                            break;
                        default:
                            break;
                    }
                }
            });
            shareMenu.setShowShareMore(false);
        }
        shareMenu.show(findViewById(R.id.root_view));
    }

    /**
     * Only a successful WeChat share changes anything, and only when the screen came from the
     * recommend page. It clears needShare, stores the course id so later visits skip sharing, and
     * switches the button to buying.
     */
    public void onEventMainThread(CommonMessage event) {
        switch (event.type) {
            case ON_SHARE_COURSE_WX_SUCCESS://分享微信成功
                if (fromRecommend) {
                    needShare = false;
                    ShareCoursUtils.saveSharedCourseId(this, courseId);
                    rb_buy.setText("去购买");
                }
                break;
            default:
                break;
        }
    }

    @Bind(R.id.discount_time_view)
    View discount_time_view;
    @Bind(R.id.text_buy_number)
    TextView text_buy_number;
    @Bind(R.id.text_discount_time)
    TextView text_discount_time;


    /**
     * 是否需要分享
     */
    private boolean needShare = false;
    private boolean fromRecommend = false;


    /**
     * Each message it receives refreshes the remaining-time text and schedules the next tick. When
     * the discount is no longer active it stops scheduling, which ends the countdown.
     */
    private class RefreshHandler extends SignalHandler<ExcellentCourseDetailActivity> {

        public RefreshHandler(ExcellentCourseDetailActivity module) {
            super(module);
        }

        @Override
        protected void onSignal(ExcellentCourseDetailActivity module, Message msg) {
            if (isDiscountActive()) {
                text_discount_time.setText(Html.fromHtml("距结束还剩" + TimeStringUtil.getLessTime(recommend.endTime)));
                startCountdown();
            }
        }
    }

    private RefreshHandler refreshHandler;

    /**
     * False until a course is present, so onResume before loading finishes starts no timer.
     */
    private boolean isDiscountActive() {
        if (recommend != null) {
            return recommend.isDiscountedLimit();
        }
        return false;
    }

    private void startCountdown() {
        // Dropping any pending tick first keeps only one message in the queue, so repeated calls
        // from bindCourse and onResume do not speed up the countdown.
        if (refreshHandler.hasMessages(0)) {
            refreshHandler.removeMessages(0);
        }
        refreshHandler.resume();
        // Message 0 arrives after 1000 ms, which gives one update per second.
        refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(0), 1000L);
    }

    private void stopCountdown() {
        // Called from onStop. onResume calls startCountdown, which resumes the handler again if
        // the discount is still active.
        refreshHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isDiscountActive()) {
            startCountdown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopCountdown();
    }

    /**
     * Runs the same goodsId checks and payment-page launch as the buy branch in onClick, but reads
     * the goodsId field as last set there.
     */
    private Runnable buyRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(goodsId) || "0".equals(goodsId)) {
                ToastUtils.showShort(getApplicationContext(), getString(R.string.buy_course_add_to_cart_error));
                return;
            }
            String url = getString(R.string.buy_course_goods_string_url, goodsId, UserHelper.getUserPassport
                (ExcellentCourseDetailActivity.this));
            ActUtils.toPayWebAct(ExcellentCourseDetailActivity.this, 3, url, false);
        }
    };
}
