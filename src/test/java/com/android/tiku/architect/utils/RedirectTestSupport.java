package com.android.tiku.architect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.daoyou.R;
import com.tiku.user.DataApiFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** What the push, redirect, web and live-class tests share: the home, the live tab, a login. */
public final class RedirectTestSupport {

    private RedirectTestSupport() {
    }

    /** The home with the second exam's first subject chosen (its home has banners, its tab a live lesson). */
    public static HomeActivityV3 home() {
        Context context = RuntimeEnvironment.getApplication();
        QuestionBox box = new QuestionBox();
        box.setId(1201L);
        box.setName("建设工程施工管理");
        box.setCategory_id(121);
        EduPrefStore.getInstance().setSecondCategoryId(context, "12");
        EduPrefStore.getInstance().setSelectedQuestionBoxes(context, 12, Collections.singletonList(box));
        EduPrefStore.getInstance().setCurrentBoxId(context, "1201");
        EduPrefStore.getInstance().setBoxCategoryId(context, "121");
        return (HomeActivityV3) JobTestSupport.launch(new Intent(context, HomeActivityV3.class));
    }

    /** The courses tab's live lessons: taps the first one and opens the screen it starts. */
    public static Activity openLiveLesson(HomeActivityV3 home) {
        ((ViewGroup) home.findViewById(R.id.home_bottom_bar)).getChildAt(1).performClick();
        JobTestSupport.settle();
        ListView lessons = (ListView) home.findViewById(R.id.live_list);
        lessons.performItemClick(lessons.getAdapter().getView(0, null, lessons), 0, 0);
        return JobTestSupport.launchNext(home);
    }

    /** The banner the home's banner pager shows. */
    public static View shownBanner(HomeActivityV3 home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.lvp_advertise);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner shown");
    }

    /** An account of the sign-in stand-in (its SMS code comes in the log). */
    public static void account(String phone, String password) {
        DataApiFactory.getInstance().getUserApi().requestVerifyCode(phone, 0L).toBlocking().single();
        String code = null;
        Matcher sms;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UserApi")) {
            sms = Pattern.compile("SMS to " + phone + ": code (\\d+)").matcher(item.msg);
            if (sms.find()) {
                code = sms.group(1);
            }
        }
        DataApiFactory.getInstance().getUserApi().register(password, phone, code, 12).toBlocking().single();
    }

    /** Logs in on the login screen the intent opens, as the user types it; gives the login screen. */
    public static Activity logIn(Intent loginIntent, String phone, String password) {
        Activity login = JobTestSupport.launch(loginIntent);
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        JobTestSupport.settle();
        return login;
    }

    /** The next screen started from anywhere in the app (a receiver, a web page's script, a screen). */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
