/*
 * Controls this student's camera stream and tracks whether the class allows it. Two bus events set
 * permission: leaving the platform clears it, and key 5 in a class-permission map sets it. From
 * permission and class state, updateCameraState derives canOpenCamera and the CameraState, stops
 * the stream when access is lost and posts change events. Open, close and switch requests come as
 * bus events or direct calls. An orientation change restarts an open camera with the new frame
 * size.
 */
package com.zaltenex.liveclass.flow.component;

import com.duowan.mobile.Constant;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.AppId;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.message.OnScreenOrientationChangedEvent;
import com.zaltenex.liveclass.flow.message.camera.OnCameraPermissionChangedEvent;
import com.zaltenex.liveclass.flow.message.camera.OnCameraStateChangedEvent;
import com.zaltenex.liveclass.flow.message.camera.SetCameraOpenEvent;
import com.zaltenex.liveclass.flow.message.camera.SwitchCameraEvent;
import com.zaltenex.liveclass.flow.message.suite.OnClassPermissionChangedEvent;
import com.zaltenex.liveclass.flow.message.suite.OnPlatformStudentChangedEvent;
import com.zaltenex.liveclass.flow.service.media.MediaService;
import com.zaltenex.liveclass.flow.service.yysdk.YYService;
import com.zaltenex.liveclass.model.CameraState;
import com.zaltenex.liveclass.model.ClassState;
import com.yyproto.outlet.IMediaVideo;

