package com.zaltenex.liveclass.flow.service.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns icon marks in chat text into pictures.
 */
public class ChatSpanUtils {

    private static final Pattern ICON_MARK = Pattern.compile("\\[([a-z0-9_]+)\\]");

    /**
     * Each mark "[name]" whose drawable lc_name (or name) exists is drawn as that picture, sized
     * to the text; other marks stay as text. For example "[ic_chat_warn] text" shows the warning
     * icon followed by the text.
     */
    public static CharSequence buildSpannedText(Context context, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = ICON_MARK.matcher(text);
        int size = (int) (16 * context.getResources().getDisplayMetrics().scaledDensity);
        while (matcher.find()) {
            Drawable drawable = findDrawable(context, matcher.group(1));
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    private static Drawable findDrawable(Context context, String name) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier("lc_" + name, "drawable", packageName);
        if (resId == 0) {
            resId = context.getResources().getIdentifier(name, "drawable", packageName);
        }
        if (resId == 0) {
            return null;
        }
        return context.getResources().getDrawable(resId);
    }
}
