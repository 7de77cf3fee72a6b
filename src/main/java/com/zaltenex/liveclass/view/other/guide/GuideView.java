/*
 * Shows guide types requested by the presenter one at a time. Each appears either as a target
 * dialog that circles a point and places text near it, or as a full-screen dialog with a fixed
 * layout. Requests go into pendingGuides, and when no dialog is visible showNextGuide walks the
 * queue and tries each type. Both dialogs register this class as their callback, so handleDismiss
 * moves on to the next entry. A type whose orientation or anchor view doesn't fit is removed, not
 * retried. Each dialog is built lazily once and reused, with its content reset before every show.
 */
package com.zaltenex.liveclass.view.other.guide;

import android.view.View;

import com.zaltenex.ghost.utils.DisplayUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.widget.guide.FullScreenGuideDialog;
import com.zaltenex.ghost.widget.guide.GuideDialog;
import com.zaltenex.ghost.widget.guide.TargetGuideDialog;
import com.zaltenex.liveclass.LiveClassActivity;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.data.Orientation;
import com.zaltenex.liveclass.flow.message.SetControlBarVisibleEvent;
import com.zaltenex.liveclass.flow.message.ui.UpdatePopupVisibleEvent;
import com.zaltenex.liveclass.view.ViewLayout;
import com.zaltenex.liveclass.view.app.AppLayout;
import com.zaltenex.liveclass.view.app.AppSlot;

import java.util.ArrayList;
import java.util.List;

