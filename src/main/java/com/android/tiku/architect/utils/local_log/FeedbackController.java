package com.android.tiku.architect.utils.local_log;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.utils.UserHelper;
import com.zaltenex.ghost.network.http.BaseUrlInterceptor;
import com.zaltenex.hqbase.feedback.Feedback;
import com.zaltenex.hqbase.feedback.FeedbackCallback;
import com.zaltenex.hqbase.feedback.FeedbackListener;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends feedback, crash reports and log files to the feedback server as a multipart POST. It is
 * also the listener of the base library's Feedback, which asks for all local logs.
 */
public class FeedbackController implements FeedbackListener {
    private static final String TAG = "FeedbackController";
    private static final MediaType ZIP = MediaType.parse("application/zip");
    private static final FeedbackController instance = new FeedbackController();

    private String appId;
    private String url;
    private String channel;
    private String platform;
    private String versionCode;
    private String versionName;
    private String deviceInfo;
    private OkHttpClient client;

    public static FeedbackController getInstance() {
        return instance;
    }

    /**
     * @param client the client to post with; null makes one of its own (the app's HttpUtils is
     *               not set up yet when the crash handler is initialised)
     */
    public void init(String appId, String url, String channel, String platform, String versionCode,
                     String versionName, String deviceInfo, OkHttpClient client) {
        this.appId = appId;
        this.url = url;
        this.channel = channel;
        this.platform = platform;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.deviceInfo = deviceInfo;
        this.client = client != null ? client : new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new BaseUrlInterceptor())
                .build();
        Feedback.setListener(this);
    }

    /**
     * Posts the feedback and, if filePath names an existing file, that file; blocks until the
     * server answers.
     *
     * @return whether the server accepted it
     * @throws IOException when the post cannot be made or gets no answer
     */
    public boolean feedback(String content, String filePath, String userName, long uid,
                            FeedbackLogLevelEnum level) throws IOException {
        return post("", content, filePath, userName, uid, level);
    }

    /**
     * Posts on a background thread, without a file, and tells the crash handler (if any) when
     * it is done so that it can let the process end.
     */
    public void feedbackAsync(final String title, final String content, final String userName,
                              final long uid, final FeedbackLogLevelEnum level,
                              final CrashHandler crashHandler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    sent = post(title, content, null, userName, uid, level);
                } catch (IOException e) {
                    LocalLog.e(TAG, "feedback post failed", e);
                }
                if (crashHandler != null) {
                    crashHandler.onFeedbackFinished(sent);
                }
            }
        }, "feedback");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Zips every local log file and uploads it; the answer goes to the callback.
     */
    @Override
    public void onUploadAllLogs(final FeedbackCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    File dir = LocalLog.getLogDir();
                    File[] logs = dir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return file.isFile() && !file.getName().endsWith(".zip");
                        }
                    });
                    File zip = new File(dir, "all_logs.zip");
                    ZipUtils.compress(logs, zip);
                    BaseApplication app = BaseApplication.getInstance();
                    User user = app != null ? UserHelper.getUser(app) : null;
                    sent = post("Upload all logs", "", zip.getAbsolutePath(),
                            user != null ? user.Name : "", user != null ? user.Id : 0,
                            FeedbackLogLevelEnum.FEEDBACK);
                } catch (IOException e) {
                    LocalLog.e(TAG, "upload all logs failed", e);
                }
                callback.onResult(sent);
            }
        }, "feedback-logs");
        thread.setDaemon(true);
        thread.start();
    }

    private boolean post(String title, String content, String filePath, String userName, long uid,
                         FeedbackLogLevelEnum level) throws IOException {
        if (url == null || client == null) {
            throw new IOException("FeedbackController is not initialised");
        }
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("appid", valueOf(appId))
                .addFormDataPart("channel", valueOf(channel))
                .addFormDataPart("platform", valueOf(platform))
                .addFormDataPart("version_code", valueOf(versionCode))
                .addFormDataPart("version_name", valueOf(versionName))
                .addFormDataPart("device_info", valueOf(deviceInfo))
                .addFormDataPart("title", valueOf(title))
                .addFormDataPart("content", valueOf(content))
                .addFormDataPart("user_name", valueOf(userName))
                .addFormDataPart("uid", String.valueOf(uid))
                .addFormDataPart("level", String.valueOf(level.getValue()));
        if (filePath != null) {
            File file = new File(filePath);
            if (file.isFile()) {
                body.addFormDataPart("file", file.getName(), RequestBody.create(ZIP, file));
            }
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        Response response = client.newCall(request).execute();
        try {
            LocalLog.i(TAG, "feedback " + level + " answered " + response.code());
            return response.isSuccessful();
        } finally {
            response.close();
        }
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }
}
