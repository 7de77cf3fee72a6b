// Stand-in for the classroom SDK's server: one class per top channel id, kept in this process and
// shared by its SuiteService and GrowthService users. The class is going on: teacher 10000 has
// started it, uses the whiteboard (app 1) until the teacher switches the app, and allows hand-up
// (behaviour 1). The students go on the platform in the order they log in (the teacher's own
// terminal does not); the first one shown there has the camera permission (key 5). The notices
// and the question (answers given as option numbers, "2" for B, as the app sends them) are the
// ones the teacher sends. The teacher offers product 101 (goods 101 and 102) with payment on, and
// coupon 301.
package com.zaltenex.edusdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Classroom {

    static final int TEACHER_UID = 10000;
    static final String TEACHER_NAME = "主讲老师";
    static final int APP_WHITEBOARD = 1;
    static final int BEHAVIOR_HANDUP = 1;
    static final int PERMISSION_CAMERA = 5;

    static final String REPORT_TOKEN = "purchase-report-token";
    /** The purchases shown before any of the class. */
    static final int BASE_COUNT = 100;

    private static final Map<Long, Classroom> ROOMS = new HashMap<>();

    final List<SuiteService> suites = new CopyOnWriteArrayList<>();
    final List<GrowthService> growths = new CopyOnWriteArrayList<>();
    final Map<Long, String> names = new ConcurrentHashMap<>();
    /** The students on the platform, in login order. */
    final List<Integer> platform = new CopyOnWriteArrayList<>();
    final List<Integer> handUps = new CopyOnWriteArrayList<>();
    final List<Notice> notices = new CopyOnWriteArrayList<>();
    /** The app in the main area and the page of the web-share app (3). */
    volatile int appId = APP_WHITEBOARD;
    volatile String shareWebUrl = "";
    /** What the teacher offers in the lesson: product 101 (goods 101 and 102) and coupon 301. */
    final List<Integer> products = Arrays.asList(101);
    final List<Integer> goods = Arrays.asList(101, 102);
    final List<Integer> coupons = Arrays.asList(301);
    final Map<Integer, Integer> buyCounts = new ConcurrentHashMap<>();
    final Map<Integer, List<Integer>> receivedCoupons = new ConcurrentHashMap<>();
    /** The open question (none while questionOpen is false) and the answers committed to it. */
    volatile long questionId;
    volatile int questionType;
    volatile int questionDuration;
    volatile boolean questionOpen;
    final Map<Integer, String> answers = new ConcurrentHashMap<>();

    private Classroom() {
        names.put((long) TEACHER_UID, TEACHER_NAME);
    }

    static synchronized Classroom of(long sid) {
        Classroom room = ROOMS.get(sid);
        if (room == null) {
            room = new Classroom();
            ROOMS.put(sid, room);
        }
        return room;
    }

    String nameOf(long uid) {
        String name = names.get(uid);
        return name != null ? name : "用户" + uid;
    }

    /**
     * The answer the student committed, as JSON: {"uid", "name", "answer"}.
     */
    String answerOf(int uid) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("uid", uid).put("name", nameOf(uid)).put("answer", answers.get(uid));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer.toString();
    }

    List<Integer> copy(List<Integer> uids) {
        return new ArrayList<>(uids);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
