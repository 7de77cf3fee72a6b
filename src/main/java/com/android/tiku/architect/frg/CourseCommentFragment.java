/*
 * Shows a course's comments in a RecyclerView hosted in a scrolling pager layout. The fragment
 * builds the view and a CommentPresenter for the groupId argument. The presenter fetches pages
 * through CommonDataLoader and reports back through refreshViewEvent. The first page replaces the
 * adapter's items and later pages are appended; each answer passes the total count to the optional
 * listener. The LoadingLayout covers the list only while it is empty, in the state set by
 * onLoadStart, onLoadError or onNoData.
 */
package com.android.tiku.architect.frg;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.tiku.architect.adapter.CourseCommentAdapter;
import com.android.tiku.architect.common.base.ScrollLayoutViewPagerFragment;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.CourseComent;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.daoyou.R;

import java.util.List;

import zaltenex.com.offlinecourse.LoadingLayout;

/**
 * The comments tab of a course detail: the comments of the course's goods (groupId), a page at a
 * time; the next page loads when the list is scrolled to its end. The comment count goes to the
 * OnCommentCountChangeListener.
 */
public class CourseCommentFragment extends ScrollLayoutViewPagerFragment {

    private RecyclerView commentList;
    private LoadingLayout loadingLayout;
    private CourseCommentAdapter adapter;
    private CommentPresenter presenter;
    private OnCommentCountChangeListener countChangeListener;

