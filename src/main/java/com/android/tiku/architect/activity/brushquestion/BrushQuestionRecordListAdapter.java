/*
 * Binds brush records to list rows, each showing the formatted creation time and the question
 * count. At most one row, whose count equals the value given to setTopCount, gets a crown icon and
 * a highlight color. The record list is shared by reference with the caller, which changes it and
 * calls setRecords to redraw. The crown state lives in the fields topCount, topPosition and
 * topFound and persists across getView calls. Because of this, the first rendered row that matches
 * keeps the crown, and later matching rows do not get it.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tiku.architect.model.BrushRecordList;
import com.android.tiku.architect.utils.DensityUtil;
import com.android.tiku.architect.utils.Utils;
import com.android.tiku.daoyou.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BrushQuestionRecordListAdapter extends BaseAdapter {
    private Context context;
    private List<BrushRecordList.BrushRecordDay> records;
    /**
     * Two spaces separate the date from the time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault());

    /**
     * Stays -1 until setTopCount is called.
     */
    private int topCount = -1;//最高记录
    private int topPosition = -1;//最高记录所在的位置
    /**
     * Becomes true once a row has claimed the crown, and stays true until setTopCount resets it.
     */
    private boolean topFound = false;

    public BrushQuestionRecordListAdapter(Context cxt, List<BrushRecordList.BrushRecordDay> list) {
        context = cxt;
        records = list;
    }

    public void setRecords(List<BrushRecordList.BrushRecordDay> list) {
        this.records = list;
        notifyDataSetChanged();
    }

    /**
     * Clearing topFound and topPosition lets the crown go to the first row rendered with the new
     * count.
     */
    public void setTopCount(int topCount) {
        this.topCount = topCount;
        topFound = false;
        topPosition = -1;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_brush_record_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.item_brush_record_time_view);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.item_brush_record_count_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BrushRecordList.BrushRecordDay brushRecordDay = records.get(position);
        // Crowns the first rendered row with num == topCount, and again the same position when it
        // is redrawn. For example, with topCount 30 and rows 2 and 5 both at 30, if row 2 is drawn
        // first then only row 2 shows the crown.
        if (brushRecordDay.num == topCount && (!topFound || position == topPosition)) {
            topFound = true;
            topPosition = position;
            viewHolder.countView.setTextColor(context.getResources().getColor(R.color.brush_record_top_one_text_color));
            viewHolder.countView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_brush_record_count_crown, 0, 0, 0);
            viewHolder.countView.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5));
        } else {
            // A recycled convertView may still carry the crown, so the icon and the color are
            // reset explicitly.
            viewHolder.countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.countView.setTextColor(context.getResources().getColor(R.color.brush_record_count_view_color));
        }
        // create_date is passed to Date(long), which reads it as milliseconds since the epoch.
        viewHolder.timeView.setText(dateFormat.format(new Date(brushRecordDay.create_date)));
        viewHolder.countView.setText(brushRecordDay.num + "道");
        // Must follow setText, because highlightNumber reads the current text back.
        highlightNumber(viewHolder.countView, brushRecordDay.num);

        return convertView;
    }

    //用大号字体显示数字
    private void highlightNumber(TextView textView, int currentStep) {
        // Bolds and sizes the first len characters at 20 dip, smaller than the activity header's
        // 39 dip.
        int len = Utils.getCountOfNumber(currentStep);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textView.getText().toString());
        AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(20, true);

        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, len,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(spanSize, 0, len,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    static class ViewHolder {
        TextView timeView;
        TextView countView;
    }
}
