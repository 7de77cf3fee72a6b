package com.android.tiku.architect.storage;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.storage.bean.Categories;
import com.android.tiku.architect.storage.dao.CategoriesDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The category tree as last fetched.
 */
public class CategoriesStorage {

    private static CategoriesStorage instance;

    public static synchronized CategoriesStorage getInstance() {
        if (instance == null) {
            instance = new CategoriesStorage();
        }
        return instance;
    }

    private CategoriesDao dao() {
        return BaseApplication.getDbProxy().getCategoriesDao();
    }

    /**
     * The categories of the given level directly under parentId, e.g. (examId, 3) gives the
     * subject categories of an exam. A parent id that is not a number gives an empty list.
     */
    public List<Categories> getCategories(String parentId, int level) {
        Long parent;
        try {
            parent = Long.valueOf(parentId);
        } catch (NumberFormatException e) {
            return new ArrayList<Categories>();
        }
        return dao().queryBuilder()
                .where(CategoriesDao.Properties.Parent_id.eq(parent), CategoriesDao.Properties.Level.eq(level))
                .list();
    }

    /**
     * The name of the category, or null when it is not stored.
     */
    public String getCategory(long id) {
        Categories category = dao().load(id);
        return category == null ? null : category.getName();
    }

    /**
     * Stores fetched categories, replacing those with the same ids.
     */
    public void saveCategories(List<Categories> categories) {
        if (categories != null && !categories.isEmpty()) {
            dao().insertOrReplaceInTx(categories);
        }
    }
}
