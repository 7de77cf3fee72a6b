package com.android.tiku.architect.storage;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.storage.bean.Materiale;
import com.android.tiku.architect.storage.dao.MaterialeDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Teaching materials as last fetched, for use without network.
 */
public class MaterialeStorage {

    private static MaterialeStorage instance;

    public static synchronized MaterialeStorage getInstance() {
        if (instance == null) {
            instance = new MaterialeStorage();
        }
        return instance;
    }

    private MaterialeDao dao() {
        return BaseApplication.getDbProxy().getMaterialeDao();
    }

    /**
     * Stores the materials, replacing those with the same ids.
     */
    public void saveMateriales(List<Materiale> materiales) {
        if (materiales != null && !materiales.isEmpty()) {
            dao().insertOrReplaceInTx(materiales);
        }
    }

    /**
     * The stored materials of the subject category; empty when the id is not a number.
     */
    public List<Materiale> getMaterialesByCategory(String categoryId) {
        Long category;
        try {
            category = Long.valueOf(categoryId);
        } catch (NumberFormatException e) {
            return new ArrayList<Materiale>();
        }
        return dao().queryBuilder()
                .where(MaterialeDao.Properties.Category_id.eq(category))
                .list();
    }
}
