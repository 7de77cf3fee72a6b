package zaltenex.com.offlinecourse;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.common.ui.ControllerTipsView;
import com.android.tiku.architect.common.ui.ijk.IPlayEventListener;
import com.android.tiku.architect.common.ui.ijk.widget.SimpleVideoView;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A screen that plays a list of course videos. The subclass's layout (setContentLayout) holds a
 * SimpleVideoView video_view and a SimpleMediaController media_controller over it. Videos are
 * played through playListController; the controller bar plays and pauses, seeks, goes to the next
 * item and toggles full screen. While a video plays the course title is shown
 * (showCourseTitle), when it has played to its end the course details (showContentDetail).
 */
public abstract class BaseCoursePlayActivity extends BaseActivity implements IPlayEventListener {

    protected SimpleVideoView videoView;
    protected SimpleMediaController controllerView;
    protected PlayController playListController;

    private boolean fullScreen;
    private int playerHeight;
    private final List<View> hiddenForFullScreen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        videoView = (SimpleVideoView) findViewById(R.id.video_view);
        controllerView = (SimpleMediaController) findViewById(R.id.media_controller);

        playListController = new PlayController(videoView);
        playListController.setPlayEventListener(this);
        playListController.setPlayQueueEvent(new PlayController.OnPlayQueueEvent() {
            @Override
            public void onItemPlayed(PlayItem item, int pos) {
                onPlayItemChanged(item, pos);
            }
        });

        controllerView.setGetVideoInfoListener(new SimpleMediaController.GetVideoInfoListener() {
            @Override
            public long getCurrentPosition() {
                return videoView.getCurrentPosition();
            }

            @Override
            public long getDuration() {
                return videoView.getDuration();
            }
        });
        controllerView.setOnEventListener(new SimpleMediaController.OnEventListener() {
            @Override
            public void onSeek(double devide, boolean stopTracking) {
                long duration = videoView.getDuration();
                if (stopTracking && duration > 0 && !Double.isNaN(devide)) {
                    videoView.seekTo((long) (devide * duration));
                }
            }

            @Override
            public void onPlayClick() {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                controllerView.setPlayingIcon(videoView.isPlaying());
            }

            @Override
            public void onNextClick() {
                if (playListController.hasNext()) {
                    playListController.playNext();
                } else {
                    ToastUtils.showShort(BaseCoursePlayActivity.this, "已经是最后一节了");
                }
            }

            @Override
            public void onScreenToggleClick() {
                setFullScreen(!fullScreen);
            }
        });
        controllerView.setTipsNoNetListener(new ControllerTipsView.OnNoNetClickListener() {
            @Override
            public void onNoNetClick() {
                // Opens the current item again where it stopped.
                playListController.playIndexAt(playListController.getQueuePosition(), videoView.getCurrentPosition());
            }
        });
    }

    /**
     * Sets the screen's layout, with the player views in it.
     */
    protected abstract void setContentLayout();

    /**
     * A video plays: the title bar names the course.
     */
    protected void showCourseTitle() {
    }

    /**
     * No video plays: the course details show.
     */
    protected void showContentDetail() {
    }

    /**
     * The play list moved to item index (a new video starts).
     */
    public void onPlayItemChanged(PlayItem playItem, int index) {
        controllerView.resetState();
        showCourseTitle();
    }

    @Override
    public void onUrlEmpty() {
        ToastUtils.showShort(this, "该课节暂无视频");
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        controllerView.setPlayingIcon(videoView.isPlaying());
        controllerView.showController();
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        controllerView.setPlayingIcon(false);
        showContentDetail();
    }

    @Override
    public void onError(IMediaPlayer player, int what, int extra) {
        controllerView.setPlayingIcon(false);
        ToastUtils.showShort(this, "视频播放失败");
    }

    @Override
    protected void onPause() {
        // The video stops while the screen is away; the play button starts it again.
        videoView.pause();
        controllerView.setPlayingIcon(false);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (fullScreen) {
            setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Full screen turns the screen to landscape and lets the player fill it, hiding the views
     * beside it; leaving it shows them again.
     */
    protected void setFullScreen(boolean full) {
        if (full == fullScreen) {
            return;
        }
        fullScreen = full;
        View player = (View) videoView.getParent();
        ViewGroup.LayoutParams params = player.getLayoutParams();
        ViewGroup screen = (ViewGroup) player.getParent();
        if (full) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            playerHeight = params.height;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            for (int i = 0; i < screen.getChildCount(); i++) {
                View child = screen.getChildAt(i);
                if (child != player && child.getVisibility() == View.VISIBLE) {
                    child.setVisibility(View.GONE);
                    hiddenForFullScreen.add(child);
                }
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            params.height = playerHeight;
            for (View child : hiddenForFullScreen) {
                child.setVisibility(View.VISIBLE);
            }
            hiddenForFullScreen.clear();
        }
        player.setLayoutParams(params);
    }
}
