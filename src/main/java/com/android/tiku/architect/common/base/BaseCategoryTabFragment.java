/*
 * Fragment form of the category tab screen: it shows the selected question boxes of the stored
 * second category as tabs on a ViewPager whose pages are child fragments from createFragment.
 * onCreateView inflates and binds the layout, wires listeners, builds the pages and writes the
 * chosen box id and category id to EduPrefStore. Swipes to a box with a positive id update those
 * values. It makes no EventBus registration of its own, so its ON_SWITCH_CATEGORY handler relies
 * on the registration in BaseFragment.onCreate.
 */
package com.android.tiku.architect.common.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.activity.editsubject.EditSubjectActivity;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.storage.CategoriesStorage;
import com.android.tiku.architect.storage.bean.Categories;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.daoyou.R;
import com.zaltenex.ghost.utils.DisplayUtils;

import java.util.List;

/**
 * 普通分类Tab列表页面的基础页面
 */
public abstract class BaseCategoryTabFragment extends BaseFragment {
    @Bind(R.id.pager)
    ViewPager mViewPager;
    @Bind(R.id.tab_layout)
    TabLayout mTabLayout;
    @Bind(R.id.icon_add_category)
    RelativeLayout mIconAddCategory;


    protected ViewPagerFragmentAdapter pagerAdapter;
    protected List<QuestionBox> questionBoxes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the XML root are not applied.
        View view = inflater.inflate(R.layout.frg_base_category_tab, null);
        ButterKnife.bind(this, view);

        setupListeners();
        setupCategoryPages();


        return view;
    }

    private void setupCategoryPages() {
        // Uses getContext, so it must run while attached. The stored second category id must be
        // numeric and the box list non-empty, since both branches below read an element.
        questionBoxes = EduPrefStore.getInstance().getSelectedQuestionBoxes(getContext(), Integer.parseInt(EduPrefStore.getInstance().getSecondCategoryId(getContext())));
        // The child fragment manager nests the page fragments inside this fragment, so their
        // lifetime follows it.
        pagerAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);

        String name = EduPrefStore.getInstance().getCurrentBoxId(getContext());
        if (!TextUtils.isEmpty(name)) {

            // Example: with stored id 42 and boxes [7, 42], position 1 is chosen. A stored id not
            // in the list falls back to position 0 and overwrites the preferences with that first
            // box.
            int index = 0;
            for (int i = 0; i < questionBoxes.size(); i++) {
                if (Long.valueOf(name).longValue() == questionBoxes.get(i).getId()) {
                    index = i;
                    break;
                }
            }

            mViewPager.setCurrentItem(index);

            EduPrefStore.getInstance().setCurrentBoxId(getContext(), "" + questionBoxes.get(index).getId());
            EduPrefStore.getInstance().setBoxCategoryId(getContext(), questionBoxes.get(index).getCategory_id() + "");
        } else {
            mViewPager.setCurrentItem(0);
            if (!TextUtils.isEmpty(String.valueOf(questionBoxes.get(0).getId()))) {

                String boxId = String.valueOf(questionBoxes.get(0).getId());
                EduPrefStore.getInstance().setCurrentBoxId(getContext(), boxId);

                EduPrefStore.getInstance().setBoxCategoryId(getContext(), questionBoxes.get(0).getCategory_id() + "");
            }
        }
    }

    private void setupListeners() {
        // The pager then keeps three pages alive on each side of the current one, so up to seven
        // page fragments can exist at once.
        mTabLayout.setupWithViewPager(mViewPager);
        // 预加载多少个内容 TODO
        mViewPager.setOffscreenPageLimit(3);
        // 页面切换时，保存当前选中的题库和分类
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Boxes with an id of 0 or less are not stored, so the previous selection stays in
                // the preferences.
                if (questionBoxes.get(position).getId() > 0) {
                    String boxId = String.valueOf(questionBoxes.get(position).getId());
                    EduPrefStore.getInstance().setCurrentBoxId(getContext(), boxId);

                    EduPrefStore.getInstance().setBoxCategoryId(getContext(), questionBoxes.get(position).getCategory_id() + "");
                }
            }
        });

        // set tab more wide
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout and takes the TabLayout's first child as the LinearLayout tab
                // strip. Each tab view gets the same margin from DisplayUtils.dip2px(…, 5) on both
                // sides.
                LinearLayout tabStrip = (LinearLayout) mTabLayout.getChildAt(0);
                int margin = DisplayUtils.dip2px(getContext(), 5);
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View tabView = tabStrip.getChildAt(i);
                    //noinspection ConstantConditions
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                            tabView.getLayoutParams();
                    layoutParams.leftMargin = margin;
                    layoutParams.rightMargin = margin;
                    tabView.setLayoutParams(layoutParams);
                    tabView.invalidate();
                }
            }
        });

        mIconAddCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the subject editor from the host activity with the stored second
                // category id, parsed as an int, and its stored name.
                EditSubjectActivity.startForResult(getActivity(),
                        Integer.parseInt(EduPrefStore.getInstance().getSecondCategoryId(getContext())),
                        EduPrefStore.getInstance().getSecondCategoryName(getContext()),
                        false, false);
            }
        });
    }


    protected abstract BaseFragment createFragment(QuestionBox questionBox);

    @SuppressWarnings("unused")
    public void onEventMainThread(CommonMessage commonMessage) {
        // Reached through the registration in BaseFragment.onCreate. A category switch rebuilds
        // the pages with a new adapter.
        switch (commonMessage.type) {
            case ON_SWITCH_CATEGORY:      // 切换分类
                setupCategoryPages();
                break;
            default:
                break;
        }
    }


    /**
     * Keeps no cache of created fragments. getItemId supplies the box id that FragmentPagerAdapter
     * uses to tag and reuse each page fragment.
     */
    private class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

        public ViewPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the existing or new fragment unchanged. The cast requires every page
            // fragment to be a BaseFragment.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            return fragment;
        }


        @Override
        public Fragment getItem(int position) {
            // Called only when the child manager has no fragment tagged with this box id.
            BaseFragment fragment = createFragment(questionBoxes.get(position));
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            return questionBoxes.get(position).getId();
        }

        @Override
        public int getCount() {
            return questionBoxes == null ? 0 : questionBoxes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String cateName = CategoriesStorage.getInstance().getCategory(
                    questionBoxes.get(position).getCategory_id());
            String name = questionBoxes.get(position).getName();
            return Categories.getShortName(cateName, name);
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be re-instantiated on notifyDataSetChanged instead of keeping
            // stale pages.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
