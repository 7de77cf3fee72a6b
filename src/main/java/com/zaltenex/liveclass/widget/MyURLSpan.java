package com.zaltenex.liveclass.widget;

import android.text.style.URLSpan;
import android.view.View;

/**
 * Link span that reports a tap to its listener instead of opening the link itself.
 */
public class MyURLSpan extends URLSpan {

    public interface OnURLClickListener {
        void onURLClick(String url, View view);
    }

    private OnURLClickListener listener;

    public MyURLSpan(OnURLClickListener listener, String url) {
        super(url);
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onURLClick(getURL(), widget);
        }
    }
}
