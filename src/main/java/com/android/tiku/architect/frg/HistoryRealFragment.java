/*
 * Fills the hooks of BaseHisRealFragment for paper type "2" under the title 历年真题, backing the list
 * with a single HistoryRealAdapter. createAdapter builds that adapter once, so the permission flag
 * and box id from its first call stay fixed. showPapers relies on that first call having already
 * happened.
 */
package com.android.tiku.architect.frg;

import android.widget.BaseAdapter;

import com.android.tiku.architect.adapter.HistoryRealAdapter;
import com.android.tiku.architect.model.PaperInfo;

import java.util.List;

public class HistoryRealFragment extends BaseHisRealFragment {
    private HistoryRealAdapter adapter;

    public static HistoryRealFragment newInstance() {
        return new HistoryRealFragment();
    }

    @Override
    protected BaseAdapter createAdapter(boolean hasPermission) {
        if (adapter != null) {
            return adapter;
        } else {
            adapter = new HistoryRealAdapter(getContext(), hasPermission, getBoxId());
            return adapter;
        }
    }

    @Override
    protected String getPaperType() {
        return "2";
    }

    @Override
    protected void showPapers(List<PaperInfo> papers) {
        adapter.setData(papers);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitle() {
        return "历年真题";
    }
}
