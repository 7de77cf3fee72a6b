package com.android.tiku.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * Equal-width text tabs over a ViewPager, one per page title, with an underline under the current
 * tab that follows the pager's scroll. Tapping a tab shows its page.
 */
public class TabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager viewPager;
    private int position;
    private float offset;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(getResources().getColor(R.color.view_primary));
    }

    /**
     * Builds the tabs from the pager's adapter (set it first) and follows the pager from now on.
     */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        removeAllViews();
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(this);
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setTextColor(getResources().getColorStateList(R.color.view_tab_text));
            tab.setText(adapter.getPageTitle(i));
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        position = pager.getCurrentItem();
        offset = 0;
        updateSelection(position);
    }

    private void updateSelection(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selected);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float tabWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float lineWidth = tabWidth / 2;
        float left = getPaddingLeft() + tabWidth * (position + offset) + (tabWidth - lineWidth) / 2;
        canvas.drawRect(left, getHeight() - indicatorHeight, left + lineWidth, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (offset == 0f) {
            this.position = position;
        }
        updateSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
