/*
 * A custom spinner: a text field that, when tapped, opens a popup list of course categories under
 * itself, shows the picked item's name, stores its index and reports the position to an optional
 * listener. The category list and a single adapter are shared state: setCategoriesList swaps the
 * list and pushes it into the adapter that each popup reuses, so the list should be set before the
 * user taps. A fresh popup and list view are inflated on every tap, and getSelectCategory reads
 * the stored index back against the current list.
 */
package com.android.tiku.architect.ui.spinner;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tiku.architect.model.IntentCourseCategory;
import com.android.tiku.architect.utils.DensityUtil;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerView extends LinearLayout {

    private LinearLayout dropdownLayout;
    private TextView selectView;
    private ListView dropdownListView;
    private PopupWindow popupWindow;
    /**
     * Defaults to 0, so before any pick getSelectCategory returns the first category whenever the
     * list is not empty.
     */
    private int selectedIndex;
    private List<IntentCourseCategory> categories = new ArrayList<IntentCourseCategory>();
    /**
     * Built in a field initializer, which runs after the LinearLayout constructor, so getContext()
     * already has a value here; the adapter starts on the empty list above.
     */
    private SpinnerListAdapter adapter = new SpinnerListAdapter(getContext(), categories);
    private OnSpinnerItemClickListener itemClickListener;

    public void setOnSpinnerItemClickListener(OnSpinnerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SpinnerView(Context context) {
        this(context, null);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void initView() {
        // Inflating with attachToRoot true adds the layout to this view, so the returned view is
        // this layout itself and the text view is looked up inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_spinnerview, this, true);
        selectView = (TextView) view.findViewById(R.id.tv_intent_exam);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown(v);
            }
        });
    }

    public void showDropDown(View anchorView) {

        dropdownLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.spinner_dropdown_layout,
                this, false);
        dropdownListView = (ListView) dropdownLayout.findViewById(R.id.spinner_dropdown_listView);
        dropdownListView.setAdapter(adapter);

        popupWindow = new PopupWindow(anchorView);
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        // The popup is as wide as the spinner itself; its height is a fixed 200 dp turned into
        // pixels.
        popupWindow.setWidth(getWidth());
        popupWindow.setHeight(DensityUtil.dip2px(getContext(), 200));
        // An empty background drawable together with outside-touchable lets a touch outside the
        // popup dismiss it, and focusable lets the back key close it as well.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(dropdownLayout);
        popupWindow.showAsDropDown(anchorView, 0, 0);

        dropdownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is updated and the index stored before the listener runs, so a
                // listener that calls getSelectCategory already sees the new pick.
                setShowSelectTextView(categories.get(position).name);
                selectedIndex = position;
                if (itemClickListener != null) {
                    itemClickListener.onSpinnerItemClick(position);
                }
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }

    public void setCategoriesList(List<IntentCourseCategory> categoriesList) {
        // The given list is kept by reference, not copied; item clicks index into it by position,
        // so it has to stay in step with what the adapter shows.
        categories = categoriesList;
        adapter.setData(categories);
    }

    public void setShowSelectTextView(String msg) {
        selectView.setText(msg);
    }

    public IntentCourseCategory getSelectCategory() {
        // Gives null for a null or empty list, or when the list has shrunk below the stored index;
        // for example index 2 with a two-item list gives null.
        return categories != null && categories.size() > selectedIndex ? categories.get(selectedIndex) : null;
    }

    public interface OnSpinnerItemClickListener {
        public void onSpinnerItemClick(int position);
    }
}
