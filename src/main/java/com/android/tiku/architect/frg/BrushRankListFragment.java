/*
 * Shows the ranking list for one question box. The list has a header with the signed-in user's own
 * rank, streak and best count, the ranked rows below it, and a footer that appears on scroll.
 * onCreateView builds the views and asks the presenter for the list; loadHandler, exposed through
 * getEnvironment(), then fills the adapter, the own-rank header and the time-mark notice, or shows
 * the error page. Pull-to-refresh and refresh messages reload without the loading view. Sharing
 * renders an offscreen layout from the same userInfo into a bitmap, so a shared image reflects the
 * last loaded data.
 */
package com.android.tiku.architect.frg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.activity.brushquestion.BrushQuestionActivity;
import com.android.tiku.architect.activity.brushquestion.BrushQuestionRecordListActivity;
import com.android.tiku.architect.activity.brushquestion.BrushRankListAdapter;
import com.android.tiku.architect.activity.brushquestion.BrushRankListPresenter;
import com.android.tiku.architect.activity.brushquestion.ChooseUserHeaderActivity;
import com.android.tiku.architect.activity.brushquestion.IBrushRankListPrestener;
import com.android.tiku.architect.activity.brushquestion.ShareMenuWindow;
import com.android.tiku.architect.activity.brushquestion.WXApi;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.ui.BrushListViewHeaderFooterView;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.BrushRankList;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.storage.MaterialeStorage;
import com.android.tiku.architect.storage.QuestionBoxStorage;
import com.android.tiku.architect.storage.bean.Materiale;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.utils.Utils;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;
import com.yy.android.educommon.log.YLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 刷题排行榜
 */
public class BrushRankListFragment extends BaseFragment implements View.OnClickListener, IBrushRankListPrestener.IBrushRankView {

    //list view
    private ListView listView;
    /**
     * loadHandler hands this adapter a new list through setItems after each load; brushList is
     * only the starting list.
     */
    private BrushRankListAdapter adapter;
    private BrushRankList rankList;
    /**
     * Own-rank part of the last response, null until a load returns a non-null brush_list; both
     * bindOwnRankInfo and buildShareBitmap read it.
     */
    private BrushRankList.BrushUserInfo userInfo;
    private List<BrushRankList.BrushList> brushList = new ArrayList<>();
    //网络加载控制器
    private IBrushRankListPrestener presenter;
    //enter layout
    private View enterLayout;
    private View rootView;
    //pop window
    private PopupWindow sharePopupWindow;
    private PopupWindow chooseHeaderPopupWindow;
    private View chooseHeaderView;
    private View shareTitleView;

    private ShareMenuWindow shareMenuWindow;
    private View ownRankLayout;
    private View challengeTotalLayout;
    private ImageView ownAvatarView;
    private TextView ownRankNumberView;
    private TextView ownAnswerNumberView;
    private TextView ownLastDayView;
    private TextView ownHistoryBestView;
    private TextView ownNameView;
    private TextView timeMarkNoticeView;
    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Decimal text of the int argument, used only to look up the category's first material.
     */
    private String categoryId;

    //题库id
    private long boxId;
    private WXApi wxApi;

    //选择头像弹窗
    private View chooseHeaderPopView;
    /**
     * Id of the category's first material, passed to BrushQuestionActivity; it stays 0 when the
     * category has no materials.
     */
    private long materialeId;

