/*
 * Overlays a full-size dim layer and a bottom card inside a frame that starts invisible. The
 * visible flag holds the requested state. appear and disappear return early when it already
 * matches, otherwise they set it at once and animate the dim alpha and card translation for 250
 * ms. The listener is called only in the card animation's end callback, and disappear hides the
 * whole layer only at that point. Both methods return this for chaining.
 */
package com.android.tiku.architect.common.ui.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.tiku.daoyou.R;

/**
 * A full-screen layer with a dimmed background and a card that slides up from the bottom.
 * appear() shows it, disappear() (also a tap on the dimmed part) hides it; the listener hears
 * each change once the animation is over. Subclasses put their content into getCard().
 */
public class FloatingView extends FrameLayout {

    private static final long DURATION = 250;

    public interface OnFloatingChangedLister {
        void onChange(boolean visible);
    }

    private final View dimView;
    private final FrameLayout card;
    private boolean visible;
    private OnFloatingChangedLister changedLister;

    public FloatingView(Context context) {
        this(context, null);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimView = new View(context);
        dimView.setBackgroundColor(getResources().getColor(R.color.view_dim));
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        card = new FrameLayout(context);
        card.setBackgroundColor(0xffffffff);
        // A clickable card handles taps on itself, so they don't fall through to the dim view
        // behind it and close the layer.
        card.setClickable(true);
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Invisible rather than gone, so the layer is still laid out and the card can have a
        // height before the first appear.
        setVisibility(INVISIBLE);
    }

    protected FrameLayout getCard() {
        return card;
    }

    public boolean isFloatingVisible() {
        return visible;
    }

    public void setOnFloatingChangedLister(OnFloatingChangedLister lister) {
        this.changedLister = lister;
    }

    public FloatingView appear() {
        if (visible) {
            return this;
        }
        visible = true;
        setVisibility(VISIBLE);
        dimView.setAlpha(0f);
        dimView.animate().alpha(1f).setDuration(DURATION).start();
        // When the card has no height yet, it starts half a screen height below its place instead,
        // e.g. 960 px on a 1920 px screen.
        int h = card.getHeight() > 0 ? card.getHeight() : getResources().getDisplayMetrics().heightPixels / 2;
        card.setTranslationY(h);
        card.animate().translationY(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The card's animate() returns the same animator on every call, so the listener is
                // cleared here; otherwise it would fire again at the end of the next animation.
                card.animate().setListener(null);
                if (changedLister != null) {
                    changedLister.onChange(true);
                }
            }
        }).start();
        return this;
    }

    public FloatingView disappear() {
        if (!visible) {
            return this;
        }
        visible = false;
        dimView.animate().alpha(0f).setDuration(DURATION).start();
        card.animate().translationY(card.getHeight()).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                card.animate().setListener(null);
                // The layer is hidden only after the slide-out ends, so the card and dim layer are
                // seen leaving first.
                setVisibility(INVISIBLE);
                if (changedLister != null) {
                    changedLister.onChange(false);
                }
            }
        }).start();
        return this;
    }
}
