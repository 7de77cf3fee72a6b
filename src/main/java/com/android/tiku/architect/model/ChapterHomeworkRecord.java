/*
 * Homework record tied to a chapter: it adds a chapterId to HomeworkRecord and can be rebuilt from
 * JSON or from a Parcel.
 */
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

public class ChapterHomeworkRecord extends HomeworkRecord implements Parcelable {

    public int chapterId; // 所属章节ID

    public ChapterHomeworkRecord(int chapterId, long courseId, long uHomeworkId, int cHomeworkId, Homework homework, Map<Long, List<QuestionWrapper.Answer>> answers) {
        super(courseId, uHomeworkId, cHomeworkId, homework, answers);
        this.chapterId = chapterId;
    }

    /**
     * Inherits HomeworkRecord's text unchanged, so chapterId does not appear in it.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Returns null for null or empty json, and also when Gson throws on malformed input, which is
     * logged; callers must check for null.
     */
    public static ChapterHomeworkRecord fromJson(String json) {
        Gson gson = new Gson();

        ChapterHomeworkRecord record = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                record = gson.fromJson(json, ChapterHomeworkRecord.class);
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
        // The parent's fields are written first and chapterId last; the Parcel constructor calls
        // super(in) before reading chapterId to keep that order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.chapterId);
    }

    protected ChapterHomeworkRecord(Parcel in) {
        super(in);
        this.chapterId = in.readInt();
    }

    public static final Creator<ChapterHomeworkRecord> CREATOR = new Creator<ChapterHomeworkRecord>() {
        @Override
        public ChapterHomeworkRecord createFromParcel(Parcel source) {
            return new ChapterHomeworkRecord(source);
        }

        @Override
        public ChapterHomeworkRecord[] newArray(int size) {
            return new ChapterHomeworkRecord[size];
        }
    };
}
