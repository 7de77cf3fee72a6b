/*
 * Shows a list of items as a wrap-around grid of single-line, tappable text chips. render asks the
 * subclass for an adapter through getAdapter, then clears the layout and adds one TextView per
 * item, labelled by the subclass's getBtnText. Each chip keeps its own item and, when tapped,
 * hands it to whichever listener is set at that moment. Chip colour and background come from the
 * theme plugin and are applied again to every TextView child when the theme changes.
 */
package com.android.tiku.architect.common.ui.flowlayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tiku.architect.utils.DpUtils;
import com.android.tiku.daoyou.R;

import java.util.List;

/*
 * 通过网格的形式显示多文本东西，类似标签化的东西
 */
public abstract class FlowLayout<T> extends BaseFlowLayout {

    private OnItemClickListener<T> onItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(T data);
    }

    /**
     * Rebuilds every child from scratch: null is passed as convertView, so no view is reused and
     * each call creates new chips; an adapter with zero items leaves the layout empty.
     */
    private void setAdapter(FlowLayoutAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }

    protected abstract FlowLayoutAdapter getAdapter(List<T> data);

    protected abstract class FlowLayoutAdapter extends BaseAdapter {
        private final List<T> items;

        public FlowLayoutAdapter(List<T> data) {
            items = data;
        }

        protected abstract CharSequence getBtnText(T data);

        @Override
        public int getCount() {
            // A null list counts as empty, so render(null) just clears the layout.
            return items == null ? 0 : items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Captured as final so the click handler below delivers this position's item, even
            // though the adapter itself is not kept.
            final T tItem = getItem(position);
            TextView tv = new TextView(getContext());
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // Padding is 17dp left and right and 6dp top and bottom, converted to pixels for the
            // current display.
            tv.setPadding((int) DpUtils.dp2px(getResources(), 17)
                    , (int) DpUtils.dp2px(getResources(), 6)
                    , (int) DpUtils.dp2px(getResources(), 17)
                    , (int) DpUtils.dp2px(getResources(), 6));
            getThemePlugin()
                    .applyTextColor(tv, R.color.text_action)
                    .setBackgroundResource((View) tv, R.drawable.selector_kaodian_view);
            // getDimension already returns pixels, hence the pixel unit here instead of sp.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_14));
            tv.setText(getBtnText(tItem));
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(tItem);
                    }
                }
            });
            return tv;
        }
    }

    private static final  int SPACING = 10;

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context) {
        super(context);
    }

    /**
     * Only TextView children are restyled, with the same colour and background that getView
     * applies, so the chips match after a theme switch.
     */
    @Override public void applyTheme() {
        super.applyTheme();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                TextView tv = (TextView) getChildAt(i);
                getThemePlugin().applyTextColor(tv, R.color.text_action);
                getThemePlugin().setBackgroundResource((View) tv, R.drawable.selector_kaodian_view);
            }
        }

    }

    @Override protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        setHorizontalSpacing(SPACING);
        setVerticalSpacing(SPACING);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Each call replaces every chip; the listener stays in effect whenever it is set, because the
     * chips read the field at click time.
     */
    public void render(List<T> list) {
        setAdapter(getAdapter(list));
    }
}
