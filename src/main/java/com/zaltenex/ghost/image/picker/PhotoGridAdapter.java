package com.zaltenex.ghost.image.picker;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of photo thumbnails. A tap toggles a photo's selection; a selected photo is dimmed and
 * shows its pick number.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoHolder> {

    private final List<String> photos = new ArrayList<>();

    /**
     * Keyed by path, in the order picked; the value is the path too.
     */
    private final Map<String, String> selectedPhotos = new LinkedHashMap<>();

    private Context context;
    private int thumbWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int thumbHeight = 0;

    public void setThumbSize(Context context, int width, int height) {
        this.context = context.getApplicationContext();
        this.thumbWidth = width;
        this.thumbHeight = height;
        notifyDataSetChanged();
    }

    /**
     * Replaces the shown photos; selections of photos no longer shown are dropped.
     */
    public void setPhotos(List<String> photoPaths) {
        photos.clear();
        if (photoPaths != null) {
            photos.addAll(photoPaths);
        }
        selectedPhotos.keySet().retainAll(photos);
        notifyDataSetChanged();
    }

    public Map<String, String> getSelectedPhotos() {
        return new LinkedHashMap<>(selectedPhotos);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        FrameLayout cell = new FrameLayout(ctx);
        int height = thumbHeight > 0 ? thumbHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        float density = ctx.getResources().getDisplayMetrics().density;
        int gap = Math.max(1, Math.round(density));
        cell.setPadding(gap, gap, gap, gap);

        ImageView imageView = new ImageView(ctx);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView badge = new TextView(ctx);
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(0xFF31B066);
        badge.setGravity(Gravity.CENTER);
        int badgeSize = Math.round(22 * density);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeSize, badgeSize,
                Gravity.TOP | Gravity.RIGHT);
        cell.addView(badge, badgeParams);
        return new PhotoHolder(cell, imageView, badge);
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        final String path = photos.get(position);
        if (context != null && thumbWidth > 0 && thumbHeight > 0) {
            Glide.with(context).load(new File(path)).override(thumbWidth, thumbHeight)
                    .centerCrop().into(holder.imageView);
        } else {
            Glide.with(holder.imageView.getContext()).load(new File(path)).centerCrop()
                    .into(holder.imageView);
        }
        bindSelection(holder, path);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPhotos.containsKey(path)) {
                    selectedPhotos.remove(path);
                    // The numbers of the photos picked after it move down by one.
                    notifyDataSetChanged();
                } else {
                    selectedPhotos.put(path, path);
                    bindSelection(holder, path);
                }
            }
        });
    }

    private void bindSelection(PhotoHolder holder, String path) {
        int index = new ArrayList<>(selectedPhotos.keySet()).indexOf(path);
        if (index >= 0) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(String.valueOf(index + 1));
            holder.imageView.setAlpha(0.6f);
        } else {
            holder.badge.setVisibility(View.GONE);
            holder.imageView.setAlpha(1f);
        }
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView badge;

        PhotoHolder(View itemView, ImageView imageView, TextView badge) {
            super(itemView);
            this.imageView = imageView;
            this.badge = badge;
        }
    }
}
