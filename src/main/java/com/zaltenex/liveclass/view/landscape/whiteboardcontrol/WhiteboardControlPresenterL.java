/*
 * Relays tool actions from the landscape whiteboard view to WhiteboardService, and feeds service
 * and event-bus state back to that view. It caches undo, redo, thumbnail visibility and the set of
 * uploading paths, so a view attached later, or attached again, is brought up to date in
 * attachView. Each push to the view checks for null, because callbacks and uploads can finish
 * while no view is attached. Both RxBus subscriptions end at destroySignal, and onDestroy
 * unregisters the whiteboard listener, so the presenter must be destroyed to stop receiving
 * events.
 */
package com.zaltenex.liveclass.view.landscape.whiteboardcontrol;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.FileUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.OnWhiteboardThumbVisibleEvent;
import com.zaltenex.liveclass.flow.message.permission.WhiteboardPermissionChangedEvent;
import com.zaltenex.liveclass.flow.service.course.CourseService;
import com.zaltenex.liveclass.util.ImageUploader;
import com.zaltenex.whiteboard.WhiteboardListener;
import com.zaltenex.whiteboard.WhiteboardListenerImpl;
import com.zaltenex.whiteboard.WhiteboardService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Passes the landscape whiteboard tools to the whiteboard service and the service's state back
 * to the tools: permissions, undo and redo, requests for text. Images become pages after they are
 * uploaded (ImageUploader); the loading spinner shows while any upload runs.
 */
public class WhiteboardControlPresenterL extends RxPresenter implements WhiteboardControlContractL.Presenter {

    private WhiteboardControlContractL.View view;
    private WhiteboardService whiteboardService;
    private WhiteboardListener whiteboardListener;
    private CourseService courseService;
    private ImageUploader imageUploader;

    /**
     * These hold the last states from the whiteboard listener and the thumbnail event, kept for
     * attachView.
     */
    private boolean canUndo = false;
    private boolean canRedo = false;
    private boolean thumbVisible = false;
    /**
     * Local images being uploaded.
     */
    private Set<String> uploadingPaths = new HashSet<>();

    public WhiteboardControlPresenterL(WhiteboardService whiteboardService, CourseService courseService) {
        this.whiteboardService = whiteboardService;
        this.courseService = courseService;

        whiteboardListener = new WhiteboardListenerImpl() {
            @Override
            public void onUndoRedoChanged(boolean undoEnabled, boolean redoEnabled) {
                canUndo = undoEnabled;
                canRedo = redoEnabled;
                if (view != null) {
                    view.setUndoEnabled(canUndo);
                    view.setRedoEnabled(canRedo);
                }
            }

            @Override
            public void onTextInputRequest(String key, int mode, String text) {
                if (view != null) {
                    view.showInputDialog(key, mode, text);
                }
            }
        };
        // The listener is registered for the presenter's whole life, not per view; onDestroy
        // removes it.
        this.whiteboardService.addListener(whiteboardListener);

        // observeOn moves delivery to the main thread before the view is touched. Permissions are
        // not cached here, so any sent while no view is attached are dropped.
        RxBus.getDefault().toObservable(WhiteboardPermissionChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WhiteboardPermissionChangedEvent>() {
                    @Override
                    public void call(WhiteboardPermissionChangedEvent event) {
                        if (view != null) {
                            view.applyPermissions(event.getPermissions());
                        }
                    }
                });

        // The thumbnails cover the tools, so the tools hide while they show.
        RxBus.getDefault().toObservable(OnWhiteboardThumbVisibleEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnWhiteboardThumbVisibleEvent>() {
                    @Override
                    public void call(OnWhiteboardThumbVisibleEvent event) {
                        // The value is stored even with no view, so attachView can restore it.
                        thumbVisible = event.getThumbVisible();
                        if (view != null) {
                            view.setToolsVisible(!thumbVisible);
                        }
                    }
                });
    }

    /**
     * The view applies the current permissions itself when created; the undo, redo, tools and
     * loading state known here are pushed at once.
     */
    @Override
    public void attachView(WhiteboardControlContractL.View view) {
        this.view = view;
        view.setUndoEnabled(canUndo);
        view.setRedoEnabled(canRedo);
        view.setToolsVisible(!thumbVisible);
        // An upload started under an earlier view may still be running, so the spinner is restored
        // from the set.
        view.setLoadingVisible(!uploadingPaths.isEmpty());
    }

    @Override
    public void detachView() {
        if (view != null) {
            // Hides the spinner on the leaving view; uploads keep going, and their results still
            // reach the service.
            view.setLoadingVisible(false);
        }
        view = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        whiteboardService.removeListener(whiteboardListener);
        whiteboardListener = null;
    }

    @Override
    public void setMode(int mode) {
        whiteboardService.setMode(mode);
    }

    @Override
    public void setColor(int color) {
        whiteboardService.setColor(color);
    }

    @Override
    public void setDrawingType(int drawingType) {
        whiteboardService.setDrawingType(drawingType);
    }

    @Override
    public void undo() {
        whiteboardService.undo();
    }

    @Override
    public void redo() {
        whiteboardService.redo();
    }

    @Override
    public void addBlankPage() {
        whiteboardService.addBlankPage();
    }

    /**
     * Unreadable files and files already uploading are skipped; a failed upload is told with a
     * toast.
     */
    @Override
    public void addImagePages(List<String> localPaths) {
        if (localPaths == null) {
            return;
        }
        // The uploader is created on first use from the course service's uid, sid and ssid, then
        // reused for all later batches.
        if (imageUploader == null) {
            imageUploader = new ImageUploader(courseService.getMyUid(), courseService.getSid(),
                    courseService.getSsid());
        }
        for (String path : localPaths) {
            // A path without file info is skipped before it can enter the set. HashSet.add returns
            // false for a path already present, so a second request for an image still uploading
            // is skipped; for example, paths [a, a] start one upload.
            if (FileUtils.getFileInfo(path) == null || !uploadingPaths.add(path)) {
                continue;
            }
            imageUploader.upload(path, new ImageUploader.Listener() {
                @Override
                public void onSuccess(String path, String uploadedPath) {
                    // The path is removed first, hiding the spinner if it was the last upload,
                    // then the uploaded image is added as a page.
                    onUploadDone(path);
                    whiteboardService.addImagePage(uploadedPath);
                }

                @Override
                public void onFailure(String path, String reason) {
                    onUploadDone(path);
                    if (view != null) {
                        // The reason is appended to a fixed prefix; with no view attached, the
                        // failure is not shown.
                        view.showToast("图片" + reason);
                    }
                }
            });
        }
        if (view != null) {
            // The spinner shows while at least one upload runs; if every path was skipped and none
            // was running, it is hidden.
            view.setLoadingVisible(!uploadingPaths.isEmpty());
        }
    }

    @Override
    public void submitText(String key, String text, int mode) {
        whiteboardService.submitText(key, text, mode);
    }

    private void onUploadDone(String path) {
        uploadingPaths.remove(path);
        // Only the last upload to finish hides the spinner; with two running, the first to end
        // leaves it shown.
        if (view != null && uploadingPaths.isEmpty()) {
            view.setLoadingVisible(false);
        }
    }
}
