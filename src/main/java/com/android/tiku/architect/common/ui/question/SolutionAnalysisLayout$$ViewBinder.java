/*
 * Binds the eight view fields that SolutionAnalysisLayout declares to the views with the matching
 * ids in its inflated hierarchy, and clears them again. bind looks up each id through the finder
 * and casts the view to the field's declared type. unbind sets the same eight fields back to null.
 * Binding has to happen after view_analysis is inflated, which is why SolutionAnalysisLayout.init
 * inflates before calling ButterKnife.bind.
 */
package com.android.tiku.architect.common.ui.question;

import android.view.View;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public class SolutionAnalysisLayout$$ViewBinder<T extends com.android.tiku.architect.common.ui.question.SolutionAnalysisLayout>
    implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the id is absent from source, and castView throws if the found view
   * is not of the field's type. The quoted field name only labels the failing field in that error,
   * so a layout change that drops or retypes any of these ids fails here at construction time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llyt_analysis, "field 'llytAnalysis'");
    target.llytAnalysis = (com.android.tiku.architect.common.ui.question.SolutionShortAnswerTextView) finder.castView(view, R.id.llyt_analysis, "field 'llytAnalysis'");
    view = finder.findRequiredView(source, R.id.gv_img_analysis, "field 'gvImgAnalysis'");
    target.gvImgAnalysis = (com.android.tiku.architect.common.ui.SuperGridView) finder.castView(view, R.id.gv_img_analysis, "field 'gvImgAnalysis'");
    view = finder.findRequiredView(source, R.id.rlyt_video_analysis, "field 'rlytVideoAnalysis'");
    target.rlytVideoAnalysis = (android.widget.RelativeLayout) finder.castView(view, R.id.rlyt_video_analysis, "field 'rlytVideoAnalysis'");
    view = finder.findRequiredView(source, R.id.llyt_knowledges_title, "field 'llytKnowledgesTitle'");
    target.llytKnowledgesTitle = (com.android.tiku.architect.common.ui.question.SolutionChoiceTextView) finder.castView(view, R.id.llyt_knowledges_title, "field 'llytKnowledgesTitle'");
    view = finder.findRequiredView(source, R.id.kflyt_knowledges, "field 'kflytKnowledges'");
    target.kflytKnowledges = (com.android.tiku.architect.common.ui.flowlayout.KnowledgeFlowLayout) finder.castView(view, R.id.kflyt_knowledges, "field 'kflytKnowledges'");
    view = finder.findRequiredView(source, R.id.pvlyt_audio_analysis, "field 'playViewLayout'");
    target.playViewLayout = (com.android.tiku.architect.ui.PlayViewLayout) finder.castView(view, R.id.pvlyt_audio_analysis, "field 'playViewLayout'");
    view = finder.findRequiredView(source, R.id.tv_ad_image, "field 'mTVAdImage'");
    target.mTVAdImage = (android.widget.ImageView) finder.castView(view, R.id.tv_ad_image, "field 'mTVAdImage'");
    view = finder.findRequiredView(source, R.id.tv_ad_description, "field 'tv_ad_description'");
    target.tv_ad_description = (android.widget.TextView) finder.castView(view, R.id.tv_ad_description, "field 'tv_ad_description'");
  }

  /**
   * Nulls exactly the fields that bind assigned, so the layout stops holding its child views. The
   * views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.llytAnalysis = null;
    target.gvImgAnalysis = null;
    target.rlytVideoAnalysis = null;
    target.llytKnowledgesTitle = null;
    target.kflytKnowledges = null;
    target.playViewLayout = null;
    target.mTVAdImage = null;
    target.tv_ad_description = null;
  }
}
