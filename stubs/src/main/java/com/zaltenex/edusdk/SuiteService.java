// Stand-in for the classroom SDK's service. login joins the class of the top channel sid and
// answers in this order: onLoginResult(0), onClassStarted(teacher), onStatusChanged(0),
// onNoticeListUpdated, onClassroomBehaviorBegin(1), onPermissionChanged, onPlatformStudentChanged,
// onAppChanged (the app in use), then the offers: onPayEnableChanged, onProductPush and
// onProductPushed, onGoodsListQueried, onCouponStateChanged, onCouponListUpdate (the coupons the
// user has not received). Hand-ups and purchases reach every user of the class, and so do the
// teacher's notices (putNotice: onNoticeListUpdated) and app switches (useApp: onAppChanged).
// Callbacks come on the main looper.
package com.zaltenex.edusdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public class SuiteService {

    private final CopyOnWriteArraySet<SuiteListener> listeners = new CopyOnWriteArraySet<>();

    private Classroom room;
    private int uid;

    /**
     * Joins the class of channel sid (sub-channel ssid is the lesson) as user uid.
     */
    public void login(long sid, long ssid, int uid, String userName) {
        logout();
        if (uid <= 0) {
            notifyListeners(listener -> listener.onLoginResult(1));
            return;
        }
        this.uid = uid;
        room = Classroom.of(sid);
        for (SuiteService other : room.suites) {
            if (other.uid == uid) {
                room.suites.remove(other);
            }
        }
        room.suites.add(this);
        room.names.put((long) uid, userName == null || userName.isEmpty() ? "学生" + uid : userName);
        boolean newOnPlatform = uid != Classroom.TEACHER_UID && !room.platform.contains(uid);
        if (newOnPlatform) {
            room.platform.add(uid);
        }

        final List<Integer> platform = room.copy(room.platform);
        notifyListeners(listener -> listener.onLoginResult(0));
        notifyListeners(listener -> listener.onClassStarted(Classroom.TEACHER_UID));
        notifyListeners(listener -> listener.onStatusChanged(0));
        notifyListeners(listener -> listener.onNoticeListUpdated(getNoticeList()));
        notifyListeners(listener -> listener.onClassroomBehaviorBegin(Classroom.BEHAVIOR_HANDUP));
        notifyListeners(listener -> listener.onPermissionChanged());
        notifyListeners(listener -> listener.onPlatformStudentChanged(platform));
        final int appId = room.appId;
        notifyListeners(listener -> listener.onAppChanged(appId));
        final ProductPushData push = new ProductPushData(room.products, room.goods, Classroom.REPORT_TOKEN,
                Classroom.TEACHER_UID, ssid);
        final List<Integer> goods = room.copy(room.goods);
        final List<Integer> coupons = getCouponIds();
        notifyListeners(listener -> listener.onPayEnableChanged(true, Classroom.BASE_COUNT));
        notifyListeners(listener -> listener.onProductPush(false, System.currentTimeMillis(), push));
        notifyListeners(listener -> listener.onProductPushed(false, sid, push));
        notifyListeners(listener -> listener.onGoodsListQueried(true, goods));
        notifyListeners(listener -> listener.onCouponStateChanged(true, 0));
        notifyListeners(listener -> listener.onCouponListUpdate(false, coupons));
        if (newOnPlatform) {
            for (SuiteService other : room.suites) {
                if (other != this) {
                    other.notifyListeners(listener -> listener.onPlatformStudentChanged(platform));
                }
            }
        }
    }

    /**
     * Leaves the class: the user's hand and place on the platform go.
     */
    public void logout() {
        if (room == null) {
            return;
        }
        Classroom left = room;
        left.suites.remove(this);
        room = null;
        boolean wasFirst = !left.platform.isEmpty() && left.platform.get(0) == uid;
        boolean handChanged = left.handUps.remove((Integer) uid);
        boolean platformChanged = left.platform.remove((Integer) uid);
        final List<Integer> handUps = left.copy(left.handUps);
        final List<Integer> platform = left.copy(left.platform);
        for (SuiteService other : left.suites) {
            if (handChanged) {
                other.notifyListeners(listener -> listener.onHandUpStudentChanged(handUps));
            }
            if (platformChanged) {
                other.notifyListeners(listener -> listener.onPlatformStudentChanged(platform));
            }
            if (wasFirst) {
                other.notifyListeners(listener -> listener.onPermissionChanged());
            }
        }
    }

    public void addListener(SuiteListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SuiteListener listener) {
        listeners.remove(listener);
    }

    public void handup() {
        if (room != null && !room.handUps.contains(uid)) {
            room.handUps.add(uid);
            notifyHandUps();
        }
    }

    public void cancelHandup() {
        if (room != null && room.handUps.remove((Integer) uid)) {
            notifyHandUps();
        }
    }

    /**
     * The app the teacher uses in the main area (1 whiteboard, 2 desk share, 3 web share) in
     * class, 0 otherwise.
     */
    public int getAppId() {
        return room != null ? room.appId : 0;
    }

    /**
     * The page of the web-share app.
     */
    public String getShareWebUrl() {
        return room != null ? room.shareWebUrl : "";
    }

    /**
     * The teacher switches the main area to an app (1 whiteboard, 2 the teacher's desk, 3 the web
     * page shareWebUrl); every user of the class is told.
     */
    public void useApp(final int appId, String shareWebUrl) {
        if (room != null) {
            room.shareWebUrl = shareWebUrl == null ? "" : shareWebUrl;
            room.appId = appId;
            for (SuiteService user : room.suites) {
                user.notifyListeners(listener -> listener.onAppChanged(appId));
            }
        }
    }

    /**
     * The teacher adds the notice, or changes the one with its id; every user of the class gets
     * the notices.
     */
    public void putNotice(Notice notice) {
        if (room == null) {
            return;
        }
        for (Notice old : room.notices) {
            if (old.id == notice.id) {
                room.notices.remove(old);
            }
        }
        room.notices.add(notice);
        final List<Notice> notices = getNoticeList();
        for (SuiteService user : room.suites) {
            user.notifyListeners(listener -> listener.onNoticeListUpdated(notices));
        }
    }

    public int getTeacherUid() {
        return room != null ? Classroom.TEACHER_UID : 0;
    }

    public List<Notice> getNoticeList() {
        return room != null ? new ArrayList<>(room.notices) : new ArrayList<Notice>();
    }

    /**
     * The user's class permissions: 5 (camera) while the user is the one shown on the platform.
     */
    public Map<Integer, Boolean> getPermissions() {
        Map<Integer, Boolean> permissions = new HashMap<>();
        permissions.put(Classroom.PERMISSION_CAMERA,
                room != null && !room.platform.isEmpty() && room.platform.get(0) == uid);
        return permissions;
    }

    /**
     * The coupons offered in the class that the user has not received yet.
     */
    public List<Integer> getCouponIds() {
        List<Integer> coupons = new ArrayList<>();
        if (room != null) {
            List<Integer> received = room.receivedCoupons.get(uid);
            for (int coupon : room.coupons) {
                if (received == null || !received.contains(coupon)) {
                    coupons.add(coupon);
                }
            }
        }
        return coupons;
    }

    /**
     * Records the coupons the user took.
     */
    public void reportCouponReceived(List<Integer> couponIds, long endTime, int myUid) {
        if (room != null) {
            List<Integer> received = room.receivedCoupons.get(uid);
            if (received == null) {
                received = new ArrayList<>();
                room.receivedCoupons.put(uid, received);
            }
            received.addAll(couponIds);
        }
    }

    /**
     * Counts the purchase of each product; every user of the class gets the new counts.
     */
    public void reportProductsPurchase(List<Integer> productIds, String reportToken) {
        if (room == null) {
            return;
        }
        for (int productId : productIds) {
            room.buyCounts.merge(productId, 1, Integer::sum);
        }
        final Map<Integer, Integer> buyCounts = new HashMap<>(room.buyCounts);
        final Map<Integer, Integer> goodsCounts = new HashMap<>();
        for (SuiteService user : room.suites) {
            user.notifyListeners(listener -> listener.onGoodsCountChanged(buyCounts, goodsCounts));
        }
    }

    private void notifyHandUps() {
        final List<Integer> handUps = room.copy(room.handUps);
        for (SuiteService user : room.suites) {
            user.notifyListeners(listener -> listener.onHandUpStudentChanged(handUps));
        }
    }

    private void notifyListeners(final Consumer<SuiteListener> call) {
        Classroom.post(() -> {
            for (SuiteListener listener : listeners) {
                call.accept(listener);
            }
        });
    }
}
