/*
 * Connects the question-count fragment's nine TextView fields to its inflated layout and later
 * releases them. bind looks up each view by resource id in the source view and casts it to the
 * field's type; every lookup is required, so a layout that lacks any of the ids fails at bind time
 * rather than leaving a null field. unbind sets the same nine fields back to null, so the fragment
 * must not touch them after unbinding.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public class ExerciseSelectQuestionNumberActivity$QuestionNumSelectFragment$$ViewBinder<T extends ExerciseSelectQuestionNumberActivity.QuestionNumSelectFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("ConstantConditions")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only to describe the missing or mistyped view if this lookup
    // or the cast that follows fails.
    view = finder.findRequiredView(source, R.id.request_num_5, "field 'request_num_5'");
    target.request_num_5 = finder.castView(view, R.id.request_num_5, "field 'request_num_5'");
    view = finder.findRequiredView(source, R.id.request_num_10, "field 'request_num_10'");
    target.request_num_10 = finder.castView(view, R.id.request_num_10, "field 'request_num_10'");
    view = finder.findRequiredView(source, R.id.request_num_15, "field 'request_num_15'");
    target.request_num_15 = finder.castView(view, R.id.request_num_15, "field 'request_num_15'");
    view = finder.findRequiredView(source, R.id.request_num_20, "field 'request_num_20'");
    target.request_num_20 = finder.castView(view, R.id.request_num_20, "field 'request_num_20'");
    view = finder.findRequiredView(source, R.id.request_num_25, "field 'request_num_25'");
    target.request_num_25 = finder.castView(view, R.id.request_num_25, "field 'request_num_25'");
    view = finder.findRequiredView(source, R.id.request_num_30, "field 'request_num_30'");
    target.request_num_30 = finder.castView(view, R.id.request_num_30, "field 'request_num_30'");
    view = finder.findRequiredView(source, R.id.request_num_35, "field 'request_num_35'");
    target.request_num_35 = finder.castView(view, R.id.request_num_35, "field 'request_num_35'");
    view = finder.findRequiredView(source, R.id.request_num_save, "field 'request_num_save'");
    target.request_num_save = finder.castView(view, R.id.request_num_save, "field 'request_num_save'");
    view = finder.findRequiredView(source, R.id.text_new_start_question, "field 'text_new_start_question'");
    target.text_new_start_question = finder.castView(view, R.id.text_new_start_question, "field 'text_new_start_question'");
  }

  @Override
  public void unbind(T target) {
    // Each field that bind set is cleared here so the fragment no longer holds references into a
    // view hierarchy that has been torn down.
    target.request_num_5 = null;
    target.request_num_10 = null;
    target.request_num_15 = null;
    target.request_num_20 = null;
    target.request_num_25 = null;
    target.request_num_30 = null;
    target.request_num_35 = null;
    target.request_num_save = null;
    target.text_new_start_question = null;
  }
}
