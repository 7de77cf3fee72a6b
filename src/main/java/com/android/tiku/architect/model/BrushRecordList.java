/*
 * Parcelable model of a user's record for one box: their streak counts plus a page of past
 * homework entries with a total count. The outer class nests two Parcelables, and each class
 * writes its fields in a fixed order that its Parcel constructor reads back in the same order.
 * Nullable Integer counts use writeValue so that null survives, and the getters map null to 0.
 */
package com.android.tiku.architect.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BrushRecordList implements Parcelable {

    /**
     * The current user's streak and best counts. This may be null, in which case writeParcelable
     * writes a null marker and readParcelable returns null.
     */
    public BrushRecordUserInfo brush;
    /**
     * Despite the name, this holds a wrapper with a list plus a total, not a list itself.
     */
    public BrushRecordDayBean recordList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // brush is written before recordList, and the Parcel constructor must read them in that
        // same order.
        dest.writeParcelable(this.brush, flags);
        dest.writeParcelable(this.recordList, flags);
    }

    public BrushRecordList() {
    }

    protected BrushRecordList(Parcel in) {
        this.brush = in.readParcelable(BrushRecordUserInfo.class.getClassLoader());
        this.recordList = in.readParcelable(BrushRecordDayBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<BrushRecordList> CREATOR = new Parcelable
            .Creator<BrushRecordList>() {
        @Override
        public BrushRecordList createFromParcel(Parcel source) {
            return new BrushRecordList(source);
        }

        @Override
        public BrushRecordList[] newArray(int size) {
            return new BrushRecordList[size];
        }
    };

    public static class BrushRecordDayBean implements Parcelable {

        public List<BrushRecordDay> list;
        /**
         * Count carried alongside the list; it is kept as given and is not derived from
         * list.size().
         */
        public int total;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The list is written before total, and createTypedArrayList rebuilds each entry
            // through BrushRecordDay.CREATOR.
            dest.writeTypedList(this.list);
            dest.writeInt(this.total);
        }

        public BrushRecordDayBean() {
        }

        protected BrushRecordDayBean(Parcel in) {
            this.list = in.createTypedArrayList(BrushRecordDay.CREATOR);
            this.total = in.readInt();
        }

        public static final Parcelable.Creator<BrushRecordDayBean> CREATOR = new Parcelable
                .Creator<BrushRecordDayBean>() {
            @Override
            public BrushRecordDayBean createFromParcel(Parcel source) {
                return new BrushRecordDayBean(source);
            }

            @Override
            public BrushRecordDayBean[] newArray(int size) {
                return new BrushRecordDayBean[size];
            }
        };
    }

    /**
     * One homework attempt; every field is a primitive or a string, so the entry can be flattened
     * field by field.
     */
    public static class BrushRecordDay implements Parcelable {
        public long uid;
        public long box_id;
        public long user_homework_id;
        public long homework_id;
        public String homework_name;
        public int num;
        public int right_count;
        public int state;
        public int random_type;
        /**
         * The long dates are copied as they are; this class does not convert them or check their
         * units.
         */
        public long create_date;
        public long update_date;
        public String del_flag;
        public boolean is_new_record;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.uid);
            dest.writeLong(this.box_id);
            dest.writeLong(this.user_homework_id);
            dest.writeLong(this.homework_id);
            dest.writeString(this.homework_name);
            dest.writeInt(this.num);
            dest.writeInt(this.right_count);
            dest.writeInt(this.state);
            dest.writeInt(this.random_type);
            dest.writeLong(this.create_date);
            dest.writeLong(this.update_date);
            dest.writeString(this.del_flag);
            // The boolean is stored as a byte, 1 for true and 0 for false.
            dest.writeByte(this.is_new_record ? (byte) 1 : (byte) 0);
        }

        public BrushRecordDay() {
        }

        protected BrushRecordDay(Parcel in) {
            this.uid = in.readLong();
            this.box_id = in.readLong();
            this.user_homework_id = in.readLong();
            this.homework_id = in.readLong();
            this.homework_name = in.readString();
            this.num = in.readInt();
            this.right_count = in.readInt();
            this.state = in.readInt();
            this.random_type = in.readInt();
            this.create_date = in.readLong();
            this.update_date = in.readLong();
            this.del_flag = in.readString();
            // Any non-zero byte reads back as true, so the 1/0 written above makes the round trip
            // exactly.
            this.is_new_record = in.readByte() != 0;
        }

        public static final Parcelable.Creator<BrushRecordDay> CREATOR = new Parcelable
                .Creator<BrushRecordDay>() {
            @Override
            public BrushRecordDay createFromParcel(Parcel source) {
                return new BrushRecordDay(source);
            }

            @Override
            public BrushRecordDay[] newArray(int size) {
                return new BrushRecordDay[size];
            }
        };
    }

    public static class BrushRecordUserInfo implements Parcelable {

        public long uid;
        public long box_id;
        public Integer serial_cnt;// 当前连续答对题目数
        public Integer history_best_cnt; //历史答对题数

        /**
         * Returns 0 for a missing streak, just as getSafeHistoryBestCnt does for the best count.
         */
        public int getSafeSerialCnt() {
            return serial_cnt == null ? 0 : serial_cnt.intValue();
        }

        public int getSafeHistoryBestCnt() {
            return history_best_cnt == null ? 0 : history_best_cnt.intValue();
        }

        public BrushRecordUserInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.uid);
            dest.writeLong(this.box_id);
            // writeValue records null as its own tag, unlike writeInt, which would throw on a null
            // Integer when unboxing.
            dest.writeValue(this.serial_cnt);
            dest.writeValue(this.history_best_cnt);
        }

        protected BrushRecordUserInfo(Parcel in) {
            this.uid = in.readLong();
            this.box_id = in.readLong();
            this.serial_cnt = (Integer) in.readValue(Integer.class.getClassLoader());
            this.history_best_cnt = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        public static final Parcelable.Creator<BrushRecordUserInfo> CREATOR = new Parcelable
                .Creator<BrushRecordUserInfo>() {
            @Override
            public BrushRecordUserInfo createFromParcel(Parcel source) {
                return new BrushRecordUserInfo(source);
            }

            @Override
            public BrushRecordUserInfo[] newArray(int size) {
                return new BrushRecordUserInfo[size];
            }
        };
    }
}
