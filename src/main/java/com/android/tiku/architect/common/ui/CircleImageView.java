/*
 * Draws, in place of the normal ImageView drawing, a circle filled with the drawable's bitmap. The
 * bitmap is scaled to cover the circle and centred in the padded area. An optional stroke ring,
 * set through setBorder, is drawn on top. Drawables that are not bitmaps are rendered into a new
 * bitmap on every draw.
 */
package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An avatar image drawn as a circle (centre-cropped), with an optional border ring.
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Ring width in px. 0 draws no ring.
     */
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * Width 0 (the default) draws no ring.
     */
    public void setBorder(int widthPx, int color) {
        borderWidth = widthPx;
        borderPaint.setStrokeWidth(widthPx);
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn without an image or when the padding leaves no room.
        if (drawable == null || w <= 0 || h <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        // If the conversion fails for lack of memory, this frame draws nothing.
        if (bitmap == null) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The circle fits the shorter side: 100x60 content gives a radius of 30.
        float radius = Math.min(w, h) / 2f;

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centre-crop the bitmap into the circle's square.
        float size = radius * 2;
        // The larger ratio is used so the bitmap covers the whole square. With size 60 and a
        // 200x100 bitmap, this is max(0.3, 0.6) = 0.6, which gives a 120x60 image whose sides fall
        // outside the circle.
        float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
        shaderMatrix.reset();
        shaderMatrix.setScale(scale, scale);
        // Centres the scaled bitmap on the circle. Continuing the example, the bitmap starts at
        // cx-60 horizontally and cy-30 vertically.
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);

        canvas.drawCircle(cx, cy, radius, bitmapPaint);
        if (borderWidth > 0) {
            // Insetting by half the stroke keeps the ring inside the circle, since a stroke is
            // centred on its path.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size are drawn at the view's size, and at least 1 px in each
        // direction.
        int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
        int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
        try {
            Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            drawable.setBounds(0, 0, bw, bh);
            drawable.draw(c);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // Returning null lets onDraw skip drawing rather than letting the error propagate.
            return null;
        }
    }
}
