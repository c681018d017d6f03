/*
 * Activity base with a title bar whose content holds a CustomViewPager with id
 * fragment_view_pager. setContentView wraps the layout through the parent and builds a
 * FragmentTitlePagerAdapter over the shared fragments and titles lists. Page changes go through
 * selectPage, which asks the subclass to toggle each page's indicator with setSelected.
 * BaseFragmentActivity.onCreate calls addFragments before setContentView, so the lists filled
 * there are the ones the adapter uses.
 */
package com.example.lupingshenqi.activities.base;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.adapter.FragmentTitlePagerAdapter;
import com.example.lupingshenqi.fragments.BaseFragment;
import com.example.lupingshenqi.widget.viewpager.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含ViewPager的Activity基类
 */
public abstract class BaseFragPagerActivity extends BaseFragmentTitleActivity {
    // ViewPager的adapter
    protected FragmentTitlePagerAdapter pagerAdapter;

    // fragment列表
    protected List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    // title列表
    protected List<String> titles = new ArrayList<String>();

    // ViewPager
    protected CustomViewPager viewPager;
    // 头部view
    protected View headerView = null;
    // 当前选中View
    protected int currentPage = -1;

    /**
     * 设置控件状态
     *
     * @param selected 是否选中
     * @param position 页面位置
     */
    public abstract void setSelected(boolean selected, int position);

    /**
     * Example: with currentPage at -1, selecting 2 calls setSelected(true, 2). Selecting 0 next
     * calls setSelected(false, 2) and then setSelected(true, 0). Selecting the current page again
     * does nothing.
     */
    protected void selectPage(int position) {
        if (position != currentPage) {
            // 第一次进入时选中，如果不设置View第一个选中就看不出来
            if (currentPage == -1) {
                setSelected(true, position);
                currentPage = position;
            } else {
                setSelected(false, currentPage);
                setSelected(true, position);
                currentPage = position;
            }
        }
    }

    @Override
    protected void clearViews() {
        // Detaches the listener and drops the pager before the parent clears the title bar and
        // content. After this, fragments is null.
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.setOnPageChangeListener(null);
            viewPager = null;
        }
        pagerAdapter = null;
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        super.clearViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewPager = (CustomViewPager) findViewById(R.id.fragment_view_pager);

        // fragmentManager is assigned in onCreate before setContentView runs, and the adapter
        // keeps these same list objects.
        pagerAdapter = new FragmentTitlePagerAdapter(fragmentManager,
                fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Keeping every page alive: with 3 fragments the limit is 3, so no fragment is destroyed
        // when the user swipes away from it.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                selectPage(pos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
}
