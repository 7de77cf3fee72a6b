package com.android.tiku.architect.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

import java.util.ArrayList;

import zaltenex.com.offlinecourse.BaseCoursePlayActivity;
import zaltenex.com.offlinecourse.PlayItem;

/**
 * A screen with a video player above its own content (setContentLayout(int)). The player shows
 * once startVideo plays a video, with the course player's controls; showErrorPage puts an error
 * page (setErrorInfo) in place of the content.
 */
public abstract class BaseVideoPlayer extends BaseCoursePlayActivity {

    private View playerView;
    private ViewGroup contentView;
    private View errorPage;
    private ImageView errorIcon;
    private TextView errorText;
    private TextView titleText;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.act_video_player);
        playerView = findViewById(R.id.player_view);
        contentView = (ViewGroup) findViewById(R.id.player_content);
        errorPage = findViewById(R.id.player_error_page);
        errorIcon = (ImageView) findViewById(R.id.player_error_icon);
        errorText = (TextView) findViewById(R.id.player_error_text);
        titleText = (TextView) findViewById(R.id.player_title);
        titleText.setText(getTitle());
        findViewById(R.id.player_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Puts the screen's own layout under the player.
     */
    protected void setContentLayout(int layoutResId) {
        contentView.removeAllViews();
        getLayoutInflater().inflate(layoutResId, contentView, true);
    }

    /**
     * The icon and text of the error page.
     */
    protected void setErrorInfo(int iconResId, String text) {
        errorIcon.setImageResource(iconResId);
        errorText.setText(text);
    }

    /**
     * Shows the error page in place of the content and stops the player, or shows the content
     * again.
     */
    protected void showErrorPage(boolean show) {
        errorPage.setVisibility(show ? View.VISIBLE : View.GONE);
        contentView.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            videoView.stopPlayback();
            playerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the player and plays url; name becomes the title.
     */
    protected void startVideo(String url, String name) {
        if (!TextUtils.isEmpty(name)) {
            titleText.setText(name);
        }
        playerView.setVisibility(View.VISIBLE);
        PlayItem item = new PlayItem();
        item.hdUrl = url;
        ArrayList<PlayItem> items = new ArrayList<>();
        items.add(item);
        playListController.setQueue(items);
        playListController.playIndexAt(0, 0);
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
