/*
 * Answer form popup. It shows a text field when questionType is 0, and otherwise up to five option
 * views tagged 1 to 5. updateLayout must run before each show to reset the form. The submit button
 * is enabled by typing or by picking an option. A successful submit reports through Callback and
 * then hides; with no callback set, the answer is silently discarded.
 */
package com.zaltenex.liveclass.view.portrait.answercard;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.widget.DynamicPopupWindow;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.ui.UpdatePopupVisibleEvent;

import java.util.ArrayList;
import java.util.List;

public class QuestionPopup extends DynamicPopupWindow implements TextWatcher, View.OnClickListener {

    /**
     * May be null; every call site checks it.
     */
    private Callback callback;

    private TextView titleText;
    private EditText answerInput;
    private View optionsContainer;
    private Button submitButton;

    /**
     * The list order A to E matches tags 1 to 5, and updateLayout shows a leading prefix of it.
     */
    private List<View> optionViews = new ArrayList<>();

    public QuestionPopup(Context context) {
        super(context);

        View root = LayoutInflater.from(context).inflate(R.layout.lc_popup_question, null, false);

        setContentView(root);

        // 关闭按键, 浮层消失
        View closeButton = root.findViewById(R.id.lc_dlg_saq_close);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
        titleText = (TextView) root.findViewById(R.id.lc_dlg_saq_msg);
        submitButton = (Button) root.findViewById(R.id.lc_dialog_saq_submit);
        submitButton.setClickable(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        answerInput = (EditText) root.findViewById(R.id.lc_dlg_question_edit);
        answerInput.addTextChangedListener(this);

        optionsContainer = root.findViewById(R.id.lc_dlg_question_answers);

        int[] optionIds = new int[] {
                R.id.lc_dialog_saq_a,
                R.id.lc_dialog_saq_b,
                R.id.lc_dialog_saq_c,
                R.id.lc_dialog_saq_d,
                R.id.lc_dialog_saq_e
        };

        int[] optionValues = new int[] {
                1, 2, 3, 4, 5
        };

        for (int i = 0; i < optionIds.length; ++i) {
            View optionView = root.findViewById(optionIds[i]);
            // The tag is a boxed int; submit turns it into "1" to "5", which formatChoiceLetter
            // later maps to letters.
            optionView.setTag(optionValues[i]);
            optionView.setOnClickListener(this);
            optionViews.add(optionView);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * duration is accepted but not read here; only questionType shapes the form.
     */
    public void updateLayout(int questionType, int duration) {
        if (questionType == 0) {
            titleText.setText("主观题");
            answerInput.setVisibility(View.VISIBLE);
            optionsContainer.setVisibility(View.GONE);

            // Clearing the text fires afterTextChanged, which disables submit. The final
            // setEnabled(false) covers the choice case.
            answerInput.setText("");
        } else {
            titleText.setText("选择题");
            answerInput.setVisibility(View.GONE);
            optionsContainer.setVisibility(View.VISIBLE);

            // Types 2 to 5 show that many options; any other non-zero type shows two. For example,
            // 4 shows A to D, and 1 or 9 shows A and B.
            int optionCount = 3;
            if (questionType == 2) {
                optionCount = 2;
            } else if (questionType == 3) {
                optionCount = 3;
            } else if (questionType == 4) {
                optionCount = 4;
            } else if (questionType == 5) {
                optionCount = 5;
            } else {
                optionCount = 2;
            }

            int index = 0;
            for (View optionView : optionViews) {
                optionView.setVisibility(index < optionCount ? View.VISIBLE : View.GONE);
                // Deselects every option so a choice from the previous question does not carry
                // over.
                optionView.setSelected(false);
                ++index;
            }
        }

        submitButton.setEnabled(false);
    }

    private void submit() {
        // The mode is inferred from the visibility that updateLayout set.
        if (optionsContainer.getVisibility() == View.VISIBLE) {
            // 选择题逻辑
            String chosenOption = null;
            for (View optionView : optionViews) {
                if (optionView.isSelected()) {
                    // Takes the first selected view; onClick keeps at most one selected.
                    chosenOption = optionView.getTag() + "";
                    break;
                }
            }

            if (!TextUtils.isEmpty(chosenOption)) {
                if (callback != null) {
                    // The callback runs before hide, so the answer is stored before the popup goes
                    // away.
                    callback.onOptionChosen(chosenOption);
                }

                hide();
            } else {
                CLog.log("LC:QuestionPopup", "onChooseCommitClick, answer is empty");
            }
        } else {
            // 问答题逻辑
            String answer = answerInput.getText().toString();

            // Whitespace-only text cannot reach here through the button, because afterTextChanged
            // keeps it disabled.
            if (!TextUtils.isEmpty(answer)) {
                if (callback != null) {
                    callback.onTextSubmitted(answer);
                }

                hide();
            } else {
                Toast.makeText(getContentView().getContext(), "请输入有效答案", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void hide() {
        super.hide();

        // 系统键盘收起来(实际上是switch了一下软键盘,然后隐藏掉软键盘，两个操作)
        InputMethodManager imm = (InputMethodManager) answerInput.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(answerInput, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);

        // 浮层消失，发通知
        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so text made only of spaces leaves submit disabled.
        submitButton.setEnabled(s.toString().trim().length() > 0);
    }

    @Override
    public void onClick(View v) {
        // Clicking the already selected option does nothing. Otherwise exactly the clicked option
        // becomes selected and submit is enabled.
        if (!v.isSelected()) {
            boolean selected;
            for (View optionView : optionViews) {
                selected = optionView == v;
                optionView.setSelected(selected);
            }

            submitButton.setEnabled(true);
        }
    }

    public interface Callback {
        void onClose();

        void onOptionChosen(String chosenOption);

        void onTextSubmitted(String textAnswer);
    }
}
