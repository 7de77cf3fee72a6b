/*
 * Gives the generic FlowLayout its adapter for KnowledgePoint items, in which each item's button
 * text is the point's name field; the other constructors only pass their arguments up.
 */
package com.android.tiku.architect.common.ui.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.android.tiku.architect.model.KnowledgePoint;

import java.util.List;

/**
 * The knowledge points of a question as tags; a tap hands the point to the item listener.
 */
public class KnowledgeFlowLayout extends FlowLayout<KnowledgePoint> {

    public KnowledgeFlowLayout(Context context) {
        super(context);
    }

    public KnowledgeFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KnowledgeFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected FlowLayoutAdapter getAdapter(List<KnowledgePoint> data) {
        return new FlowLayoutAdapter(data) {
            @Override
            protected CharSequence getBtnText(KnowledgePoint point) {
                // The name is returned as it is; a null name is passed to the adapter unchanged.
                return point.name;
            }
        };
    }
}
