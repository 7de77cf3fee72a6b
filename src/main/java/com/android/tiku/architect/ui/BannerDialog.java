/*
 * Builds its whole view tree in code: a dimmed full-screen FrameLayout centres a vertical column
 * holding the banner image and a close mark under it. The image loads from imagePath through
 * Picasso, and a tap on it goes to whatever listener setOnBannerClickListener puts there. The
 * close mark and a touch outside both dismiss.
 */
package com.android.tiku.architect.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * A full-screen advert dialog: the banner image in the middle (tap: the banner listener) and a
 * close mark under it.
 */
public class BannerDialog extends Dialog {

    private final ImageView imageView;

    public BannerDialog(Context context, String imagePath) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image is 80% of the screen width, and its height follows the picture's aspect
        // because adjustViewBounds is on; a 1080 px wide screen gives 864 px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        content.addView(imageView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextSize(28);
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        // A 44 by 44 dp touch box set 16 dp below the image; at density 3 that is 132 px square
        // with a 48 px gap.
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams((int) (44 * density), (int) (44 * density));
        clp.topMargin = (int) (16 * density);
        content.addView(close, clp);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        FrameLayout root = new FrameLayout(context);
        // ARGB with alpha 0x99 on black dims whatever is behind to about 60% opacity.
        root.setBackgroundColor(0x99000000);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background and a match-parent layout let the root's own dim
            // colour cover the whole screen.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setCanceledOnTouchOutside(true);
        // A null or empty path loads nothing, so the image stays blank.
        if (imagePath != null && imagePath.length() > 0) {
            Picasso.with(context).load(imagePath).into(imageView);
        }
    }

    public void setOnBannerClickListener(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    public void showDialog() {
        // Guards against showing twice when called repeatedly.
        if (!isShowing()) {
            show();
        }
    }
}
