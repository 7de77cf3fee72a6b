package com.android.tiku.architect.storage;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.storage.bean.Announce;
import com.android.tiku.architect.storage.dao.AnnounceDao;
import com.android.tiku.architect.utils.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The announcements of each user. The home screens replace a user's set after each fetch:
 * getAnnounces, deleteAnnounces, mergeAnnounces, saveAnnounces.
 */
public class AnnounceStorage {

    private static AnnounceStorage instance;

    public static synchronized AnnounceStorage getInstance() {
        if (instance == null) {
            instance = new AnnounceStorage();
        }
        return instance;
    }

    private AnnounceDao dao() {
        return BaseApplication.getDbProxy().getAnnounceDao();
    }

    /**
     * The user's announcements, newest push time first.
     */
    public List<Announce> getAnnounces(long userId) {
        return dao().queryBuilder()
                .where(AnnounceDao.Properties.User_id.eq(userId))
                .orderDesc(AnnounceDao.Properties.Push_time)
                .list();
    }

    public void deleteAnnounces(long userId) {
        dao().queryBuilder()
                .where(AnnounceDao.Properties.User_id.eq(userId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Merges a fetched list into the stored one: a fetched announcement the user already has keeps
     * its read flag (its other fields come from the server), a new one starts unread, and stored
     * announcements the server no longer sends are kept. Both lists may be null.
     */
    public List<Announce> mergeAnnounces(List<Announce> local, List<Announce> remote) {
        Map<Long, Announce> known = new HashMap<Long, Announce>();
        List<Announce> localOnly = new ArrayList<Announce>();
        if (local != null) {
            for (Announce announce : local) {
                if (announce.getSerial_id() != null) {
                    known.put(announce.getSerial_id(), announce);
                }
                localOnly.add(announce);
            }
        }
        List<Announce> merged = new ArrayList<Announce>();
        if (remote != null) {
            for (Announce announce : remote) {
                Announce old = announce.getSerial_id() == null ? null : known.get(announce.getSerial_id());
                if (old != null) {
                    localOnly.remove(old);
                    announce.setIs_read(Boolean.TRUE.equals(old.getIs_read()));
                } else {
                    announce.setIs_read(false);
                }
                merged.add(announce);
            }
        }
        merged.addAll(localOnly);
        return merged;
    }

    /**
     * Stores the list as the user's announcements; each gets a new local row.
     */
    public void saveAnnounces(List<Announce> announces, long userId) {
        if (announces == null || announces.isEmpty()) {
            return;
        }
        for (Announce announce : announces) {
            announce.setId(null);
            announce.setUser_id(userId);
            if (announce.getIs_read() == null) {
                announce.setIs_read(false);
            }
        }
        dao().insertInTx(announces);
    }

    /**
     * The user's newest unread announcement, or null.
     */
    public Announce getUnreadAnnounce(long userId) {
        List<Announce> list = dao().queryBuilder()
                .where(AnnounceDao.Properties.User_id.eq(userId), AnnounceDao.Properties.Is_read.eq(false))
                .orderDesc(AnnounceDao.Properties.Push_time)
                .limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The current user's stored announcement with this serial id, or null (other users of the
     * device keep their own copy and read flag).
     */
    public Announce getAnnounce(Long serialId) {
        if (serialId == null) {
            return null;
        }
        long userId = UserHelper.getUserId(BaseApplication.getInstance());
        List<Announce> list = dao().queryBuilder()
                .where(AnnounceDao.Properties.Serial_id.eq(serialId), AnnounceDao.Properties.User_id.eq(userId))
                .limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }
}
