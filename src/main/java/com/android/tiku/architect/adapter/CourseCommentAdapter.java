/*
 * Shows course reviews in a RecyclerView, one inflated row per GoodsEvalsBean taken from the base
 * adapter's items. Each bind fills in the user name, text, date and star rating. The
 * official-reply bubble shows only when a reply exists, and the picture strip shows only when at
 * least one of three picture URLs is set. Each shown picture is loaded with Glide and stores its
 * URL as a view tag, so one shared click listener can open ImageViewerActivity for whichever
 * picture was tapped.
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.activity.ImageViewerActivity;
import com.android.tiku.architect.common.base.AbstractBaseRecycleViewAdapter;
import com.android.tiku.architect.common.ui.CircleImageView;
import com.android.tiku.architect.model.CourseComent;
import com.android.tiku.daoyou.R;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;

/**
 * 课程评价列表
 */
public class CourseCommentAdapter extends AbstractBaseRecycleViewAdapter<CourseComent.GoodsEvalsBean>{

    /**
     * One formatter serves every row and prints the date part only, for example "2019-03-05". It
     * uses the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * A single listener is shared by all picture views. It reads the URL that loadImage stored
     * under the comment_image_view tag key, so it needs no row position.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String imageUrl = (String) v.getTag(R.id.comment_image_view);
            context.startActivity(ImageViewerActivity.newIntent(context, imageUrl));
        }
    };

    public CourseCommentAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row use the RecyclerView's
        // layout params without being added to it here.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_course_comment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        CourseComent.GoodsEvalsBean courseComent = getItem(position);

        viewHolder.text_user_name.setText(courseComent.uName);
        viewHolder.text_comment.setText(courseComent.evaluation);
        // updateDate goes through Long.valueOf and is then formatted as epoch milliseconds, so it
        // must hold a millisecond timestamp.
        viewHolder.text_comment_time.setText(dateFormat.format(Long.valueOf(courseComent.updateDate)));
        viewHolder.room_ratingbar.setRating(courseComent.star);
        // Both the triangle and the reply text are set on every bind, in both branches, because
        // recycled holders keep the visibility of the review they showed before.
        if (TextUtils.isEmpty(courseComent.commentReply)){
            viewHolder.view__triangle.setVisibility(View.GONE);
            viewHolder.text_official_reply.setVisibility(View.GONE);
        }else {
            viewHolder.view__triangle.setVisibility(View.VISIBLE);
            viewHolder.text_official_reply.setVisibility(View.VISIBLE);
            // The reply is put into the comment_reply string resource and then parsed with
            // Html.fromHtml, so markup in that resource is rendered instead of shown as text.
            viewHolder.text_official_reply.setText(Html.fromHtml(
                    context.getString(R.string.comment_reply, String.valueOf(courseComent.commentReply))));
        }

        // The strip is hidden only when all three URLs are empty. If any one is set, all three
        // slots are updated, and loadImage handles each empty one on its own.
        if (TextUtils.isEmpty(courseComent.commentPic1) && TextUtils.isEmpty(courseComent.commentPic2)
                && TextUtils.isEmpty(courseComent.commentPic3)){
            viewHolder.comment_image_view.setVisibility(View.GONE);
        }else {
            viewHolder.comment_image_view.setVisibility(View.VISIBLE);
            loadImage(viewHolder.image1,courseComent.commentPic1);
            loadImage(viewHolder.image2,courseComent.commentPic2);
            loadImage(viewHolder.image3,courseComent.commentPic3);

        }
    }

    /**
     * An empty URL makes the slot INVISIBLE, not GONE, so it still takes its space and the
     * remaining pictures stay in place. A URL shows the view and loads it with Glide, using the
     * same default icon as placeholder and on error.
     */
    private void loadImage(ImageView imageView, String url){
        if (TextUtils.isEmpty(url)){
            imageView.setVisibility(View.INVISIBLE);
        }else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(url)
                    .placeholder(R.mipmap.icon_comment_picture_default)
                    .error(R.mipmap.icon_comment_picture_default)
                    .into(imageView);
            // The URL is stored under a resource-id key so the shared imageClickListener can read
            // it back on click.
            imageView.setTag(R.id.comment_image_view,url);
            imageView.setOnClickListener(imageClickListener);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.civ_avatar)
        CircleImageView civ_avatar;
        @Bind(R.id.text_user_name)
        TextView text_user_name;
        @Bind(R.id.text_comment)
        TextView text_comment;
        @Bind(R.id.text_comment_time)
        TextView text_comment_time;
        @Bind(R.id.room_ratingbar)
        RatingBar room_ratingbar;
        @Bind(R.id.text_official_reply)
        TextView text_official_reply;
        @Bind(R.id.image_1)
        ImageView image1;
        @Bind(R.id.image_2)
        ImageView image2;
        @Bind(R.id.image_3)
        ImageView image3;
        @Bind(R.id.view__triangle)
        View view__triangle;
        @Bind(R.id.comment_image_view)
        LinearLayout comment_image_view;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