    /**
     * groupId is kept in the arguments Bundle. When arguments are missing, onCreateView reads it
     * as 0.
     */
    public static CourseCommentFragment newInstance(int groupId) {
        CourseCommentFragment fragment = new CourseCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("groupId", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnCommentCountChangeListener(OnCommentCountChangeListener listener) {
        this.countChangeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_course_comment, container, false);
        commentList = (RecyclerView) view.findViewById(R.id.comment_list);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.comment_loading);
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CourseCommentAdapter(getContext());
        commentList.setAdapter(adapter);
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires on a downward scroll once the list cannot move any further down. The
                // presenter ignores it while a page is loading or once all are loaded, so repeated
                // scroll events do not pile up requests.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    presenter.loadMoreComments(CourseCommentFragment.this);
                }
            }
        });
        loadingLayout.setEmptyText("暂无评价");
        loadingLayout.setLoadingLayoutListener(new LoadingLayout.OnLoadingLayoutListener() {
            @Override
            public void onRetry(LoadingLayout layout) {
                // Retrying starts again from the first page.
                presenter.loadComments(CourseCommentFragment.this);
            }
        });

        // The scroll and retry listeners above read presenter only when they fire, which is after
        // this assignment.
        int groupId = getArguments() != null ? getArguments().getInt("groupId") : 0;
        presenter = new CommentPresenter(getContext(), groupId);
        presenter.setOnRefreshViewEvent(refreshViewEvent);
        // The fragment itself is passed as the IEnvironment whose tag labels the request.
        presenter.loadComments(this);
        return view;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Lets the enclosing layout ask whether the list can still scroll. Before the view exists
        // the answer is false.
        return commentList != null && commentList.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (commentList != null) {
            // The outer layout hands over leftover fling distance and the list scrolls by it. The
            // duration is not used.
            commentList.smoothScrollBy(0, y);
        }
    }

    private OnRefreshViewEvent refreshViewEvent = new OnRefreshViewEvent() {
        @Override
        public void onLoadStart() {
            // Shows the loading state only when the list is empty, so loading more keeps the shown
            // comments visible.
            if (adapter.getItemCount() == 0) {
                loadingLayout.setState(1);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRefreshComments(List<CourseComent.GoodsEvalsBean> goodsEvalList, int commentTotalCount) {
            loadingLayout.setVisibility(View.GONE);
            adapter.setItems(goodsEvalList);
            adapter.notifyDataSetChanged();
            if (countChangeListener != null) {
                countChangeListener.onCommentCountChange(commentTotalCount);
            }
        }

        @Override
        public void onLoadFinish() {
        }

        @Override
        public void onLoadMoreComments(List<CourseComent.GoodsEvalsBean> goodsEvalList, int commentTotalCount) {
            adapter.addItems(goodsEvalList);
            adapter.notifyDataSetChanged();
            if (countChangeListener != null) {
                countChangeListener.onCommentCountChange(commentTotalCount);
            }
        }

        @Override
        public void onNoData() {
            // An empty later page leaves the shown comments and count unchanged. Only when nothing
            // is shown does the empty state appear and the count drop to 0.
            if (adapter.getItemCount() == 0) {
                loadingLayout.setState(3);
                loadingLayout.setVisibility(View.VISIBLE);
                if (countChangeListener != null) {
                    countChangeListener.onCommentCountChange(0);
                }
            }
        }

        @Override
        public void onLoadError() {
            // An error on a later page leaves the shown comments in place; only an empty list
            // shows the retry state.
            if (adapter.getItemCount() == 0) {
                loadingLayout.setState(2);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    public interface OnCommentCountChangeListener {
        void onCommentCountChange(int count);
    }

    /**
     * What the comment loading tells its view.
     */
    public interface OnRefreshViewEvent {
        void onLoadStart();

        /** The first page, and how many comments there are in all. */
        void onRefreshComments(List<CourseComent.GoodsEvalsBean> goodsEvalList, int commentTotalCount);

        void onLoadFinish();

        /** A further page. */
        void onLoadMoreComments(List<CourseComent.GoodsEvalsBean> goodsEvalList, int commentTotalCount);

        /** The course has no comments (or no more). */
        void onNoData();

        void onLoadError();
    }

    /**
     * Loads the comments of one goods (groupId) page by page, PAGE_SIZE at a time, and tells the
     * OnRefreshViewEvent.
     */
    public static class CommentPresenter {

        private static final int PAGE_SIZE = 15;

        private final Context context;
        private final int groupId;
        private OnRefreshViewEvent viewEvent;
        /**
         * loadedCount is both the number of rows received and the offset of the next request.
         * totalCount is the server's total, raised to at least loadedCount.
         */
        private int loadedCount;
        private int totalCount;
        /**
         * Keeps loadMoreComments from overlapping requests. loadComments does not check it.
         */
        private boolean loading;

        public CommentPresenter(Context context, int groupId) {
            this.context = context;
            this.groupId = groupId;
        }

        public void setOnRefreshViewEvent(OnRefreshViewEvent event) {
            this.viewEvent = event;
        }

        /**
         * Loads the first page again.
         */
        public void loadComments(IEnvironment env) {
            // Reset before load, because load sends loadedCount as the offset; a reload therefore
            // asks from row 0.
            loadedCount = 0;
            totalCount = 0;
            load(env, false);
        }

        /**
         * Loads the next page, unless one is loading or all are loaded.
         */
        public void loadMoreComments(IEnvironment env) {
            // loadedCount > 0 holds off paging until a first page has arrived. Worked example:
            // with a total of 40 and pages of 15 and 15, 30 < 40 loads a third page, and then 40 <
            // 40 stops.
            if (!loading && loadedCount > 0 && loadedCount < totalCount) {
                load(env, true);
            }
        }

        private void load(IEnvironment env, final boolean more) {
            loading = true;
            if (viewEvent != null) {
                // Called synchronously, before the request is sent.
                viewEvent.onLoadStart();
            }
            CommonDataLoader.getInstance().getCourseComments(context, env, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    loading = false;
                    CourseComent comment = (CourseComent) data;
                    List<CourseComent.GoodsEvalsBean> page = comment.goodsEvals;
                    if (viewEvent == null) {
                        return;
                    }
                    if (page == null || page.isEmpty()) {
                        viewEvent.onNoData();
                    } else {
                        // The offset grows by the rows that actually came back, not by PAGE_SIZE.
                        loadedCount += page.size();
                        // Math.max handles a reported total below what has arrived. For example, a
                        // total of 10 with 15 loaded becomes 15, so 15 < 15 fails and paging
                        // stops.
                        totalCount = Math.max(comment.total, loadedCount);
                        if (more) {
                            viewEvent.onLoadMoreComments(page, totalCount);
                        } else {
                            viewEvent.onRefreshComments(page, totalCount);
                        }
                    }
                    viewEvent.onLoadFinish();
                }

                @Override
                public void onDataFail(DataFailType failType) {
                    loading = false;
                    if (viewEvent == null) {
                        return;
                    }
                    // An empty answer counts as no data; any other failure counts as a load error.
                    if (failType == DataFailType.DATA_EMPTY) {
                        viewEvent.onNoData();
                    } else {
                        viewEvent.onLoadError();
                    }
                    viewEvent.onLoadFinish();
                }
            }, groupId, loadedCount, PAGE_SIZE);
        }
    }
}
