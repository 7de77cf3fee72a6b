/*
 * Draws a one-line border along the bottom edge, or, after renderCenter supplies a screen x, a
 * border with an upward triangle whose apex sits at that x. onDraw converts the screen x into view
 * coordinates using the view's current on-screen position, so the triangle tracks the anchor
 * wherever the view is placed. The triangle and the band under the border are filled white before
 * the stroke is drawn over them.
 */
package com.android.tiku.architect.common.ui.question;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.android.tiku.daoyou.R;

/**
 * The top edge of a pop-up panel: a line with a small triangle pointing up at the button the
 * panel came from. renderCenter takes that button's centre x on screen.
 */
public class DialogTopLine extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] location = new int[2];
    /**
     * -1 means no anchor; onDraw then draws a straight line only.
     */
    private int centerX = -1;

    public DialogTopLine(Context context) {
        this(context, null);
    }

    public DialogTopLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        // Stroke is 1 dp but never thinner than 1 px.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        linePaint.setColor(getResources().getColor(R.color.view_divider));
        fillPaint.setColor(0xffffffff);
    }

    public void renderCenter(int screenX) {
        centerX = screenX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Raised by half a stroke so the line lies fully inside the view.
        float bottom = h - linePaint.getStrokeWidth() / 2;
        if (centerX < 0 || h == 0) {
            canvas.drawLine(0, bottom, w, bottom, linePaint);
            return;
        }
        getLocationOnScreen(location);
        // The apex is clamped to [h, w - h] because the triangle's half-width equals the view
        // height; with w 300 and h 10, an anchor 5 px from the left edge puts the apex at 10.
        float cx = Math.max(h, Math.min(w - h, centerX - location[0]));
        float half = h;
        path.reset();
        path.moveTo(0, bottom);
        path.lineTo(cx - half, bottom);
        path.lineTo(cx, 0);
        path.lineTo(cx + half, bottom);
        path.lineTo(w, bottom);
        // Closed outline of the triangle plus the strip under the border, painted white so what
        // lies behind does not show through the triangle.
        Path fill = new Path();
        fill.moveTo(cx - half, bottom);
        fill.lineTo(cx, 0);
        fill.lineTo(cx + half, bottom);
        fill.lineTo(w, h);
        fill.lineTo(0, h);
        fill.close();
        canvas.drawPath(fill, fillPaint);
        canvas.drawPath(path, linePaint);
    }
}
