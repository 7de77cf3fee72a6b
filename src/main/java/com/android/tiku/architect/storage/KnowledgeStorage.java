package com.android.tiku.architect.storage;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.storage.bean.Knowledge;
import com.android.tiku.architect.storage.dao.KnowledgeDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Knowledge points with the user's question totals.
 */
public class KnowledgeStorage {

    /** Ids per query, below SQLite's limit of 999 bound values. */
    private static final int IDS_PER_QUERY = 500;

    private static KnowledgeStorage instance;

    public static synchronized KnowledgeStorage getInstance() {
        if (instance == null) {
            instance = new KnowledgeStorage();
        }
        return instance;
    }

    private KnowledgeDao dao() {
        return BaseApplication.getDbProxy().getKnowledgeDao();
    }

    /**
     * The stored knowledge points among the given ids; ids that are not numbers are skipped.
     */
    public List<Knowledge> getKnowledgesByIds(List<String> ids) {
        List<Long> keys = new ArrayList<Long>();
        if (ids != null) {
            for (String id : ids) {
                try {
                    keys.add(Long.valueOf(id));
                } catch (NumberFormatException e) {
                    // not a knowledge id
                }
            }
        }
        List<Knowledge> result = new ArrayList<Knowledge>();
        for (int from = 0; from < keys.size(); from += IDS_PER_QUERY) {
            List<Long> part = keys.subList(from, Math.min(keys.size(), from + IDS_PER_QUERY));
            result.addAll(dao().queryBuilder().where(KnowledgeDao.Properties.Id.in(part)).list());
        }
        return result;
    }

    /**
     * Stores the knowledge points, replacing those with the same ids.
     */
    public void saveKnowledges(List<Knowledge> knowledges) {
        if (knowledges != null && !knowledges.isEmpty()) {
            dao().insertOrReplaceInTx(knowledges);
        }
    }
}
