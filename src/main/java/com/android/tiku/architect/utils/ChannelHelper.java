/*
 * Opens a live class for a given channel. joinChannel checks that the channel ids are positive,
 * shows a progress dialog, fetches a udb token asynchronously and, when it arrives, starts the
 * live class screen with it; the optional flag also finishes the calling Activity on success,
 * failure or bad ids. ChannelParams carries the same four values as a Parcelable so they can
 * travel inside an Intent.
 */
package com.android.tiku.architect.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.UdbToken;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.common.activity.TikuLiveActivity;

public class ChannelHelper {

    private Context mContext;
    private long mSid;
    private long mSsid;
    private String mCourseName;
    private long mLessonId;

    public ChannelHelper(Context context, long sid, long ssid, String courseName, long mLessonId) {
        mContext = context;
        mSid = sid;
        mSsid = ssid;
        mCourseName = courseName;
        this.mLessonId = mLessonId;
    }

    public void joinChannel() {
        joinChannel(false);
    }

    public void joinChannel(final boolean isFinishPrevActivity) {
        // Zero or negative ids stop here without showing the dialog or loading a token, though the
        // caller may still be finished.
        if (mSid <= 0 || mSsid <= 0) {
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing() && isFinishPrevActivity) {
                ((Activity) mContext).finish();
            }
            LogUtils.w(this, "sid or ssid is error!");
            return;
        }
        // Shown before the load and dismissed first thing in both the success and failure
        // callbacks.
        ProgressDialogUtil.show(mContext);
        CommonDataLoader.getInstance().loadUdbToken(mContext, new IEnvironment() {
            @Override
            public String getEnvironmentTag() {
                return "tag_channel_helper";
            }
        }, new IBaseLoadHandler() {

            @Override
            public void onDataBack(Object data) {
                ProgressDialogUtil.dismiss();
                // A null result starts nothing but still dismisses the dialog and may finish the
                // caller.
                if (null != data) {
                    UdbToken udbToken = (UdbToken) data;
                    enterChannel(udbToken);
                }
                // Finishing happens only when the context is an Activity that is not already
                // finishing and the flag was set.
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing() && isFinishPrevActivity) {
                    ((Activity) mContext).finish();
                }
            }

            @Override
            public void onDataFail(DataFailType type) {
                ProgressDialogUtil.dismiss();
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing() && isFinishPrevActivity) {
                    ((Activity) mContext).finish();
                }
                LogUtils.e(this, type.toString());
            }
        });
    }

    private void enterChannel(UdbToken udbToken) {
        // The app id read by Manifest.getAppId is passed as the session id.
        String sessionId = Manifest.getAppId(mContext);
        // The room is the channel sid and the lesson its sub-channel ssid; the app's lesson id goes
        // as the course; the udb token gives the ticket and the user's live id; the course name is
        // the class title.
        TikuLiveActivity.startLiveClass(mContext, mLessonId, mSsid, String.valueOf(mSid), Constants.LIVE_ENTER_PARAM,
                sessionId, udbToken.token, 99, udbToken.yyuid, mCourseName);
    }

    public static class ChannelParams implements Parcelable {
        public long mSid;
        public long mSsid;
        public String mCourseName;
        public long mLessonId;

        public ChannelParams(long sid, long ssid, String courseName, long lessonId) {
            mSid = sid;
            mSsid = ssid;
            mCourseName = courseName;
            mLessonId = lessonId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order sid, ssid, course name, lesson id must match the read order in the
            // Parcel constructor below, or values land in the wrong fields.
            dest.writeLong(mSid);
            dest.writeLong(mSsid);
            dest.writeString(mCourseName);
            dest.writeLong(mLessonId);
        }

        public static final Creator<ChannelParams> CREATOR = new Creator<ChannelParams>() {
            @Override
            public ChannelParams createFromParcel(Parcel in) {
                return new ChannelParams(in);
            }

            @Override
            public ChannelParams[] newArray(int size) {
                return new ChannelParams[size];
            }
        };

        /**
         * Reads the values back in exactly the order writeToParcel wrote them.
         */
        protected ChannelParams(Parcel in) {
            mSid = in.readLong();
            mSsid = in.readLong();
            mCourseName = in.readString();
            mLessonId = in.readLong();
        }
    }
}
