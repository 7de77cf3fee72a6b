/*
 * Replaces its range of text with a smaller copy framed by a rounded outline. getSize reserves the
 * width and draw paints into it. Both use 85% of the surrounding text size plus padding on each
 * side, so they must keep the same factor and padding.
 */
package com.android.tiku.architect.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * A label inside text, drawn in a rounded outline of the given colour with its text in the text
 * colour (e.g. "学习中" after a lesson title).
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;
    private final float cornerRadius;
    private final float padding;
    private final float strokeWidth;

    public RoundedBackgroundSpan(Context context, int backgroundColor, int textColor, float cornerRadius) {
        float density = context.getResources().getDisplayMetrics().density;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
        this.padding = 6 * density;
        // At least 1 px even on low-density screens: density 0.75 gives 1, and density 3 gives 3.
        this.strokeWidth = Math.max(1, density);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // At density 2 with text 100 px wide at full size, this gives 85 + 24 = 109 px. fm is left
        // untouched, so the line keeps the height of the surrounding text.
        return Math.round(paint.measureText(text, start, end) * 0.85f + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float oldSize = paint.getTextSize();
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        float oldStroke = paint.getStrokeWidth();

        paint.setTextSize(oldSize * 0.85f);
        float width = paint.measureText(text, start, end) + 2 * padding;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float centerY = (top + bottom) / 2f;
        // The rect is inset by the stroke width on every side so the outline stays inside the
        // reserved width. It is centred vertically in the line at the shrunken text's height.
        RectF rect = new RectF(x + strokeWidth, centerY - textHeight / 2 - strokeWidth,
                x + width - strokeWidth, centerY + textHeight / 2 + strokeWidth);
        // Capping the radius at half the height keeps the ends at most semicircular, giving a pill
        // shape for large radii.
        float radius = Math.min(cornerRadius, rect.height() / 2);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        // A baseline at centerY minus the midpoint of ascent and descent centres the glyphs on the
        // line's middle.
        canvas.drawText(text, start, end, x + padding, centerY - (fm.ascent + fm.descent) / 2, paint);

        // The paint is shared with the rest of the line, so size, colour, style and stroke are put
        // back.
        paint.setTextSize(oldSize);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
        paint.setStrokeWidth(oldStroke);
    }
}
