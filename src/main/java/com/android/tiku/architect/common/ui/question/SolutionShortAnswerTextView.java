/*
 * A vertical solution section made of a bold title row with a coloured bar and a rich content view
 * 6dp below it. setTitle sets the heading, and setText clears the content and then lets a
 * ContentProxy render into it. newTitleView is a static package helper, so other classes in this
 * package can build the same title style without this section.
 */
package com.android.tiku.architect.common.ui.question;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tiku.architect.model.ContentProxy;
import com.android.tiku.daoyou.R;

/**
 * A solution section with a title and rich content (text and images) below, rendered from a
 * ContentProxy.
 */
public class SolutionShortAnswerTextView extends LinearLayout {

    private TextView titleView;
    private ImageTextView contentView;

    public SolutionShortAnswerTextView(Context context) {
        this(context, null);
    }

    public SolutionShortAnswerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = newTitleView(context);
        addView(titleView);
        contentView = new ImageTextView(context);
        contentView.setTextSize(15);
        contentView.setLineSpacing(0, 1.3f);
        contentView.setTextColor(getResources().getColor(R.color.view_text_dark));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 6dp gap between title and content; for example, density 3.0 gives 18px.
        lp.topMargin = (int) (6 * getResources().getDisplayMetrics().density);
        addView(contentView, lp);
    }

    /**
     * The section title style shared by the solution sections: bold, with a coloured bar.
     */
    static TextView newTitleView(Context context) {
        TextView title = new TextView(context);
        // The size is given explicitly in sp units, so it scales with the user's font setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Bold comes from the paint's fake-bold flag rather than a bold typeface.
        title.getPaint().setFakeBoldText(true);
        title.setTextColor(context.getResources().getColor(R.color.view_text_dark));
        title.setCompoundDrawablePadding((int) (6 * context.getResources().getDisplayMetrics().density));
        android.graphics.drawable.GradientDrawable bar = new android.graphics.drawable.GradientDrawable();
        bar.setColor(context.getResources().getColor(R.color.view_primary));
        float density = context.getResources().getDisplayMetrics().density;
        // A 3dp by 14dp bar; because it is set through setCompoundDrawablesWithIntrinsicBounds,
        // this size is the size drawn (9 by 42 px at density 3.0).
        bar.setSize((int) (3 * density), (int) (14 * density));
        title.setCompoundDrawablesWithIntrinsicBounds(bar, null, null, null);
        return title;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Renders content into this view (now, or when its html or js is loaded).
     */
    public void setText(ContentProxy content) {
        // Cleared first so earlier content does not stay when content is null, or while the proxy
        // has not yet set the view.
        contentView.setText("");
        if (content != null) {
            content.setView(contentView);
        }
    }
}
