/*
 * Shows the student's camera tile. initView inflates the layout and finds the preview container,
 * labels, volume wave and holder, and setPresenter attaches the presenter, which then pushes
 * surfaces, name, time and volume in. previewShowing records whether a live surface sits in the
 * container, and the volume wave is shown only while it is false. Button states come from
 * refreshLayout, which reads slot, orientation and the presenter's camera state, while the close
 * and show handlers set the same states directly. Tapping the display outside the Main slot posts
 * a ChangeMainDisplayEvent for this app type.
 */
package com.zaltenex.liveclass.view.app.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.mediaproxy.VideoPreview;
import com.duowan.mobile.mediaproxy.VideoPreviewLayout;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.app.ChangeMainDisplayEvent;
import com.zaltenex.liveclass.view.app.AppHolder;
import com.zaltenex.liveclass.view.app.AppSlot;
import com.zaltenex.liveclass.view.app.AppType;
import com.zaltenex.liveclass.view.app.AppView;
import com.zaltenex.liveclass.widget.VolumeWave;

public class PreviewView extends AppView
        implements PreviewContract.View {
    private PreviewContract.Presenter presenter;

    private VideoPreviewLayout previewLayout;
    private TextView nameText;
    private TextView timeText;
    private View previewDisplay;
    protected VolumeWave volumeWave;
    private AppHolder holder;

    private boolean previewShowing = false;

    public PreviewView(Context context) {
        super(context);
        setAppType(AppType.Student);
        setColor(getResources().getColor(R.color.lc_color_myself));
        setIcon(R.drawable.lc_btn_content_camera);
        hidePreview();
    }

    @Override
    public void initView(Context context) {
        CLog.info("LC:PreviewView", "onCreateView");
        View root = LayoutInflater.from(context)
                .inflate(R.layout.lc_app_preview, this, true);
        previewDisplay = root.findViewById(R.id.lc_app_preview_display);
        previewDisplay.setClickable(true);
        previewDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The posted app type asks for this tile to become the main display;
                // onAppSlotChanged disables the click while it already is.
                RxBus.getDefault().post(new ChangeMainDisplayEvent(getAppType()));
            }
        });
        holder = (AppHolder) root.findViewById(R.id.lc_app_preview_holder);
        holder.showImage(R.drawable.lc_content_type_camera_student);
        previewLayout = (VideoPreviewLayout) root.findViewById(R.id.lc_app_preview_preview_layout);
        nameText = (TextView) root.findViewById(R.id.lc_app_preview_name);
        timeText = (TextView) root.findViewById(R.id.lc_app_preview_time);
        volumeWave = (VolumeWave) root.findViewById(R.id.lc_app_preview_volume);
        // The wave starts hidden; setVolume decides later whether it appears.
        volumeWave.setVisibility(GONE);
    }

    @Override
    public void setPresenter(PreviewContract.Presenter presenter) {
        CLog.info("LC:PreviewView", "setPresenter");
        this.presenter = presenter;
        // Attaching hands this view to the presenter, which at once hides the preview and
        // registers for video callbacks.
        this.presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
    }

    private void setPreviewActive(boolean active) {
        // State changes only on a real flip; becoming active hides the wave because a live surface
        // takes its place, while becoming inactive leaves the wave to the next setVolume.
        if (previewShowing != active) {
            previewShowing = active;
            if (previewShowing) {
                hideVolumeWave();
            }
        }
    }

    @Override
    public void setVideoPreview(final VideoPreview preview) {
        // Posted to previewLayout so the work runs on the UI thread; the preview must be a View,
        // since it is cast to be added at full size, and setZOrderMediaOverlay(true) lets a
        // SurfaceView sit above another media surface in the window.
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                if (preview instanceof SurfaceView) {
                    ((SurfaceView) preview).setZOrderMediaOverlay(true);
                }
                previewLayout.setVisibility(VISIBLE);
                previewLayout.addView((View) preview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                previewDisplay.setVisibility(VISIBLE);
                setPreviewActive(true);
            }
        });
    }

    @Override
    public void removeVideoPreview() {
        // Empties the container and clears previewShowing, so later setVolume calls can show the
        // wave again; previewDisplay keeps its visibility.
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                previewLayout.removeAllViews();
                previewLayout.setVisibility(GONE);
                setPreviewActive(false);
            }
        });
    }

    @Override
    public void showPreview() {
        // Name and time are cleared here; showPreviewForStudent then fills the name and the clock
        // fills the time.
        show2();
        nameText.setText("");
        timeText.setText("");
        setShowing(true);
    }

    @Override
    public void hidePreview() {
        hide2();
        setShowing(false);
    }

    @Override
    public void setName(String name) {
        nameText.setText(name);
    }

    @Override
    public void setTime(String time) {
        timeText.setText(time);
    }

    @Override
    public void setVolume(int value) {
        // With a live surface the wave stays hidden; otherwise the value becomes a height
        // fraction, e.g. 45 gives 0.45f.
        if (previewShowing) {
            hideVolumeWave();
        } else {
            showVolumeWave(value);
        }
    }

    @Override
    public void setPreviewVisible(boolean visible) {
        // 当不可见的时候设置VideoPreviewLayout尺寸为1x1
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
        if (visible) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // The container stays VISIBLE with its child surface kept; only its size shrinks.
            lp.width = 1;
            lp.height = 1;
        }
        previewLayout.setLayoutParams(lp);
    }

    private void showVolumeWave(int volume) {
        volumeWave.setVisibility(VISIBLE);
        volumeWave.startWave();
        volumeWave.setWaveHeight(volume / 100.0f);
    }

    private void hideVolumeWave() {
        volumeWave.stopWave();
        volumeWave.setVisibility(GONE);
    }

    @Override
    protected void onShowingChanged(boolean showing) {
        refreshLayout();
    }

    @Override
    protected void onScreenOrientationChanged(ScreenOrientation screenOrientation) {
        // refreshLayout runs before landscape forces the display visible, and the preview is
        // restored to full size in both orientations, undoing an earlier 1x1 from
        // setPreviewVisible(false).
        refreshLayout();
        if (screenOrientation == ScreenOrientation.Landscape) {
            showPreviewDisplay();
            setLeftButton(R.drawable.lc_app_action_close);
        } else {
            setLeftButton(R.drawable.lc_app_action_mini);
        }
        setPreviewVisible(true);
    }

    @Override
    protected void onAppSlotChanged(AppSlot appSlot) {
        // Only outside the Main slot can the display be tapped to become main.
        previewDisplay.setClickable(appSlot != AppSlot.Main);
        refreshLayout();
    }

    @Override
    protected void onCloseClicked() {
        // Landscape close stops the camera and sets (false, true, false), the state refreshLayout
        // picks when the camera can open but is not previewing; portrait close only hides the
        // display and matches refreshLayout's hidden-display state (false, false, true).
        if (getScreenOrientation() == ScreenOrientation.Landscape) {
            updateButtons(false, true, false);
            presenter.stopPreview();
        } else {
            updateButtons(false, false, true);
            hidePreviewDisplay();
        }
    }

    @Override
    protected void onShowLeftClicked() {
        // Opens the camera; the presenter ignores this while no view is attached.
        presenter.startPreview();
    }

    @Override
    protected void onShowRightClicked() {
        // Reverses the portrait close, giving the same state refreshLayout picks for a visible
        // display.
        updateButtons(true, false, false);
        showPreviewDisplay();
    }

    private void showPreviewDisplay() {
        previewDisplay.setVisibility(VISIBLE);
    }

    private void hidePreviewDisplay() {
        previewDisplay.setVisibility(GONE);
    }

    private boolean isPreviewDisplayVisible() {
        return previewDisplay.getVisibility() == VISIBLE;
    }

    @Override
    public void refreshLayout() {
        // The Main slot gets no buttons. In landscape presenter.isPreviewing() is checked before
        // presenter.isCameraOpen(); e.g. a camera that can open but is closed gives (false, true,
        // false). In portrait only the display's visibility matters.
        if (getAppSlot() == AppSlot.Main) {
            updateButtons(false, false, false);
        } else {
            if (getScreenOrientation() == ScreenOrientation.Landscape) {
                if (presenter.isPreviewing()) {
                    updateButtons(true, false, false);
                } else if (presenter.isCameraOpen()) {
                    updateButtons(false, true, false);
                } else {
                    updateButtons(false, false, false);
                }
            } else {
                if (isPreviewDisplayVisible()) {
                    updateButtons(true, false, false);
                } else {
                    updateButtons(false, false, true);
                }
            }
        }
    }
}
