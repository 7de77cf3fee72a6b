/*
 * Shows one solution panel, inflated as the whole fragment view and filled from the arguments
 * "model", "index", "showExpand" and "boxId".
 */
package com.android.tiku.architect.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.ui.question.SolutionPanel;
import com.android.tiku.architect.model.wrapper.SolutionWrapper;
import com.android.tiku.daoyou.R;

public class CaseSolutionFragment extends BaseFragment {
    private SolutionPanel solutionPanel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg,
                  Bundle savedInstanceState) {
        solutionPanel = (SolutionPanel) inflater.inflate(R.layout.view_solution, vg, false);
        Bundle arg = getArguments();
        // getArguments() must be non-null; when "model" is absent the panel is returned unfilled,
        // and missing primitives read as 0 or false.
        SolutionWrapper model = arg.getParcelable("model");
        int index = arg.getInt("index");
        boolean showCollectView = arg.getBoolean("showExpand");
        String boxId = arg.getString("boxId");

        if (model != null) {
            // Passes the fixed value 1 as the third argument, between the index and the
            // "showExpand" flag.
            solutionPanel.setModel(model, index, 1, showCollectView, boxId);
        }

        return solutionPanel;
    }

}
