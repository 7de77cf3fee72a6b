package com.zaltenex.liveclass;

import android.util.Log;

import com.zaltenex.liveclass.data.Path;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

/**
 * Live class log: each line goes to android.util.Log and is appended to the day's log file under
 * the live class folder, so that feedback can upload it (getLogFilePaths).
 * The message is a format string filled with the arguments (String.format); a message whose
 * arguments do not fit its format is kept as it is, followed by the arguments.
 */
public class CLog {

    private static final String LOG_FOLDER = "log";
    private static final String FILE_PREFIX = "clog_";
    private static final String FILE_SUFFIX = ".txt";
    /**
     * Files older than this many days are not returned by getLogFilePaths and are deleted.
     */
    private static final int KEEP_DAYS = 3;

    private static boolean fileEnabled = true;

    public static void log(String tag, String fmt, Object... args) {
        write(Log.INFO, tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        write(Log.INFO, tag, fmt, args);
    }

    public static void debug(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, fmt, args);
    }

    public static void warn(String tag, String fmt, Object... args) {
        write(Log.WARN, tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        write(Log.ERROR, tag, fmt, args);
    }

    public static void i(String tag, String fmt, Object... args) {
        write(Log.INFO, tag, fmt, args);
    }

    public static void d(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, fmt, args);
    }

    public static void w(String tag, String fmt, Object... args) {
        write(Log.WARN, tag, fmt, args);
    }

    public static void e(String tag, String fmt, Object... args) {
        write(Log.ERROR, tag, fmt, args);
    }

    /**
     * The live class log files, newest first (at most the last KEEP_DAYS days). appId names the
     * host app asking; the live class writes one log folder (liveclass/log), so its files are
     * returned whatever the app.
     */
    public static List<String> getLogFilePaths(String appId) {
        List<String> paths = new ArrayList<>();
        File[] files = getLogFolder().listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files);
        for (int i = files.length - 1; i >= 0; i--) {
            String name = files[i].getName();
            if (files[i].isFile() && name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX)) {
                paths.add(files[i].getAbsolutePath());
                if (paths.size() == KEEP_DAYS) {
                    break;
                }
            }
        }
        return paths;
    }

    static String format(String fmt, Object... args) {
        if (fmt == null) {
            fmt = "null";
        }
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(Locale.US, fmt, args);
        } catch (IllegalFormatException e) {
            return fmt + " " + Arrays.toString(args);
        }
    }

    private static void write(int priority, String tag, String fmt, Object... args) {
        String message = format(fmt, args);
        Log.println(priority, tag, message);
        if (fileEnabled) {
            appendToFile(priority, tag, message);
        }
    }

    private static File getLogFolder() {
        return new File(Path.getLiveClassPath(LOG_FOLDER));
    }

    private static synchronized void appendToFile(int priority, String tag, String message) {
        Date now = new Date();
        File folder = getLogFolder();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            // No storage (or no permission): keep logging to logcat only.
            fileEnabled = false;
            return;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        File file = new File(folder, FILE_PREFIX + day + FILE_SUFFIX);
        boolean newFile = !file.exists();
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        String line = time + " " + "VDIWE".charAt(Math.max(0, Math.min(4, priority - Log.VERBOSE)))
                + "/" + tag + ": " + message + "\n";
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line);
        } catch (IOException ex) {
            Log.w("CLog", "write log file failed: " + ex.getMessage());
            fileEnabled = false;
            return;
        }
        if (newFile) {
            deleteOldFiles(folder);
        }
    }

    private static void deleteOldFiles(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        List<File> logs = new ArrayList<>();
        for (File f : files) {
            if (f.getName().startsWith(FILE_PREFIX) && f.getName().endsWith(FILE_SUFFIX)) {
                logs.add(f);
            }
        }
        File[] sorted = logs.toArray(new File[0]);
        Arrays.sort(sorted);
        for (int i = 0; i < sorted.length - KEEP_DAYS; i++) {
            sorted[i].delete();
        }
    }
}
