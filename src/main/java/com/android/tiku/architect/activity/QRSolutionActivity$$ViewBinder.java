/*
 * Binds QRSolutionActivity's question and analysis item layouts, their two panels and the divider
 * view from the given source onto the target, and clears all five fields on unbind.
 */
package com.android.tiku.architect.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.QRAnalysisPanel;
import com.android.tiku.architect.common.ui.QRItemLayout;
import com.android.tiku.architect.common.ui.QRQuestionPanel;
import com.android.tiku.daoyou.R;

public class QRSolutionActivity$$ViewBinder<T extends QRSolutionActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout lacking any one of these ids makes binding fail
   * immediately.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.qrilyt_question_item, "field 'qrilytQuestionItem'");
    target.qrilytQuestionItem = finder.castView(view, R.id.qrilyt_question_item, "field 'qrilytQuestionItem'");
    view = finder.findRequiredView(source, R.id.qrqlyt_question_panel, "field 'qrqlytQuestionPanel'");
    target.qrqlytQuestionPanel = finder.castView(view, R.id.qrqlyt_question_panel, "field 'qrqlytQuestionPanel'");
    view = finder.findRequiredView(source, R.id.qrilyt_question_item_analysis, "field 'qrilytQuestionItemAnalysis'");
    target.qrilytQuestionItemAnalysis = finder.castView(view, R.id.qrilyt_question_item_analysis, "field 'qrilytQuestionItemAnalysis'");
    view = finder.findRequiredView(source, R.id.qralyt_question_analysis_panel, "field 'qralytQuestionAnalysisPanel'");
    target.qralytQuestionAnalysisPanel = finder.castView(view, R.id.qralyt_question_analysis_panel, "field 'qralytQuestionAnalysisPanel'");
    // The divider field is a plain View, so the found view is assigned directly without castView.
    view = finder.findRequiredView(source, R.id.v_divider_qrItem, "field 'mDividerQRItem'");
    target.mDividerQRItem = view;
  }

  @Override public void unbind(T target) {
    target.qrilytQuestionItem = null;
    target.qrqlytQuestionPanel = null;
    target.qrilytQuestionItemAnalysis = null;
    target.qralytQuestionAnalysisPanel = null;
    target.mDividerQRItem = null;
  }
}
