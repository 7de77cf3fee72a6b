/*
 * Lets the user pick how many questions a daily practice round should have, then opens the
 * exercise screen. The activity asks its tab base class for one fragment per QuestionBox and
 * passes the box id along. The fragment inflates a row of count buttons tagged 5 to 35, highlights
 * the count stored in preferences, and checks whether an unfinished homework record exists for
 * that box. That check decides the start button's label and whether a second "start over" button
 * is shown. Either button writes the chosen count back to preferences, sends a "conserve"
 * analytics event and launches ExerciseActivity.
 */
package com.android.tiku.architect.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.common.base.BaseCategoryTabActivity;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.model.HomeworkRecord;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日一练第一步题目选择页面
 *
 */

public class ExerciseSelectQuestionNumberActivity extends BaseCategoryTabActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is given the random-exercise string as its text before any fragment content
        // is shown.
        showKickOutDialog(getString(R.string.random_exercise));
    }

    @Override
    protected BaseFragment createFragment(QuestionBox item){
        QuestionNumSelectFragment fragment = QuestionNumSelectFragment.newInstance();
        // The id has to be set before the fragment's view is created, because initViews reads it
        // to look up the unfinished record.
        fragment.setQuestionBoxId(String.valueOf(item.getId()));
        return fragment;
    }

    /**
     * Holds its state in plain fields and takes no arguments Bundle, so the box id and the
     * selection exist only on this instance.
     */
    public static class QuestionNumSelectFragment extends BaseFragment implements View.OnClickListener {

        @Bind(R.id.request_num_5)
        TextView request_num_5;
        @Bind(R.id.request_num_10)
        TextView request_num_10;
        @Bind(R.id.request_num_15)
        TextView request_num_15;
        @Bind(R.id.request_num_20)
        TextView request_num_20;
        @Bind(R.id.request_num_25)
        TextView request_num_25;
        @Bind(R.id.request_num_30)
        TextView request_num_30;
        @Bind(R.id.request_num_35)
        TextView request_num_35;
        @Bind(R.id.request_num_save)
        TextView request_num_save;
        @Bind(R.id.text_new_start_question)
        TextView text_new_start_question;

        /**
         * The seven count buttons in ascending order, rebuilt on each initViews call; both the
         * initial highlight and the click listener loop over this list.
         */
        private List<TextView> numberViews = new ArrayList<>();
        private HomeworkRecord unfinishedRecord;
        /**
         * The count that will be saved when practice starts. It is first read from preferences and
         * then replaced by the tag of the last button tapped.
         */
        private int selectedCount;
        /**
         * Stays 0 when no id was set or the id could not be parsed, and that 0 is what goes to the
         * record lookup.
         */
        private long questionBoxId = 0;

        /**
         * For example "42" gives 42, while null or "abc" throws NumberFormatException inside
         * Long.parseLong and leaves the id at 0.
         */
        public void setQuestionBoxId(String questionBoxId) {
            try {
                this.questionBoxId = Long.parseLong(questionBoxId);
            } catch (NumberFormatException e) {
                this.questionBoxId = 0;
            }
        }

        public QuestionNumSelectFragment() {
        }

        public static QuestionNumSelectFragment newInstance() {
            QuestionNumSelectFragment fragment = new QuestionNumSelectFragment();
            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View mRootView = inflater.inflate(R.layout.fragment_question_num_select, container, false);
            // Binding must come before initViews, because initViews dereferences every bound
            // field.
            ButterKnife.bind(this, mRootView);
            initViews();
            applyTheme();
            return mRootView;
        }

        private void initViews() {
            request_num_5.setOnClickListener(numberClickListener);
            request_num_10.setOnClickListener(numberClickListener);
            request_num_15.setOnClickListener(numberClickListener);
            request_num_20.setOnClickListener(numberClickListener);
            request_num_25.setOnClickListener(numberClickListener);
            request_num_30.setOnClickListener(numberClickListener);
            request_num_35.setOnClickListener(numberClickListener);
            request_num_save.setOnClickListener(this);
            text_new_start_question.setOnClickListener(this);
            // Each tag holds the count as a boxed Integer; the highlight loop and the click
            // listener cast it back to int.
            request_num_5.setTag(5);
            request_num_10.setTag(10);
            request_num_15.setTag(15);
            request_num_20.setTag(20);
            request_num_25.setTag(25);
            request_num_30.setTag(30);
            request_num_35.setTag(35);
            // Clearing first stops a second onCreateView on the same instance from adding the
            // buttons to the list twice.
            numberViews.clear();
            numberViews.add(request_num_5);
            numberViews.add(request_num_10);
            numberViews.add(request_num_15);
            numberViews.add(request_num_20);
            numberViews.add(request_num_25);
            numberViews.add(request_num_30);
            numberViews.add(request_num_35);
            // When the stored count matches none of the tags, for example 12, no button is
            // highlighted, yet 12 stays in selectedCount and is saved again if the user starts
            // without tapping a count.
            selectedCount = EduPrefStore.getInstance().getExerciseQuestionNum(getContext());
            for (TextView number : numberViews) {
                if (selectedCount == (int) number.getTag()) {
                    number.setTextColor(getResources().getColor(R.color.common_white));
                    // The selected button's background goes through the theme plugin, while the
                    // unselected buttons take a fixed drawable directly.
                    getThemePlugin().setBackgroundResource(number, R.drawable.shape_request_bum_button);
                } else {
                    number.setTextColor(getResources().getColor(R.color.common_text_color_444444));
                    number.setBackgroundResource(R.drawable.shape_request_bum_button_unchecked);
                }
            }
            // A non-null record means the box has an unfinished session. The main button then
            // reads "continue last practice" and the start-over button becomes visible; otherwise
            // the main button reads "start practice" and the second button is hidden.
            unfinishedRecord = EduPrefStore.getHomeworkRecord(getActivity(), questionBoxId);
            if (unfinishedRecord != null) {
                text_new_start_question.setVisibility(View.VISIBLE);
                request_num_save.setText("继续上次做题");
            } else {
                text_new_start_question.setVisibility(View.GONE);
                request_num_save.setText("开始做题");
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.request_num_save:
                    // The count is saved before ExerciseActivity is started.
                    EduPrefStore.getInstance().setExerciseQuestionNum(getContext(), selectedCount);
                    MobclickAgent.onEvent(getActivity(), "conserve");
                    HiidoUtil.onEvent(getActivity(), "conserve");
                    // The final flag is false only when the main button is tapped while an
                    // unfinished record exists; every other path passes true.
                    if (unfinishedRecord != null) {
                        ExerciseActivity.start(getActivity(), 0, 0, 0, 0, 1,
                                getString(R.string.everyday_exercise), false);
                    } else {
                        ExerciseActivity.start(getActivity(), 0, 0, 0, 0, 1,
                                getString(R.string.everyday_exercise), true);
                    }
                    break;
                // Start-over always passes true, even though this button is visible only when an
                // unfinished record was found.
                case R.id.text_new_start_question:
                    EduPrefStore.getInstance().setExerciseQuestionNum(getContext(), selectedCount);
                    MobclickAgent.onEvent(getActivity(), "conserve");
                    HiidoUtil.onEvent(getActivity(), "conserve");
                    ExerciseActivity.start(getActivity(), 0, 0, 0, 0, 1,
                            getString(R.string.everyday_exercise), true);
                    break;
            }
        }

        /**
         * Created as an instance field initializer, so it already exists when initViews assigns it
         * to the count buttons.
         */
        private View.OnClickListener numberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the tapped view's tag with each button's tag to recolour the whole row
                // in a single pass.
                for (TextView hack : numberViews) {
                    if (v.getTag() == hack.getTag()) {
                        hack.setTextColor(getResources().getColor(R.color.common_white));
                        getThemePlugin().setBackgroundResource(v, R.drawable.shape_request_bum_button);
                    } else {
                        hack.setTextColor(getResources().getColor(R.color.common_text_color_444444));
                        hack.setBackgroundResource(R.drawable.shape_request_bum_button_unchecked);
                    }
                }
                // The choice lives only in memory until one of the start buttons saves it.
                selectedCount = (int) v.getTag();
            }
        };
    }
}
