package com.android.tiku.architect.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.tiku.architect.model.wrapper.Homework;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.google.gson.Gson;
import com.yy.android.educommon.log.YLog;

import java.util.List;
import java.util.Map;

/**
 * An unfinished paper kept so it can be resumed; besides the answers it remembers the paper and
 * the mode it was opened in. EduPrefStore stores one per box and paper type.
 */
public class PaperExerciseRecord extends HomeworkRecord implements Parcelable {

    public long paperId; // 试卷ID
    public int exerciseMode; // 做题模式

    public PaperExerciseRecord(long paperId, int exerciseMode, long courseId, long uHomeworkId, int cHomeworkId, Homework homework, Map<Long, List<QuestionWrapper.Answer>> answers) {
        super(courseId, uHomeworkId, cHomeworkId, homework, answers);
        this.paperId = paperId;
        this.exerciseMode = exerciseMode;
    }

    /**
     * Returns null for null or empty json and for json Gson cannot parse; the failure is only
     * logged.
     */
    public static PaperExerciseRecord fromJson(String json) {
        PaperExerciseRecord record = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                record = new Gson().fromJson(json, PaperExerciseRecord.class);
            } catch (Exception e) {
                YLog.logException("", e);
            }
        }
        return record;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields first, then paperId and exerciseMode; the Parcel constructor reads the
        // same order.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.paperId);
        dest.writeInt(this.exerciseMode);
    }

    protected PaperExerciseRecord(Parcel in) {
        super(in);
        this.paperId = in.readLong();
        this.exerciseMode = in.readInt();
    }

    public static final Creator<PaperExerciseRecord> CREATOR = new Creator<PaperExerciseRecord>() {
        @Override
        public PaperExerciseRecord createFromParcel(Parcel source) {
            return new PaperExerciseRecord(source);
        }

        @Override
        public PaperExerciseRecord[] newArray(int size) {
            return new PaperExerciseRecord[size];
        }
    };
}
