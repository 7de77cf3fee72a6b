package com.android.tiku.architect.utils.local_log;

import android.content.Context;

import com.android.tiku.architect.utils.DeviceUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Catches uncaught exceptions: writes the crash (time, device info, stack trace) to the local
 * crash file, hands it to the listener to send, waits a little for the send to finish and then
 * lets the previous handler end the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /** How long a crash waits for the report to be sent. */
    private static final long SEND_WAIT_SECONDS = 5;
    private static final CrashHandler instance = new CrashHandler();

    public interface OnCrashListener {
        /** Send the crash report; call crashHandler.onFeedbackFinished when done. */
        void onSendCrashInfoToServer(String crashInfo, CrashHandler crashHandler);

        /** Count the crash; classtag is the class name of the exception. */
        void onSendStat(String classtag);
    }

    private String crashFilePath;
    private Context context;
    private OnCrashListener listener;
    private Thread.UncaughtExceptionHandler nextHandler;
    private volatile CountDownLatch sendLatch;

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * @param crashFilePath file the crash reports are appended to
     * @param nextHandler   handler that ends the process after a crash; null means the one
     *                      installed before this (kept over repeated inits)
     */
    public void init(String crashFilePath, Thread.UncaughtExceptionHandler nextHandler,
                     Context context, OnCrashListener listener) {
        this.crashFilePath = crashFilePath;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (nextHandler != null) {
            this.nextHandler = nextHandler;
        } else if (current != this) {
            this.nextHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String crashInfo = buildCrashInfo(thread, ex);
            LocalLog.e(TAG, "uncaught exception in " + thread.getName(), ex);
            saveCrashInfo(crashInfo);
            if (listener != null) {
                listener.onSendStat(ex.getClass().getName());
                sendLatch = new CountDownLatch(1);
                listener.onSendCrashInfoToServer(crashInfo, this);
                sendLatch.await(SEND_WAIT_SECONDS, TimeUnit.SECONDS);
            }
        } catch (Throwable t) {
            LocalLog.e(TAG, "crash handling failed", t);
        }
        if (nextHandler != null) {
            nextHandler.uncaughtException(thread, ex);
        } else {
            // Android always has a previous handler (it ends the process); a plain JVM has none
            // and only prints the exception.
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace();
        }
    }

    /**
     * Called by the sender when the crash report has been sent (or has failed).
     */
    public void onFeedbackFinished(boolean sent) {
        LocalLog.i(TAG, "crash report sent: " + sent);
        CountDownLatch latch = sendLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    private String buildCrashInfo(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        StringBuilder info = new StringBuilder();
        info.append("time: ")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .append('\n')
                .append("thread: ").append(thread.getName()).append('\n');
        if (context != null) {
            info.append("device: ").append(DeviceUtils.collectDeviceInfo(context)).append('\n');
        }
        info.append(trace);
        return info.toString();
    }

    private void saveCrashInfo(String crashInfo) {
        if (crashFilePath == null) {
            return;
        }
        FileWriter writer = null;
        try {
            File file = new File(crashFilePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            writer = new FileWriter(file, true);
            writer.write(crashInfo);
            writer.write('\n');
        } catch (IOException e) {
            LocalLog.e(TAG, "cannot write crash file " + crashFilePath, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
