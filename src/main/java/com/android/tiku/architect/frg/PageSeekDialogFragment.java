/*
 * Shows a translucent dialog with a page seek bar that lets the user jump to a question page and
 * reports the chosen page to a listener. Callers build the arguments with createArguments, which
 * supply the question count, the current index and the x position the top line is centered on.
 * createDialog reads these arguments, wires the views and defers rendering the bar. The white
 * background is applied through the theme plugin when the dialog is created and again in
 * onActivityCreated.
 */
package com.android.tiku.architect.frg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.android.tiku.architect.common.ui.question.DialogTopLine;
import com.android.tiku.architect.common.ui.question.PageSeekBar;
import com.android.tiku.architect.theme.IThemable;
import com.android.tiku.architect.theme.ThemePlugin;
import com.android.tiku.architect.theme.ThemeUtils;
import com.android.tiku.daoyou.R;

@SuppressLint("InflateParams")
public class PageSeekDialogFragment extends DialogFragment implements IThemable {

    private PageSeekBar seekBar;
    private DialogTopLine topLine;
    private int questionCount;
    private PageSeekListener pageSeekListener;
    private int arrayIndex;
    private View backgroundView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before the theme is applied, because it is what assigns backgroundView.
        Dialog dialog = createDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // Set the window's background to transparent.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // true is passed so updateTheme skips switchTheme and only applies the background.
        applyThemeIfEnabled(true);
        return dialog;
    }

    private void updateTheme(boolean isForce) {
        // switchTheme runs only for a non-forced update.
        if(!isForce){
            // 切换主题
            ThemeUtils.switchTheme(getActivity(), getDialog());
        }
        applyTheme();
    }

    private void applyThemeIfEnabled(boolean isForce){
        if(isThemeEnable()){
            updateTheme(isForce);
        }
    }

    /**
     * The keys must match the ones read in createDialog; x becomes the center of the top line.
     */
    public static Bundle createArguments(int questionCount, int arrayIndex, int x) {
        Bundle bundle = new Bundle();
        bundle.putInt("questionCount", questionCount);
        bundle.putInt("arrayIndex", arrayIndex);
        bundle.putInt("position_x", x);
        return bundle;
    }

    @Override
    public void applyTheme() {
        // 背景
        ThemePlugin themePlugin = getThemePlugin();
        // Needs backgroundView from createDialog; called before createDialog runs, it would
        // receive null.
        themePlugin.applyBackgroundColor(backgroundView, R.color.common_white);
    }

    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

    @Override
    public boolean isThemeEnable() {
        return true;
    }

    /**
     * 设置Dialog 主题
     */
    protected int getDialogTheme() {
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    protected Dialog createDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), getDialogTheme());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_page_seek, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // A tap on the root area outside the bar cancels the dialog, the same as a touch outside
        // it.
        dialog.findViewById(R.id.container_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        backgroundView = (View) dialog.findViewById(R.id.view_bg);
        seekBar = (PageSeekBar) dialog.findViewById(R.id.page_seek_bar);
        seekBar.setOnPageChangeListener(new PageSeekBar.OnPageChangeListener() {

            @Override
            public void onPageChange(int page) {
                // pageSeekListener must be set before the user moves the bar.
                pageSeekListener.onPageSelect(page);

            }
        });
        topLine = (DialogTopLine) dialog.findViewById(R.id.dialog_top_line);
        // Without arguments set, this lookup cannot run; missing keys fall back to one question at
        // index 0.
        questionCount = getArguments().getInt("questionCount", 1);
        arrayIndex = getArguments().getInt("arrayIndex", 0);

        int position_x = getArguments().getInt("position_x", 0);
        topLine.renderCenter(position_x);

        // Rendering is posted so it runs after the bar is attached and measured, not during dialog
        // construction.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.render(arrayIndex, questionCount);
            }
        });
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the background again once the activity exists.
        applyTheme();
    }
    public interface PageSeekListener {
        public void onPageSelect(int page);
    }

    public void setPageSeekListener(PageSeekListener pageSeekListener) {
        this.pageSeekListener = pageSeekListener;
    }
}