    //drawing bitmap
    private TextView shareBoxInfoView;
    private TextView shareUserNameView;
    private ImageView shareUserImageView;
    private TextView shareRightCountView;
    private TextView shareRankView;
    private TextView shareLastDayView;
    private TextView shareLevelView;
    private TextView shareDownloadNoticeView;
    //common page
    private CryErrorPage errorPage;
    /**
     * Pattern with a month field and a two-digit day field around fixed characters;
     * buildShareBitmap uses it for the date at the start of the share title.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("M\u6708dd\u65e5");
    //footer view
    private View footerView;


    /****************************************************
     public methods or APIs                              *
     ***************************************************/
    public static BrushRankListFragment newInstance(long boxId, int categoryId) {
        // Arguments go into a Bundle under fixed keys; the same keys are read back in onCreate(Bundle).
        BrushRankListFragment fragment = new BrushRankListFragment();
        Bundle args = new Bundle();
        args.putLong("extra_arg_box_id", boxId);
        // The category id is stored as an int but read back as a String in onCreate(Bundle).
        args.putInt("extra_arg_category_id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /****************************************************
     override super class methods                        *
     ***************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created through newInstance;
        // a missing key reads back as 0.
        boxId = getArguments().getLong("extra_arg_box_id");
        categoryId = String.valueOf(getArguments().getInt("extra_arg_category_id"));
    }

    /****************************************************
     override methods                                    *
     ***************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_brush_question_rank_list, container, false);
        rootView = v.findViewById(R.id.root_question_rank_view);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        listView = (ListView) v.findViewById(R.id.brush_rank_listview);

        // Headers and the footer are added before setAdapter, because older ListView versions
        // accept addHeaderView only before an adapter is set.
        initHeaderViews();
        adapter = new BrushRankListAdapter(getContext(), brushList);
        listView.setAdapter(adapter);

        /****************************************************
         * 滚动到底部时显示footer                               *
         ***************************************************/
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The ListView's adapter here wraps the header and footer, so count includes them.
                // The footer is shown only when the rows do not all fit on screen and the last
                // position is visible.
                if (listView.getAdapter() != null) {
                    int count = listView.getAdapter().getCount();
                    if (listView.getChildCount() != count && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        presenter = new BrushRankListPresenter(this);
        // A box id of 0 means none was passed, so the current box from preferences is used
        // instead.
        if (boxId == 0) {
            boxId = Long.valueOf(EduPrefStore.getInstance().getCurrentBoxId(getContext()));
        }
        // categoryId comes from String.valueOf(int), so it is never empty here; only the first
        // material of the category is used.
        if (!TextUtils.isEmpty(categoryId)) {
            List<Materiale> materiales = MaterialeStorage.getInstance().getMaterialesByCategory(categoryId);
            if (materiales != null && materiales.size() > 0) {
                materialeId = materiales.get(0).getId();
            }
        }

        // The first load shows the loading view, while pull-to-refresh passes false because the
        // refresh spinner is already showing.
        applyThemeIfEnabled(true);

        //下拉刷新
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                applyThemeIfEnabled(false);
            }
        });
        wxApi = new WXApi(getActivity(), Constants.WX_APP_ID);
        return v;
    }

    /**
     * Reloads the list without the loading view when a refresh message arrives, and redraws the
     * own line when the user's avatar or nickname changed; only while isAdded() holds.
     */
    public void onEvent(CommonMessage msg) {
        if (isAdded()) {
            switch (msg.type) {
                case ON_REFRESH_BRUSH_INFO:
                    applyThemeIfEnabled(false);
                    break;
                case ON_FRESH_USER_HEADER:
                    showOwnUser();
                    break;
            }
        }
    }

    /**
     * Both the initial load and reloads go through here; the result arrives later in loadHandler,
     * which also hides the loading view and stops the refresh spinner.
     */
    private void applyThemeIfEnabled(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        // Requests the list for the current boxId, passing 100 as the second argument.
        presenter.loadRankList(boxId, 100);
    }

    /**
     * 初始化headerViews
     */
    private void initHeaderViews() {
        // Inflated without a parent because ListView sets the layout params itself when adding
        // header and footer views.
        View headerViews = LayoutInflater.from(getActivity()).inflate(R.layout.act_brush_question_rank_have_do_header, null);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.brush_rank_list_footer_layout, null);
        ownLastDayView = (TextView) headerViews.findViewById(R.id.brush_rank_own_last_day);
        ownHistoryBestView = (TextView) headerViews.findViewById(R.id.brush_rank_own_history_best_view);
        challengeTotalLayout = headerViews.findViewById(R.id.have_already_challenge_total_layout);
        ownRankLayout = headerViews.findViewById(R.id.brush_rank_own_layout);
        shareTitleView = headerViews.findViewById(R.id.body_share_title_view);
        shareTitleView.setOnClickListener(this);
        ownRankLayout.setOnClickListener(this);
        ownAvatarView = (ImageView) headerViews.findViewById(R.id.brush_rank_own_img);
        ownNameView = (TextView) headerViews.findViewById(R.id.brush_rank_own_name);
        ownRankNumberView = (TextView) headerViews.findViewById(R.id.brush_rank_own_rank_number);
        ownAnswerNumberView = (TextView) headerViews.findViewById(R.id.brush_rank_own_answer_number);
        timeMarkNoticeView = (TextView) headerViews.findViewById(R.id.common_listview_header_footer_text_view);
        errorPage = (CryErrorPage) headerViews.findViewById(R.id.brush_rank_error_layout);
        // Filled from the stored user right away, so the avatar and name show before any network
        // data arrives.
        showOwnUser();

        BrushListViewHeaderFooterView footerTextView = (BrushListViewHeaderFooterView) footerView.findViewById(R.id.brush_common_header_view_footer_view);
        footerTextView.setTextViewString(getString(R.string.brush_rank_list_footer_text_notice));

        enterLayout = headerViews.findViewById(R.id.brush_rank_enter_layout);
        enterLayout.setOnClickListener(this);

        // Applies the number span to the layout's initial text with a count of 0, before
        // bindOwnRankInfo replaces the text.
        setSmallCountSpan(ownLastDayView, 0);
        setSmallCountSpan(ownHistoryBestView, 0);

        listView.addHeaderView(headerViews);
        listView.addFooterView(footerView);
        // The footer starts hidden; the scroll listener reveals it once the end of a long list is
        // reached.
        footerView.setVisibility(View.GONE);
    }

    /** The signed-in user's avatar and nickname on the own line (none without a sign-in). */
    private void showOwnUser() {
        User user = UserHelper.getUser(getContext());
        if (user != null) {
            UserHelper.showFace(getContext(), user.Face, ownAvatarView);
            ownNameView.setText(user.nickName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //进入开始去挑战
            case R.id.brush_rank_enter_layout:
                    User user = UserHelper.getUser(getContext());
                    // The challenge starts only when a user exists whose Face is non-empty and
                    // begins with "http"; without a signed-in user or a remote avatar, the avatar
                    // popup is shown instead.
                    if (user != null && !TextUtils.isEmpty(user.Face) && user.Face.startsWith("http")) {
                        // The same event name is reported to both analytics services.
                        MobclickAgent.onEvent(getContext(), "Shuatitiaozhan_kaishitiaozhan");
                        HiidoUtil.onEvent(getContext(), "Shuatitiaozhan_kaishitiaozhan");
                        BrushQuestionActivity.launch(getActivity(), boxId, materialeId);
                    } else {
                        showChooseHeaderPopup();
                    }
                break;
            //历史记录
            case R.id.brush_rank_own_layout:

                BrushQuestionRecordListActivity.start(getActivity(), boxId);
                break;
            //分享
            case R.id.body_share_title_view:
                MobclickAgent.onEvent(getContext(), "Shuatitiaozhan_fenxiang");
                HiidoUtil.onEvent(getContext(), "Shuatitiaozhan_fenxiang");
                showShareMenu();
                break;

            //点击关闭分享弹窗
            case R.id.brush_rank_show_share_view:
                // The time the notice was shown is saved before dismissing, whether or not the
                // popup exists.
                EduPrefStore.getInstance().saveShareNoticeShownTime(getContext());
                if (sharePopupWindow != null) {
                    sharePopupWindow.dismiss();
                }
                break;
            //选择头像引导
            case R.id.choose_header_view:
                // The avatar-choosing screen is opened first, then the guide popup is dismissed.
                ChooseUserHeaderActivity.start(getActivity());
                if (chooseHeaderPopupWindow != null) {
                    chooseHeaderPopupWindow.dismiss();
                }
                break;

        }

    }

    private void showChooseHeaderPopup() {
        // A new view and PopupWindow are built on every call, replacing the previous
        // chooseHeaderPopupWindow reference.
        chooseHeaderPopView = LayoutInflater.from(getContext()).inflate(R.layout.choose_user_header_pop_window_layout, null);
        chooseHeaderView = chooseHeaderPopView.findViewById(R.id.choose_header_view);
        chooseHeaderView.setOnClickListener(this);


        chooseHeaderPopupWindow = new PopupWindow(chooseHeaderPopView);
        chooseHeaderPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        chooseHeaderPopupWindow.setWidth(width);
        chooseHeaderPopupWindow.setHeight(height);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it; with setFocusable(true) the popup takes key events.
        chooseHeaderPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        chooseHeaderPopupWindow.setOutsideTouchable(true);
        chooseHeaderPopupWindow.setFocusable(true);
        // Posted to rootView so showAtLocation runs on a later pass of the UI thread's message
        // loop, after the current click handling.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                chooseHeaderPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            }
        });
    }

    @Override
    public IEnvironment getEnvironment2() {
        return this;
    }

    @Override
    public IBaseLoadHandler getEnvironment() {
        return loadHandler;
    }

    /**
     * 用户自己的info
     */
    private void bindOwnRankInfo() {
        if (userInfo != null) {
            // Text is set first and the span second, because setSmallCountSpan reads the current
            // text back; setting text afterwards would drop the span.
            ownLastDayView.setText(userInfo.getSerialCnt() + "\u5929");
            ownHistoryBestView.setText(userInfo.getSafeHistoryBestCnt() + "\u9053");
            setSmallCountSpan(ownLastDayView, userInfo.getSerialCnt());
            setSmallCountSpan(ownHistoryBestView, userInfo.getSafeHistoryBestCnt());
            // A ranking of 0 selects a fixed message instead of the rank text.
            if (userInfo.getTodayRanking() == 0) {
                ownRankNumberView.setText("\u4eca\u65e5\u672a\u6311\u6218");
            } else {
                ownRankNumberView.setText("\u7b2c" + userInfo.today_ranking + "\u540d");
            }
            // When today_best_cnt is null the previous answer-count text stays.
            if (userInfo.today_best_cnt != null) {
                ownAnswerNumberView.setText(userInfo.today_best_cnt + "\u9053");
            }

        }
    }

    /**
     * 根据返回的时间标记
     */

    private void setTimeMarkNotice(int type) {
        // 1, 2 and 3 pick the day, week and month notices. Any other value, including the 0 used
        // when time_mark is null, leaves the earlier text unchanged.
        switch (type) {
            case 1:
                timeMarkNoticeView.setText(getResources().getString(R.string.brush_rank_day_notice));
                break;
            case 2:
                timeMarkNoticeView.setText(getResources().getString(R.string.brush_rank_week_notice));
                break;
            case 3:
                timeMarkNoticeView.setText(getResources().getString(R.string.brush_rank_month_notice));
                break;
        }
    }

    /****************************************************
     * 以下就是创建一张分享图片                              *
     ***************************************************/
    private Bitmap buildShareBitmap() {
        User user = UserHelper.getUser(getContext());
        // A new offscreen view is inflated on every call, and the share* fields are reassigned to
        // its children each time.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_brush_content_layout, null, false);
        shareBoxInfoView = (TextView) view.findViewById(R.id.share_brush_box_id_info_view);
        shareUserNameView = (TextView) view.findViewById(R.id.share_brush_user_name_view);
        shareUserImageView = (ImageView) view.findViewById(R.id.share_brush_user_img);
        shareRightCountView = (TextView) view.findViewById(R.id.share_brush_right_question_count_view);
        shareRankView = (TextView) view.findViewById(R.id.share_brush_rank_view);
        shareLastDayView = (TextView) view.findViewById(R.id.share_brush_last_day_count_view);
        shareLevelView = (TextView) view.findViewById(R.id.share_brush_user_level_view);
        shareDownloadNoticeView = (TextView) view.findViewById(R.id.share_brush_user_download_notice_view);

        String now = dateFormat.format(new Date(System.currentTimeMillis()));

        // A box missing from storage gives an empty name, so the title still renders with empty
        // parentheses.
        QuestionBox box = QuestionBoxStorage.getInstance().loadById(boxId);
        String boxName = box != null ? box.getName() : "";
        shareBoxInfoView.setText(now + "( " + boxName + " ) \u5237\u9898\u6311\u6218");
        if (user != null) {
            shareUserNameView.setText(user.nickName);
            UserHelper.showFace(getContext(), user.Face, shareUserImageView);
        }
        // Without userInfo (no successful load yet) the count, rank, streak and level views keep
        // their layout text.
        if (userInfo != null) {
            shareRightCountView.setText(userInfo.getTodayBestCnt() + "\u9898");
            shareRankView.setText(userInfo.getTodayRanking() + "\u540d");
            shareLastDayView.setText(userInfo.getSerialCnt() + "\u5929");

            setLargeCountSpan(shareRightCountView, userInfo.getTodayBestCnt());
            setSmallCountSpan(shareRankView, userInfo.getTodayRanking());
            setSmallCountSpan(shareLastDayView, userInfo.getSerialCnt());
            updateShareLevel();
        }
        highlightDownloadNotice();


        // The view is measured and laid out at exactly the display size, since it is never
        // attached to a window. On a 1080×1920 display the ARGB_8888 bitmap takes 1080×1920×4 =
        // 8,294,400 bytes.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */

        view.layout(0, 0, w, h);
        view.draw(c);

        return bitmap;
    }

    /**
     * 分享图片到其它应用
     */
    private void shareAsImage() {
        // The loading view covers the bitmap build and file write, and is hidden in the finally
        // block whether or not they throw.
        showLoading();

        File shareFile = null;
        try {
            // Any exception is only logged; shareFile then stays null and no chooser opens.
            Bitmap bitmap = buildShareBitmap();
            shareFile = Utils.bitMap2File(bitmap);
        } catch (Exception exp) {
            YLog.error(this, "share out img error " + exp);
        } finally {
            hideLoading();
        }

        // The system chooser opens only when a regular file was written; its URI goes in
        // EXTRA_STREAM.
        if (shareFile != null && shareFile.exists() && shareFile.isFile()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
            String title = getString(R.string.share_to);
            startActivity(Intent.createChooser(intent, title));
        }
    }

    private void showShareMenu() {
        // The menu is created once and reused; every item builds a fresh bitmap at the moment it
        // is selected.
        if (shareMenuWindow == null) {
            shareMenuWindow = new ShareMenuWindow(getActivity(), new ShareMenuWindow.OnShareMenuSelectListener() {

                @Override
                public void onItemSelected(int id) {
                    switch (id) {
                        case R.id.share_wechat:
                            Bitmap bitmap = buildShareBitmap();

                            // Passes 0 for the share_wechat item and 1 for share_friend_circle,
                            // with the same bitmap content.
                            wxApi.shareImage(getActivity(), 0, bitmap);
                            break;
                        case R.id.share_friend_circle:
                            Bitmap circleBitmap = buildShareBitmap();
                            wxApi.shareImage(getActivity(), 1, circleBitmap);

                            break;
                        case R.id.share_more:
                            shareAsImage();
                            break;
                    }
                }
            });
        }

        shareMenuWindow.show(rootView);
    }

    /**
     * 按今日最佳答题数更新分享等级
     * 0-10, 10-25, 25-40, 40-55, 55 以上
     */
    private void updateShareLevel() {
        // A null userInfo or null today_best_cnt counts as 0, which gives level index 0.
        int todayBestCnt = 0;
        if (userInfo != null) {
            if (userInfo.today_best_cnt == null) {
                todayBestCnt = 0;
            } else {
                todayBestCnt = userInfo.today_best_cnt.intValue();
            }

        }
        // Bounds are inclusive at the top: 10 gives index 0, 11 gives 1, 30 gives 2, 55 gives 3
        // and 56 gives 4. A negative count matches no branch and leaves the text unchanged.
        if (todayBestCnt >= 0 && todayBestCnt <= 10) {
            shareLevelView.setText(getResources().getStringArray(R.array.share_brush_level_string)[0]);
        } else if (todayBestCnt > 10 && todayBestCnt <= 25) {
            shareLevelView.setText(getResources().getStringArray(R.array.share_brush_level_string)[1]);
        } else if (todayBestCnt > 25 && todayBestCnt <= 40) {
            shareLevelView.setText(getResources().getStringArray(R.array.share_brush_level_string)[2]);
        } else if (todayBestCnt > 40 && todayBestCnt <= 55) {
            shareLevelView.setText(getResources().getStringArray(R.array.share_brush_level_string)[3]);
        } else if (todayBestCnt > 55) {
            shareLevelView.setText(getResources().getStringArray(R.array.share_brush_level_string)[4]);
        }
    }

    /****************************************************
     * 设置字体大小，以下两种方法是对数字进行字体大小的放大和缩小            *
     ***************************************************/
    private void setSmallCountSpan(TextView view, int count) {
        // The span covers the first N characters of the current text, where N is what
        // Utils.getCountOfNumber returns for count; the text must start with the number and be at
        // least N characters long, or setSpan throws.
        int spanCount = Utils.getCountOfNumber(count);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(view.getText().toString());
        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(39, true);
        stringBuilder.setSpan(smallSpan, 0, spanCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(stringBuilder);
    }

    private void setLargeCountSpan(TextView view, int count) {
        int spanCount = Utils.getCountOfNumber(count);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(view.getText().toString());
        // Same as setSmallCountSpan, but with 135 dip instead of 39 dip (the true flag makes the
        // size device-independent).
        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(135, true);
        stringBuilder.setSpan(smallSpan, 0, spanCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(stringBuilder);
    }

    /**
     * 修改TextView中的特定字
     */
    private void highlightDownloadNotice() {
        // The text comes from the inflated layout, and the fixed ranges [2,11) and [14,16) need it
        // to be at least 16 characters long, or setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(shareDownloadNoticeView.getText().toString());
        ForegroundColorSpan first = new ForegroundColorSpan(getResources().getColor(R.color.share_brush_download_text_color));
        ForegroundColorSpan second = new ForegroundColorSpan(getResources().getColor(R.color.share_brush_download_text_color));
        stringBuilder.setSpan(first, 2, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(second, 14, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareDownloadNoticeView.setText(stringBuilder);

    }

    private IBaseLoadHandler loadHandler = new IBaseLoadHandler() {
        @Override
        public void onDataBack(Object data) {
            // A null context means the fragment is detached, so the result is dropped and no view
            // is touched.
            Context context = getContext();
            if (context != null) {
                swipeRefreshLayout.setRefreshing(false);
                hideLoading();
                // A null result is treated like a failure with DATA_EMPTY, which shows the error
                // page.
                if (data == null) {
                    onDataFail(DataFailType.DATA_EMPTY);
                } else {
                    rankList = (BrushRankList) data;
                    // A non-empty list replaces the rows; an empty list clears the adapter and
                    // shows the error page inside the header.
                    if (rankList.brush_list != null && rankList.brush_list.size() > 0) {
                        errorPage.setVisibility(View.GONE);
                        brushList = rankList.brush_list;
                        adapter.setItems(brushList);
                    } else {
                        List<BrushRankList.BrushList> brushLists = new ArrayList<>();
                        adapter.setItems(brushLists);
                        errorPage.setErrorDest(getString(R.string.brush_rank_empty_notice));
                        errorPage.setVisibility(View.VISIBLE);
                    }
                    // The own info is bound whenever brush_list is non-null, even if it is empty;
                    // with a null list the previous header values stay.
                    if (rankList.brush_list != null) {
                        userInfo = rankList.user_info;
                        bindOwnRankInfo();
                    }
                    if (rankList.time_mark == null) {
                        setTimeMarkNotice(0);
                    } else {
                        setTimeMarkNotice(rankList.time_mark.intValue());
                    }
                }
            }
        }

        @Override
        public void onDataFail(DataFailType failType) {
            // As in onDataBack, nothing is done once the fragment is detached.
            if (getContext() == null) {
                return;
            }
            swipeRefreshLayout.setRefreshing(false);
            hideLoading();
            // Every fail type gets the same result: rows cleared and the empty-list notice shown.
            List<BrushRankList.BrushList> brushLists = new ArrayList<>();
            adapter.setItems(brushLists);
            errorPage.setErrorDest(getString(R.string.brush_rank_empty_notice));
            errorPage.setVisibility(View.VISIBLE);
        }
    };

}
