package com.android.tiku.architect.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.alipay.PayWebActivity;
import com.android.tiku.architect.frg.MyCourseTestSupport;
import com.android.tiku.architect.utils.AppRedirecter;
import com.android.tiku.daoyou.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExcellentCourseDetailJobTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /** A 1x1 PNG: the share picture, as the image host would send it. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** Course pictures come from cdn.example, which is not here: Glide gets them from the test. */
    private static void pictureHost(Context context) {
        // Registering a factory for GlideUrl to InputStream on this Glide instance means picture
        // requests go to this loader and never to a network stack; every URL gets the same bytes.
        Glide.get(context).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                // The ModelLoader ignores width and height, and each call builds a new fetcher
                // bound to that one url.
                return (url, width, height) -> new DataFetcher<InputStream>() {
                    @Override
                    public InputStream loadData(Priority priority) {
                        // A new stream for each load, so every load reads the whole array from its
                        // start.
                        return new ByteArrayInputStream(PICTURE);
                    }

                    // Nothing to release: a ByteArrayInputStream holds no outside resource.
                    @Override
                    public void cleanup() {
                    }

                    @Override
                    public String getId() {
                        // Glide keys its cache on this id, so each URL gets its own cache entry
                        // even though all of them carry identical bytes.
                        return url.toString();
                    }

                    // loadData returns at once, so there is no work in flight to cancel.
                    @Override
                    public void cancel() {
                    }
                };
            }

            // The factory keeps no state, so teardown has nothing to undo.
            @Override
            public void teardown() {
            }
        });
    }

    /** Follows an app:// link as a banner or push does; gives the screen it opens. */
    private static Activity redirect(Activity from, String url) {
        // createRedirectIntent may return null for a link; in that case the started screen is
        // taken from what `from` has already started, so both kinds of link give back a launched
        // activity.
        Intent intent = AppRedirecter.createRedirectIntent(from, url, "banner");
        return JobTestSupport.launch(intent != null ? intent : shadowOf(from).getNextStartedActivity());
    }

    /** The HTML the detail's web pages (introduction, schedule, teachers) show. */
    private static List<String> webPages(Activity detail) {
        List<String> pages = new ArrayList<>();
        // The walk is depth-first in child order, which gives the order introduction, schedule,
        // teachers that the assertion below expects.
        collectWebPages(detail.getWindow().getDecorView(), pages);
        return pages;
    }

    private static void collectWebPages(View view, List<String> pages) {
        if (view instanceof WebView) {
            // This test is checked before ViewGroup, so a WebView's own children are never walked.
            // Only the HTML passed through loadDataWithBaseURL is read here, not a URL load.
            pages.add(((ShadowWebView) Shadow.extract(view)).getLastLoadDataWithBaseURL().data);
        } else if (view instanceof ViewGroup) {
            // Every child of a plain ViewGroup is visited recursively; any other view adds
            // nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWebPages(((ViewGroup) view).getChildAt(i), pages);
            }
        }
    }

    private static RecyclerView comments(Activity detail) {
        return (RecyclerView) detail.findViewById(R.id.comment_list);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A recommended course of the home (not the list's header above it), and one an app:// link names: price, time, buyers,
     * the introduction, schedule and teacher pages and the comments; buying opens the pay page,
     * where the payment ends unpaid; the hotline opens the dialer; a course recommended by an
     * activity is shared to WeChat first.
     */
    @Test
    public void courseDetailShowsPagesAndLeadsToPayCallAndShare() {
        // This must run before the home is built, so the pictures in its course list already come
        // from the test loader.
        pictureHost(RuntimeEnvironment.getApplication());
        HomeActivityV3 home = MyCourseTestSupport.home(1731);
        ListView courses = (ListView) home.findViewById(R.id.lv_excellent_course);
        // Position 0 is the list's header, so a tap there must start no activity.
        courses.performItemClick(null, 0, 0);
        assertNull("a tap on the list's header opens nothing", shadowOf(home).getNextStartedActivity());
        // Position 1 is the first real course, the one just below the header.
        courses.performItemClick(null, 1, 1);
        Activity detail = JobTestSupport.launchNext(home);
        List<String> texts = JobTestSupport.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("一建经济 VIP 全程班", "2025年3月-9月，每周二、四晚",
                "1980", "原价￥2980", "已购买：356", "去购买", "评论(16)")));
        // Three WebViews, in tree order: introduction, schedule, teachers.
        assertEquals(List.of("<p>覆盖全部考点的系统课程。</p>", "<p>基础精讲 → 强化 → 冲刺</p>",
                "<p>王老师，十年一建经济授课经验。</p>"), webPages(detail));
        // rb_4 is the comments tab, which is pager page 3 when counting from 0.
        detail.findViewById(R.id.rb_4).performClick();
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        // Only 15 of the 16 counted comments come with the first page; the rest arrive on
        // scrolling, as the next test shows.
        assertEquals(15, comments(detail).getAdapter().getItemCount());
        // texts was collected before the tab click, so the official reply was already in the view
        // tree when the detail opened.
        assertTrue(texts.contains("官方回复：感谢支持，祝您顺利通过考试！"));

        detail.findViewById(R.id.llyt_buy).performClick();
        PayWebActivity pay = (PayWebActivity) JobTestSupport.launchNext(detail);
        ShadowWebView page = shadowOf((WebView) pay.findViewById(R.id.wv));
        // The pay page loads the cart-add address with the course's goods id 501 and the signed-in
        // user's passport token.
        assertEquals("http://mapp.example/qbox/android/cart/add?goods_id=501&zaltenex_token=passport-1731",
                page.getLastLoadedUrl());
        ((PayWebActivity.PayJs) page.getJavascriptInterface("pay")).alipay("goods_id=501");
        JobTestSupport.settle();
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());

        // CALL_PHONE is not granted here, so the hotline button gives an ACTION_DIAL intent; the
        // third test grants it and gets ACTION_CALL instead.
        detail.findViewById(R.id.btn_title_right).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        // This course shows how many places remain rather than how many buyers it has.
        Activity linked = redirect(home, "app://redirect/course?courseid=9003");
        assertTrue(JobTestSupport.texts(linked).containsAll(List.of("一建管理 VIP 全程班", "剩余：20", "去购买")));

        Activity recommended = redirect(home, "app://redirect/activity?activityId=3");
        ((ListView) recommended.findViewById(R.id.lv_recommend_course)).performItemClick(null, 0, 0);
        Activity toShare = JobTestSupport.launchNext(recommended);
        assertEquals("立即分享", text(toShare, R.id.rb_buy));
        toShare.findViewById(R.id.llyt_buy).performClick();
        GridView menu = (GridView) popupView(toShare, R.id.grid_view);
        // The first grid item is tapped with share_wechat as its item id. Under Robolectric that
        // app is not present, so the toast asks for it to be installed.
        menu.performItemClick(menu.getChildAt(0), 0, R.id.share_wechat);
        JobTestSupport.settle();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gives the first view with this id found under a window root that is still attached to a
     * parent, so roots that were detached are skipped; gives null when no root has the view.
     */
    private static View popupView(Activity activity, int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            View view = root.findViewById(id);
            if (view != null && root.getParent() != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * The comments come a page at a time as the list is scrolled to its end; a course without
     * any says so and counts 0.
     */
    @Test
    public void commentsComePageByPageAndNoneAreSaid() {
        HomeActivityV3 home = MyCourseTestSupport.home(1732);
        Activity detail = redirect(home, "app://redirect/course?courseid=9001");
        detail.findViewById(R.id.rb_4).performClick();
        RecyclerView list = comments(detail);
        assertEquals(15, list.getAdapter().getItemCount());
        // A scroll far past the content reaches the list's end, which starts the load of the next
        // page; settle lets it finish, taking the count from 15 to 16.
        list.scrollBy(0, 100_000);
        JobTestSupport.settle();
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("评论(16)", text(detail, R.id.rb_4));

        Activity none = redirect(home, "app://redirect/course?courseid=9002");
        // A course with no comments shows a count of 0 and the no-reviews text.
        assertEquals("评论(0)", text(none, R.id.rb_4));
        assertTrue(JobTestSupport.texts(none).contains("暂无评价"));
    }

    /**
     * A link to a course that does not exist shows the error page; with the call permission
     * granted the hotline is called at once.
     */
    @Test
    public void unknownCourseShowsErrorAndGrantedHotlineCalls() {
        HomeActivityV3 home = MyCourseTestSupport.home(1733);
        Activity missing = redirect(home, "app://redirect/course?courseid=9999");
        // An unknown course id hides the content layout and shows the error page in its place.
        assertEquals(View.GONE, missing.findViewById(R.id.rlyt_content_layout).getVisibility());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.error_page).getVisibility());
        assertTrue(JobTestSupport.texts(missing).contains("当前课程详情不存在！"));

        Application app = RuntimeEnvironment.getApplication();
        // With CALL_PHONE granted, the same button places the call at once instead of opening the
        // dialer.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        missing.findViewById(R.id.btn_title_right).performClick();
        Intent call = shadowOf(missing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }
}
