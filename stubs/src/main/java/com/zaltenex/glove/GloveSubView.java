// Stand-in for the whiteboard renderer's drawing area inside a GloveView. It draws nothing; each
// touch gesture (down to up) goes to its gesture listener as the list of touched points.
package com.zaltenex.glove;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GloveSubView extends View {

    public interface OnGestureListener {
        /** Points {x, y} from touch down to touch up. */
        void onGesture(List<float[]> points);
    }

    private OnGestureListener gestureListener;
    private List<float[]> points = new ArrayList<>();

    public GloveSubView(Context context) {
        super(context);
    }

    public void resize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.gestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                points = new ArrayList<>();
                points.add(new float[]{event.getX(), event.getY()});
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(new float[]{event.getX(), event.getY()});
                break;
            case MotionEvent.ACTION_UP:
                points.add(new float[]{event.getX(), event.getY()});
                gestureListener.onGesture(points);
                points = new ArrayList<>();
                break;
            case MotionEvent.ACTION_CANCEL:
                points = new ArrayList<>();
                break;
            default:
                break;
        }
        return true;
    }
}
