package com.android.tiku.architect.storage;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.dao.QuestionBoxDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Question boxes as last fetched. The "_id" column holds the box id.
 */
public class QuestionBoxStorage {

    private static QuestionBoxStorage instance;

    public static synchronized QuestionBoxStorage getInstance() {
        if (instance == null) {
            instance = new QuestionBoxStorage();
        }
        return instance;
    }

    private QuestionBoxDao dao() {
        return BaseApplication.getDbProxy().getQuestionBoxDao();
    }

    /**
     * The boxes matching a raw SQL clause that starts with "where" and may name "_id", e.g.
     * "where _id in (?, ?)", with its ? values.
     */
    public List<QuestionBox> query(String where, String... selectionArgs) {
        return dao().queryRaw(where, selectionArgs);
    }

    public List<QuestionBox> loadAll() {
        return dao().loadAll();
    }

    /**
     * The stored box, or null.
     */
    public QuestionBox loadById(Long id) {
        return id == null ? null : dao().load(id);
    }

    /**
     * The stored boxes of the given subject categories; ids that are not numbers are skipped.
     */
    public List<QuestionBox> loadByCategoryIds(List<String> categoryIds) {
        List<Integer> ids = new ArrayList<Integer>();
        if (categoryIds != null) {
            for (String id : categoryIds) {
                try {
                    ids.add(Integer.valueOf(id));
                } catch (NumberFormatException e) {
                    // not a category id
                }
            }
        }
        if (ids.isEmpty()) {
            return new ArrayList<QuestionBox>();
        }
        return dao().queryBuilder().where(QuestionBoxDao.Properties.Category_id.in(ids)).list();
    }

    /**
     * Stores the boxes, replacing those with the same ids.
     */
    public void saveBoxes(List<QuestionBox> boxes) {
        if (boxes != null && !boxes.isEmpty()) {
            dao().insertOrReplaceInTx(boxes);
        }
    }
}
