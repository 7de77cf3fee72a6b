/*
 * Stores today's challenges for two users and leaves the second one signed in. It then saves BOX
 * as the current box in preferences, starts the rank list directly, and checks the order of the
 * two users, their counts and the signed-in user's own place.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.storage.sp.EduPrefStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrushQuestionRankListActivityTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * The old rank list, started directly on the current box after two users' challenges today,
     * lists both users with their best counts and shows the signed-in user's own rank and count.
     */
    @Test
    public void showsTodaysRankingAndOwnPlace() {
        BrushTestSupport.userWithAvatar(61, "小李");
        BrushTestSupport.pastChallenges(3);
        // userWithAvatar signs in user 62 after 61's three-right challenge, so 小王, with two right,
        // is the signed-in user and holds 第2名.
        BrushTestSupport.userWithAvatar(62, "小王");
        BrushTestSupport.pastChallenges(2);
        Context app = RuntimeEnvironment.getApplication();
        // The box is stored in its String form and is the same box that pastChallenges submits to.
        EduPrefStore.getInstance().setCurrentBoxId(app, String.valueOf(BrushTestSupport.BOX));

        Activity rank = JobTestSupport.launch(new Intent(app, BrushQuestionRankListActivity.class));

        List<String> texts = JobTestSupport.texts(rank);
        // 小李's first appearance comes before 小王's last one, so three right answers rank above two.
        assertTrue(texts.toString(), texts.indexOf("小李") < texts.lastIndexOf("小王"));
        assertTrue(texts.toString(), texts.contains("3道") && texts.contains("2道"));
        assertTrue(texts.toString(), texts.contains("第2名") && texts.contains("日榜 · 每天0点更新"));
    }
}
