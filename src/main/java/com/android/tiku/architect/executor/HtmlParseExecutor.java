/*
 * Parses question html into element lists away from the main thread. One shared instance owns a
 * single daemon worker, so parse jobs run one at a time in the order they were asked. Each
 * finished list is posted through a main-looper Handler to the caller's callback. Posts to the
 * main queue keep their order, so callbacks also arrive in request order.
 */
package com.android.tiku.architect.executor;

import android.os.Handler;
import android.os.Looper;

import com.android.tiku.architect.dataconverter.ExerciseDataConverter;
import com.android.tiku.architect.model.ContentProxy;
import com.android.tiku.architect.model.wrapper.HtmlElementWrapper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Parses question html into text and image elements on one background thread, in the order asked,
 * and hands each result to its callback on the main thread.
 */
public class HtmlParseExecutor {

    private static HtmlParseExecutor instance;

    /**
     * A single worker keeps the parses serial. It is marked daemon, so this thread alone never
     * keeps the VM from exiting.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "html-parse");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized, so two threads asking at the same time cannot each create an executor with its
     * own worker.
     */
    public static synchronized HtmlParseExecutor getInstance() {
        if (instance == null) {
            instance = new HtmlParseExecutor();
        }
        return instance;
    }

    private HtmlParseExecutor() {
    }

    public void parse(final String html, final ContentProxy.HtmlParserCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. The list is then handed to the main thread, so the
                // callback, which must not be null, is called there.
                final List<HtmlElementWrapper> elements = ExerciseDataConverter.parseHtmlElements(html);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onParseCompleted(elements);
                    }
                });
            }
        });
    }
}
