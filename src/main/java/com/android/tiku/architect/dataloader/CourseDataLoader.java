package com.android.tiku.architect.dataloader;

import android.content.Context;

import com.android.tiku.architect.dataloader.base.BaseDataLoader;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.ActTime;
import com.android.tiku.architect.model.PaperInfo;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.storage.CategoriesStorage;
import com.android.tiku.architect.storage.PermissionStorage;
import com.android.tiku.architect.storage.QuestionBoxStorage;
import com.android.tiku.architect.storage.bean.Categories;
import com.android.tiku.architect.storage.bean.Course;
import com.android.tiku.architect.storage.bean.Permission;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the category tree, the question boxes and the user's permissions on them, and the papers
 * of a box. Saves the categories (all levels), the boxes and the permissions, which the subject
 * choice and the exercise screens read from storage.
 */
public class CourseDataLoader extends BaseDataLoader {

    private static CourseDataLoader instance;

    public static synchronized CourseDataLoader getInstance() {
        if (instance == null) {
            instance = new CourseDataLoader();
        }
        return instance;
    }

    private CourseDataLoader() {
    }

    /** The boxes of the subject categories in joinedCategoryIds ("1,2"; List&lt;QuestionBox&gt;), saved. */
    public void loadQuestionBoxes(Context context, IEnvironment env, IBaseLoadHandler handler,
                                  String joinedCategoryIds) {
        get("/qbox/boxes", params("category_ids", joinedCategoryIds), env, handler, boxParser());
    }

    /** The boxes of an exam (second category; List&lt;QuestionBox&gt;), saved. */
    public void getQuestionBoxes(Context context, IEnvironment env, IBaseLoadHandler handler,
                                 String secondCategoryId) {
        get("/qbox/boxes/by_exam", params("second_category", secondCategoryId), env, handler, boxParser());
    }

    private static Parser boxParser() {
        return new Parser() {
            @Override
            public Object parse(JsonElement data) {
                List<QuestionBox> boxes = GSON.fromJson(data, new TypeToken<List<QuestionBox>>() {
                }.getType());
                QuestionBoxStorage.getInstance().saveBoxes(boxes);
                return boxes;
            }
        };
    }

    /**
     * The user's permission on each box (List&lt;Permission&gt;); fields holds token and box_ids
     * ("1,2"). Saved for the user.
     */
    public void loadBoxPermissions(final Context context, IEnvironment env, IBaseLoadHandler handler,
                                   Map<String, String> fields) {
        Map<String, String> form = new LinkedHashMap<>(fields);
        form.put("uid", String.valueOf(uid(context)));
        post("/qbox/box/permissions", form, env, handler, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                List<Permission> permissions = GSON.fromJson(data, new TypeToken<List<Permission>>() {
                }.getType());
                PermissionStorage.getInstance().savePermissions((int) uid(context), permissions);
                return permissions;
            }
        });
    }

    /**
     * The category tree (List&lt;Course&gt;: fields with their exams as children); every level,
     * subject categories too, is saved as Categories.
     *
     * @param parentId unused by the callers (null): the whole tree is loaded
     */
    public void getCourseTree(Context context, IEnvironment env, IBaseLoadHandler handler, String parentId) {
        get("/qbox/categories", null, env, handler, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                List<Categories> categories = new ArrayList<>();
                flatten(data.getAsJsonArray(), categories);
                CategoriesStorage.getInstance().saveCategories(categories);
                return GSON.fromJson(data, new TypeToken<List<Course>>() {
                }.getType());
            }
        });
    }

    private static void flatten(JsonArray nodes, List<Categories> into) {
        for (JsonElement element : nodes) {
            JsonObject node = element.getAsJsonObject();
            Categories category = new Categories();
            category.setId(node.get("id").getAsLong());
            category.setName(node.get("name").getAsString());
            category.setLevel(node.get("level").getAsInt());
            category.setParent_id(node.get("parent_id").getAsLong());
            into.add(category);
            if (node.has("children")) {
                flatten(node.getAsJsonArray("children"), into);
            }
        }
    }

    /**
     * A page of the papers of a box (List&lt;PaperInfo&gt;); fields: token, boxId, paper_type,
     * from (first row), rows and optionally is_lock.
     */
    public void getPaperList(Context context, IEnvironment env, IBaseLoadHandler handler,
                             Map<String, String> fields) {
        Map<String, String> query = new LinkedHashMap<>(fields);
        query.put("uid", String.valueOf(uid(context)));
        get("/qbox/papers", query, env, handler, as(new TypeToken<List<PaperInfo>>() {
        }.getType()));
    }

    /**
     * The end of the current promotion of an exam (ActTime), by exam id or name.
     *
     * @param token unused by the callers (null)
     */
    public void loadActTime(Context context, IEnvironment env, IBaseLoadHandler handler, String token,
                            String examIdOrName) {
        get("/qbox/act_time", params("exam", examIdOrName), env, handler, as(ActTime.class));
    }
}
