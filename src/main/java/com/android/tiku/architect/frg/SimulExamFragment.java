package com.android.tiku.architect.frg;

/**
 * The simulated exam papers (paper type 3) of one box, listed as the past papers are.
 */
public class SimulExamFragment extends HistoryRealFragment {

    public static SimulExamFragment newInstance() {
        return new SimulExamFragment();
    }

    @Override
    protected String getPaperType() {
        return "3";
    }

    @Override
    protected String getTitle() {
        return "模拟考试";
    }
}
