/*
 * Builds one Spannable from a list of html elements. Text elements are parsed with Html.fromHtml
 * and stripped of trailing newlines, and image elements become an object-replacement character
 * carrying an ImageSpan. Each ImageSpan draws a UrlDrawable that stays blank until Picasso
 * delivers the bitmap. The drawable is then sized and the text set again so layout picks up the
 * new size. setModel cancels the previous model's loads before building the new text.
 */
package com.android.tiku.architect.common.ui.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.tiku.architect.model.wrapper.HtmlElementWrapper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Question content as one text: the text runs of a parsed html element list (inline html such as
 * sub and sup kept) with its images inline. Images load in the background and take their place
 * when they arrive, scaled to the tag's width and height (dp) or their own size, never wider than
 * the view.
 */
public class ImageTextView extends TextView {

    /** Strong references, since Picasso keeps targets only weakly. */
    private final List<Target> targets = new ArrayList<>();

    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setModel(List<HtmlElementWrapper> elements) {
        // Cancels pending loads of the previous content so late bitmaps do not land in the new
        // text.
        for (Target target : targets) {
            Picasso.with(getContext()).cancelRequest(target);
        }
        targets.clear();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (elements != null) {
            for (HtmlElementWrapper element : elements) {
                if (element == null || TextUtils.isEmpty(element.content)) {
                    continue;
                }
                if (element.type == HtmlElementWrapper.TYPE_IMAGE) {
                    appendImage(builder, element);
                } else {
                    // Block tags parsed by Html.fromHtml end in newlines; trimming them keeps
                    // blank lines from appearing between elements.
                    builder.append(trimTrailingNewlines(Html.fromHtml(element.content)));
                }
            }
        }
        setText(builder);
    }

    private CharSequence trimTrailingNewlines(Spanned spanned) {
        int end = spanned.length();
        // Example: "x\n\n" gives "x"; a span of only newlines gives an empty sequence.
        while (end > 0 && spanned.charAt(end - 1) == '\n') {
            end--;
        }
        return spanned.subSequence(0, end);
    }

    private void appendImage(SpannableStringBuilder builder, HtmlElementWrapper element) {
        final float density = getResources().getDisplayMetrics().density;
        // Tag sizes are in dp; 0 or less means the bitmap's own size is used later.
        final int wantedWidth = (int) (element.width * density);
        final int wantedHeight = (int) (element.height * density);
        final UrlDrawable drawable = new UrlDrawable();
        // Until the bitmap loads, an unsized image reserves a square the size of the text so the
        // line keeps room for it.
        int placeholder = (int) (getTextSize());
        drawable.setBounds(0, 0, wantedWidth > 0 ? wantedWidth : placeholder, wantedHeight > 0 ? wantedHeight : placeholder);
        int start = builder.length();
        // U+FFFC is the object-replacement character that the ImageSpan draws over.
        builder.append('\uFFFC');
        // ALIGN_BOTTOM sits the image on the line's bottom rather than on the text baseline.
        builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Bitmap pixels are scaled by density, e.g. a 100 px wide bitmap at density 2
                // becomes 200 px.
                int w = wantedWidth > 0 ? wantedWidth : (int) (bitmap.getWidth() * density);
                int h = wantedHeight > 0 ? wantedHeight : (int) (bitmap.getHeight() * density);
                int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                // Scales down keeping the ratio: w 600, h 300 and maxWidth 400 give 400 by 200;
                // before layout maxWidth is 0 or less, and no cap applies.
                if (maxWidth > 0 && w > maxWidth) {
                    h = (int) (h * (maxWidth / (float) w));
                    w = maxWidth;
                }
                drawable.setDrawable(new BitmapDrawable(getResources(), bitmap), w, h);
                // Drops the strong reference once the load has finished.
                targets.remove(this);
                // Setting the same text again re-measures the image spans.
                setText(getText());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        // For image elements, content holds the image location that Picasso loads.
        Picasso.with(getContext()).load(element.content).into(target);
    }

    /**
     * Stands in for an image until it is loaded, then draws it.
     */
    private static class UrlDrawable extends Drawable {
        private Drawable inner;

        void setDrawable(Drawable drawable, int width, int height) {
            // Both inner and outer bounds are set, because ImageSpan measures the line from the
            // outer drawable's bounds.
            inner = drawable;
            inner.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
        }

        @Override
        public void draw(Canvas canvas) {
            // Draws nothing until the bitmap has arrived.
            if (inner != null) {
                inner.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