public class GuideView
        implements GuideDialog.Callback, GuideContract.View {

    private LiveClassActivity activity;

    private TargetGuideDialog targetDialog;

    private FullScreenGuideDialog fullScreenDialog;

    protected GuideContract.Presenter presenter;

    /**
     * FIFO queue of requested types; it may hold duplicates and entries waiting behind a visible
     * dialog.
     */
    private List<GuideType> pendingGuides = new ArrayList<>();

    public GuideView(LiveClassActivity activity) {
        this.activity = activity;
    }

    public void setPresenter(GuideContract.Presenter presenter) {
        // Must run before destroy and before any Switch guide, since both use presenter; it also
        // registers this view so the presenter can send requests.
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void destroy() {
        // Detaches first so no new requests arrive, then clears the queue before dismissing, so if
        // a dismiss reaches handleDismiss there is nothing left to show.
        this.presenter.detachView();
        pendingGuides.clear();
        this.activity = null;
        if (targetDialog != null) {
            if (targetDialog.isShowing()) {
                targetDialog.dismiss();
            }
            targetDialog = null;
        }
        if (fullScreenDialog != null) {
            if (fullScreenDialog.isShowing()) {
                fullScreenDialog.dismiss();
            }
            fullScreenDialog = null;
        }
    }

    @Override
    public void showGuide(GuideType type) {
        // The queue only starts when no dialog is visible; otherwise the type waits until
        // handleDismiss runs.
        pendingGuides.add(type);
        if (!isGuideShowing()) {
            showNextGuide();
        }
    }

    @Override
    public boolean isGuideShowing() {
        return (targetDialog != null && targetDialog.isShowing())
                || (fullScreenDialog != null && fullScreenDialog.isShowing());
    }

    /**
     * Removes every entry it examines up to and including the first that shows. For example, with
     * the queue [Camera, NewMessage, Switch] in landscape, Camera fails and is removed, NewMessage
     * shows and is removed, and Switch stays. In portrait only Camera is removed. Removal happens
     * after the loop because the list can't be changed while iterating it.
     */
    private boolean showNextGuide() {
        boolean result = false;
        List<GuideType> removeList = new ArrayList<>();
        for (GuideType guide : pendingGuides) {
            removeList.add(guide);
            if (canShowGuide(guide)) {
                result = true;
                break;
            }
        }
        for (GuideType remove : removeList) {
            pendingGuides.remove(remove);
        }
        // Posted after every step, whether or not a guide went on screen.
        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
        return result;
    }

    /**
     * None, or any type without a branch, returns false, so showNextGuide drops it.
     */
    private boolean canShowGuide(GuideType type) {
        if (type == GuideType.MoreAction) {
            return showMoreActionGuide();
        } else if (type == GuideType.HandUp) {
            return showHandUpGuide();
        } else if (type == GuideType.Microphone) {
            return showMicGuide();
        } else if (type == GuideType.Camera) {
            return showCameraGuide();
        } else if (type == GuideType.Switch) {
            return showSwitchGuide();
        } else if (type == GuideType.NewMessage) {
            return showNewMessageGuide();
        }
        return false;
    }

    private boolean showMoreActionGuide() {
        boolean result = false;
        // Only in portrait and only if the anchor view exists; otherwise the guide is dropped.
        if (Orientation.isPortrait()) {
            View moreActionView = activity.findViewById(R.id.lc_p_discuss_plus_with_guide);
            if (moreActionView != null) {
                int[] locations = new int[2];
                moreActionView.getLocationInWindow(locations);
                // Horizontal center of the anchor in window coordinates; for example, x=600 and
                // width 80 give 640.
                int centerX = locations[0] + moreActionView.getWidth() / 2;
                // The circle sits 10dp above the top of the portrait input bar, measured from the
                // screen's long side. The text starts 105dp higher, with 20dp side margins.
                int bottomY =
                        ViewLayout.screenLongSide
                                - activity.getResources()
                                        .getDimensionPixelOffset(R.dimen.lc_portrait_input_height)
                                - dpToPx(10);
                showTargetGuide("点击\"加号\"<font color='#31b066'>展开更多功能</font>与老师互动",  centerX,
                        bottomY,
                        bottomY - dpToPx(105), dpToPx(20), dpToPx(20));
                result = true;
            }
        }
        return result;
    }

    /**
     * Same placement as MoreAction but measured from the control bar height; after showing, it
     * asks for the control bar to be visible.
     */
    private boolean showHandUpGuide() {
        boolean result = false;
        if (Orientation.isPortrait()) {
            View handUpView = activity.findViewById(R.id.lc_p_control_btn_hand_with_guide);
            if (handUpView != null) {
                int[] locations = new int[2];
                handUpView.getLocationInWindow(locations);
                int centerX = locations[0] + handUpView.getWidth() / 2;
                int bottomY =
                        ViewLayout.screenLongSide
                                - activity.getResources()
                                        .getDimensionPixelOffset(R.dimen.lc_portrait_control_height)
                                - dpToPx(10);
                showTargetGuide("点击举手<font color='#31b066'>通知老师</font>", centerX, bottomY,
                        bottomY - dpToPx(105), dpToPx(20), dpToPx(20));
                result = true;
                RxBus.getDefault().post(new SetControlBarVisibleEvent(true));
            }
        }
        return result;
    }

    /**
     * Same pattern as the hand-up guide, anchored on the microphone button.
     */
    private boolean showMicGuide() {
        boolean result = false;
        if (Orientation.isPortrait()) {
            View micView = activity.findViewById(R.id.lc_p_control_btn_mic_with_guide);
            if (micView != null) {
                int[] locations = new int[2];
                micView.getLocationInWindow(locations);
                int centerX = locations[0] + micView.getWidth() / 2;
                int bottomY =
                        ViewLayout.screenLongSide
                                - activity.getResources()
                                        .getDimensionPixelOffset(R.dimen.lc_portrait_control_height)
                                - dpToPx(10);
                showTargetGuide("点击<font color='#31b066'>打开</font>或<font color='#31b066'>关闭</font>麦克风",  centerX, bottomY,
                        bottomY - dpToPx(105), dpToPx(20), dpToPx(20));
                result = true;
                RxBus.getDefault().post(new SetControlBarVisibleEvent(true));
            }
        }
        return result;
    }

    /**
     * Same pattern as the hand-up guide, anchored on the camera button.
     */
    private boolean showCameraGuide() {
        boolean result = false;
        if (Orientation.isPortrait()) {
            View cameraView = activity.findViewById(R.id.lc_p_control_btn_cam_with_guide);
            if (cameraView != null) {
                int[] locations = new int[2];
                cameraView.getLocationInWindow(locations);
                int centerX = locations[0] + cameraView.getWidth() / 2;
                int bottomY =
                        ViewLayout.screenLongSide
                                - activity.getResources()
                                        .getDimensionPixelOffset(R.dimen.lc_portrait_control_height)
                                - dpToPx(10);
                showTargetGuide("点击<font color='#31b066'>打开</font>或<font color='#31b066'>关闭</font>摄像头", centerX, bottomY,
                        bottomY - dpToPx(105), dpToPx(20), dpToPx(20));
                result = true;
                RxBus.getDefault().post(new SetControlBarVisibleEvent(true));
            }
        }
        return result;
    }

    private boolean showSwitchGuide() {
        boolean result = false;
        int positionCount = presenter.getPositionCount();
        // With fewer than two positions there is no second slot, so the guide is dropped.
        if (positionCount > 1) {
            // Targets the second app slot for the current orientation and count: the circle is
            // 10dp below the slot's bottom edge, and the text top is 25dp below the circle.
            AppLayout layout = ViewLayout.layoutFor(Orientation.getOrientation(),
                    AppSlot.Second, positionCount);

            int left = layout.getLeft();
            int centerX = left + layout.getWidth() / 2;
            int top = layout.getTop();
            int bottom = top + layout.getHeight();
            int bottomY = bottom + dpToPx(10);
            int topY = bottomY + dpToPx(25);
            // In landscape the left margin reduces to landscapeHeight minus 20dp; for example,
            // with landscapeHeight 1080 and dpToPx(20) giving 60, the margin is 1020. In portrait
            // it is 20dp.
            showTargetGuide("点击小视频任意区域<font color='#31b066'>该小视频会与主显示区切换画面</font>", centerX, bottomY,
                    topY, Orientation.isLandscape() ?
                            (ViewLayout.landscapeWidth - (ViewLayout.landscapeWidth - ViewLayout.landscapeHeight))
                        - dpToPx(20) : dpToPx(20), dpToPx(20));
            result = true;
        }

        return result;
    }

    private boolean showNewMessageGuide() {
        boolean result = false;
        // Only in landscape; in portrait the guide is dropped.
        if (Orientation.isLandscape()) {
            showFullScreenGuide(R.layout.lc_chat_guide);
            result = true;
        }
        return result;
    }

    private int dpToPx(float dp) {
        return DisplayUtils.dip2px(activity, dp);
    }

    private void showTargetGuide(String title, int circleCenterX, int circleCenterY,
                                 int contentTopY, int leftMargin,
                                 int rightMargin) {
        // Created once and then reused, so the callback is set only once; title, circle and
        // content position are reset before each show.
        if (targetDialog == null) {
            targetDialog = new TargetGuideDialog(activity);
            targetDialog.setCallback(this);
        }
        targetDialog.setTitle(title);
        targetDialog.setCircleCenter(circleCenterX, circleCenterY);
        targetDialog.setContentPosition(contentTopY, leftMargin, rightMargin);
        targetDialog.show();
    }

    private void showFullScreenGuide(int layoutResId) {
        // Created once and reused; the layout is set again before each show.
        if (fullScreenDialog == null) {
            fullScreenDialog = new FullScreenGuideDialog(activity);
            fullScreenDialog.setCallback(this);
        }
        fullScreenDialog.setContentView(layoutResId);
        fullScreenDialog.show();
    }

    /** GuideDialog.Callback start **/

    @Override
    public boolean handleDismiss() {
        // Both dialogs use this as their callback, so dismissing either continues the queue;
        // returns true only if another guide went on screen.
        return showNextGuide();
    }

    /** GuideDialog.Callback end **/
}
