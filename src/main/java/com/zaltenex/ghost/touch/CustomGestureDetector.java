/*
 * Turns raw touch events into two callbacks for a host: a single tap and an upward fling. The host
 * feeds every MotionEvent of a gesture to handleTouchEvent, which hands it to a platform
 * GestureDetector built around the inner listener, and that listener forwards recognised gestures
 * to the OnGestureListener set with setListener. Exceptions thrown by the callback are logged and
 * swallowed, and the event is then reported as not consumed.
 */
package com.zaltenex.ghost.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zaltenex.liveclass.CLog;

public class CustomGestureDetector {

    private GestureDetector detector;

    private OnGestureListener listener;

    public void setListener(OnGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Each override returns true only when a listener was present and ran without throwing, so the
     * detector reports the event as consumed only in that case.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            try {
                if (listener != null) {
                    listener.onSingleTap();
                    return true;
                }
            } catch (Exception e1) {
                CLog.warn("LC:CustomGestureDetector", "onSingleTapUp exception: " + e1.getMessage());
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean ret = false;
            try {
                if(e1 == null || e2 == null) {
                    if(e1 == null) {
                        CLog.warn("LC:CustomGestureDetector", "onFlingTop e1 is null");
                    }
                    if(e2 == null) {
                        CLog.warn("LC:CustomGestureDetector", "onFlingTop e2 is null");
                    }
                } else {
                    // Counts as upward when the finger rose more than it moved sideways, e.g.
                    // start y 500, end y 300 and an x shift of 50 gives 200 > 50; fling velocities
                    // are not checked.
                    float absX = Math.abs(e1.getX() - e2.getX());
                    if (e1.getY() - e2.getY() > absX) {
                        if (listener != null) {
                            listener.onFlingUp();
                            ret = true;
                        }
                    }
                }
            } catch (Exception e) {
                CLog.warn("LC:CustomGestureDetector", "onFlingTop exception: " + e.getMessage());
            }
            return ret;
        }
    };

    public CustomGestureDetector(Context context) {
        detector = new GestureDetector(context, gestureListener);
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public interface OnGestureListener {

        void onSingleTap();

        void onFlingUp();
    }
}
