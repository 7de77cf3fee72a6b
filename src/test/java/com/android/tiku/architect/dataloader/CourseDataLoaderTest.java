/*
 * Runs the course data loader against the local API server to test the chain behind the subject
 * choice and the paging of a box's essence papers. Each test starts a new server and logs in user
 * 8. In the chain, each step's output gives the ids for the next request. The category tree gives
 * exam 11; its level 3 categories are read back from storage and joined into ids for the box
 * request. The box ids then go into the permissions request.
 */
package com.android.tiku.architect.dataloader;

import com.android.tiku.architect.dataconverter.CategoriesDataConverter;
import com.android.tiku.architect.model.PaperInfo;
import com.android.tiku.architect.storage.CategoriesStorage;
import com.android.tiku.architect.storage.PermissionStorage;
import com.android.tiku.architect.storage.bean.Categories;
import com.android.tiku.architect.storage.bean.CourseSecond;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.QuestionBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

import static com.android.tiku.architect.dataloader.LoaderTestSupport.ENV;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.await;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.context;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseDataLoaderTest {

    private ApiServer server;
    private final CourseDataLoader loader = CourseDataLoader.getInstance();

    @Before
    public void setUp() throws Exception {
        server = LoaderTestSupport.startServer();
        login(8, "小赵", "token-8");
    }

    @After
    public void tearDown() {
        LoaderTestSupport.stopServer(server);
    }

    /**
     * The subject choice's chain: the category tree (every level stored), the boxes of an exam's
     * subject categories, and the user's permissions on them (stored for the user).
     */
    @Test
    public void subjectChoiceDataLoadsAndIsStored() throws Exception {
        // Requests the whole category tree, with no extra argument; the converter reads its exam
        // level, two exams with 11 first.
        List<?> tree = (List<?>) await(h -> loader.getCourseTree(context(), ENV, h, null)).data;
        List<CourseSecond> exams = CategoriesDataConverter.toCourseSecondList(tree);
        assertEquals(2, exams.size());
        assertEquals(Long.valueOf(11), exams.get(0).getId());

        // The level 3 categories of exam 11 are read from storage, which the tree request just
        // filled, so this passes only if the tree was stored.
        List<Categories> subjects = CategoriesStorage.getInstance().getCategories("11", 3);
        String categoryIds = CategoriesDataConverter.joinCategoryIds(subjects);
        assertEquals("111,112", categoryIds);

        // The joined category ids give boxes 1001 and 1002, and their ids are joined again for the
        // permissions request.
        List<QuestionBox> boxes = (List<QuestionBox>) await(
                h -> loader.loadQuestionBoxes(context(), ENV, h, categoryIds)).data;
        String boxIds = CategoriesDataConverter.joinBoxIds(boxes);
        assertEquals("1001,1002", boxIds);

        Map<String, String> fields = new HashMap<>();
        fields.put("token", "token-8");
        fields.put("box_ids", boxIds);
        List<Permission> permissions = (List<Permission>) await(
                h -> loader.loadBoxPermissions(context(), ENV, h, fields)).data;
        // Box 1001 has a box-level permission. Box 1002 has none at box level (null), and its
        // first sub-permission is false.
        assertTrue(permissions.get(0).getPermisson());
        assertNull(permissions.get(1).getPermisson());
        assertFalse(permissions.get(1).getPermissionTwos().get(0).getPermission());
        // Both permissions are stored under user 8, the user logged in by setUp.
        assertEquals(2, PermissionStorage.getInstance().loadPermissions(8, Arrays.asList("1001", "1002")).size());
    }

    /** The essence papers of a box come in pages of from/rows; past the end there are none. */
    @Test
    public void paperListIsPaged() throws Exception {
        // With 15 rows a page, from 0 gives a full page and from 15 gives the last 3, so there are
        // 18 papers and the last id is 6018. From 30 is past the end, and the answer then has no
        // data at all, not an empty list.
        assertEquals(15, papers("0").size());
        List<PaperInfo> last = papers("15");
        assertEquals(3, last.size());
        assertEquals("6018", last.get(2).id);
        assertNull(papers("30"));
    }

    /**
     * Builds the paper list request for papers of type 5 in box 1001, 15 rows from the given
     * offset, and returns whatever data the handler got.
     */
    private List<PaperInfo> papers(String from) throws InterruptedException {
        Map<String, String> fields = new HashMap<>();
        fields.put("token", "token-8");
        fields.put("boxId", "1001");
        fields.put("paper_type", "5");
        fields.put("from", from);
        fields.put("rows", "15");
        return (List<PaperInfo>) await(h -> loader.getPaperList(context(), ENV, h, fields)).data;
    }
}
