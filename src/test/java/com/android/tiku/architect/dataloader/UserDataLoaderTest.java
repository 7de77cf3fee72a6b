/*
 * Checks UserDataLoader.addUserTag against a local ApiServer and reads the result straight from
 * the server's store rather than through the loader. uid 11 logs in first and the tag is added;
 * the store under "uid:11" then holds exactly that tag. After logout the same call has to fail.
 */
package com.android.tiku.architect.dataloader;

import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.utils.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static com.android.tiku.architect.dataloader.LoaderTestSupport.await;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.context;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.login;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserDataLoaderTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = LoaderTestSupport.startServer();
    }

    @After
    public void tearDown() {
        LoaderTestSupport.stopServer(server);
    }

    /** The login screen's push tag is kept for the logged-in user; without a login it fails. */
    @Test
    public void userTagIsKeptForTheLoggedInUser() throws Exception {
        login(11, "小陈", "token-11");
        // Passes null as the second argument; success shows as a null fail, since the test reads
        // nothing from data.
        LoaderTestSupport.Answer added = await(h -> UserDataLoader.getInstance().addUserTag(context(), null, h, "1",
                "tiku_daoyou", 1000L, 2000L));
        assertEquals(null, added.fail);
        // The store keys tags by "uid:" plus the user id, and one call leaves exactly one entry.
        assertEquals(1, server.getStore().getTags("uid:11").size());
        assertEquals("tiku_daoyou", server.getStore().getTags("uid:11").get(0).get("tag").getAsString());

        UserHelper.logout(context());
        // The arguments are the same as the call that succeeded, so the DATA_FAIL here comes from
        // the logout alone.
        assertEquals(DataFailType.DATA_FAIL, await(h -> UserDataLoader.getInstance().addUserTag(context(), null, h,
                "1", "tiku_daoyou", 1000L, 2000L)).fail);
    }
}
