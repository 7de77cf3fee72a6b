/*
 * Base screen that shows the user's selected question boxes for the stored second-level category
 * as tabs on a ViewPager, with one page fragment per box from the subclass's createFragment.
 * onCreate binds views, registers with EventBus, wires listeners and then builds the pages, and an
 * ON_SWITCH_CATEGORY message rebuilds them. questionBoxes is shared by page setup, the page
 * listener and the adapter. The chosen box id and its category id are written to EduPrefStore on
 * setup and on each page change to a box with a positive id.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 普通分类Tab列表页面的基础页面
 */
public abstract class BaseCategoryTabActivity extends BaseActivity {
    @Bind(R.id.tv_arrow_title)
    TextView mTvArrowTitle;
    @Bind(R.id.tv_middle_title)
    TextView mTvMiddleTitle;

    @Bind(R.id.pager)
    ViewPager mViewPager;
    @Bind(R.id.tab_layout)
    TabLayout mTabLayout;
    @Bind(R.id.icon_add_category)
    RelativeLayout mIconAddCategory;


    protected ViewPagerFragmentAdapter pagerAdapter;
    /**
     * Read by position in the adapter and the page listener, so its order defines the page order;
     * null makes getCount return 0.
     */
    protected List<QuestionBox> questionBoxes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_tab);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        setupListeners();
        setupCategoryPages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupCategoryPages() {
        // The stored second category id must be numeric text or parseInt throws, and the returned
        // list must hold at least one box, since both branches below read an element.
        questionBoxes = EduPrefStore.getInstance().getSelectedQuestionBoxes(this, Integer.parseInt(EduPrefStore.getInstance().getSecondCategoryId(this)));
        pagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        String name = EduPrefStore.getInstance().getCurrentBoxId(getApplicationContext());
        if (!TextUtils.isEmpty(name)) {

            // Falls back to position 0 when no box matches. With stored id 42 and boxes [7, 42],
            // position 1 is chosen; with stored id 99, position 0 is chosen and the preferences
            // are overwritten with box 7.
            int index = 0;
            for (int i = 0; i < questionBoxes.size(); i++) {
                if (Long.valueOf(name).longValue() == questionBoxes.get(i).getId()) {
                    index = i;
                    break;
                }
            }

            mViewPager.setCurrentItem(index);

            EduPrefStore.getInstance().setCurrentBoxId(getApplicationContext(), "" + questionBoxes.get(index).getId());
            EduPrefStore.getInstance().setBoxCategoryId(getApplicationContext(), questionBoxes.get(index).getCategory_id() + "");
        } else {
            mViewPager.setCurrentItem(0);
            if (!TextUtils.isEmpty(String.valueOf(questionBoxes.get(0).getId()))) {

                String boxId = String.valueOf(questionBoxes.get(0).getId());
                EduPrefStore.getInstance().setCurrentBoxId(getApplicationContext(), boxId);

                EduPrefStore.getInstance().setBoxCategoryId(getApplicationContext(), questionBoxes.get(0).getCategory_id() + "");
            }
        }
    }

    private void setupListeners() {
        // The pager then keeps three pages alive on each side of the current one, so with ten
        // boxes up to seven page fragments can exist at once.
        mTabLayout.setupWithViewPager(mViewPager);
        // 预加载多少个内容 TODO
        mViewPager.setOffscreenPageLimit(3);
        // 页面切换时，保存当前选中的题库和分类
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only boxes with a positive id are stored, so selecting a box with id 0 or less
                // leaves the previous selection in the preferences.
                if (questionBoxes.get(position).getId() > 0) {
                    String boxId = String.valueOf(questionBoxes.get(position).getId());
                    EduPrefStore.getInstance().setCurrentBoxId(getApplicationContext(), boxId);

                    EduPrefStore.getInstance().setBoxCategoryId(getApplicationContext(), questionBoxes.get(position).getCategory_id() + "");
                }
            }
        });
        mTvArrowTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // set tab more wide
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the TabLayout has been laid out. Its first child is taken as the
                // LinearLayout strip holding one view per tab, and each tab view must carry
                // LinearLayout.LayoutParams for the cast.
                LinearLayout tabStrip = (LinearLayout) mTabLayout.getChildAt(0);
                int margin = DisplayUtils.dip2px(BaseCategoryTabActivity.this, 5);
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View tabView = tabStrip.getChildAt(i);
                    //noinspection ConstantConditions
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                            tabView.getLayoutParams();
                    // The same margin from DisplayUtils.dip2px(…, 5) goes on both sides, so
                    // adjacent tabs end up two margins apart.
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
                // Opens the subject editor for the stored second category, passing its id parsed
                // as an int, its stored name and two false flags.
                EditSubjectActivity.startForResult(BaseCategoryTabActivity.this,
                        Integer.parseInt(EduPrefStore.getInstance().getSecondCategoryId(BaseCategoryTabActivity.this)),
                        EduPrefStore.getInstance().getSecondCategoryName(BaseCategoryTabActivity.this),
                        false, false);
            }
        });
    }

    /**
     * 设置中间标题
     *
     * @param msg 标题文字
     */
    protected void showKickOutDialog(String msg) {
        if (mTvMiddleTitle != null) {
            mTvMiddleTitle.setText(msg);
        }
    }

    protected BaseFragment getEnvironment() {
        // Returns the current page's fragment only if this adapter created it through getItem and
        // it has not been collected; otherwise returns null.
        return pagerAdapter.getCachedFragment(mViewPager.getCurrentItem());
    }


    protected abstract BaseFragment createFragment(QuestionBox questionBox);

    @SuppressWarnings("unused")
    public void onEventMainThread(CommonMessage commonMessage) {
        switch (commonMessage.type) {
            case ON_SWITCH_CATEGORY:      // 切换分类
                // A category switch re-reads the selected boxes, installs a new adapter and
                // reselects the stored box.
                setupCategoryPages();
                break;
            default:
                break;
        }
    }


    /**
     * FragmentPagerAdapter tags each page fragment with getItemId, here the box id, and reuses a
     * fragment the FragmentManager already holds under that tag. fragmentRefs therefore records
     * only fragments made through getItem.
     */
    private class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

        private Map<Integer, WeakReference<BaseFragment>> fragmentRefs;

        public ViewPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment exists yet for this box id. The weak reference lets the
            // fragment be collected once the manager drops it.
            BaseFragment fragment = createFragment(questionBoxes.get(position));
            fragmentRefs.put(position, new WeakReference<>(fragment));
            return fragment;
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
        public long getItemId(int position) {
            return questionBoxes.get(position).getId();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed on notifyDataSetChanged, so the pager
            // re-instantiates them instead of keeping stale pages.
            return PagerAdapter.POSITION_NONE;
        }

        public BaseFragment getCachedFragment(int position) {
            WeakReference<BaseFragment> ref = fragmentRefs.get(position);
            return ref == null ? null : ref.get();
        }
    }

}
