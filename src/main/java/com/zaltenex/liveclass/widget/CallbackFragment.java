/*
 * Inflates a layout given by resource id and forwards the fragment's view creation, hidden-state
 * changes, detach, view destruction and activity results to each registered Callback.
 */
package com.zaltenex.liveclass.widget;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltenex.liveclass.CLog;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 回调Fragment
 */
public class CallbackFragment extends Fragment {

    public interface Callback {

        void onViewCreated(View contentView);

        void onHiddenChanged2(boolean hidden);

        void onDetach2();

        void onDestroyView2();

        void onActivityResult2(int requestCode, int resultCode, Intent data);

    }

    /**
     * Must be set before the view is created. onCreateView inflates it without attaching it to the
     * container.
     */
    private int layoutResId;

    /**
     * The set rejects duplicates, so addCallback returns false for a callback already present.
     * Iterating over a copy lets a callback add or remove entries while it is being notified.
     */
    private CopyOnWriteArraySet<Callback> callbacks = new CopyOnWriteArraySet<>();

    public boolean addCallback(Callback callback) {
        return callbacks.add(callback);
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLog.info("LC:CallbackFragment", "onCreateView");
        View contentView = inflater.inflate(layoutResId, container, false);
        for (Callback cb : callbacks) {
            cb.onViewCreated(contentView);
        }
        return contentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        for (Callback cb : callbacks) {
            cb.onHiddenChanged2(hidden);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        for (Callback cb : callbacks) {
            cb.onDetach2();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Callback cb : callbacks) {
            cb.onDestroyView2();
        }
        // Callbacks are dropped once the view is destroyed, so they must be added again for a new
        // view. Since onDestroyView runs before onDetach, onDetach2 reaches only callbacks added
        // in between.
        callbacks.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Callback cb : callbacks) {
            cb.onActivityResult2(requestCode, resultCode, data);
        }
    }

}
