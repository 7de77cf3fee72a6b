/*
 * Pager adapter for the home banner. getCount is the banner list size, and instantiateItem makes a
 * fresh center-cropped ImageView per page and adds it to the container. destroyItem removes that
 * same view, and isViewFromObject matches it by identity. Real pages load banner.path with Glide;
 * a tap logs eventId if one is set, then calls jumpByBanner with the banner's description.
 */
package com.android.tiku.architect.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.tiku.architect.model.Banner;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.daoyou.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 首页广告轮播: one picture per banner; a tap counts eventId and follows the banner. With
 * isDefault the pages are blank placeholders (no banner came) that show the default picture and
 * take no taps.
 */
public class ImgPagerAdapter extends PagerAdapter {

    private List<Banner> banners;
    private boolean isDefault;
    private Activity activity;
    /**
     * Optional; while it is null, taps skip the event count but still follow the banner.
     */
    private String eventId;

    public ImgPagerAdapter(List<Banner> banners, boolean isDefault, Activity activity) {
        this.banners = banners;
        this.isDefault = isDefault;
        this.activity = activity;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public int getCount() {
        // In default mode the list's size still sets the page count, but its entries are never
        // read.
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isDefault) {
            imageView.setImageResource(R.mipmap.report_banner_default);
        } else {
            final Banner banner = banners.get(position);
            Glide.with(activity).load(banner.path).placeholder(R.mipmap.report_banner_default)
                    .error(R.mipmap.report_banner_default).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventId != null) {
                        GlobalUtils.onEventProxy(activity, eventId);
                    }
                    banner.jumpByBanner(activity, banner.description);
                }
            });
        }
        // The view must be added here, because the pager shows only what instantiateItem puts in
        // the container.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
