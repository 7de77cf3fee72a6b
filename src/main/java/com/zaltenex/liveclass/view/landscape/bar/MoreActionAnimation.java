/*
 * Slides a row of secondary views out from a main button and back, and rotates the main view as
 * the open or closed marker. Each visible view's collapsed offset is the running sum of the
 * visible widths up to and including its own.
 */
package com.zaltenex.liveclass.view.landscape.bar;

import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MoreActionAnimation {

    private long duration = 500;
    private List<View> mainViews = new ArrayList<>();
    private List<View> secondaryViews = new ArrayList<>();

    public void addMainView(final View equipment) {
        mainViews.add(equipment);
    }

    public void addSecondaryView(final View secondaryEquipment) {
        secondaryViews.add(secondaryEquipment);
    }

    /**
     * With visible widths 50 and 60, the translations become 50 and 110. A hidden view is placed
     * at its own width plus the running sum, without adding to the sum.
     */
    public void initPositions() {
        int x = 0;
        for (View secondaryEquipment : secondaryViews) {
            if (secondaryEquipment.getVisibility() == View.VISIBLE) {
                x += secondaryEquipment.getWidth();
                secondaryEquipment.setTranslationX(x);
                secondaryEquipment.setAlpha(0f);
            } else {
                secondaryEquipment.setTranslationX(secondaryEquipment.getWidth() + x);
                secondaryEquipment.setAlpha(0f);
            }
        }
    }

    public void toggle() {
        if (mainViews.size() > 0) {
            final float rotation = mainViews.get(0).getRotation();
            // Expanding rotates to -315 and collapsing to 0, so any negative rotation counts as
            // expanded. A tap during a collapse animation, while the rotation is still negative,
            // collapses again.
            if (rotation < 0) {
                collapse();
            } else {
                expand();
            }
        }
    }

    public void expand() {
        for (View mainEquipment: mainViews) {
            ViewCompat.animate(mainEquipment).rotation(-315.0f).setDuration(duration).start();
        }

        for (View secondaryEquipment : secondaryViews) {
            ViewCompat.animate(secondaryEquipment).translationX(0.0f).alpha(1.0f).setDuration(duration).start();
        }

    }

    /**
     * Hidden secondary views are moved and faded out at once rather than animated, so they stay in
     * place for the next expand.
     */
    public void collapse() {
        for (View mainEquipment : mainViews) {
            ViewCompat.animate(mainEquipment).rotation(0.0f).setDuration(duration).start();
        }

        int x = 0;
        for (View secondaryEquipment : secondaryViews) {
            if (secondaryEquipment.getVisibility() == View.VISIBLE) {
                x += secondaryEquipment.getWidth();
                ViewCompat.animate(secondaryEquipment).translationX((float) x).alpha(0.0f).setDuration(duration).start();
            } else {
                secondaryEquipment.setTranslationX(secondaryEquipment.getWidth() + x);
                secondaryEquipment.setAlpha(0f);
            }
        }
    }
}
