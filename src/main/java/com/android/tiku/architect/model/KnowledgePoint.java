package com.android.tiku.architect.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A knowledge point a question belongs to, shown as a tag under the analysis.
 */
public class KnowledgePoint implements Parcelable, Serializable {

    public long id;
    public String name;
    /**
     * Explanation of the point (html), shown in the floating detail view.
     */
    public String desc;

    public KnowledgePoint() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, name, desc; the Parcel constructor reads the same order.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.desc);
    }

    protected KnowledgePoint(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.desc = in.readString();
    }

    public static final Creator<KnowledgePoint> CREATOR = new Creator<KnowledgePoint>() {
        @Override
        public KnowledgePoint createFromParcel(Parcel source) {
            return new KnowledgePoint(source);
        }

        @Override
        public KnowledgePoint[] newArray(int size) {
            return new KnowledgePoint[size];
        }
    };

    @Override
    public String toString() {
        return name;
    }
}
