package com.android.tiku.architect.utils.local_log;

import android.os.Environment;
import android.util.Log;

import com.android.tiku.architect.utils.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The local log: every line goes to logcat and, once init has turned it on, is appended to a file
 * per day (yyyy-MM-dd.log) in the log folder on external storage. Feedback zips and uploads these
 * files; the crash file lives in the same folder.
 */
public class LocalLog {
    public static final String LOG_DIR_NAME = "tiku_log";
    public static final String CRASH_FILE = "crash.log";
    private static final String DEFAULT_SUFFIX = ".log";

    private static File sLogDir;
    private static String sSuffix = DEFAULT_SUFFIX;
    private static boolean sWriteToFile = false;

    /**
     * @param logDirPath  folder of the log files; null means LOG_DIR_NAME on external storage
     * @param fileSuffix  ending of the day files; null means ".log"
     * @param writeToFile whether lines are also appended to the day file
     */
    public static synchronized void init(String logDirPath, String fileSuffix, boolean writeToFile) {
        sLogDir = logDirPath != null ? new File(logDirPath) : defaultLogDir();
        sSuffix = fileSuffix != null ? fileSuffix : DEFAULT_SUFFIX;
        sWriteToFile = writeToFile;
        if (writeToFile && !sLogDir.exists() && !sLogDir.mkdirs()) {
            Log.w("LocalLog", "cannot create log folder " + sLogDir);
        }
    }

    private static File defaultLogDir() {
        return new File(Environment.getExternalStorageDirectory(), LOG_DIR_NAME);
    }

    public static synchronized File getLogDir() {
        return sLogDir != null ? sLogDir : defaultLogDir();
    }

    /**
     * The log file of one day; date as yyyy-MM-dd.
     */
    public static File getLogFilePath(String date) {
        return new File(getLogDir(), date + sSuffix);
    }

    public static void d(Object owner, String msg) {
        String tag = LogUtils.tag(owner);
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg, null);
    }

    public static void i(Object owner, String msg) {
        String tag = LogUtils.tag(owner);
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg, null);
    }

    public static void w(Object owner, String msg) {
        String tag = LogUtils.tag(owner);
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg, null);
    }

    public static void e(Object owner, String msg) {
        String tag = LogUtils.tag(owner);
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg, null);
    }

    public static void e(Object owner, String msg, Throwable t) {
        String tag = LogUtils.tag(owner);
        Log.e(tag, String.valueOf(msg), t);
        write("E", tag, msg, t);
    }

    private static synchronized void write(String level, String tag, String msg, Throwable t) {
        if (!sWriteToFile) {
            return;
        }
        Date now = new Date();
        File file = getLogFilePath(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now))
                .append(' ').append(level).append('/').append(tag).append(": ").append(msg).append('\n');
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            line.append(trace).append('\n');
        }
        FileWriter writer = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            writer = new FileWriter(file, true);
            writer.write(line.toString());
        } catch (IOException e) {
            Log.w("LocalLog", "cannot write " + file + ": " + e.getMessage());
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
