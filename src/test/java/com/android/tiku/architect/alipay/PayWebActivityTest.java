/*
 * Subscribes the test to the default EventBus for PayMessage events, stores a signed-in user and
 * an exam id, and opens the pay screen to check the address its WebView loads. It then calls the
 * page's pay interface as page script would, and waits for the failure event and toast. The
 * subscription is dropped in finally so that later tests deliver no events to this instance.
 */
package com.android.tiku.architect.alipay;

import android.os.Looper;
import android.webkit.WebView;

import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayWebActivityTest {

    private final List<PayMessage> messages = new ArrayList<>();

    /**
     * EventBus finds this handler by its onEventMainThread name and calls it on the main thread,
     * so the list is only touched there.
     */
    public void onEventMainThread(PayMessage message) {
        messages.add(message);
    }

    /**
     * Without a page the buy screen opens the current exam's activation page with the user's
     * token; an Alipay payment the user did not complete is told to the screens behind as PAY_FAIL.
     */
    @Test
    public void activationPageAndUnpaidAlipayAnswer() throws Exception {
        User user = new User();
        user.Id = 3201;
        user.Passport = "passport-3201";
        UserHelper.saveUser(RuntimeEnvironment.getApplication(), user);
        EduPrefStore.getInstance().setSecondCategoryId(RuntimeEnvironment.getApplication(), "11");
        EventBus.getDefault().register(this);
        try {
            PayWebActivity activity = Robolectric.buildActivity(PayWebActivity.class).setup().get();
            ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv));
            String url = web.getLastLoadedUrl();
            // The exam id and token in the address come from the two stored values above; only the
            // prefix is compared.
            assertTrue(url, url.startsWith("https://mapp.example/qbox/android/active/index?exam_id=11&token=passport-3201"));

            ((PayWebActivity.PayJs) web.getJavascriptInterface("pay")).alipay("order=1");
            // The outcome arrives asynchronously. The loop polls for up to 100 × 20 ms = 2 s,
            // idling the main looper so the posted event is delivered, and it stops as soon as one
            // message is in.
            for (int i = 0; i < 100 && messages.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, messages.size());
            assertEquals(PayMessage.Type.PAY_FAIL, messages.get(0).type);
            assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
