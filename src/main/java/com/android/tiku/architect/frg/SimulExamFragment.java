package com.android.tiku.architect.frg;

import android.widget.BaseAdapter;

import com.android.tiku.architect.adapter.HistoryRealAdapter;
import com.android.tiku.architect.model.PaperInfo;

import java.util.List;

/**
 * The simulated exam papers (paper type 3) of one box.
 */
public class SimulExamFragment extends BaseHisRealFragment {

    private HistoryRealAdapter adapter;

    public static SimulExamFragment newInstance() {
        return new SimulExamFragment();
    }

    @Override
    protected BaseAdapter createAdapter(boolean hasPermission) {
        if (adapter == null) {
            adapter = new HistoryRealAdapter(getContext(), hasPermission, getBoxId());
        }
        return adapter;
    }

    @Override
    protected String getPaperType() {
        return "3";
    }

    @Override
    protected void showPapers(List<PaperInfo> papers) {
        adapter.setData(papers);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitle() {
        return "模拟考试";
    }
}
