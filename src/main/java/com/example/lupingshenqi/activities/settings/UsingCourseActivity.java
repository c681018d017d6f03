/*
 * Usage-tutorial screen with two pages, a floating-tip page and a notice page, held in the base
 * class's pager. addFragments fills the fragments list in the order that TAB_FLOATING and
 * TAB_NOTICE index. Tab labels move the pager on click, and setSelected loads a page's data lazily
 * and marks its label. The starting page comes from an intent extra, with the floating tab as the
 * default.
 */
package com.example.lupingshenqi.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.base.BaseFragPagerActivity;
import com.example.lupingshenqi.ad.AdUtils;
import com.example.lupingshenqi.fragments.FloatingTipFragment;
import com.example.lupingshenqi.fragments.NoticeFragment;

public class UsingCourseActivity extends BaseFragPagerActivity implements OnClickListener {

    /**
     * Intent extra key; callers pass TAB_FLOATING or TAB_NOTICE as its value.
     */
    public static final String TAB_CURRENT = "UsingCourseActivity_tab_idx";
    /**
     * These values are positions in fragments and in the pager, so they must match the add order
     * in addFragments.
     */
    public static final int TAB_FLOATING = 0, TAB_NOTICE = 1;

    @Override
    protected void onTitleBarReady() {
        setTitle(R.string.text_using_course);
    }
    
    private TextView floatingText, noticeText;
    private FloatingTipFragment floatingFragment;
    private NoticeFragment noticeFragment;
    @Override
    public void addFragments() {
    	floatingFragment = new FloatingTipFragment();
    	noticeFragment = new NoticeFragment();
        // The add order fixes page positions: floating at 0, notice at 1.
        fragments.add(floatingFragment);
        fragments.add(noticeFragment);
    }

    @Override
    protected void clearViews() {
        if (floatingText != null) {
            floatingText.setOnClickListener(null);
            floatingText = null;
        }
        if (noticeText != null) {
            noticeText.setOnClickListener(null);
            noticeText = null;
        }
        floatingFragment = null;
        noticeFragment = null;
        // Own listeners and references are dropped before the base class clears.
        super.clearViews();
    }

    @Override
    public void setSelected(boolean selected, int pos) {
        if (selected) {
        	fragments.get(pos).lazyLoadData();
            viewPager.setCurrentItem(pos);
        }
        if (pos == TAB_FLOATING) {
            floatingText.setSelected(selected);
        } else if (pos == TAB_NOTICE) {
            noticeText.setSelected(selected);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_using_cursor;
    }

    @Override
    public void initViews() {
        floatingText = (TextView) findViewById(R.id.txt_floating_using);
        noticeText = (TextView) findViewById(R.id.txt_notice_using);
        floatingText.setOnClickListener(this);
        noticeText.setOnClickListener(this);
        adContainer = (LinearLayout) findViewById(R.id.activity_using_cursor_ad);
        AdUtils.addBannerAd(this, "YOUR_BANNER_POS_ID", adContainer);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_floating_using) {
            viewPager.setCurrentItem(TAB_FLOATING);
        } else if (v.getId() == R.id.txt_notice_using) {
            viewPager.setCurrentItem(TAB_NOTICE);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate; a missing extra opens TAB_FLOATING.
		selectPage(getIntent().getIntExtra(TAB_CURRENT, TAB_FLOATING));
    }

	@Override
	public String setPageName() {
		return "使用教程界面";
	}
	/**
	 * Assigned in initViews, where the banner ad is added to it.
	 */
	private LinearLayout adContainer;

}
