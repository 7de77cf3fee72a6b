/*
 * Renders the landscape answer card and a barrage of answer results as a Fragment driven by the
 * exercise presenter. setPresenter must run before onCreateView. onCreateView finds the widgets,
 * wires five single-select option boxes, the subjective text field and both submit buttons, then
 * calls attachView so the presenter can restore the current question. The card switches between
 * objective options, a subjective text field and a submitted summary; submitting sends the answer
 * through the presenter and shows the summary. Published and broadcast answers go to a
 * BarrageWindow, whose shown callback plays a two-stage right, wrong or publish animation on a
 * separate image view.
 */
package com.zaltenex.liveclass.view.landscape.exercise;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltenex.ghost.utils.DisplayUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.utils.StringUtils;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.OnExerciseViewVisibleEvent;
import com.zaltenex.liveclass.util.AnimationEffectUtil;
import com.zaltenex.liveclass.view.ViewLayout;
import com.zaltenex.liveclass.view.portrait.answercard.AnswerCardViewP;
import com.zaltenex.liveclass.widget.BarrageWindow;

import java.util.ArrayList;
import java.util.List;

public class ExerciseView extends android.app.Fragment
        implements TextWatcher, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        ExerciseContract.View {

    /**
     * Set through setPresenter. onCreateView, onDestroyView, layout and showAnswer all dereference
     * it, so it must be set before the view is created.
     */
    private ExerciseContract.Presenter presenter;

    private View answerCardView;
    private View objectiveView;
    private View subjectiveView;
    private View submitDoneView;

    private Button editSubmitButton;
    private EditText answerEditText;
    private Button submitButton;

    /**
     * Option boxes in A to E order, tagged 1 to 5 in onCreateView. Index order decides both which
     * boxes showQuestion hides and which checked box submit picks first.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();

    private TextView myAnswerText;

    private View barrageView;
    private BarrageWindow barrageWindow;

    private ImageView answerAnimView;

    public void setPresenter(ExerciseContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void release() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lc_fragment_exercise, container, false);

        answerCardView = rootView.findViewById(R.id.channel_answer_card);

        objectiveView = answerCardView.findViewById(R.id.answer_objective_view);
        subjectiveView = answerCardView.findViewById(R.id.answer_subjective_view);
        submitDoneView = answerCardView.findViewById(R.id.answer_submit_done_view);

        // The tags become the submitted answer text, so box A submits "1", B submits "2", and so
        // on up to E with "5".
        int[] ids = {R.id.answer_button_a, R.id.answer_button_b,
                R.id.answer_button_c, R.id.answer_button_d, R.id.answer_button_e};
        int[] tags = {1, 2, 3, 4, 5};
        for (int i = 0; i < ids.length; i++) {
            CheckBox button = (CheckBox) answerCardView.findViewById(ids[i]);
            button.setTag(tags[i]);
            button.setOnCheckedChangeListener(this);
            checkBoxes.add(button);
        }

        submitButton = (Button) answerCardView.findViewById(R.id.answer_submit_button);
        submitButton.setOnClickListener(this);

        answerEditText = (EditText) answerCardView.findViewById(R.id.answer_edittext);
        answerEditText.addTextChangedListener(this);
        editSubmitButton = (Button) answerCardView.findViewById(R.id.answer_edit_submit);
        editSubmitButton.setOnClickListener(this);

        myAnswerText = (TextView) answerCardView.findViewById(R.id.answer_my_answer);

        // 弹幕
        barrageView = rootView.findViewById(R.id.barrage_window);
        // The barrage window is built around barrageView and later receives result and broadcast
        // entries through showOrQueue.
        barrageWindow = new BarrageWindow(getActivity(), barrageView);
        // 动画
        barrageWindow.setAnswerListener(new BarrageWindow.AnswerListener() {
            @Override
            public void onAnswerShown(int type) {
                // 1: 答对, 2: 答错, 3: 公布答案
                switch (type) {
                    // Each case shows a static first frame and runs AnimationEffectUtil's effect
                    // on it. When that effect ends, it swaps in the matching frame animation, then
                    // hides the image and clears its background after the animation's summed frame
                    // time.
                    case 1:
                        answerAnimView.setBackgroundResource(R.drawable.lc_answer_right_6);
                        answerAnimView.setVisibility(View.VISIBLE);
                        AnimationEffectUtil.startEffect(answerAnimView, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The local is final so the delayed Runnable stops the same
                                // drawable it started.
                                final AnimationDrawable animationDrawable =
                                        (AnimationDrawable) getResources()
                                                .getDrawable(R.drawable.lc_answer_right);
                                answerAnimView.setBackgroundDrawable(animationDrawable);
                                animationDrawable.start();

                                // The delay equals the total of all frame durations, so the image
                                // is hidden once one pass of the frames has played.
                                answerAnimView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animationDrawable.stop();
                                        answerAnimView.setVisibility(View.GONE);
                                        answerAnimView.setBackgroundDrawable(null);
                                    }
                                }, getAnimationDuration(animationDrawable));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        break;
                    // Same sequence as case 1, with the error drawables.
                    case 2:
                        answerAnimView.setBackgroundResource(R.drawable.lc_answer_error_6);
                        answerAnimView.setVisibility(View.VISIBLE);
                        AnimationEffectUtil.startEffect(answerAnimView, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                final AnimationDrawable animationDrawable =
                                        (AnimationDrawable) getResources()
                                                .getDrawable(R.drawable.lc_answer_error);
                                answerAnimView.setBackgroundDrawable(animationDrawable);
                                animationDrawable.start();

                                answerAnimView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animationDrawable.stop();
                                        answerAnimView.setVisibility(View.GONE);
                                        answerAnimView.setBackgroundDrawable(null);
                                    }
                                }, getAnimationDuration(animationDrawable));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        break;
                    // Same sequence with the publish drawables; any other type value shows
                    // nothing.
                    case 3:
                        answerAnimView.setBackgroundResource(R.drawable.lc_answer_publish_1);
                        answerAnimView.setVisibility(View.VISIBLE);
                        AnimationEffectUtil.startEffect(answerAnimView, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                final AnimationDrawable animationDrawable =
                                        (AnimationDrawable) getResources()
                                                .getDrawable(R.drawable.lc_answer_publish);
                                answerAnimView.setBackgroundDrawable(animationDrawable);
                                animationDrawable.start();

                                answerAnimView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animationDrawable.stop();
                                        answerAnimView.setVisibility(View.GONE);
                                        answerAnimView.setBackgroundDrawable(null);
                                    }
                                }, getAnimationDuration(animationDrawable));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        break;
                }
            }

            @Override
            public void onAnswerDismissed(int type) {
            }
        });

        // Assigned after the listener is set, which works because the listener reads this field
        // only when an answer is shown.
        answerAnimView = (ImageView) rootView.findViewById(R.id.answer_anim_view);

        // Called last so every widget is already found when the presenter restores state, since
        // attachView may immediately call showQuestion, showMyAnswer or hideQuestion.
        presenter.attachView(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching keeps the presenter's bus handlers from touching widgets of a destroyed view.
        presenter.detachView();
    }

    @Override
    public void showQuestion(long questionId, int questionType, int timeLimit) {
        // Posts a visibility event on the RxBus before showing the card; hideQuestion posts the
        // matching false event.
        RxBus.getDefault().post(new OnExerciseViewVisibleEvent(true));
        answerCardView.setVisibility(View.VISIBLE);
        submitDoneView.setVisibility(View.GONE);

        // Type 0 takes the text-field branch; every other value uses the option boxes.
        if (questionType == 0) {
            // 主观题
            objectiveView.setVisibility(View.GONE);
            subjectiveView.setVisibility(View.VISIBLE);

            // The text is cleared and its submit disabled; afterTextChanged enables submit again
            // once the trimmed text is non-empty.
            answerEditText.setText("");
            editSubmitButton.setEnabled(false);
        } else {
            // 客观题
            objectiveView.setVisibility(View.VISIBLE);
            subjectiveView.setVisibility(View.GONE);

            int optionSize = 3;
            // Types 2 to 5 show that many options, and any other non-zero type, such as 1, falls
            // back to two. For example, type 4 shows A to D and hides E.
            if (questionType == 2) {
                optionSize = 2;
            } else if (questionType == 3) {
                optionSize = 3;
            } else if (questionType == 4) {
                optionSize = 4;
            } else if (questionType == 5) {
                optionSize = 5;
            } else {
                optionSize = 2;
            }
            int j = 0;
            for (CheckBox checkBox : checkBoxes) {
                checkBox.setVisibility(j < optionSize ? View.VISIBLE : View.GONE);
                // All boxes are unchecked and submit is disabled, so a fresh selection is needed;
                // onCheckedChanged enables submit again.
                checkBox.setChecked(false);
                j++;
            }
            submitButton.setEnabled(false);
        }
        // Width and margin are recomputed on every show, since slide visibility may have changed
        // while the card was hidden.
        layoutAnswerCard();
    }

    @Override
    public void hideQuestion(long questionId) {
        RxBus.getDefault().post(new OnExerciseViewVisibleEvent(false));
        answerCardView.setVisibility(View.GONE);
    }

    @Override
    public void showAnswer(long questionId, int questionType, int flag, String answer) {
        StringBuilder barrageText = new StringBuilder();
        // The label plus the correct answer form the coloured prefix, which endIndex measures
        // below.
        barrageText.append("正确答案：");

        BarrageWindow.ContentEntity publishEntity = new BarrageWindow.ContentEntity();
        // Entry type starts at 1 for objective questions and becomes 2 for subjective ones.
        publishEntity.setType(1);

        // 老师公布正确答案
        if (questionType == 0) {
            //主观题公布正确性
            publishEntity.setType(2);
            barrageText.append(answer);
        } else {
            // "1"->A,"2"->B,"3"->C,"4"->D,"5"->E
            if ("1".equals(answer)) {
                // Objective answers arrive as "1" to "5" and are shown as letters; any other value
                // appends nothing after the label.
                barrageText.append("A");
            } else if ("2".equals(answer)) {
                barrageText.append("B");
            } else if ("3".equals(answer)) {
                barrageText.append("C");
            } else if ("4".equals(answer)) {
                barrageText.append("D");
            } else if ("5".equals(answer)) {
                barrageText.append("E");
            }
        }

        //  记录正确答案标识符尺寸, 用来改变颜色
        int endIndex = barrageText.length();

        //拼接上我的答案
        String myAnswer = presenter.getAnswer();
        // My own answer comes from the presenter's answer card and is appended on a second line
        // only when non-empty.
        if (!StringUtils.isEmpty(myAnswer)) {
            barrageText.append("\n");
            barrageText.append("您的答案：");
            if (questionType == 0) {
                barrageText.append(myAnswer);
            } else {
                // "1"->A,"2"->B,"3"->C,"4"->D,"5"->E
                if ("1".equals(myAnswer)) {
                    barrageText.append("A");
                } else if ("2".equals(myAnswer)) {
                    barrageText.append("B");
                } else if ("3".equals(myAnswer)) {
                    barrageText.append("C");
                } else if ("4".equals(myAnswer)) {
                    barrageText.append("D");
                } else if ("5".equals(myAnswer)) {
                    barrageText.append("E");
                }
            }
        }

        if (questionType == 0) {
            publishEntity.setResult(0);
        } else if (!StringUtils.isEmpty(myAnswer) && myAnswer.equals(answer)) {
            publishEntity.setResult(1);
        } else if (!StringUtils.isEmpty(myAnswer)) {
            publishEntity.setResult(2);
        }

        // Any exception while building or queueing the entry is printed, and the card is still
        // hidden below.
        try {
            // 正确答案标识符颜色
            SpannableString message = new SpannableString(barrageText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1cbf62"));
            // The span covers only the first line; in that example endIndex is 6, the five label
            // characters plus C.
            message.setSpan(colorSpan, 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            publishEntity.setText(message);

            barrageWindow.showOrQueue(getView(), publishEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        objectiveView.setVisibility(View.GONE);
        subjectiveView.setVisibility(View.GONE);
        submitDoneView.setVisibility(View.GONE);

        // Ends by hiding the whole card, which also posts the not-visible event.
        hideQuestion(0);
    }

    @Override
    public void showStudentAnswer(long questionId, int flag, boolean isObjective, String userName, String answer) {
        BarrageWindow.ContentEntity answerEntity = new BarrageWindow.ContentEntity();
        answerEntity.setTitle("学生答案广播");
        answerEntity.setType(3);

        // A non-zero flag routes the answer through AnswerCardViewP.formatChoiceLetter; flag 0
        // shows it as sent, after the user name and a colon.
        answerEntity.setText(userName + "：" + (flag != 0 ? AnswerCardViewP.formatChoiceLetter(answer) : answer));
        // isObjective, which the presenter sets from a uid match, picks result 3 rather than 0.
        if (isObjective) {
            answerEntity.setResult(3);
        } else {
            answerEntity.setResult(0);
        }

        barrageWindow.showOrQueue(getView(), answerEntity);
    }

    @Override
    public void showMyAnswer(long questionId, int questionType, String answer) {
        // Rebuilds the submitted summary the same way the submit methods do; used when attachView
        // finds an answer already stored.
        if (questionType != 0) {
            // 客观题
            StringBuffer answerText = new StringBuffer();
            // "1"->A,"2"->B,"3"->C,"4"->D,"5"->E
            if ("1".equals(answer)) {
                answerText.append("A");
            } else if ("2".equals(answer)) {
                answerText.append("B");
            } else if ("3".equals(answer)) {
                answerText.append("C");
            } else if ("4".equals(answer)) {
                answerText.append("D");
            } else if ("5".equals(answer)) {
                answerText.append("E");
            }
            showSubmittedState("您的答案：" + answerText.toString() + "，请等待老师公布正确答案");
        } else {
            showSubmittedState("您的答案：" + answer + "，请等待老师公布正确答案");
        }
    }

    @Override
    public void updateLayout() {
        layoutAnswerCard();
    }

    /**
     * Sizes the card from the side width A, the margin B and the landscape width D. With D 1920, A
     * 200 and B 5 px, the width is 1920 − 200 − 10 = 1710. The left margin is 5 with the slide
     * shown and 100 + 5 = 105 with it hidden, while the width stays the same.
     */
    private void layoutAnswerCard() {
        // A 左边侧边栏的宽度
        // B 答题卡左侧的间距
        // C 课件隐藏时额外的左边距
        // D 整体横屏时的宽度          (整个屏幕的宽度)
        // E 答题卡的宽度             (答题卡的宽度)
        // 宽 = D – A – B * 2

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) answerCardView.getLayoutParams();

        // Requires an attached Activity, since getActivity is dereferenced here and again for B.
        int A = getActivity().getResources()
                .getDimensionPixelSize(R.dimen.lc_landscape_side_width);
        int B = DisplayUtils.dip2px(getActivity(), 2.5f);
        int C = 0;
        int D = ViewLayout.landscapeWidth;
        int E = D - A - B * 2;

        if (!presenter.isSlideVisible()) {
            C = A / 2;
        }

        params.width = E;
        params.leftMargin = C + B;

        answerCardView.setLayoutParams(params);
    }

    /**
     * 提交客观题答案
     */
    private void submitObjectiveAnswer() {
        // The first checked box's tag becomes the answer. With none checked the answer stays null,
        // nothing is submitted and only a warning is logged.
        String answer = null;
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                answer = "" + checkBox.getTag();
                break;
            }
        }
        if (!TextUtils.isEmpty(answer)) {
            // Submits before showing the summary; the summary text converts the tag to its letter,
            // e.g. "4" to D.
            presenter.submitAnswer(answer);

            StringBuffer answerText = new StringBuffer();
            // "1"->A,"2"->B,"3"->C,"4"->D,"5"->E
            if ("1".equals(answer)) {
                answerText.append("A");
            } else if ("2".equals(answer)) {
                answerText.append("B");
            } else if ("3".equals(answer)) {
                answerText.append("C");
            } else if ("4".equals(answer)) {
                answerText.append("D");
            } else if ("5".equals(answer)) {
                answerText.append("E");
            }
            showSubmittedState("您的答案：" + answerText + "，请等待老师公布正确答案");
        } else {
            Log.w("LC:ExerciseView", "onChooseCommitClick, answer is empty");
        }
    }

    /**
     * 提交主观题答案
     */
    private void submitSubjectiveAnswer() {
        String answer = answerEditText.getText().toString();
        // Empty text shows a toast and submits nothing; non-empty text is sent as typed, without
        // trimming.
        if (!TextUtils.isEmpty(answer)) {
            presenter.submitAnswer(answer);
            showSubmittedState("您的答案：" + answer + "，请等待老师公布正确答案");
        } else {
            Toast.makeText(getActivity(), "请输入有效答案", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches the card to its submitted summary, hiding both answer forms.
     */
    private void showSubmittedState(String myAnswer) {
        objectiveView.setVisibility(View.GONE);
        subjectiveView.setVisibility(View.GONE);
        submitDoneView.setVisibility(View.VISIBLE);

        myAnswerText.setText(myAnswer);
    }

    @Override
    public void onClick(android.view.View view) {
        // Only the two submit buttons register this listener, and each id picks its own form's
        // submit path.
        int id = view.getId();
        if (id == R.id.answer_submit_button) {
            submitObjectiveAnswer();
        } else if (id == R.id.answer_edit_submit) {
            submitSubjectiveAnswer();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Makes the boxes single-select: checking one unchecks the rest, and those unchecks
        // re-enter here with checked false and are ignored. Unchecking a box by hand leaves submit
        // enabled, and submit then finds no checked box.
        if (checked) {
            for (CheckBox checkBox : checkBoxes) {
                checkBox.setChecked(compoundButton == checkBox);
            }
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text keeps the subjective submit disabled.
        editSubmitButton.setEnabled(s.toString().trim().length() > 0);
    }

    /**
     * Sums every frame's duration; for example, 12 frames of 80 ms give 960 ms. A drawable with no
     * frames gives 0, so the hide runs at once.
     */
    private int getAnimationDuration(AnimationDrawable animationDrawable) {
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            duration += animationDrawable.getDuration(i);
        }
        return duration;
    }
}
