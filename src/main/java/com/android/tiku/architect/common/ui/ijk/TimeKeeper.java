/*
 * Tracks how long a user actually watches a video and writes the result into a TimeKeeperBean.
 * Time is measured as the change in player position since a start point, read through
 * OnVideoEvent, and each updataDuration call adds that change, clamped, to the study time and the
 * total. For online video a connectivity receiver switches to a once-per-second Handler loop while
 * the network is down, adding only small position steps. The loop stops when the network returns
 * or playback completes. setOnVideoEvent must come before the duration or bean getters, and
 * onDestory unregisters the receiver.
 */
package com.android.tiku.architect.common.ui.ijk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.android.tiku.architect.storage.bean.TimeKeeperBean;
import com.android.tiku.architect.utils.connetion.NetUtils;

public class TimeKeeper {

    public static final int MODE_NATIVE_VIDEO = 1;
    public static final int MODE_NET_VIDEO = 2;

    private Context mContext;           //上下文
    private int mMode;                  //本地视频和在线视频的模式
    private boolean netDisconnected;    //网络是否断开连接
    private final int UPDATA_TIME = 1; //当前网络断开，时间向上累加，开始时向播放器获取到的时间
    private TimeKeeperBean mTimeKeeperBean; //处理store的数据bean
    private boolean isCompleted;        //是否播放完成
    private boolean mSeeking;           //是否在拖动
    private boolean finished;           //是否已注销
    private long mKeeperStartTime;      //记录时间的起点
    private long mTempDuration;         //用户真实学习时间
    private long mTotalDuration;        //总共学习时间
    private ConnectionChangedReceiver mReceiver;
    private OnVideoEvent mOnVideoEvent;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the TimeKeeper. Each UPDATA_TIME message reschedules itself one second later only
     * while the mode is online, the network is down, a video event is set and playback has not
     * completed. After the network returns, the next message does nothing and the loop ends.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA_TIME: {
                    if (mMode == MODE_NET_VIDEO) {
                        // 如果当前网络断开，并且正处于在线视频播放：
                        if (netDisconnected && mOnVideoEvent != null) {
                            long currentPosition = mOnVideoEvent.getCurrentPosition();
                            long delta = currentPosition - mKeeperStartTime;

                            // 获取到了数据，并且当前的时间差小于2秒
                            if (delta > 0 && delta < 2000) {
                                mKeeperStartTime = currentPosition;
                                adjustDuration(delta);
                                // 如果周期差 = 1000那么时间就会 + 1秒
                                mTempDuration += delta;
                                mTotalDuration += delta;
                                mTimeKeeperBean.setCurrent_time(mTempDuration);
                                mTimeKeeperBean.setTotal_play_time(mTotalDuration);
                            }
                            // 判断播放器是否结束！如果没结束，那么就继续获取数据
                            if (!isCompleted && mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(UPDATA_TIME, 1000);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Counters resume from the bean's saved position and times; a null bean leaves them at zero.
     * Only online mode registers the connectivity receiver.
     */
    public TimeKeeper(Context ctx, int mode, TimeKeeperBean timeKeeperBean) {
        this.mMode = mode;
        this.mContext = ctx;
        this.mTimeKeeperBean = timeKeeperBean;
        if(mTimeKeeperBean!=null){
            mKeeperStartTime = mTimeKeeperBean.getCurrent_position();
            mTempDuration = mTimeKeeperBean.getCurrent_time();
            mTotalDuration = mTimeKeeperBean.getTotal_play_time();
        }
        if (mMode == MODE_NET_VIDEO) {
            registerReceiver();
        }
    }

    /**
     * 该方法处理在线视频用户中途停止播放或者网络断开连接时累加用户播放的真实时间
     */
    public void updataDuration() {
        // While offline in online mode the loop does the counting, so this only starts it if no
        // message is queued yet; otherwise the elapsed step is added at once.
        if (mMode == MODE_NET_VIDEO && netDisconnected) {
            if (!mHandler.hasMessages(UPDATA_TIME)) {
                mHandler.sendEmptyMessage(UPDATA_TIME);
            }
        } else {
            updataDurationInner();
        }
    }

    /*
     * 将毫秒周期差换算成秒：负数时取15秒，超过30秒时取30秒
     */
    private long adjustDuration(long delta) {
        // Integer division truncates toward zero: -500 ms gives 0, -3000 ms gives -3 and becomes
        // 15, and 45000 ms gives 45 and becomes 30.
        long duration = 0;
        duration = delta / 1000;
        if (duration < 0) {
            duration = 15;
        } else if (duration > 30) {
            duration = 30;
        }
        return duration;
    }

    private void updataDurationInner() {
        if (mOnVideoEvent != null) {
            //当前周期差
            long delta = mOnVideoEvent.getCurrentPosition() - mKeeperStartTime;
            long duration = adjustDuration(delta);
            // An in-range step keeps its milliseconds, so 2500 stays 2500. A clamped or negative
            // step is replaced by whole seconds: 45000 becomes 30000, -3000 becomes 15000 and -500
            // becomes 0.
            if (delta < 0 || duration != delta / 1000) {
                delta = duration * 1000;
            }
            mTempDuration += delta;
            mTotalDuration += delta;
            // Only the study time is written to the bean here; the total reaches the bean through
            // getBean.
            mTimeKeeperBean.setCurrent_time(mTempDuration);
            // Moving the start to the current position means each stretch of playback is counted
            // only once.
            mKeeperStartTime = mOnVideoEvent.getCurrentPosition();
        }
    }

    /**
     * 重置起点，当快进时使用!
     *
     * @param delta 新的计时起点
     */
    public void resetStartTime(long delta) {
        // Needs setOnVideoEvent first; without it this throws instead of storing the new start
        // point.
        if (mOnVideoEvent != null) {
            this.mKeeperStartTime = delta;
        } else {
            throw new RuntimeException("the object of mVideoView inTimeKeeper is null!");
        }
    }

    /**
     * 某些情况下，用户修改进度，那么就要删除用户快进或者后退的一段时间！
     *
     * @param delta 要扣除的时间
     */
    public void resetTempDuration(long delta) {
        // Subtracts from the study time only; the total play time is left unchanged.
        mTempDuration -= delta;
    }

    /**
     * 设置真实的学习时间
     */
    public void setTempDuration(long duration) {
        mTempDuration = duration;
    }

    /**
     * 更新并返回用户真实的学习时间
     */
    public long getDuration() {
        // Adds the pending step first, so the returned value includes playback up to now.
        updataDuration();
        return mTempDuration;
    }

    private void registerReceiver(){
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mReceiver = new ConnectionChangedReceiver();
        mContext.registerReceiver(mReceiver,filter);
    }

    /**
     * 视频播放结束时修改isCompleted
     */
    public void completed() {
        // Cancels the offline loop; the flag set next also stops a message that is already running
        // from rescheduling.
        if(mMode == MODE_NET_VIDEO && netDisconnected){
            mHandler.removeMessages(UPDATA_TIME);
        }
        isCompleted = true;
    }

    /**
     * 视频播放重新开始时修改isCompleted
     */
    public void resetCompleted() {
        // Restarts the offline loop, because completed removed it.
        if (mMode == MODE_NET_VIDEO && netDisconnected){
            // 当用户重新开始视频时：如果网络不正常那么就开启连续就输
            mHandler.sendEmptyMessage(UPDATA_TIME);
        }
        isCompleted = false;
    }
    /**
     * 注销广播接收者
     */
    public void onDestory(){
        // Set first so that a broadcast arriving during teardown is ignored by the receiver.
        finished = true;
        // Only online mode registered the receiver, so only online mode unregisters it.
        if(mReceiver!=null && mMode == MODE_NET_VIDEO){
            mContext.unregisterReceiver(mReceiver);
        }
        if(mContext!=null){
            mContext = null;
        }
        if(mOnVideoEvent!=null){
            mOnVideoEvent = null;
        }
        if(mHandler.hasMessages(UPDATA_TIME)){
            mHandler.removeMessages(UPDATA_TIME);
        }
    }

    /**
     * 标识当前是否学习当前视频
     */
    public void setType(int type){
        if(mTimeKeeperBean!=null){
            mTimeKeeperBean.setCompleted(type);
        }
    }
    /**
     * 标识当前是否学习当前视频
     */
    public int getType(){
        if(mTimeKeeperBean!=null){
            return mTimeKeeperBean.getCompleted();
        }
        return 0;
    }

    /**
     * 是否字拖动滑块中
     * @param seeking
     */
    public void setSeeking(boolean seeking){
        this.mSeeking = seeking;
    }

    public boolean getSeeking(){
        return mSeeking;
    }

    public TimeKeeperBean getTimeKeeperBean(){
        // getBean reads the player position directly, so it expects setOnVideoEvent to have been
        // called.
        return mTimeKeeperBean==null?null:getBean();
    }

    private TimeKeeperBean getBean(){
        updataDuration();
        mTimeKeeperBean.setCurrent_time(mTempDuration);
        mTimeKeeperBean.setCurrent_position(mOnVideoEvent.getCurrentPosition());
        mTimeKeeperBean.setTotal_play_time(mTotalDuration);
        return mTimeKeeperBean;
    }

    public void setTimeKeeperBean(TimeKeeperBean bean){
        if(bean!=null){
            // Only a bean for a different lesson replaces the current one; passing the current
            // lesson's bean again keeps the running counters instead of rewinding them to the
            // saved values.
            if(mTimeKeeperBean == null || !bean.getLesson_id().equals(mTimeKeeperBean.getLesson_id())){
                this.mTimeKeeperBean = bean;
                mKeeperStartTime = mTimeKeeperBean.getCurrent_position();
                mTempDuration = mTimeKeeperBean.getCurrent_time();
                mTotalDuration = mTimeKeeperBean.getTotal_play_time();
                mSeeking = false;
            }
        }
    }


    //网络监听广播
    public class ConnectionChangedReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            if(!finished){
                // Order matters here. On reconnect the flag is cleared first, so updataDuration
                // adds the pending step directly, and then the loop is cancelled. On disconnect
                // the step is added before the flag is set, and then the loop starts one second
                // later.
                if(NetUtils.isNetConnected(context)){
                    //网络连接
                    netDisconnected = false;
                    updataDuration();
                    mHandler.removeMessages(UPDATA_TIME);
                }else{
                    //网络未连接
                    updataDuration();
                    netDisconnected = true;
                    if (!mHandler.hasMessages(UPDATA_TIME)) {
                        //开始按周期累加学习时间
                        mHandler.sendEmptyMessageDelayed(UPDATA_TIME, 1000);
                    }
                }
            }
        }
    }

    public void setOnVideoEvent(OnVideoEvent event) {
        this.mOnVideoEvent = event;
    }

    public interface OnVideoEvent {
        long getCurrentPosition();
    }
}
