/*
 * Shows one box's history of brush-question challenge records as a paged list, 15 records per
 * page. Above the list, a header shows the current streak and the best count, and a footer shows
 * the load-more state. Each request goes through QuestionDataLoader and comes back to loadHandler.
 * On page 0, loadHandler fills the header, then passes the records to showRecords, which fills
 * recordDays, the list the adapter draws from. The fields pageIndex, loading and noMore are shared
 * by pull-to-refresh, which goes back to page 0, and scroll-to-bottom paging, which asks for the
 * next page.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.common.ui.WaveView;
import com.android.tiku.architect.dataloader.QuestionDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.BrushRecordList;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.Utils;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BrushQuestionRecordListActivity extends BaseActivity implements View.OnClickListener {
    private View leftTitleView;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private CryErrorPage errorPage;

    /**
     * Read from the "extra_box_id" intent extra that start() writes; it is 0 when the extra is
     * absent.
     */
    private long boxId;
    /**
     * Zero-based page number. The request offset is pageIndex * 15.
     */
    private int pageIndex = 0;
    /**
     * True while a refresh or next-page request is pending, and it blocks a second one. Both
     * loadHandler callbacks clear it.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back short or a later page fails, and it stops scroll paging. loadData
     * clears it on every request.
     */
    private boolean noMore = false;
    /**
     * The same list instance is passed to the adapter. Page 0 replaces its contents and later
     * pages append to it.
     */
    private List<BrushRecordList.BrushRecordDay> recordDays = new ArrayList<>();

    private BrushRecordList brushRecordList;//用户的记录列表
    private BrushRecordList.BrushRecordUserInfo userInfo;

    private TextView lastDayView;
    private TextView historyBestView;
    private WaveView waveView;
    private LinearLayout footerLayout;
    private TextView loadingMoreView;

    private BrushQuestionRecordListAdapter adapter;

    public static void start(Context context, long boxId) {
        Intent i = new Intent(context, BrushQuestionRecordListActivity.class);
        i.putExtra("extra_box_id", boxId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush_question_record_list);
        leftTitleView = findViewById(R.id.left_title_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        listView = (ListView) findViewById(R.id.brush_record_listview);
        errorPage = (CryErrorPage) findViewById(R.id.error_page);

        boxId = getIntent().getLongExtra("extra_box_id", 0L);
        // The header and footer are added here, before setAdapter, because ListView below API
        // level 19 rejects addHeaderView after an adapter is set.
        getEnvironment();

        adapter = new BrushQuestionRecordListAdapter(this, recordDays);
        listView.setAdapter(adapter);
        // Only this first call passes firstLoad = true, so only it shows the showLoading2
        // indicator. Refresh and paging rely on their own spinner and footer instead.
        loadData(true);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made while a request is pending is dropped, and the spinner is stopped so
                // it does not keep spinning.
                if (loading) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // A refresh restarts at page 0, so the response reloads the header and replaces
                // recordDays.
                pageIndex = 0;
                loading = true;
                loadData(false);
            }
        });

        leftTitleView.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        // Loads the next page when scrolling stops with the last row in view, at
                        // least one record exists and more may follow. getAdapter() returns the
                        // header/footer wrapper, so its count includes both extra rows; with 1
                        // header, 1 footer and no records, 2 - 2 = 0 and nothing loads.
                        if ((view.getLastVisiblePosition() == view.getCount() - 1) && view.getAdapter().getCount() - 2 > 0 && !noMore) {
                            if (loading) {
                                ToastUtils.showShort(getApplicationContext(), "正在加载，请稍等...");
                                break;
                            }
                            // Shows the "loading" footer and advances the page before sending the
                            // request, so loadData computes the new offset.
                            setFooterState(2);
                            pageIndex++;
                            loading = true;
                            loadData(false);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Inflates the header (streak, best count and wave) and the footer (load-more text) and keeps
     * references for later updates. The footer stays hidden until a first page shows whether more
     * records exist.
     */
    private void getEnvironment() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.brush_question_record_list_header_layout, null);
        lastDayView = (TextView) headerView.findViewById(R.id.brush_record_last_day_view);
        historyBestView = (TextView) headerView.findViewById(R.id.brush_record_history_best_view);
        waveView = (WaveView) headerView.findViewById(R.id.brush_record_wave);

        View footerView = LayoutInflater.from(this).inflate(R.layout.article_list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.article_listview_footer_layout);
        loadingMoreView = (TextView) footerView.findViewById(R.id.loading_more_footer_view);

        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        footerLayout.setVisibility(View.GONE);
    }

    /**
     * State 1 shows "load more >", state 2 shows "loading...", and 0, 3 or any other value hides
     * the footer.
     */
    private void setFooterState(int state) {
        switch (state) {
            case 0:
                //没有数据了
                footerLayout.setVisibility(View.GONE);
                break;
            case 1:
                //加载更多
                footerLayout.setVisibility(View.VISIBLE);
                loadingMoreView.setText("加载更多 >");
                break;
            case 2:
                //加载中
                footerLayout.setVisibility(View.VISIBLE);
                loadingMoreView.setText("正在加载...");
                break;
            case 3:
                footerLayout.setVisibility(View.GONE);
                break;
            default:
                footerLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks for 15 records at offset pageIndex * 15; for example, pageIndex 2 requests records 30
     * to 44. Resetting noMore here lets a refresh turn paging back on.
     */
    private void loadData(boolean firstLoad) {
        noMore = false;
        if (firstLoad) {
            showLoading2();
        }
        QuestionDataLoader.getInstance().loadBrushRecordList(this, this, loadHandler, boxId, pageIndex * 15, 15);
    }

    private boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.size() == 0;
    }

    /**
     * Both callbacks first clear loading, stop the refresh spinner and hide the loading indicator,
     * so every outcome unblocks the next request.
     */
    private IBaseLoadHandler loadHandler = new IBaseLoadHandler() {
        @Override
        public void onDataBack(Object obj) {
            loading = false;
            refreshLayout.setRefreshing(false);
            hideLoading();
            // A null result is handled as a failure of type DATA_EMPTY.
            if (obj == null) {

                onDataFail(DataFailType.DATA_EMPTY);
            } else {
                brushRecordList = (BrushRecordList) obj;
                //First Load
                if (pageIndex == 0) {
                    if (brushRecordList.brush != null) {
                        userInfo = brushRecordList.brush;
                        // The wave animation is started 50 ms later through the view's queue.
                        // onDestroy cancels its animator.
                        waveView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                waveView.readyToStartAnim();
                            }
                        }, 50);

                        if (userInfo.serial_cnt != null) {
                            lastDayView.setText(userInfo.serial_cnt + "天");
                            // The text begins with the number, so highlightNumber enlarges the
                            // digits and leaves the unit at normal size.
                            highlightNumber(lastDayView, userInfo.getSafeSerialCnt());
                        }
                        if (userInfo.history_best_cnt != null) {
                            historyBestView.setText(userInfo.history_best_cnt + "道");
                            // Gives the adapter the best count so it can crown the matching row;
                            // setTopCount also clears the adapter's earlier crown position.
                            adapter.setTopCount(userInfo.history_best_cnt);
                            highlightNumber(historyBestView, userInfo.getSafeHistoryBestCnt());
                        }
                    }
                }

                if (brushRecordList.recordList != null && brushRecordList.recordList.list != null) {
                    showRecords(brushRecordList.recordList.list);
                } else {
                    // A response with no list container shows the empty page on page 0; on a later
                    // page it shows a toast saying there are no more challenge records.
                    if (pageIndex == 0) {
                        //第一页，没有数据则显示没有挑战记录
                        refreshLayout.setVisibility(View.GONE);
                        errorPage.setErrorDest("当前无挑战记录");
                        errorPage.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showShort(getApplicationContext(), "没有更多挑战记录");
                    }
                }
            }
        }

        @Override
        public void onDataFail(DataFailType type) {
            loading = false;
            refreshLayout.setRefreshing(false);
            hideLoading();
            // If there are no records at all, the list is replaced by the empty page. If records
            // exist and a later page failed, paging stops and the footer hides. If records exist
            // and a page-0 refresh failed, the records are cleared.
            if (isEmpty(recordDays)) {
                refreshLayout.setVisibility(View.GONE);
                errorPage.setErrorDest("当前无挑战记录");
                errorPage.setVisibility(View.VISIBLE);
            } else {
                if (pageIndex > 0) {
                    ToastUtils.showShort(getApplicationContext(), "没有更多挑战记录");
                    noMore = true;
                    setFooterState(3);
                } else {
                    if (!isEmpty(recordDays)) {
                        recordDays.clear();
                    }
                    if (adapter != null) {
                        adapter.setRecords(recordDays);
                    }
                    setFooterState(3);
                }
            }
        }
    };

    /**
     * A full page of 15 means more may exist, and a shorter page sets noMore. For example, if page
     * 1 returns 7 records, a toast appears, the footer hides, noMore becomes true and the 7
     * records are appended. An empty page 0 shows the empty page instead.
     */
    private void showRecords(List<BrushRecordList.BrushRecordDay> list) {
        if (pageIndex == 0 && isEmpty(list)) {
            //第一页，没有数据则显示没有挑战记录
            refreshLayout.setVisibility(View.GONE);
            errorPage.setErrorDest("当前无挑战记录");
            errorPage.setVisibility(View.VISIBLE);
        } else {
            if (list.size() < 15) {
                if (pageIndex == 0) {
                    setFooterState(0);
                } else {
                    ToastUtils.showShort(getApplicationContext(), "没有更多记录");
                    setFooterState(3);
                }
                noMore = true;
            } else {
                noMore = false;
                setFooterState(1);
            }
            // Page 0 replaces the old rows, so a refresh does not duplicate them.
            if (pageIndex == 0) {
                recordDays.clear();
            }
            recordDays.addAll(list);
            if (adapter != null) {
                adapter.setRecords(recordDays);
            }

            // Hides the error page whenever records are shown.
            errorPage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title's back view is registered, and it closes the screen.
        switch (v.getId()) {
            case R.id.left_title_view:
                finish();
                break;
        }
    }

    //用大号字体显示数字
    private void highlightNumber(TextView textView, int currentStep) {
        // len is whatever Utils.getCountOfNumber returns for currentStep, and both spans cover
        // characters 0 to len, so the text must begin with the number. For "12天" with len 2, "12"
        // becomes bold at 39 dip, because the second argument true makes AbsoluteSizeSpan use dip.
        int len = Utils.getCountOfNumber(currentStep);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textView.getText().toString());
        AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(39, true);

        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, len,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(spanSize, 0, len,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStringBuilder);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The wave may have been started from the delayed post, so its animator is cancelled when
        // the screen is destroyed.
        if (waveView != null) {
            waveView.cancelAnimator();
        }
    }
}
