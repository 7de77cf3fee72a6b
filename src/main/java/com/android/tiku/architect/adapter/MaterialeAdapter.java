/*
 * Lists materials by name and marks the row at selectedPosition with a blue name and a visible
 * active icon. Every other row gets black text and a hidden icon. The selection is only an index:
 * setSelectedPosition stores it, and rows pick it up the next time getView binds them.
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tiku.architect.common.base.AbstractBaseAdapter;
import com.android.tiku.architect.storage.bean.Materiale;
import com.android.tiku.daoyou.R;

import java.util.List;

/**
 * 教材筛选列表: the materials of the category, the selected one marked.
 */
public class MaterialeAdapter extends AbstractBaseAdapter<Materiale> {

    /**
     * Starts at 0, so the first row shows as selected until a caller sets another index. An index
     * outside the list matches no row.
     */
    private int selectedPosition;

    public MaterialeAdapter(Context context, List<Materiale> materiales) {
        super(context);
        setItems(materiales);
    }

    public void setData(List<Materiale> materiales) {
        setItems(materiales);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_manager, parent, false);
            // The shared row layout carries an arrow that this list hides. Hiding it once at
            // inflation is enough, because recycled rows keep it hidden.
            convertView.findViewById(R.id.img_arrow).setVisibility(View.GONE);
        }
        TextView name = (TextView) convertView.findViewById(R.id.ttx_text);
        name.setText(getItem(position).getName());
        boolean selected = position == selectedPosition;
        name.setTextColor(selected ? context.getResources().getColor(R.color.main_blue_0b86e5) : Color.parseColor("#000000"));
        // INVISIBLE rather than GONE keeps the row layout the same size whether it is selected or
        // not.
        convertView.findViewById(R.id.img_active).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