import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CameraComponent extends ClassStateComponent {

    /**
     * Starts as Portrait and changes only on OnScreenOrientationChangedEvent; startCamera reads it
     * to choose the frame size.
     */
    private ScreenOrientation orientation = ScreenOrientation.Portrait;

    /**
     * Changed only through setPermitted, which recomputes the camera state when the value changes.
     */
    private boolean permitted = false;

    /**
     * Derived in updateCameraState: true only while the class is On and permitted is true.
     */
    private boolean canOpenCamera = false;

    /**
     * None until updateCameraState, startCamera or stopCamera sets it to Open, Close or Disable.
     */
    private CameraState cameraState = CameraState.None;

    @Override
    protected void onInit() {
        super.onInit();

        // 监听屏幕方向变化
        RxBus.getDefault().toObservable(OnScreenOrientationChangedEvent.class)
                .takeUntil(getDestroyObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleOrientationChanged((OnScreenOrientationChangedEvent)o);
                    }
                    public void handleOrientationChanged(OnScreenOrientationChangedEvent event) {
                        orientation = event.getOrientation();
                        // Restarting only an open camera applies the new frame size; stopCamera
                        // then startCamera ends back at Open and posts no event.
                        if (isCameraOpen()) {
                            stopCamera();
                            startCamera();
                        }
                    }
                });

        // 监听上台学生变化
        RxBus.getDefault().toObservable(OnPlatformStudentChangedEvent.class)
                .takeUntil(getDestroyObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handlePlatformStudentChanged((OnPlatformStudentChangedEvent)o);
                    }
                    public void handlePlatformStudentChanged(OnPlatformStudentChangedEvent event) {
                        List<Integer> studentIds = event.getStudentIds();
                        // Only the first id in the list counts as being on the platform, and a
                        // null or empty list means off; the Integer is unboxed and widened to long
                        // to compare with the uid.
                        boolean stand = (studentIds != null && studentIds.size() > 0
                                && studentIds.get(0) == getMyUid());
                        // Only leaving the platform clears permission; being on it grants nothing,
                        // which comes only from the permission event.
                        if (!stand) {
                            // 学生下台时，音视频自动权限取消
                            setPermitted(false);
                        }
                    }
                });

        // 监听音视频权限变化
        RxBus.getDefault().toObservable(OnClassPermissionChangedEvent.class)
                .takeUntil(getDestroyObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleClassPermissionChanged((OnClassPermissionChangedEvent)o);
                    }
                    public void handleClassPermissionChanged(OnClassPermissionChangedEvent event) {
                        Map<Integer, Boolean> permissions = event.getPermissions();
                        // Only key 5 of the map is read; events without it leave permission
                        // unchanged.
                        if (permissions.containsKey(5)) {
                            setPermitted(permissions.get(5));
                        }
                    }
                });

        // 监听开关摄像头请求
        RxBus.getDefault().toObservable(SetCameraOpenEvent.class)
                .takeUntil(getDestroyObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleCameraOpen((SetCameraOpenEvent)o);
                    }
                    public void handleCameraOpen(SetCameraOpenEvent event) {
                        // Requests go through openCamera and closeCamera, so a request that
                        // changes nothing posts no event.
                        if (event.getCameraOpen()) {
                            openCamera();
                        } else {
                            closeCamera();
                        }
                    }
                });

        // 监听切换摄像头请求
        RxBus.getDefault().toObservable(SwitchCameraEvent.class)
                .takeUntil(getDestroyObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleSwitchCamera((SwitchCameraEvent)o);
                    }
                    public void handleSwitchCamera(SwitchCameraEvent event) {
                        toggleCamera();
                    }
                });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    @Override
    protected void onClassStateChanged(ClassState classState) {
        // Each class-state change recomputes canOpenCamera; leaving On disables the camera and
        // stops an open stream.
        updateCameraState();
    }

    // -----------------------------------------------------------------------

    public boolean isCanOpenCamera() {
        return canOpenCamera;
    }

    public boolean isCameraOpen() {
        return cameraState == CameraState.Open;
    }

    /**
     * Always returns true, even when the chosen open or close changed nothing.
     */
    public boolean toggleCamera() {
        if (isCameraOpen()) {
            closeCamera();
        } else {
            openCamera();
        }
        return true;
    }

    public boolean openCamera() {
        // The event is posted only when startCamera changed state; opening an already open camera,
        // or one the class does not allow (isCanOpenCamera), returns false silently.
        if (canOpenCamera && startCamera()) {
            RxBus.getDefault().post(new OnCameraStateChangedEvent(cameraState));
            return true;
        }
        return false;
    }

    // 启动摄像头
    public boolean startCamera() {
        // 只有没打开才能重新开启
        if (!isCameraOpen()) {
            // The permission check is in openCamera; callers of startCamera directly, such as the
            // orientation restart, skip it.
            IMediaVideo mediaVideo = ((YYService) getService(ServiceType.YY)).getMediaService();
            // The two branches differ only in the order of the first two arguments, 640 and 480.
            if (orientation == ScreenOrientation.Portrait) {
                // 竖屏
                mediaVideo.videoLivePrepareCustom(640, 480, 15, 800,
                        0, Constant.CameraType.FACING_FRONT, Constant.RotationAngle.ROTATION_0);
            } else {
                // 横屏
                mediaVideo.videoLivePrepareCustom(480, 640, 15, 800,
                        0, Constant.CameraType.FACING_FRONT, Constant.RotationAngle.ROTATION_0);
            }
            // The state is set only after the video calls return, and no event is posted here;
            // openCamera posts it.
            mediaVideo.videoLiveStart(AppId.VIDEO_APP_ID);
            cameraState = CameraState.Open;

            return true;
        }
        return false;
    }

    // -----------------------------------------------------------------------

    public boolean closeCamera() {
        // Has no permission or class-state check, so it closes an open camera in any state.
        if (stopCamera()) {
            RxBus.getDefault().post(new OnCameraStateChangedEvent(cameraState));
            return true;
        }
        return false;
    }

    // 关闭摄像头
    private boolean stopCamera() {
        // 只有开启时才能关闭
        if (isCameraOpen()) {

            IMediaVideo mediaVideo = ((YYService) getService(ServiceType.YY)).getMediaService();
            // Stops, then closes: the reverse of prepare, then start, in startCamera.
            mediaVideo.videoLiveStop(AppId.VIDEO_APP_ID);
            mediaVideo.videoLiveClose();
            // Close rather than Disable; only updateCameraState sets Disable.
            cameraState = CameraState.Close;

            return true;
        }
        return false;
    }

    // -----------------------------------------------------------------------

    // 权限改变
    private void setPermitted(boolean permitted) {
        // Ignoring equal values avoids recomputing state and posting events for repeated
        // permission messages.
        if (this.permitted != permitted) {
            this.permitted = permitted;
            updateCameraState();
        }
    }

    private void updateCameraState() {
        // 摄像头可否打开
        boolean canOpen = canOpenCamera;
        // canOpen holds the previous value, compared after recomputing so
        // OnCameraPermissionChangedEvent is posted only on a change.
        ClassState currentClassState = getClassState();
        if (currentClassState != ClassState.On) {
            canOpenCamera = false;
        } else {
            canOpenCamera = permitted;
        }
        if (canOpen != canOpenCamera) {
            // 发送变化通知
            CLog.i("LC:CameraComponent", "updateCanOpenCamera " + canOpenCamera);
            RxBus.getDefault().post(new OnCameraPermissionChangedEvent(canOpenCamera));
        }
        CameraState previousState = cameraState;
        // While allowed, an open camera stays Open and any other state, None or Disable, becomes
        // Close.
        if (canOpenCamera) {
            // 可开 - 根据摄像头状态判断
            if (isCameraOpen()) {
                cameraState = CameraState.Open;
            } else {
                cameraState = CameraState.Close;
            }
        } else {
            // 不可开
            if (isCameraOpen()) {
                // 没有权限时停止直播
                MediaService mediaService = (MediaService)getService(ServiceType.Media);
                mediaService.stopLive();
            }
            cameraState = CameraState.Disable;
        }

        // 状态改变通知
        if (previousState != cameraState) {
            // Example: with the camera Open, the class goes After; canOpenCamera turns from true
            // to false and posts a permission event, the stream stops, and Open becomes Disable,
            // which posts a state event.
            RxBus.getDefault().post(new OnCameraStateChangedEvent(cameraState));
        }
    }
}
