/*
 * Uploads local image files to a whiteboard slide endpoint one at a time and queues further
 * requests in arrival order. upload() starts an UploadTask at once when none is running. Otherwise
 * it appends the path and its listener to two parallel lists that must stay aligned by index. Each
 * task posts a multipart form on the AsyncTask background thread, then reports to its listener and
 * calls uploadNext(), which starts the head of the queue or clears uploadTask. upload() and
 * uploadNext() are synchronized on the uploader, which guards uploadTask and both lists.
 */
package com.zaltenex.liveclass.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zaltenex.ghost.network.http.HttpMultipartRequest;
import com.zaltenex.ghost.utils.FileUtils;
import com.zaltenex.ghost.utils.HashUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImageUploader {
    private long presenterId;
    private long channelId;
    private long subChannelId;
    private UploadTask uploadTask;
    private List<String> pendingPaths = new LinkedList<>();
    private List<Listener> pendingListeners = new LinkedList<>();

    public ImageUploader(long presenterId, long channelId, long subChannelId) {
        this.presenterId = presenterId;
        this.channelId = channelId;
        this.subChannelId = subChannelId;
    }

    /**
     * Paths for which getFileInfo returns null are dropped without calling the listener. Only
     * queued paths are checked for duplicates, so the path of the running task can still be queued
     * again. A dropped duplicate's listener is never called.
     */
    public synchronized void upload(String localPath, Listener listener) {
        boolean available = (FileUtils.getFileInfo(localPath) != null);
        if (!available) {
            return;
        }
        // 已在等待列表中的路径不重复上传
        for (String pendingPath : pendingPaths) {
            if (pendingPath.compareTo(localPath) == 0) {
                return;
            }
        }
        // 空闲直接上传,否则加入等待列表
        if (uploadTask == null) {
            uploadTask = new UploadTask(this, presenterId, channelId, subChannelId, localPath, listener);
            uploadTask.execute();
        } else {
            // Path and listener are appended together, so index i of both lists always refers to
            // the same request.
            pendingPaths.add(localPath);
            pendingListeners.add(listener);
        }
    }

    /**
     * Removing index 0 from both lists keeps each listener paired with its path. Setting
     * uploadTask to null when the queue is empty is what lets the next upload() start a task
     * directly.
     */
    private synchronized void uploadNext() {
        if (pendingPaths.size() > 0) {
            String localPath = pendingPaths.remove(0);
            Listener l = pendingListeners.remove(0);

            uploadTask = new UploadTask(this, presenterId, channelId, subChannelId, localPath, l);
            uploadTask.execute();
        } else {
            uploadTask = null;
        }
    }

    /**
     * Static and holding only a WeakReference, so a task does not keep the uploader reachable. If
     * the uploader has been collected, the result is still reported but the queue stops advancing.
     */
    private static class UploadTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<ImageUploader> uploaderRef;
        private long presenterId;
        private long channelId;
        private long subChannelId;
        private String imagePath;
        private Listener listener;
        private String uploadedPath;


        public UploadTask(ImageUploader uploader, long presenterId, long channelId, long subChannelId, String imagePath, Listener listener) {
            this.uploaderRef = new WeakReference<>(uploader);
            this.presenterId = presenterId;
            this.channelId = channelId;
            this.subChannelId = subChannelId;
            this.imagePath = imagePath;
            this.listener = listener;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleResult(aVoid);
        }

        /**
         * Runs on the main thread via onPostExecute. A non-empty uploadedPath means success, and
         * null covers every failure in uploadImage. The listener is told before uploadNext()
         * starts the next file.
         */
        protected void handleResult(Void aVoid) {
            if (!TextUtils.isEmpty(uploadedPath)) {
                listener.onSuccess(imagePath, uploadedPath);
            } else {
                listener.onFailure(imagePath, "上传失败");
            }

            ImageUploader imageUploader = uploaderRef.get();
            if (imageUploader != null) {
                imageUploader.uploadNext();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return uploadImage(params);
        }

        /**
         * Always returns null, so the result travels through the uploadedPath field instead.
         * uploadedPath stays null, which is reported as a failure, when the MD5 is empty, file
         * info is missing, send() throws or returns null, or the response lacks slide_path=.
         */
        protected Void uploadImage(Void... params) {
            String md5 = HashUtils.fileMd5(imagePath);
            if (!TextUtils.isEmpty(md5)) {
                String[] fileInfos = FileUtils.getFileInfo(imagePath);
                if (fileInfos != null) {
                    // inside params
                    List<String[]> finalParams = new ArrayList<>();
                    String[] p1 = new String[2];
                    p1[0] = "channel_id";
                    p1[1] = "" + channelId;

                    String[] p2 = new String[2];
                    p2[0] = "subchannel_id";
                    p2[1] = "" + subChannelId;

                    String[] p3 = new String[2];
                    p3[0] = "md5";
                    p3[1] = md5;

                    String[] p4 = new String[2];
                    p4[0] = "presenter_id";// 表明上传者的id
                    p4[1] = "" + presenterId;

                    String[] p5 = new String[2];
                    p5[0] = "session_id";// 本次上传的会话id
                    // Combines the presenter id with the send time, e.g. presenter 42 at
                    // millisecond 123456 gives 42_123456.
                    p5[1] = presenterId+"_" + System.currentTimeMillis();

                    finalParams.add(p1);
                    finalParams.add(p2);
                    finalParams.add(p3);
                    finalParams.add(p4);
                    finalParams.add(p5);

                    // files
                    List<String[]> files = new ArrayList<>();
                    // One file part: the form field name, the two values from getFileInfo, and the
                    // local path to read.
                    String[] ps = new String[4];
                    ps[0] = "whiteboard";
                    ps[1] = fileInfos[0];
                    ps[2] = fileInfos[1];
                    ps[3] = imagePath;
                    files.add(ps);

                    HttpMultipartRequest postMethod = new HttpMultipartRequest(
                            "https://upload.example/whiteboard/servlet/whiteboard/SlideUpload", finalParams, files);
                    byte[] uploadRet = null;
                    try {
                        uploadRet = postMethod.send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (uploadRet != null) {
                        String ret = new String(uploadRet);
                        Log.d("UPLOADER", "image upload ret " + ret);

                        // 开始解析数据
                        if (ret.indexOf("slide_path=") >= 0) {
                            // Removes the marker from the whole response, e.g. a body of
                            // slide_path=/a/b.png yields /a/b.png.
                            uploadedPath = ret.replace("slide_path=", "");
                        }
                    } else {
                        Log.d("UPLOADER", "upload fail " + imagePath);
                    }
                }
            }
            return null;
        }
    }

    public interface Listener {
        void onSuccess(String path, String uploadedPath);

        void onFailure(String path, String reason);
    }
}
