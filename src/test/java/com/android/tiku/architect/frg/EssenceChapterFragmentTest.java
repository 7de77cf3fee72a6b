/*
 * Hosts the essence chapter fragments in a bare FragmentActivity and checks the list in
 * R.id.listview. One test sets box 1001 for a signed-in user and checks which paper titles appear.
 * It then posts a PayMessage on the default EventBus and checks that the row count does not
 * change. The other test adds both essence fragment classes with no box and no user, and checks
 * that the list holds only header and footer rows.
 */
package com.android.tiku.architect.frg;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.ChapterExerciseActivityV2;
import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EssenceChapterFragmentTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * The old essence chapter fragment, made by its newInstance for a box, shows the box's
     * chapter papers (paper type 5) from the server, and only those of that type, each once
     * again after a payment's permission update.
     */
    @Test
    public void showsChapterPapersOfBox() {
        JobTestSupport.signedInUser(44);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EssenceChapterFragment fragment = EssenceChapterFragment.newInstance();
        fragment.setBoxId("1001");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        JobTestSupport.settle();

        List<String> texts = JobTestSupport.texts(host);
        assertTrue(texts.toString(), texts.contains("建设工程经济 章节精讲卷 1"));
        assertTrue(texts.toString(), texts.contains("建设工程经济 章节精讲卷 2"));
        // A past-paper title of the same box must be absent, which shows the list keeps only the
        // chapter paper type.
        assertFalse(texts.toString(), texts.contains("2024年一级建造师《建设工程经济》历年真题"));

        ListView papers = (ListView) host.findViewById(R.id.listview);
        // The count is taken before the pay message; a reload that appended the papers a second
        // time would raise it.
        int count = papers.getCount();
        EventBus.getDefault().post(new PayMessage(PayMessage.Type.PAY_SUCCESS_PERMISSION_UPDATE_DONE));
        // settle lets whatever the posted message triggers finish before the count is compared.
        JobTestSupport.settle();
        assertEquals(count, papers.getCount());
    }

    /** With no box chosen yet, both essence fragments show an empty list and load nothing. */
    @Test
    public void withoutBoxShowsAnEmptyList() {
        // No signedInUser and no setBoxId here, so neither fragment has a box.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, EssenceChapterFragment.newInstance())
                .add(android.R.id.content, ChapterExerciseActivityV2.EssenceChapterFragment.newInstance())
                .commitNow();
        JobTestSupport.settle();
        ListView papers = (ListView) host.findViewById(R.id.listview);
        // ListView.getCount includes header and footer views, so a count equal to their sum means
        // no data rows.
        assertEquals(papers.getHeaderViewsCount() + papers.getFooterViewsCount(), papers.getCount());
    }
}
