package com.android.tiku.architect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tiku.architect.model.User;
import com.android.tiku.architect.utils.UserHelper;
import com.tiku.user.DataApiFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the replacement server for a test, the main looper run until the
 * screens' data has arrived, screens started as the app starts them, and the texts they show.
 */
public final class JobTestSupport {

    private JobTestSupport() {
    }

    /** Starts the replacement API server for a test and points the app at it. */
    public static class ServerRule extends ExternalResource {
        public ApiServer server;

        @Override
        protected void before() throws Throwable {
            // Screens of earlier tests are never destroyed; a fresh bus keeps them from answering.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            server = ApiServer.start(0);
            System.setProperty("tiku.api.base", server.getBaseUrl());
        }

        @Override
        protected void after() {
            System.clearProperty("tiku.api.base");
            server.stop();
            // The sign-in server outlives app starts; each test leaves a fresh one to the next.
            try {
                Field users = DataApiFactory.class.getDeclaredField("userApi");
                users.setAccessible(true);
                Constructor<?> fresh = Class.forName("com.tiku.user.UserApi").getDeclaredConstructor();
                fresh.setAccessible(true);
                users.set(DataApiFactory.getInstance(), fresh.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until nothing has happened on it for a while (answers arrive on it). */
    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 25; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts the screen an intent names, as the system would, and lets its data arrive. */
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the given one started last; null when it started none. */
    public static Activity launchNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    /**
     * Hands a screen's intent to the one running under it, as the system does: with
     * FLAG_ACTIVITY_SINGLE_TOP the running one gets it as a new intent; else it is finished and
     * started anew. Gives the screen shown then.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T deliver(ActivityController<T> running, Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            running.newIntent(intent).restart().resume();
            settle();
            return running.get();
        }
        running.destroy();
        return (T) launch(intent);
    }

    /** A user who signed in before, as UserHelper keeps it. */
    public static User signedInUser(int id) {
        User user = new User();
        user.Id = id;
        user.Name = "1380000" + id;
        user.Passport = "passport-" + id;
        user.IsMobileVerified = true;
        user.lastLoginTime = System.currentTimeMillis();
        UserHelper.saveUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** The texts the screen (and a dialog showing over it) shows. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
