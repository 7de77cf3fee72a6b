/*
 * Shows a circular avatar inside a frame and paints a ring and a number badge over it in the
 * colour of one of three levels. setRandViewLevel clamps the level, recolours the ring and badge
 * paints and invalidates. dispatchDraw then draws the children first and the ring and badge on
 * top, sized from the padded content area. Callers load the picture through getUserHeaderImg.
 */
package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.tiku.daoyou.R;

/**
 * The avatar of one of the first three in a rank list: a round avatar in a ring of the medal
 * colour (level 0 gold, 1 silver, 2 bronze) with the rank number on a badge below.
 */
public class TopRankView extends FrameLayout {

    /**
     * Indexed by level, which is clamped to 0..2, so the array needs at least three entries.
     */
    private static final int[] LEVEL_COLORS = {R.color.view_rank_gold, R.color.view_rank_silver, R.color.view_rank_bronze};

    private CircleImageView headerImg;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;

    public TopRankView(Context context) {
        this(context, null);
    }

    public TopRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (4 * density);
        // The larger bottom padding leaves room below the ring: the badge is 14 dp high and
        // centred on the ring's lowest point, so 7 dp of it hangs below.
        setPadding(pad, pad, pad, (int) (8 * density));
        headerImg = new CircleImageView(context);
        headerImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(headerImg, lp);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
        textPaint.setFakeBoldText(true);
        setRandViewLevel(0);
    }

    public ImageView getUserHeaderImg() {
        return headerImg;
    }

    /**
     * 0, 1 or 2 for ranks 1 to 3; other values are clamped.
     */
    public void setRandViewLevel(int level) {
        // E.g. 5 becomes 2 and -1 becomes 0, which keeps the LEVEL_COLORS lookup in range.
        this.level = Math.max(0, Math.min(2, level));
        int color = getResources().getColor(LEVEL_COLORS[this.level]);
        ringPaint.setColor(color);
        badgePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float cy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        // The radius is half the smaller side of the padded area, so a 92 x 100 px area gives a
        // ring of radius 46 centred in it.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Before layout, or when padding fills the view, there is no area to draw in.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // Badge with the rank number, on the ring's bottom edge.
        float bw = textPaint.getTextSize() * 1.8f;
        float bh = textPaint.getTextSize() * 1.4f;
        float by = cy + radius;
        RectF badge = new RectF(cx - bw / 2, by - bh / 2, cx + bw / 2, by + bh / 2);
        canvas.drawRoundRect(badge, bh / 2, bh / 2, badgePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moving the baseline by half of ascent plus descent centres the digit vertically on by.
        // The digit is level + 1, so level 0 shows 1.
        canvas.drawText(String.valueOf(level + 1), cx, by - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
