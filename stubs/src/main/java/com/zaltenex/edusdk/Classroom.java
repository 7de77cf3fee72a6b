// Stand-in for the classroom SDK's server: one class per top channel id, kept in this process and
// shared by its SuiteService and GrowthService users. The class is going on: teacher 10000 has
// started it, uses the whiteboard (app 1), allows hand-up (behaviour 1) and shows one notice. The
// students go on the platform in the order they log in; the first one shown there has the camera
// permission (key 5). Question 1 (four options, 60 s, right answer B) is open.
package com.zaltenex.edusdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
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

    static final long QUESTION_ID = 1;
    static final int QUESTION_TYPE = 4;
    static final int QUESTION_DURATION = 60;
    static final String QUESTION_ANSWER = "B";

    private static final Map<Long, Classroom> ROOMS = new HashMap<>();

    final List<SuiteService> suites = new CopyOnWriteArrayList<>();
    final List<GrowthService> growths = new CopyOnWriteArrayList<>();
    final Map<Long, String> names = new ConcurrentHashMap<>();
    /** The students on the platform, in login order. */
    final List<Integer> platform = new CopyOnWriteArrayList<>();
    final List<Integer> handUps = new CopyOnWriteArrayList<>();
    final List<Notice> notices = new CopyOnWriteArrayList<>(
            Collections.singletonList(new Notice(1, true, "欢迎来到直播课堂", "")));
    final Map<Integer, Integer> buyCounts = new ConcurrentHashMap<>();
    final Map<Integer, List<Integer>> receivedCoupons = new ConcurrentHashMap<>();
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

    List<Integer> copy(List<Integer> uids) {
        return new ArrayList<>(uids);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
