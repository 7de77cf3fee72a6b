/*
 * Shows or hides a framework Fragment through its own FragmentManager, each change in a one-step
 * transaction. setFragmentVisible skips the transaction when isVisible already matches the wanted
 * state.
 */
package com.zaltenex.ghost.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.zaltenex.liveclass.CLog;

public class FragmentHelper {

    public static void show(Fragment fragment) {
        // Any failure, such as a fragment with no manager because it is not attached, is logged
        // with the fragment's class name and then ignored.
        try {
            FragmentManager fragmentManager = fragment.getFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.show(fragment);
            // Committing with state loss lets this run after the activity saved its state instead
            // of throwing, but the change may then be missing after a restore.
            trans.commitAllowingStateLoss();
        } catch (Exception e) {
            CLog.warn("LC:FragmentHelper", "show fragment exception " + fragment.getClass().getSimpleName() + ", " + e.getMessage());
        }
    }

    public static void hide(Fragment fragment) {
        try {
            FragmentManager fragmentManager = fragment.getFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.hide(fragment);
            trans.commitAllowingStateLoss();
        } catch (Exception e) {
            CLog.warn("LC:FragmentHelper", "hide fragment exception " + fragment.getClass().getSimpleName() + ", " + e.getMessage());
        }
    }

    public static void setFragmentVisible(Fragment fragment, boolean visible) {
        if (fragment.isVisible() != visible) {
            if (visible) {
                show(fragment);
            } else {
                hide(fragment);
            }
        }
    }
}
