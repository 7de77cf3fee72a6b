/*
 * Shows a list of photo paths as a thumbnail grid in a RecyclerView and exposes the adapter's
 * current selection to subclasses and package peers. The adapter exists from construction, so
 * setPhotos may be called before the view is created. onCreateView inflates the layout, installs a
 * GridLayoutManager with spanCount columns and sizes thumbnails from the screen before attaching
 * the adapter.
 */
package com.zaltenex.ghost.image.picker;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltenex.liveclass.R;

import java.util.List;
import java.util.Map;

/**
 * A fragment use RecyclerView to display photos.
 */
public class PhotoGridFragment extends Fragment {
    private int spanCount = 5;
    private PhotoGridAdapter adapter = new PhotoGridAdapter();
    private RecyclerView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.lc_photo_fragment_photo_grid,
                container, false);
        gridView = (RecyclerView) fragmentView.findViewById(R.id.lc_photo_grid);
        Context context = inflater.getContext();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        gridView.setLayoutManager(gridLayoutManager);
        Point screenSize = getScreenSize();
        // Uses the longer screen side so the size is the same in either orientation; on a
        // 1080x1920 screen that is 1920 / 5 = 384 px, used for both width and height.
        int thumbMaxLength = Math.max(screenSize.x, screenSize.y) / spanCount;
        adapter.setThumbSize(context, thumbMaxLength, thumbMaxLength);
        gridView.setAdapter(adapter);
        return fragmentView;
    }

    /**
     * Set photos paths to adapter.
     */
    protected void setPhotos(List<String> photoPaths) {
        adapter.setPhotos(photoPaths);
    }

    /**
     * Get selected photos
     */
    protected Map<String, String> getSelectedPhotos() {
        return adapter.getSelectedPhotos();
    }

    private Point getScreenSize() {
        // getActivity must be non-null here, which holds when this runs from onCreateView.
        WindowManager windowManager = getActivity().getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        defaultDisplay.getSize(screenSize);
        return screenSize;
    }
}
