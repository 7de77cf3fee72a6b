package com.android.tiku.architect.dataconverter;

import android.text.TextUtils;

import com.android.tiku.architect.model.KnowledgePoint;

/**
 * Turns solution data into what the solution views show.
 */
public class SolutionDataConverter {

    /**
     * The detail text of a knowledge point for its floating dialog: its name in bold and, below,
     * its description, as html; "" for null.
     */
    public static String convert(KnowledgePoint point) {
        if (point == null) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        html.append("<b>").append(TextUtils.htmlEncode(point.name != null ? point.name : "")).append("</b>");
        if (!TextUtils.isEmpty(point.desc)) {
            html.append("<br/>").append(point.desc);
        }
        return html.toString();
    }
}
