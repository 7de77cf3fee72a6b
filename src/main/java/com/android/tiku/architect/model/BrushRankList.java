/*
 * Parcelable model of a ranking: the ranked users, the current user's own counts and a progress
 * mark. Each class writes its fields to a Parcel and reads them back in its Parcel constructor, so
 * the two must keep the same order and types. Nullable Integer counts go through writeValue and
 * readValue so that a null survives the trip, and the getters turn null into 0.
 */
package com.android.tiku.architect.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BrushRankList implements Parcelable {

    /**
     * Ranked entries; writeTypedList and createTypedArrayList write a null list as null and read
     * it back as null.
     */
    public List<BrushList> brush_list;
    public BrushUserInfo user_info;

    /**
     * Nullable, so it stays null after parceling when no value was set.
     */
    public Integer time_mark;// 当前题目进度位置

    public BrushRankList() {
    }

    /**
     * One row of the ranking, built only from primitives and strings so it can be written with
     * writeLong, writeInt and writeString.
     */
    public static class BrushList implements Parcelable {

        public long uid;
        public int best_cnt;
        public String name;
        public String faceUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here (uid, best_cnt, name, faceUrl) must match the Parcel constructor
            // exactly, or values land in the wrong fields.
            dest.writeLong(this.uid);
            dest.writeInt(this.best_cnt);
            dest.writeString(this.name);
            dest.writeString(this.faceUrl);
        }

        public BrushList() {
        }

        protected BrushList(Parcel in) {
            this.uid = in.readLong();
            this.best_cnt = in.readInt();
            this.name = in.readString();
            this.faceUrl = in.readString();
        }

        public static final Parcelable.Creator<BrushList> CREATOR = new Parcelable
                .Creator<BrushList>() {
            @Override
            public BrushList createFromParcel(Parcel source) {
                return new BrushList(source);
            }

            @Override
            public BrushList[] newArray(int size) {
                return new BrushList[size];
            }
        };
    }

    public static class BrushUserInfo implements Parcelable {

        public long uid;
        public String name;
        public String faceUrl;
        public Integer history_best_cnt;//历史答对题数
        public Integer serial_cnt;// 当前连续答对题目数
        public Integer today_best_cnt;// 今日最大答对题数
        public Integer today_ranking;// 今日排行

        /**
         * Returns 0 when the count is absent, so callers can do arithmetic without null checks;
         * the other getters below follow the same rule.
         */
        public int getSafeHistoryBestCnt() {
            return history_best_cnt == null ? 0 : history_best_cnt.intValue();
        }

        public int getSerialCnt() {
            return serial_cnt == null ? 0 : serial_cnt.intValue();
        }

        public int getTodayBestCnt() {
            return today_best_cnt == null ? 0 : today_best_cnt.intValue();
        }

        public int getTodayRanking() {
            return today_ranking == null ? 0 : today_ranking.intValue();
        }

        public BrushUserInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.uid);
            dest.writeString(this.name);
            dest.writeString(this.faceUrl);
            // writeValue stores a type tag before each value, so a null Integer is recorded as
            // null instead of throwing on unboxing as writeInt would.
            dest.writeValue(this.history_best_cnt);
            dest.writeValue(this.serial_cnt);
            dest.writeValue(this.today_best_cnt);
            dest.writeValue(this.today_ranking);
        }

        protected BrushUserInfo(Parcel in) {
            this.uid = in.readLong();
            this.name = in.readString();
            this.faceUrl = in.readString();
            // Integer's class loader matches the tag that writeValue wrote, and the cast yields
            // null when null was written.
            this.history_best_cnt = (Integer) in.readValue(Integer.class.getClassLoader());
            this.serial_cnt = (Integer) in.readValue(Integer.class.getClassLoader());
            this.today_best_cnt = (Integer) in.readValue(Integer.class.getClassLoader());
            this.today_ranking = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        public static final Parcelable.Creator<BrushUserInfo> CREATOR = new Parcelable
                .Creator<BrushUserInfo>() {
            @Override
            public BrushUserInfo createFromParcel(Parcel source) {
                return new BrushUserInfo(source);
            }

            @Override
            public BrushUserInfo[] newArray(int size) {
                return new BrushUserInfo[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.brush_list);
        // user_info is written together with its class name, so the reader needs BrushUserInfo's
        // class loader to rebuild it.
        dest.writeParcelable(this.user_info, flags);
        dest.writeValue(this.time_mark);
    }

    protected BrushRankList(Parcel in) {
        this.brush_list = in.createTypedArrayList(BrushList.CREATOR);
        this.user_info = in.readParcelable(BrushUserInfo.class.getClassLoader());
        this.time_mark = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<BrushRankList> CREATOR = new Creator<BrushRankList>() {
        @Override
        public BrushRankList createFromParcel(Parcel source) {
            return new BrushRankList(source);
        }

        @Override
        public BrushRankList[] newArray(int size) {
            return new BrushRankList[size];
        }
    };
}
