package com.android.tiku.architect.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.tiku.architect.model.wrapper.Homework;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.google.gson.Gson;
import com.yy.android.educommon.log.YLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An unfinished exercise kept so it can be resumed: the questions handed out and the answers
 * given so far, keyed by question id. EduPrefStore stores it as Gson JSON.
 */
public class HomeworkRecord implements Parcelable {

    public long courseId; // 题库(课程)ID
    public long uHomeworkId; // 用户作业ID
    public int cHomeworkId; // 作业ID
    public Homework homework;
    public Map<Long, List<QuestionWrapper.Answer>> answers;

    public HomeworkRecord(long courseId, long uHomeworkId, int cHomeworkId, Homework homework, Map<Long, List<QuestionWrapper.Answer>> answers) {
        this.courseId = courseId;
        this.uHomeworkId = uHomeworkId;
        this.cHomeworkId = cHomeworkId;
        this.homework = homework;
        this.answers = answers;
    }

    /**
     * Returns null for null or empty json and for json Gson cannot parse; the failure is only
     * logged.
     */
    public static HomeworkRecord fromJson(String json) {
        HomeworkRecord record = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                record = new Gson().fromJson(json, HomeworkRecord.class);
            } catch (Exception e) {
                YLog.logException("", e);
            }
        }
        return record;
    }

    @Override
    public String toString() {
        return "HomeworkRecord{" +
                "courseId=" + courseId +
                ", uHomeworkId=" + uHomeworkId +
                ", cHomeworkId=" + cHomeworkId +
                ", questions=" + (homework == null || homework.questionList == null ? 0 : homework.questionList.size()) +
                ", answers=" + (answers == null ? 0 : answers.size()) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is courseId, uHomeworkId, cHomeworkId, homework, answers; the Parcel constructor
        // and subclasses rely on it. The answers are copied into serialisable containers first.
        dest.writeLong(this.courseId);
        dest.writeLong(this.uHomeworkId);
        dest.writeInt(this.cHomeworkId);
        dest.writeSerializable(this.homework);
        HashMap<Long, ArrayList<QuestionWrapper.Answer>> copy = null;
        if (this.answers != null) {
            copy = new HashMap<>();
            for (Map.Entry<Long, List<QuestionWrapper.Answer>> entry : this.answers.entrySet()) {
                copy.put(entry.getKey(), entry.getValue() == null ? null : new ArrayList<>(entry.getValue()));
            }
        }
        dest.writeSerializable(copy);
    }

    @SuppressWarnings("unchecked")
    protected HomeworkRecord(Parcel in) {
        this.courseId = in.readLong();
        this.uHomeworkId = in.readLong();
        this.cHomeworkId = in.readInt();
        this.homework = (Homework) in.readSerializable();
        this.answers = (Map<Long, List<QuestionWrapper.Answer>>) in.readSerializable();
    }

    public static final Creator<HomeworkRecord> CREATOR = new Creator<HomeworkRecord>() {
        @Override
        public HomeworkRecord createFromParcel(Parcel source) {
            return new HomeworkRecord(source);
        }

        @Override
        public HomeworkRecord[] newArray(int size) {
            return new HomeworkRecord[size];
        }
    };
}
