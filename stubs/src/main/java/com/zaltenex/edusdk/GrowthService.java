// Stand-in for the classroom SDK's answer-card service. login joins the class of channel sid and
// gets its open question, if any (onQuestionCreate). The teacher's terminal sends a question
// (sendQuestion: onQuestionCreate to every user of the class); commitAnswer records the user's
// answer to it; the teacher publishes the right answer (publishAnswer): every user gets
// onRightAnswerReceived, then onAnswerPublish for each committed answer (as JSON: uid, name and
// answer). queryUserInfo answers with onUserInfo. Callbacks come on the main looper.
package com.zaltenex.edusdk;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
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
        if (room.questionOpen) {
            final long questionId = room.questionId;
            final int questionType = room.questionType;
            final int duration = room.questionDuration;
            notifyListeners(listener -> listener.onQuestionCreate(questionId, questionType, duration));
        }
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
        if (room != null && room.questionOpen) {
            room.answers.put(uid, answer);
        }
    }

    /**
     * The teacher sends a new question to the class: type 0 a free answer, 2 to 5 a choice among
     * that many options; duration in seconds.
     */
    public void sendQuestion(final int questionType, final int duration) {
        if (room == null) {
            return;
        }
        room.answers.clear();
        room.questionType = questionType;
        room.questionDuration = duration;
        room.questionOpen = true;
        final long questionId = ++room.questionId;
        for (GrowthService user : room.growths) {
            user.notifyListeners(listener -> listener.onQuestionCreate(questionId, questionType, duration));
        }
    }

    /**
     * The teacher publishes the right answer of the open question with the committed answers, in
     * the order of the students' uids.
     */
    public void publishAnswer(final String rightAnswer) {
        if (room == null || !room.questionOpen) {
            return;
        }
        room.questionOpen = false;
        final long questionId = room.questionId;
        final int questionType = room.questionType;
        final int duration = room.questionDuration;
        List<String> answers = new ArrayList<>();
        for (int student : new TreeSet<>(room.answers.keySet())) {
            answers.add(room.answerOf(student));
        }
        for (GrowthService user : room.growths) {
            user.notifyListeners(listener -> listener.onRightAnswerReceived(questionId, questionType, duration,
                    rightAnswer));
            for (final String answer : answers) {
                user.notifyListeners(listener -> listener.onAnswerPublish(questionId, questionType, duration,
                        answer, rightAnswer));
            }
        }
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
