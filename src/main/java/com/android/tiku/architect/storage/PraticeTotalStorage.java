package com.android.tiku.architect.storage;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.model.TempPraticeTotal;
import com.android.tiku.architect.storage.bean.PraticeTotal;
import com.android.tiku.architect.storage.dao.PraticeTotalDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Practice totals per user and box (or category), one row per day they were fetched, so the
 * figures show without network and the practice days can be counted.
 */
public class PraticeTotalStorage {

    private static PraticeTotalStorage instance;

    public static synchronized PraticeTotalStorage getInstance() {
        if (instance == null) {
            instance = new PraticeTotalStorage();
        }
        return instance;
    }

    private PraticeTotalDao dao() {
        return BaseApplication.getDbProxy().getPraticeTotalDao();
    }

    /**
     * Stores the fetched totals as today's row of the user and box, replacing an earlier row of
     * today. A missing part counts as 0.
     */
    public void savePraticeTotal(TempPraticeTotal total, int userId, String boxId) {
        if (total == null) {
            return;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        List<PraticeTotal> rows = dao().queryBuilder()
                .where(PraticeTotalDao.Properties.User_id.eq(userId), PraticeTotalDao.Properties.Box_id.eq(boxId),
                        PraticeTotalDao.Properties.Date.eq(today))
                .list();
        PraticeTotal row = rows.isEmpty() ? new PraticeTotal() : rows.get(0);
        row.setUser_id(userId);
        row.setBox_id(boxId);
        row.setDate(today);
        row.setTotal_answer(total.total_answer == null ? 0 : total.total_answer.total);
        row.setTotal_wrong(total.total_wrong == null ? 0 : total.total_wrong.total);
        dao().insertOrReplace(row);
    }

    /**
     * The user's stored totals of the box, latest day first.
     */
    public List<PraticeTotal> getPraticeTotals(int userId, String boxId) {
        return dao().queryBuilder()
                .where(PraticeTotalDao.Properties.User_id.eq(userId), PraticeTotalDao.Properties.Box_id.eq(boxId))
                .orderDesc(PraticeTotalDao.Properties.Date)
                .list();
    }

    /**
     * The number of stored days on which the user's answer count of the box went up, the first
     * stored day counting when it already had answers. Totals 0, 12, 12, 30 on four days give 2.
     * No box yet (null, as the home header asks before its exam is read) has none.
     */
    public int getPracticeDays(int userId, String boxId) {
        if (boxId == null) {
            return 0;
        }
        List<PraticeTotal> rows = dao().queryBuilder()
                .where(PraticeTotalDao.Properties.User_id.eq(userId), PraticeTotalDao.Properties.Box_id.eq(boxId))
                .orderAsc(PraticeTotalDao.Properties.Date)
                .list();
        int days = 0;
        int previous = 0;
        for (PraticeTotal row : rows) {
            int answered = row.getTotal_answer() == null ? 0 : row.getTotal_answer();
            if (answered > previous) {
                days++;
            }
            previous = answered;
        }
        return days;
    }
}
