package com.zaltenex.liveclass.view.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;

/**
 * Placeholder view that inflates a background container and an image into itself and shows or
 * hides the two together.
 */
public class AppHolder extends LinearLayout {
    private View container;
    private ImageView imageView;

    public AppHolder(Context context) {
        super(context);
        // Every constructor inflates the content, so the other methods can rely on container and
        // imageView being set.
        initView(context);
    }

    public AppHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        CLog.log("LC:AppHolder", "initView");
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the inflater returns this view, so the lookups search the
        // children just added.
        View contentView = inflater.inflate(R.layout.lc_view_app_holder, this, true);
        container = contentView.findViewById(R.id.lc_app_holder_background);
        imageView = (ImageView) contentView.findViewById(R.id.lc_app_holder_image);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Sets the image first, so it is already in place when the holder becomes visible.
     */
    public void showImage(int resId){
        CLog.log("LC:AppHolder", "show");
        setImage(resId);
        container.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }

    public void show() {
        CLog.log("LC:AppHolder", "show");
        container.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        CLog.log("LC:AppHolder", "hide");
        // GONE rather than INVISIBLE, so the hidden parts take no space in this LinearLayout.
        container.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
    }
}
