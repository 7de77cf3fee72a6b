package com.android.tiku.architect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended (excellent) course: the home list item and the course detail page. Prices are in
 * yuan; endTime is when the limited-time price ends, in ms.
 */
public class Recommend implements Parcelable {

    public int id;
    public String lessonName;
    public String img;
    public String timeArrange;
    public Double price;
    public Double oldPrice;
    public long endTime;
    /**
     * 0 shows nothing, 1 shows the purchaser count, 2 shows the remaining stock.
     */
    public Integer marketingOpt;
    public int purchaser;
    public int stock;
    /**
     * The three detail tabs, html.
     */
    public String lessonIntroduce;
    public String curriculumSchedule;
    public String teacherIntroduce;
    /**
     * Goods id, used for buying and for the comments.
     */
    public int groupId;
    public String shareImg;

    public Recommend() {
    }

    /**
     * True while a limited-time discount runs: the end time is still ahead and the price is below
     * the original price. Time-dependent, so a countdown can poll it.
     */
    public boolean isDiscountedLimit() {
        return endTime > System.currentTimeMillis()
                && price != null && oldPrice != null && price.doubleValue() < oldPrice.doubleValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in exactly this order; boxed fields go through writeValue
        // so null survives.
        dest.writeInt(this.id);
        dest.writeString(this.lessonName);
        dest.writeString(this.img);
        dest.writeString(this.timeArrange);
        dest.writeValue(this.price);
        dest.writeValue(this.oldPrice);
        dest.writeLong(this.endTime);
        dest.writeValue(this.marketingOpt);
        dest.writeInt(this.purchaser);
        dest.writeInt(this.stock);
        dest.writeString(this.lessonIntroduce);
        dest.writeString(this.curriculumSchedule);
        dest.writeString(this.teacherIntroduce);
        dest.writeInt(this.groupId);
        dest.writeString(this.shareImg);
    }

    protected Recommend(Parcel in) {
        this.id = in.readInt();
        this.lessonName = in.readString();
        this.img = in.readString();
        this.timeArrange = in.readString();
        this.price = (Double) in.readValue(Double.class.getClassLoader());
        this.oldPrice = (Double) in.readValue(Double.class.getClassLoader());
        this.endTime = in.readLong();
        this.marketingOpt = (Integer) in.readValue(Integer.class.getClassLoader());
        this.purchaser = in.readInt();
        this.stock = in.readInt();
        this.lessonIntroduce = in.readString();
        this.curriculumSchedule = in.readString();
        this.teacherIntroduce = in.readString();
        this.groupId = in.readInt();
        this.shareImg = in.readString();
    }

    public static final Creator<Recommend> CREATOR = new Creator<Recommend>() {
        @Override
        public Recommend createFromParcel(Parcel source) {
            return new Recommend(source);
        }

        @Override
        public Recommend[] newArray(int size) {
            return new Recommend[size];
        }
    };
}
