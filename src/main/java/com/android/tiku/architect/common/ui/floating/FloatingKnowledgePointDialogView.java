/*
 * Extends the floating card with a scrolling body that holds a right-aligned close mark, a small
 * read-only five-star rating bar and a text view for html detail. The constructor builds the body
 * once and places it in the base class's card. setDetail fills the rating and text and returns
 * this, so a caller can chain into appear(). showRating shows or hides the stars. The close mark
 * calls disappear(), just as a tap on the dimmed background does.
 */
package com.android.tiku.architect.common.ui.floating;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * The detail of one knowledge point in a floating card: an optional star rating (how often it is
 * examined) and the point's detail as html (SolutionDataConverter.convert: name and explanation).
 * The close mark hides the card.
 */
public class FloatingKnowledgePointDialogView extends FloatingView {

    private RatingBar ratingBar;
    private TextView detailView;

    public FloatingKnowledgePointDialogView(Context context) {
        this(context, null);
    }

    public FloatingKnowledgePointDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad / 2, pad, pad);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        TextView close = new TextView(context);
        // The multiplication sign serves as the close mark.
        close.setText("\u00d7");
        close.setTextSize(22);
        close.setPadding(pad / 2, 0, 0, 0);
        close.setTextColor(getResources().getColor(R.color.view_text_gray));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        titleRow.addView(close);
        body.addView(titleRow);

        ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setNumStars(5);
        // Half steps let a rating such as 3.5 show as three and a half stars; setIsIndicator makes
        // the bar display-only.
        ratingBar.setStepSize(0.5f);
        ratingBar.setIsIndicator(true);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rlp.topMargin = pad / 2;
        body.addView(ratingBar, rlp);

        detailView = new TextView(context);
        detailView.setTextSize(14);
        detailView.setLineSpacing(0, 1.3f);
        detailView.setTextColor(getResources().getColor(R.color.view_text_dark));
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dlp.topMargin = pad / 2;
        body.addView(detailView, dlp);

        ScrollView scroll = new ScrollView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Caps the scroll area at two thirds of the screen height, e.g. at most 853 px on
                // a 1280 px screen, so longer detail scrolls inside the card instead of growing
                // it.
                int max = getResources().getDisplayMetrics().heightPixels * 2 / 3;
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
            }
        };
        scroll.addView(body);
        getCard().addView(scroll);
    }

    /**
     * Shows detailHtml with rating stars (0 to 5); returns this for appear().
     */
    public FloatingKnowledgePointDialogView setDetail(float rating, String detailHtml) {
        ratingBar.setRating(rating);
        // A null or empty detail shows a fixed no-detail string; anything else is parsed as html.
        detailView.setText(TextUtils.isEmpty(detailHtml) ? getResources().getString(R.string.view_no_detail)
                : Html.fromHtml(detailHtml));
        return this;
    }

    public void showRating(boolean show) {
        ratingBar.setVisibility(show ? VISIBLE : GONE);
    }
}
