/*
 * Shows the live lessons of the subjects of the chosen question boxes. Boxes arrive through
 * setQuestionBoxes, called by the host after onViewCreated asks through OnLiveFragmentListener, or
 * from an ON_SWITCH_BOX message. loadLives sends one getHomeLiveList request per distinct category
 * and collects the answers in loadedLives, counting them down in pendingLoads. When the last
 * answer arrives, the lives are sorted by start time and given to the adapter. loadGeneration
 * drops answers from a load that a newer one has replaced.
 */
package com.android.tiku.architect.frg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiku.architect.activity.DownloadEduappActivity;
import com.android.tiku.architect.common.base.AbstractBaseAdapter;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.base.BaseWebViewActivity;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.HomeLive;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.daoyou.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import zaltenex.com.offlinecourse.LoadingLayout;

/**
 * 直播课堂: the live lessons of the subjects of the chosen question boxes, soonest first. The host
 * is asked for the boxes (OnLiveFragmentListener) and answers with setQuestionBoxes; a switch of
 * boxes (ON_SWITCH_BOX) loads them again. A tap opens the lesson's page, or the page that offers
 * the education app the live classes are held in.
 */
public class LiveFragment extends BaseFragment {

    private ListView liveListView;
    private LoadingLayout loadingLayout;
    private LiveAdapter adapter;
    private OnLiveFragmentListener listener;
    private List<QuestionBox> questionBoxes;

    /** Answers of an older load are dropped. */
    private int loadGeneration;
    /**
     * The number of requests of the current load still unanswered. showLives runs when it reaches
     * zero.
     */
    private int pendingLoads;
    /**
     * True if any request of the current load failed for a reason other than DATA_EMPTY. When
     * nothing loaded, it chooses the retry state over the empty state.
     */
    private boolean loadFailed;
    private final List<HomeLive> loadedLives = new ArrayList<>();

