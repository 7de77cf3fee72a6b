/*
 * Fragment for the portrait tab bar, with a discuss tab that also shows the online count and a
 * consultation tab with a red dot. Tapping a tab only posts ChangePortraitPageEvent with the page
 * stored in its tag; the highlighted tab changes when the presenter calls showPage. setPresenter
 * must be called before onCreateView, which attaches the presenter after setting defaults, and
 * onDestroyView detaches it.
 */
package com.zaltenex.liveclass.view.portrait.tabbar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.page.ChangePortraitPageEvent;
import com.zaltenex.liveclass.model.PortraitPage;

/**
 * 【竖屏】标签页
 *
 */
public class TabBarView extends Fragment implements View.OnClickListener, TabBarContract.View {

    private TabBarContract.Presenter presenter;

    private View discussView, consultationView;
    private ImageView discussIcon, consultationIcon;
    private TextView discussText, onlineCountText, consultationText;
    private View redDotView;

    public TabBarView() {

    }

    public void setPresenter(TabBarContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void destroy() {

    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.lc_p_fragment_tabbar, container, false);

        discussView = view.findViewById(R.id.lc_p_tab_bar_discuss);
        discussView.setClickable(true);
        discussView.setOnClickListener(this);
        discussView.setTag(PortraitPage.Discuss);
        discussIcon = view.findViewById(R.id.lc_p_tab_bar_discuss_icon);
        discussText = view.findViewById(R.id.lc_p_tab_bar_discuss_text);
        onlineCountText = view.findViewById(R.id.lc_p_tab_bar_online_count);
        onlineCountText.setText("");

        consultationView = view.findViewById(R.id.lc_p_tab_bar_consultation);
        consultationView.setClickable(true);
        consultationView.setOnClickListener(this);
        consultationView.setTag(PortraitPage.Consultation);
        consultationIcon = view.findViewById(R.id.lc_p_tab_bar_consultation_icon);
        consultationText = view.findViewById(R.id.lc_p_tab_bar_consultation_text);
        redDotView = view.findViewById(R.id.lc_p_tab_bar_consultation_red_dot);
        redDotView.setVisibility(android.view.View.GONE);

        setConsultationEnabled(false);

        // The defaults above (count blank, dot hidden, consultation disabled) are set first, so
        // the pushes attachView makes at once overwrite them with real values.
        presenter.attachView(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this the presenter's null checks drop further events until the next onCreateView
        // attaches again.
        presenter.detachView();
    }

    @Override
    public void onClick(android.view.View v) {
        // The tag is the PortraitPage set in onCreateView; a disabled consultation tab never gets
        // here, because disabled views do not fire clicks.
        PortraitPage page = (PortraitPage) v.getTag();
        RxBus.getDefault().post(new ChangePortraitPageEvent(page));
    }

    @Override
    public void showPage(PortraitPage page) {
        updateTabSelection(page);
    }

    @Override
    public void setOnlineCount(int num) {
        // For example, 25 becomes (25人).
        onlineCountText.setText(String.format("(%d人)", num));
    }

    @Override
    public void setConsultationEnabled(boolean enabled) {
        // Disabling the tab view stops its clicks from posting a page change.
        consultationView.setEnabled(enabled);
        consultationIcon.setEnabled(enabled);
        consultationText.setText(enabled ? "咨询" : "暂不可咨询");
    }

    @Override
    public void setRedDotVisible(boolean visible) {
        redDotView.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    private void updateTabSelection(PortraitPage page) {
        // Every view of a tab gets the same selected flag, and the online count text belongs to
        // the discuss tab; a page other than these two deselects both tabs.
        discussView.setSelected(page == PortraitPage.Discuss);
        discussIcon.setSelected(page == PortraitPage.Discuss);
        discussText.setSelected(page == PortraitPage.Discuss);
        onlineCountText.setSelected(page == PortraitPage.Discuss);

        consultationView.setSelected(page == PortraitPage.Consultation);
        consultationIcon.setSelected(page == PortraitPage.Consultation);
        consultationText.setSelected(page == PortraitPage.Consultation);
    }

}
