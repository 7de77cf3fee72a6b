package com.android.tiku.architect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One paper of a paper list (essence chapters, past papers, the user's papers).
 */
public class PaperInfo implements Parcelable {

    /**
     * Numeric string; callers parse it with Long.valueOf.
     */
    public String id;
    public String name;
    /**
     * Paper type, the key under which EduPrefStore keeps the last paper's record.
     */
    public int type;
    /**
     * Id of the question box ("school") the paper belongs to.
     */
    public long sch_id;
    public int category_id;
    /**
     * 1: locked, needs the box to be activated.
     */
    public int is_lock;

    public PaperInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, name, type, sch_id, category_id, is_lock; the Parcel constructor reads the
        // same order.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeLong(this.sch_id);
        dest.writeInt(this.category_id);
        dest.writeInt(this.is_lock);
    }

    protected PaperInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
        this.sch_id = in.readLong();
        this.category_id = in.readInt();
        this.is_lock = in.readInt();
    }

    public static final Creator<PaperInfo> CREATOR = new Creator<PaperInfo>() {
        @Override
        public PaperInfo createFromParcel(Parcel source) {
            return new PaperInfo(source);
        }

        @Override
        public PaperInfo[] newArray(int size) {
            return new PaperInfo[size];
        }
    };

    @Override
    public String toString() {
        return "PaperInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", sch_id=" + sch_id +
                ", category_id=" + category_id +
                ", is_lock=" + is_lock +
                '}';
    }
}