    public static LiveFragment newInstance() {
        return new LiveFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener leaves listener null, and boxes must then come from
        // setQuestionBoxes.
        if (context instanceof OnLiveFragmentListener) {
            listener = (OnLiveFragmentListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_live_course, container, false);
        liveListView = (ListView) view.findViewById(R.id.live_list);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.live_loading);
        adapter = new LiveAdapter(getContext());
        liveListView.setAdapter(adapter);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openLive(adapter.getItem(position));
            }
        });
        loadingLayout.setLoadingLayoutListener(new LoadingLayout.OnLoadingLayoutListener() {
            @Override
            public void onRetry(LoadingLayout layout) {
                loadLives();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a host listener, loading waits for the host to answer with setQuestionBoxes.
        // Without one, boxes set before the view existed are loaded now.
        if (listener != null) {
            listener.getEnvironment();
        } else if (questionBoxes != null) {
            loadLives();
        }
    }

    /**
     * The chosen question boxes; their subjects' live lessons are loaded.
     */
    public void setQuestionBoxes(List<QuestionBox> boxes) {
        questionBoxes = boxes;
        // Before the view exists the boxes are only kept; onViewCreated loads them when there is
        // no host listener.
        if (getView() != null) {
            loadLives();
        }
    }

    public void onEventMainThread(CommonMessage message) {
        if (message.type == CommonMessage.Type.ON_SWITCH_BOX) {
            setQuestionBoxes((List<QuestionBox>) message.getData("questionBoxes"));
        }
    }

    private void loadLives() {
        // The LinkedHashSet drops repeated categories while keeping box order, so boxes that share
        // a subject cause one request. Boxes without a category are skipped.
        Set<Integer> categories = new LinkedHashSet<>();
        if (questionBoxes != null) {
            for (QuestionBox box : questionBoxes) {
                if (box.getCategory_id() != null) {
                    categories.add(box.getCategory_id());
                }
            }
        }
        // Raising the generation before sending makes answers from any earlier load still in
        // flight fail the equality check below, so they are ignored.
        final int generation = ++loadGeneration;
        loadedLives.clear();
        loadFailed = false;
        pendingLoads = categories.size();
        // With no category at all, the empty state shows at once and no request is sent.
        if (categories.isEmpty()) {
            showLives();
            return;
        }
        loadingLayout.setState(1);
        loadingLayout.setVisibility(View.VISIBLE);
        for (Integer category : categories) {
            CommonDataLoader.getInstance().getHomeLiveList(getActivity(), this, new IBaseLoadHandler() {
                @Override
                public void onDataBack(Object data) {
                    if (generation == loadGeneration) {
                        loadedLives.addAll((List<HomeLive>) data);
                        onLoadDone();
                    }
                }

                @Override
                public void onDataFail(DataFailType type) {
                    if (generation == loadGeneration) {
                        // Worked example: with three categories, if one answers DATA_EMPTY and one
                        // fails to reach the network, loadFailed becomes true. If no lives
                        // arrived, the retry state shows; DATA_EMPTY alone would leave it false.
                        loadFailed |= type != DataFailType.DATA_EMPTY;
                        onLoadDone();
                    }
                }
            }, String.valueOf(category));
        }
    }

    private void onLoadDone() {
        pendingLoads--;
        // If the view is gone when the last answer arrives, the list is not filled.
        if (pendingLoads <= 0 && getView() != null) {
            showLives();
        }
    }

    private void showLives() {
        List<HomeLive> lives = new ArrayList<>(loadedLives);
        Collections.sort(lives, new Comparator<HomeLive>() {
            @Override
            public int compare(HomeLive a, HomeLive b) {
                // Sorts by ascending start time. Long.compare avoids the overflow a subtraction
                // could cause.
                return Long.compare(a.startTime, b.startTime);
            }
        });
        adapter.setItems(lives);
        adapter.notifyDataSetChanged();
        if (!lives.isEmpty()) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            // A failed load offers a retry; nothing to show says so.
            loadingLayout.setState(loadFailed ? 2 : 3);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openLive(HomeLive live) {
        // A lesson with a web page opens it in the in-app web view. Otherwise the page offering
        // the education app opens.
        if (!TextUtils.isEmpty(live.examinationUrlH5)) {
            Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
            intent.putExtra("url", live.examinationUrlH5);
            startActivity(intent);
        } else {
            DownloadEduappActivity.start(getActivity(), "直播课详情");
        }
    }

    /**
     * Both times in seconds: "MM月dd日 HH:mm-HH:mm", with the end's date too when it is on another
     * day.
     */
    private static String formatTimeRange(long startSeconds, long endSeconds) {
        // Formats in the default time zone. For example, a same-day lesson gives "MM月dd日
        // 09:00-10:30", and one ending after midnight gives "MM月dd日 23:00-MM月dd日 01:00".
        SimpleDateFormat dateTime = new SimpleDateFormat("MM月dd日 HH:mm");
        SimpleDateFormat day = new SimpleDateFormat("MM月dd日");
        // Multiplying seconds by 1000 gives the milliseconds that Date expects.
        Date start = new Date(startSeconds * 1000);
        Date end = new Date(endSeconds * 1000);
        // Whether the two times fall on the same day is decided by comparing their formatted month
        // and day.
        String endText = day.format(start).equals(day.format(end))
                ? new SimpleDateFormat("HH:mm").format(end) : dateTime.format(end);
        return dateTime.format(start) + "-" + endText;
    }

    /**
     * The host hands over the chosen question boxes when asked (with setQuestionBoxes).
     */
    public interface OnLiveFragmentListener {
        void getEnvironment();
    }

    private class LiveAdapter extends AbstractBaseAdapter<HomeLive> {

        LiveAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and a reused view keeps its old image, so both branches below set
            // the image.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_live_course, parent, false);
            }
            HomeLive live = getItem(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.live_teacher_image);
            if (!TextUtils.isEmpty(live.image)) {
                Picasso.with(context).load(live.image).error(R.mipmap.mine_default_avatar).into(image);
            } else {
                // Cancelling first stops an earlier load for the recycled row from later replacing
                // the default avatar.
                Picasso.with(context).cancelRequest(image);
                image.setImageResource(R.mipmap.mine_default_avatar);
            }
            ((TextView) convertView.findViewById(R.id.live_section_name)).setText(live.sectionName);
            ((TextView) convertView.findViewById(R.id.live_teacher_name))
                    .setText(context.getString(R.string.teacher_name, live.teacherName));
            ((TextView) convertView.findViewById(R.id.live_time)).setText(formatTimeRange(live.startTime, live.endTime));
            return convertView;
        }
    }
}
