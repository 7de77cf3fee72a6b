/*
 * Connects each CourseCommentAdapter.ViewHolder field to its view in a comment row and releases
 * those views again. bind looks up every required id in the source view, casts it to the field's
 * type and assigns it. unbind clears the same eleven fields.
 */
package com.android.tiku.architect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.CircleImageView;
import com.android.tiku.daoyou.R;

public class CourseCommentAdapter$ViewHolder$$ViewBinder<T extends CourseCommentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is missing from the row
    // layout. A layout that lacks any of these views therefore breaks binding instead of leaving a
    // field null.
    view = finder.findRequiredView(source, R.id.civ_avatar, "field 'civ_avatar'");
    // castView converts the found View to the declared field type, such as CircleImageView,
    // TextView, RatingBar, ImageView or LinearLayout, and names the field in the error if the cast
    // does not fit.
    target.civ_avatar = finder.castView(view, R.id.civ_avatar, "field 'civ_avatar'");
    view = finder.findRequiredView(source, R.id.text_user_name, "field 'text_user_name'");
    target.text_user_name = finder.castView(view, R.id.text_user_name, "field 'text_user_name'");
    view = finder.findRequiredView(source, R.id.text_comment, "field 'text_comment'");
    target.text_comment = finder.castView(view, R.id.text_comment, "field 'text_comment'");
    view = finder.findRequiredView(source, R.id.text_comment_time, "field 'text_comment_time'");
    target.text_comment_time = finder.castView(view, R.id.text_comment_time, "field 'text_comment_time'");
    view = finder.findRequiredView(source, R.id.room_ratingbar, "field 'room_ratingbar'");
    target.room_ratingbar = finder.castView(view, R.id.room_ratingbar, "field 'room_ratingbar'");
    view = finder.findRequiredView(source, R.id.text_official_reply, "field 'text_official_reply'");
    target.text_official_reply = finder.castView(view, R.id.text_official_reply, "field 'text_official_reply'");
    view = finder.findRequiredView(source, R.id.image_1, "field 'image1'");
    target.image1 = finder.castView(view, R.id.image_1, "field 'image1'");
    view = finder.findRequiredView(source, R.id.image_2, "field 'image2'");
    target.image2 = finder.castView(view, R.id.image_2, "field 'image2'");
    view = finder.findRequiredView(source, R.id.image_3, "field 'image3'");
    target.image3 = finder.castView(view, R.id.image_3, "field 'image3'");
    view = finder.findRequiredView(source, R.id.view__triangle, "field 'view__triangle'");
    // view__triangle is declared as a plain View, so the found view is assigned directly with no
    // cast.
    target.view__triangle = view;
    view = finder.findRequiredView(source, R.id.comment_image_view, "field 'comment_image_view'");
    target.comment_image_view = finder.castView(view, R.id.comment_image_view, "field 'comment_image_view'");
  }

  @Override
  public void unbind(T target) {
    // Setting each field to null drops the holder's references to the row's views once unbinding
    // happens.
    target.civ_avatar = null;
    target.text_user_name = null;
    target.text_comment = null;
    target.text_comment_time = null;
    target.room_ratingbar = null;
    target.text_official_reply = null;
    target.image1 = null;
    target.image2 = null;
    target.image3 = null;
    target.view__triangle = null;
    target.comment_image_view = null;
  }
}
