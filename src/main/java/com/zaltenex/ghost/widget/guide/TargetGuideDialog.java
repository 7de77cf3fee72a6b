/*
 * A dialog that covers its window with a translucent black mask, leaves a ringed circle clear
 * around a point, and shows a hint text at a chosen height. A caller builds it, then sets the hint
 * with setTitle, the circle centre with setCircleCenter and the text position with
 * setContentPosition. HoleView keeps the centre and redraws whenever it changes. A tap anywhere
 * goes to close(), which dismisses the dialog and tells the GuideDialog callback.
 */
package com.zaltenex.ghost.widget.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltenex.liveclass.R;

/**
 * Full-screen guide that dims the window except for a circle around a target view and shows an
 * HTML hint text below or above it. Coordinates are window pixels (getLocationInWindow). Any tap
 * closes it.
 */
public class TargetGuideDialog extends GuideDialog implements View.OnClickListener {

    /**
     * ARGB colour: alpha 0xB3 (179 of 255, about 70% opaque) over black, so the screen stays
     * faintly visible under the mask.
     */
    private static final int MASK_COLOR = 0xB3000000;

    private final FrameLayout rootView;
    private final HoleView holeView;
    private final TextView titleView;

    public TargetGuideDialog(Context context) {
        super(context, R.style.lc_guide_dialog);
        rootView = new FrameLayout(context);
        holeView = new HoleView(context);
        // The hole view goes in first. FrameLayout draws its children in the order they were
        // added, so the hint text is drawn over the mask.
        rootView.addView(holeView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Full width and wrap height. The margins set in setContentPosition then fix the text's
        // top and its horizontal span.
        rootView.addView(titleView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only the root has a click listener. The text view is not made clickable, so taps on the
        // hint and on the mask both reach onClick.
        rootView.setClickable(true);
        rootView.setOnClickListener(this);
        setContentView(rootView);
        // A transparent window background means the only dimming comes from HoleView's mask.
        // Without it the theme's background would show through the hole.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The hint text; simple HTML such as font colours is honoured.
     */
    @Override
    public void setTitle(CharSequence title) {
        // A null title shows empty text. The text goes through toString first, so any spans
        // already on a CharSequence are dropped; only the HTML markup counts.
        titleView.setText(title == null ? "" : Html.fromHtml(title.toString()));
    }

    /**
     * Centre of the highlighted circle.
     */
    public void setCircleCenter(int x, int y) {
        holeView.setCenter(x, y);
    }

    /**
     * The hint text starts at contentTopY and spans the width less the two margins.
     */
    public void setContentPosition(int contentTopY, int leftMargin, int rightMargin) {
        // The cast holds because the constructor added titleView to the FrameLayout with
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleView.getLayoutParams();
        params.topMargin = contentTopY;
        params.leftMargin = leftMargin;
        params.rightMargin = rightMargin;
        titleView.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        close();
    }

    private static class HoleView extends View {
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * Set to 30 dp in pixels. For example, density 2 gives a 60 px radius and a 4 px ring
         * stroke.
         */
        private final float radius;
        /**
         * -1 means no centre has been set yet. Until a non-negative centre arrives, onDraw fills
         * the whole mask with no hole and no ring. A coordinate of 0 is valid.
         */
        private int centerX = -1;
        private int centerY = -1;

        HoleView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            radius = 30 * density;
            maskPaint.setColor(MASK_COLOR);
            maskPaint.setStyle(Paint.Style.FILL);
            ringPaint.setColor(Color.WHITE);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(2 * density);
        }

        void setCenter(int x, int y) {
            centerX = x;
            centerY = y;
            // Asks for a redraw, so a centre change made while the dialog is showing appears at
            // once.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Even-odd fill leaves the circle clear: the mask is drawn around it, not over it.
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (centerX >= 0 && centerY >= 0) {
                // With EVEN_ODD, the area inside the circle lies within two contours (the rect and
                // the circle), so it is left unfilled.
                path.addCircle(centerX, centerY, radius, Path.Direction.CW);
            }
            canvas.drawPath(path, maskPaint);
            // The ring has the same radius as the hole. Its stroke is centred on the edge, so half
            // of it lies over the mask.
            if (centerX >= 0 && centerY >= 0) {
                canvas.drawCircle(centerX, centerY, radius, ringPaint);
            }
        }
    }
}
