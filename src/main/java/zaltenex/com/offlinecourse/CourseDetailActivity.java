/*
 * Shows one course's lessons in two tabs, the newest version and the gift version, and plays them
 * in the inherited video player while tracking watch time. onCreate reads the intent extras and
 * calls loadLessonData. Its success callback installs the pager, marks the last studied lesson,
 * builds the TimeKeeper and binds TimeKeeperService. The study button, the replay prompt and taps
 * in either tab all lead to playLessons, which turns a lesson list into the player queue.
 * lessonListRes, playingLessons and currentLessonId are shared between the playback callbacks and
 * the time-tracking code, and they stay in step because playLessons updates them together.
 */
package zaltenex.com.offlinecourse;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiku.architect.common.message.VideoUploadMessage;
import com.android.tiku.architect.common.ui.ijk.TimeKeeper;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.DBLesson;
import com.android.tiku.architect.model.LessonAllListRes;
import com.android.tiku.architect.service.TimeKeeperService;
import com.android.tiku.architect.storage.TimeKeeperStorage;
import com.android.tiku.architect.storage.bean.TimeKeeperBean;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.common.widgets.TabLayout;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CourseDetailActivity extends BaseCoursePlayActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private TextView courseNameText;
    private ImageView courseImage;
    private ViewPager viewPager;
    private int courseId;
    private View contentDetailView;
    private View lastStudyRecordView;
    private TextView studyText;
    private TextView tipsText;
    private View replayView;
    private int currentLessonId;
    private LessonAllListRes lessonListRes;
    private TextView arrowTitleText;
    private TextView courseTimeText;
    //课程最新名称
    private String courseName;
    //课程所属商品id
    private int goodsId;
    //商品详情内-》课程list的itemid
    private int detailId;
    private String imageUrl;
    private MyFragmentPagerAdapter pagerAdapter;
    private CourseFolderFragment newLessonsFragment;
    private CourseFolderFragment oldLessonsFragment;
    // The lessons of the play list, in its order.
    private List<DBLesson> playingLessons;

    /**
     * 有效期开始日期
     */
    private long startTime;
    /**
     * 有效期结束日期
     */
    private long endTime;
    private LoadingLayout loadingLayout;

    /**
     * Formats the validity dates in initViews as year, month and day with Chinese unit characters.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    private TimeKeeper timeKeeper;
    private TimeKeeperService timeKeeperService;
    private TimeKeeperBean timeKeeperBean;

    private ServiceConnection serviceConnection;

    public static void start(Context context, int courseId, String courseName, String imageUrl, long startTime, long endTime) {
        Intent starter = new Intent(context, CourseDetailActivity.class);
        starter.putExtra("courseId", courseId);
        starter.putExtra("courseName", courseName);
        starter.putExtra("imageUrl", imageUrl);
        starter.putExtra("startTime", startTime);
        starter.putExtra("endTime", endTime);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to 0. start() never puts goodsId or detailId, so those are
        // nonzero only when some other caller's intent carries them.
        courseId = getIntent().getIntExtra("courseId", 0);
        imageUrl = getIntent().getStringExtra("imageUrl");
        courseName = getIntent().getStringExtra("courseName");
        goodsId = getIntent().getIntExtra("goodsId", 0);
        detailId = getIntent().getIntExtra("detailId", detailId);
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
        initViews();
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        courseNameText = (TextView) findViewById(R.id.course_name);
        courseNameText.setText(TextUtils.isEmpty(courseName) ? "" : courseName);
        // The player stays hidden until showPlayer runs for a chosen lesson. Until then the course
        // image and the last-study panel fill the area.
        videoView.setVisibility(View.GONE);
        controllerView.setVisibility(View.GONE);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_view);
        loadingLayout.setLoadingLayoutListener(new LoadingLayout.OnLoadingLayoutListener() {
            @Override
            public void onRetry(LoadingLayout layout) {
                // A retry after a failed load repeats the whole request. A success then rebuilds
                // the pager, the TimeKeeper and the service binding.
                loadLessonData();
            }
        });
        showLoading();
        loadLessonData();

        MobclickAgent.onEvent(this, "Tiku_wodekecheng_lubokexiangqin");
        HiidoUtil.onEvent(this, "Tiku_wodekecheng_lubokexiangqin");
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        courseImage = (ImageView) findViewById(R.id.course_image);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        courseNameText = (TextView) findViewById(R.id.course_name);
        contentDetailView = findViewById(R.id.content_detail_view);
        courseTimeText = (TextView) findViewById(R.id.text_course_time);
        // startTime and endTime are millisecond timestamps read in onCreate before this runs. A
        // missing extra is 0 and is formatted as the epoch date.
        courseTimeText.setText("有效期：" + dateFormat.format(startTime) + "-" + dateFormat.format(endTime));
        lastStudyRecordView = findViewById(R.id.last_study_record_view);
        tipsText = (TextView) findViewById(R.id.text_tips);
        studyText = (TextView) findViewById(R.id.text_study);
        studyText.setOnClickListener(this);
        arrowTitleText = (TextView) findViewById(R.id.tv_arrow_title);
        arrowTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        replayView = findViewById(R.id.replay_view);
        replayView.setOnClickListener(this);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.act_offline_course_detail);
    }

    /**
     * 显示课程标题
     */
    @Override
    protected void showCourseTitle() {
        super.showCourseTitle();

        // 设置标题数据
        contentDetailView.setVisibility(View.GONE);
        arrowTitleText.setText(this.courseName);
    }

    /**
     * 显示详情内容
     */
    @Override
    protected void showContentDetail() {
        super.showContentDetail();

        // 设置标题数据
        contentDetailView.setVisibility(View.VISIBLE);
        arrowTitleText.setText("");
    }

    private void showLoading() {
        loadingLayout.setState(1);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void showLoadFailed() {
        loadingLayout.setState(2);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_study:
                // Resumes the recorded lesson at its saved watchTime only when that lesson is
                // still in one of the two lists. Otherwise it starts the first new lesson at
                // position 0. If neither case holds, nothing plays.
                if (hasLastLearnLesson() && findLessonById(lessonListRes.data.lastLearnLesson.lastLesson.lesson_id) != null) {
                    showPlayer();
                    playLessonById(lessonListRes.data.lastLearnLesson.lastLesson.lesson_id, lessonListRes.data.lastLearnLesson.lastLesson.watchTime);
                } else if (lessonListRes.data.newLessons != null && !lessonListRes.data.newLessons.isEmpty()) {
                    //默认第一节课
                    showPlayer();
                    playLessons(lessonListRes.data.newLessons, 0, 0);
                    newLessonsFragment.refreshSelection(0);
                    //移动到最新版课程
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.replay_view:
                showPlayer();
                // Plays the queue position again. After onCompletion has shown this prompt, that
                // position is the last lesson.
                playListController.playCurrent();
                break;

        }
    }

    /**
     * A lesson_id of 0 counts as no study record, just like a missing record.
     */
    private boolean hasLastLearnLesson() {
        return lessonListRes.data.lastLearnLesson != null && lessonListRes.data.lastLearnLesson.lastLesson != null
                && lessonListRes.data.lastLearnLesson.lastLesson.lesson_id != 0;
    }

    /**
     * Searches the new list first, then the old one. The whole matching list becomes the queue, so
     * playback moves on within that tab, and the pager switches to that tab (0 new, 1 old). If the
     * id is in neither list, nothing happens, which is why onClick checks with findLessonById
     * first.
     */
    private void playLessonById(int lessonId, long position) {
        for (int i = 0; i < lessonListRes.data.newLessons.size(); i++) {
            DBLesson lesson = lessonListRes.data.newLessons.get(i);
            if (lesson.getLesson_id().intValue() == lessonId) {
                playLessons(lessonListRes.data.newLessons, i, position);
                newLessonsFragment.refreshSelection(i);
                viewPager.setCurrentItem(0);
                return;
            }
        }
        for (int i = 0; i < lessonListRes.data.oldLessons.size(); i++) {
            DBLesson lesson = lessonListRes.data.oldLessons.get(i);
            if (lesson.getLesson_id().intValue() == lessonId) {
                playLessons(lessonListRes.data.oldLessons, i, position);
                oldLessonsFragment.refreshSelection(i);
                viewPager.setCurrentItem(1);
                return;
            }
        }
    }

    /**
     * Uses the same search order as playLessonById. An id present in both lists therefore resolves
     * to the new-version lesson, and the two methods agree.
     */
    private DBLesson findLessonById(int lessonId) {
        for (DBLesson lesson : lessonListRes.data.newLessons) {
            if (lesson.getLesson_id().intValue() == lessonId) {
                return lesson;
            }
        }
        for (DBLesson lesson : lessonListRes.data.oldLessons) {
            if (lesson.getLesson_id().intValue() == lessonId) {
                return lesson;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the current playback position in the watch record. saveWatchPosition does nothing
        // until the lesson data has loaded and created timeKeeper.
        saveWatchPosition(videoView.getCurrentPosition());
        if (timeKeeperService != null) {
            // timeKeeperService stays null until the binding connects, so an early pause skips
            // this call.
            timeKeeperService.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback before the TimeKeeper is torn down and the service is unbound. Nulling
        // timeKeeperService keeps the null-guarded callers from reaching an unbound service.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (timeKeeper != null) {
            timeKeeper.onDestory();
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            timeKeeperService = null;
        }
        super.onDestroy();
    }

    /**
     * 播放切换了
     */
    @Override
    public void onPlayItemChanged(PlayItem playItem, int index) {
        super.onPlayItemChanged(playItem, index);
        // The index is applied to the tab whose list is playing.
        // A tapped lesson brings the tab adapter's copy of the list, so the lists are compared by their lessons.
        CourseFolderFragment playingFragment = lessonListRes.data.newLessons != null
                && lessonListRes.data.newLessons.equals(playingLessons) ? newLessonsFragment : oldLessonsFragment;
        if (playingFragment != null) {
            playingFragment.refreshSelection(index);
        }
        // The next lesson played on by itself: the last one's record is stored and the time now
        // counts for the next.
        int lessonId = playingLessons.get(index).getLesson_id();
        if (lessonId != currentLessonId) {
            TimeKeeperStorage.getInstance().saveTimeKeeperBean(timeKeeperBean, UserHelper.getUserId(this));
            currentLessonId = lessonId;
            updateTimeKeeper();
            timeKeeperService.setLessonId(currentLessonId);
        }
    }

    @Override
    public void onUrlEmpty() {
        // 下一节
        if (playListController.hasNext()) {
            playListController.playNext();
        }
    }

    /**
     * Builds one PlayItem per lesson in the same order, so a queue index equals a list index. The
     * order of steps matters: the outgoing record is saved before updateTimeKeeper replaces it,
     * and playingLessons is set before the queue starts so that onPlayItemChanged reads the new
     * list.
     */
    private void playLessons(List<DBLesson> lessons, int position, long startPosition) {
        ArrayList<PlayItem> items = new ArrayList<>();
        for (int i = 0; i < lessons.size(); i++) {
            DBLesson lesson = lessons.get(i);
            PlayItem playItem = new PlayItem();
            playItem.hdUrl = lesson.getHd_url();
            playItem.mdUrl = lesson.getMd_url();
            playItem.sdUrl = lesson.getSd_url();
            items.add(playItem);
        }
        // Stores the outgoing lesson's record with position 0 while timeKeeper still holds that
        // lesson's bean.
        saveWatchPosition(0);
        currentLessonId = lessons.get(position).getLesson_id();
        updateTimeKeeper();
        if (timeKeeperService != null) {
            timeKeeperService.setLessonId(currentLessonId);
        }
        playingLessons = lessons;
        playListController.setQueue(items);
        playListController.playIndexAt(position, startPosition);
    }

    /**
     * Shows the video and its controls over the course image and hides the last-study panel and
     * the replay prompt.
     */
    private void showPlayer() {
        videoView.setVisibility(View.VISIBLE);
        controllerView.setVisibility(View.VISIBLE);
        courseImage.setVisibility(View.INVISIBLE);
        lastStudyRecordView.setVisibility(View.GONE);
        replayView.setVisibility(View.GONE);
    }

    /**
     * Hides the video and controls behind the replay view. Its click calls showPlayer again.
     */
    private void showReplayPrompt() {
        replayView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.INVISIBLE);
        controllerView.setVisibility(View.INVISIBLE);
    }

    private void loadLessonData() {
        // Requests every lesson for courseId with the user's passport. A success replaces
        // lessonListRes entirely; a failure switches the loading layout to its failed state.
        CommonDataLoader.getInstance().getLessonAllList(this, this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                LessonAllListRes.AllListData allListData = (LessonAllListRes.AllListData) data;
                lessonListRes = new LessonAllListRes();
                lessonListRes.data = allListData;
                // Before the pager's first layout its pages (and the fragment fields) are made only
                // at that layout, so the last lesson below is marked only where its page exists.
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                loadingLayout.setVisibility(View.GONE);
                lastStudyRecordView.setVisibility(View.VISIBLE);
                //查找上次学习
                if (hasLastLearnLesson()) {
                    tipsText.setText(lessonListRes.data.lastLearnLesson.lastLesson.title);
                    studyText.setText(getString(R.string.study_continue));
                    DBLesson lastLesson = findLessonById(lessonListRes.data.lastLearnLesson.lastLesson.lesson_id);
                    // The labeled break leaves this whole block once a match is found, so the old
                    // list is searched only when the new list has no match.
                    lastLessonLookup:
                    if (lastLesson != null) {
                        //查找播放列表
                        for (int i = 0; i < lessonListRes.data.newLessons.size(); i++) {
                            DBLesson lesson = lessonListRes.data.newLessons.get(i);
                            if (lesson.getLesson_id() == lastLesson.getLesson_id()) {
                                //最新版课程
                                if (newLessonsFragment != null) {
                                    newLessonsFragment.refreshSelection(i);
                                }
                                //移动到最新版课程
                                viewPager.setCurrentItem(0);
                                break lastLessonLookup;
                            }
                        }
                        for (int i = 0; i < lessonListRes.data.oldLessons.size(); i++) {
                            //赠送版课程
                            DBLesson lesson = lessonListRes.data.oldLessons.get(i);
                            if (lesson.getLesson_id() == lastLesson.getLesson_id()) {
                                if (oldLessonsFragment != null) {
                                    oldLessonsFragment.refreshSelection(i);
                                }
                                //移动到赠送课程版
                                viewPager.setCurrentItem(1);
                                break lastLessonLookup;
                            }
                        }
                    } else {
                        tipsText.setText(getString(R.string.no_study));
                        studyText.setText(getString(R.string.start_study));
                    }
                } else {
                    tipsText.setText(getString(R.string.no_study));
                    studyText.setText(getString(R.string.start_study));
                }
                // This runs after the lists are in place. If no lesson has played yet,
                // currentLessonId is 0, so buildTimeKeeperBean skips storage and returns a fresh
                // record.
                timeKeeperBean = buildTimeKeeperBean();
                timeKeeper = new TimeKeeper(CourseDetailActivity.this, 2, timeKeeperBean);
                videoView.setTimeKeeper(timeKeeper);
                // The service receives the TimeKeeper and the current lesson id through an
                // EventBus message once the binding connects.
                bindTimeKeeperService();
            }

            @Override
            public void onDataFail(DataFailType dataFailType) {
                showLoadFailed();
            }
        }, UserHelper.getUserPassport(this), courseId);
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Moves on to the next queued lesson. When the finished item was the last in the queue,
        // the replay prompt is shown.
        super.onCompletion(iMediaPlayer);
        // 下一节
        if (playListController.hasNext()) {
            playListController.playNext();
        } else {
            if (playListController.getQueuePosition() == playListController.getQueueSize() - 1) {
                //最后一课播放完成了
                showReplayPrompt();
            }
        }
    }

    /**
     * 更新一下统计数据
     */
    private void updateTimeKeeper() {
        if (timeKeeper != null) {
            timeKeeperBean = buildTimeKeeperBean();
            timeKeeper.setTimeKeeperBean(timeKeeperBean);
        }
    }

    /**
     * 生成新的统计数据
     */
    private TimeKeeperBean buildTimeKeeperBean() {
        TimeKeeperBean bean = null;
        if (currentLessonId != 0) {
            bean = TimeKeeperStorage.getInstance().getTimeKeeperBean(currentLessonId, UserHelper.getUserId(this));
        }
        if (bean == null) {
            bean = new TimeKeeperBean();
            bean.setCompleted(0);
            bean.setCurrent_time(0);
            bean.setCurrent_position(0);
            bean.setTotal_play_time(0);
            bean.setLesson_id(currentLessonId);
            bean.setCourse_id(courseId);
        }
        return bean;
    }

    /**
     * 保存学习状态
     */
    private void saveWatchPosition(long position) {
        if (timeKeeper != null) {
            timeKeeperBean = timeKeeper.getTimeKeeperBean();
            timeKeeperBean.setCurrent_position(position);
            TimeKeeperStorage.getInstance().saveTimeKeeperBean(timeKeeperBean, UserHelper.getUserId(this));
        }
    }


    /**
     * Handles a tapped lesson in either tab. The tab's whole list becomes the queue, starting at
     * the tapped index from position 0.
     */
    private CourseFolderFragment.EventListener eventListener = new CourseFolderFragment.EventListener() {
        @Override
        public void onLessonSelected(List<DBLesson> lessons, int position) {
            showPlayer();
            playLessons(lessons, position, 0);
        }
    };

    /**
     * Binding with BIND_AUTO_CREATE creates the service if needed. onDestroy unbinds it through
     * the same serviceConnection.
     */
    private void bindTimeKeeperService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The binder is expected to be TimeKeeperService's KeeperInner, which hands back
                // the service instance.
                TimeKeeperService.KeeperInner service = (TimeKeeperService.KeeperInner) iBinder;
                timeKeeperService = service.getService();
                VideoUploadMessage message = new VideoUploadMessage(VideoUploadMessage.Type.VIDEO_ACTIVITY_PASS_DATA);
                message.putData("timekeeper", timeKeeper);
                message.putData("lid", currentLessonId);
                EventBus.getDefault().post(message);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        Intent intent = new Intent(this, TimeKeeperService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private CourseFolderFragment currentFragment() {
        return viewPager.getCurrentItem() == 0 ? newLessonsFragment : oldLessonsFragment;
    }


    /**
     * Serves two fixed pages: 0 for new lessons and 1 for gift lessons.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem runs only when the FragmentManager has no fragment for the page. The
            // fragment fields, listener and lists are therefore set again in instantiateItem.
            if (position == 0) {
                newLessonsFragment = CourseFolderFragment.newInstance(courseId);
                newLessonsFragment.applyThemeIfEnabled(true);
                newLessonsFragment.setEventListener(eventListener);
                if (lessonListRes != null) {
                    newLessonsFragment.setLessons(lessonListRes.hasNewLesson() ? lessonListRes.data.newLessons : null);
                }
                return newLessonsFragment;
            }
            oldLessonsFragment = CourseFolderFragment.newInstance(courseId);
            oldLessonsFragment.applyThemeIfEnabled(false);
            oldLessonsFragment.setEventListener(eventListener);
            if (oldLessonsFragment != null) {
                oldLessonsFragment.setLessons(lessonListRes.hasOldLesson() ? lessonListRes.data.oldLessons : null);
            }
            return oldLessonsFragment;
        }

        /**
         * Runs for new and restored fragments alike. It re-points the fragment fields and passes
         * the current lists, so pages built before the data arrived still get their lessons.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CourseFolderFragment fragment = (CourseFolderFragment) super.instantiateItem(container, position);
            if (position == 0) {
                newLessonsFragment = fragment;
            } else {
                oldLessonsFragment = fragment;
            }
            fragment.setEventListener(eventListener);
            if (lessonListRes != null) {
                // A tab with no lessons gets null, and the fragment then shows its empty state.
                fragment.setLessons(position == 0
                        ? (lessonListRes.hasNewLesson() ? lessonListRes.data.newLessons : null)
                        : (lessonListRes.hasOldLesson() ? lessonListRes.data.oldLessons : null));
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed whenever the
            // adapter is notified.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab title is padded with two spaces on each side.
            return position == 0 ? "  " + "最新版" + "  " : "  " + "赠送版" + "  ";
        }
    }
}
