package com.android.tiku.architect.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One media attachment of a question or solution: an image, an audio or a video. type is the
 * format, e.g. "m3u8" or "mp4" for videos.
 */
public class RichText implements Parcelable, Serializable {

    public String type;
    public String url;
    public String name;

    public RichText() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is type, url, name; the Parcel constructor reads the same order.
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeString(this.name);
    }

    protected RichText(Parcel in) {
        this.type = in.readString();
        this.url = in.readString();
        this.name = in.readString();
    }

    public static final Creator<RichText> CREATOR = new Creator<RichText>() {
        @Override
        public RichText createFromParcel(Parcel source) {
            return new RichText(source);
        }

        @Override
        public RichText[] newArray(int size) {
            return new RichText[size];
        }
    };

    @Override
    public String toString() {
        return "RichText{" +
                "type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
