package com.android.tiku.architect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.daoyou.R;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the home tests share: the way to the home with an exam, images, the dialogs shown. */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /**
     * The launcher on a first start: the first exam (一级建造师) chosen with its first subject
     * (box 1001, category 111), saved; then the home.
     */
    public static HomeActivityV3 homeWithExam() {
        return homeWithExam(false);
    }

    /** As homeWithExam(), the exam's second subject (box 1002, not free) added when asked. */
    public static HomeActivityV3 homeWithExam(boolean bothSubjects) {
        return homeWithExam(0, bothSubjects);
    }

    /**
     * As homeWithExam(), with another exam of the exam choice (0 一级建造师, 1 二级建造师) and its
     * first subject, the second one added when asked.
     */
    public static HomeActivityV3 homeWithExam(int exam, boolean bothSubjects) {
        Context app = RuntimeEnvironment.getApplication();
        Activity first = JobTestSupport.launch(new Intent(app, HomeActivityV3.class));
        Activity manager = JobTestSupport.launchNext(first);
        ExpandableListView exams = (ExpandableListView) manager.findViewById(R.id.elv_course_manager);
        exams.expandGroup(exam);
        JobTestSupport.settle();
        exams.performItemClick(null, exam + 1, 0);
        manager.findViewById(R.id.btn_title_right).performClick();
        Activity subjects = JobTestSupport.launchNext(manager);
        if (bothSubjects) {
            RecyclerView remaining = (RecyclerView) subjects.findViewById(R.id.remain_category_list_sub_recycler_view);
            remaining.getChildAt(0).performClick();
            JobTestSupport.settle();
        }
        subjects.findViewById(R.id.right_title_view).performClick();
        JobTestSupport.settle();
        return focused(shadowOf(subjects).getNextStartedActivity());
    }

    /**
     * The home as the launcher starts it; with no exam stored yet (it then opens the exam choice,
     * which is dropped here) it holds its tabs all the same.
     */
    public static HomeActivityV3 home() {
        HomeActivityV3 home = focused(new Intent(RuntimeEnvironment.getApplication(), HomeActivityV3.class));
        Intent next = shadowOf(home).peekNextStartedActivity();
        if (next != null && CourseManagerActivity.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(home).getNextStartedActivity();
        }
        return home;
    }

    /** Starts the home of the intent, shown and focused, as the system gives a screen its focus. */
    private static HomeActivityV3 focused(Intent intent) {
        HomeActivityV3 home = Robolectric.buildActivity(HomeActivityV3.class, intent).setup()
                .windowFocusChanged(true).get();
        JobTestSupport.settle();
        return home;
    }

    /**
     * Images come from a downloader that answers a 1x1 bitmap for every address (the image host
     * of the seed, cdn.example, is not served here).
     */
    public static void imagesLoad() throws Exception {
        Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) {
                return new Response(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), false);
            }

            @Override
            public void shutdown() {
            }
        }).build();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
    }

    /**
     * Lets the images arrive: the image loader hands its results to the main thread in batches a
     * little later, so the main looper's clock is moved on a few times.
     */
    public static void imagesArrive() {
        for (int i = 0; i < 6; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        JobTestSupport.settle();
    }

    /** The last dialog shown after the first skip ones that holds a view of this id, or null. */
    public static Dialog lastShown(int skip, int viewId) {
        Dialog found = null;
        for (Dialog dialog : after(skip)) {
            if (dialog.findViewById(viewId) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** The last dialog of this type shown after the first skip ones, or null. */
    public static <T extends Dialog> T lastShown(int skip, Class<T> type) {
        T found = null;
        for (Dialog dialog : after(skip)) {
            if (type.isInstance(dialog)) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    private static List<Dialog> after(int skip) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        return new ArrayList<>(all.subList(Math.min(skip, all.size()), all.size()));
    }

    /** The first view of a type under root (root too), or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
