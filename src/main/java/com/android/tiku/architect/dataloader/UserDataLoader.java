package com.android.tiku.architect.dataloader;

import android.content.Context;

import com.android.tiku.architect.dataloader.base.BaseDataLoader;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.google.gson.JsonObject;

/**
 * Calls about the logged-in user that are not the sign-in module's: the push tags.
 */
public class UserDataLoader extends BaseDataLoader {

    private static UserDataLoader instance;

    public static synchronized UserDataLoader getInstance() {
        if (instance == null) {
            instance = new UserDataLoader();
        }
        return instance;
    }

    private UserDataLoader() {
    }

    /**
     * Adds a tag (valid from start to end, ms) to the logged-in user, for pushes; answers the tag
     * as stored.
     */
    public void addUserTag(Context context, IEnvironment env, IBaseLoadHandler handler, String id, String tag,
                           long start, long end) {
        post("/qbox/user/tag", params("token", token(context), "uid", uid(context), "id", id, "tag", tag,
                "start", start, "end", end), env, handler, as(JsonObject.class));
    }
}
