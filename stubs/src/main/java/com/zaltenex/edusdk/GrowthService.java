// Stand-in for the classroom SDK's answer-card service. login joins the class of channel sid and
// gets its open question (onQuestionCreate). commitAnswer records the answer; the teacher then
// publishes: onRightAnswerReceived and onAnswerPublish with the user's answer (as JSON: uid, name
// and answer) and the right answer.
// queryUserInfo answers with onUserInfo. Callbacks come on the main looper.
package com.zaltenex.edusdk;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public class GrowthService {

    private final CopyOnWriteArraySet<GrowthListener> listeners = new CopyOnWriteArraySet<>();

    private Classroom room;
    private int uid;

    public void login(long sid, long ssid, int uid, String userName) {
        logout();
        this.uid = uid;
        room = Classroom.of(sid);
        for (GrowthService other : room.growths) {
            if (other.uid == uid) {
                room.growths.remove(other);
            }
        }
        room.growths.add(this);
        if (userName != null && !userName.isEmpty()) {
            room.names.put((long) uid, userName);
        }
        notifyListeners(listener -> listener.onQuestionCreate(Classroom.QUESTION_ID, Classroom.QUESTION_TYPE,
                Classroom.QUESTION_DURATION));
    }

    public void logout() {
        if (room != null) {
            room.growths.remove(this);
            room = null;
        }
    }

    public void addListener(GrowthListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GrowthListener listener) {
        listeners.remove(listener);
    }

    public void commitAnswer(final String answer) {
        if (room == null) {
            return;
        }
        room.answers.put(uid, answer);
        notifyListeners(listener -> listener.onRightAnswerReceived(Classroom.QUESTION_ID,
                Classroom.QUESTION_TYPE, Classroom.QUESTION_DURATION, Classroom.QUESTION_ANSWER));
        notifyListeners(listener -> listener.onAnswerPublish(Classroom.QUESTION_ID, Classroom.QUESTION_TYPE,
                Classroom.QUESTION_DURATION, room.answerOf(uid), Classroom.QUESTION_ANSWER));
    }

    /**
     * The name the user logged in with (the teacher's for the teacher).
     */
    public void queryUserInfo(final long uid) {
        final String name = room != null ? room.nameOf(uid) : "用户" + uid;
        notifyListeners(listener -> listener.onUserInfo(new User(uid, name)));
    }

    private void notifyListeners(final Consumer<GrowthListener> call) {
        Classroom.post(() -> {
            for (GrowthListener listener : listeners) {
                call.accept(listener);
            }
        });
    }
}
