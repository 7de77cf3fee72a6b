/*
 * Wraps an already inflated layout. The constructor finds the pages container and wires the close
 * button. setPresenter then attaches this wrapper to the presenter, and it must run before any
 * tap, because both click handlers call the presenter without a null check. showPages rebuilds the
 * buttons and shows the root. hidePages only hides the root and leaves the buttons until the next
 * showPages.
 */
package com.zaltenex.liveclass.view.landscape.whiteboardcontrol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltenex.liveclass.R;

import java.util.List;

/**
 * Plain view wrapper, not a fragment: one button per whiteboard page, numbered in page order. A
 * tap goes to that page; the close button closes the pages.
 */
public class WhiteboardThumbView implements WhiteboardThumbContract.View {
    private View rootView;
    private ViewGroup pagesView;
    private WhiteboardThumbContract.Presenter presenter;

    public WhiteboardThumbView(View view) {
        rootView = view;
        pagesView = (ViewGroup) view.findViewById(R.id.lc_l_wb_thumb_pages);
        view.findViewById(R.id.lc_l_wb_thumb_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.close();
            }
        });
    }

    public void setPresenter(WhiteboardThumbContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void destroy() {
        presenter.detachView();
    }

    @Override
    public void showPages(List<String> pages) {
        // Old buttons are cleared first, so repeated calls never stack duplicates, and an empty
        // list leaves an empty but visible panel.
        pagesView.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            // The listener captures this page's string, not the loop index.
            final String page = pages.get(i);
            Button pageButton = new Button(rootView.getContext());
            pageButton.setBackgroundResource(R.drawable.lc_btn_tool);
            // Labels are one-based positions, so the third page reads "3" whatever its page string
            // is.
            pageButton.setText(String.valueOf(i + 1));
            pageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.goPage(page);
                }
            });
            pagesView.addView(pageButton);
        }
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePages() {
        rootView.setVisibility(View.GONE);
    }
}
