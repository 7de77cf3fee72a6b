package com.android.tiku.architect.model.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.tiku.architect.model.KnowledgePoint;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.RichText;
import com.android.tiku.architect.model.TopicAnswer;

import java.util.ArrayList;
import java.util.List;

/**
 * A question on a solution page: the question, the user's answers and the analysis media. It is
 * passed to CaseSolutionFragment as the "model" argument, so it is Parcelable; the knowledges
 * proxy is not written.
 */
public class SolutionWrapper extends BaseWrapper implements Parcelable {

    public long qId;
    public Question question;
    /**
     * The user's answer per topic, in topic order.
     */
    public List<TopicAnswer> topicAnswers;
    public List<RichText> pic;
    public List<RichText> mp3;
    public List<RichText> video;

    public SolutionWrapper() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is qId, question, answers, pic, mp3, video, knowledges; the Parcel constructor
        // reads the same order. Null lists are written as null and read back as null.
        dest.writeLong(this.qId);
        dest.writeSerializable(this.question);
        dest.writeSerializable(this.topicAnswers == null ? null : new ArrayList<>(this.topicAnswers));
        dest.writeTypedList(this.pic);
        dest.writeTypedList(this.mp3);
        dest.writeTypedList(this.video);
        dest.writeTypedList(this.knowledges);
    }

    @SuppressWarnings("unchecked")
    protected SolutionWrapper(Parcel in) {
        this.qId = in.readLong();
        this.question = (Question) in.readSerializable();
        this.topicAnswers = (List<TopicAnswer>) in.readSerializable();
        this.pic = in.createTypedArrayList(RichText.CREATOR);
        this.mp3 = in.createTypedArrayList(RichText.CREATOR);
        this.video = in.createTypedArrayList(RichText.CREATOR);
        this.knowledges = in.createTypedArrayList(KnowledgePoint.CREATOR);
    }

    public static final Creator<SolutionWrapper> CREATOR = new Creator<SolutionWrapper>() {
        @Override
        public SolutionWrapper createFromParcel(Parcel source) {
            return new SolutionWrapper(source);
        }

        @Override
        public SolutionWrapper[] newArray(int size) {
            return new SolutionWrapper[size];
        }
    };
}
