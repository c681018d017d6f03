/*
 * Hosts the user's video pages in the base class's fragment pager, which is filled only with the
 * local video fragment at position 0. The CURRENT_TAB intent extra picks the page both in onCreate
 * and in onNewIntent. Back presses and request-code-1 results are routed to the local fragment
 * while its page is showing. Leaving by back goes through finishWithResult, which sets RESULT_OK
 * for the caller.
 */
package com.example.lupingshenqi.activities.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.base.BaseFragPagerActivity;
import com.example.lupingshenqi.ad.AdUtils;
import com.example.lupingshenqi.fragments.LocalVideoFragment;

/**
 * 个人中心 我的视频
 */

public class MyVideosActivity extends BaseFragPagerActivity implements View.OnClickListener {

    private LocalVideoFragment localVideoFragment;

    private LinearLayout adLayout;

    /**
     * Intent extra key whose value is one of the TAB_ constants; a missing extra falls back to
     * TAB_VIDEO_LOCAL. The constants are page positions: local 0, checking 1, uploaded 2, reject
     * 3.
     */
    public static final String CURRENT_TAB = "MyVideosActivity_current_tab_idx";
    public static final int TAB_VIDEO_LOCAL = 0;
    public static final int TAB_VIDEO_UPLOADED = 2;
    public static final int TAB_VIDEO_CHECKING = 1;
    public static final int TAB_VIDEO_REJECT = 3;

    @Override
    protected void onTitleBarReady() {
        setTitle(R.string.text_user_video);
    }

    @Override
    public void addFragments() {
        localVideoFragment = new LocalVideoFragment();
        // Being the first and only fragment added, it sits at position 0, matching
        // TAB_VIDEO_LOCAL.
        fragments.add(localVideoFragment);
    }

    @Override
    protected void clearViews() {
        localVideoFragment = null;
        super.clearViews();
    }

    /**
     * Every back-press exit that is not consumed comes here, so the caller receives RESULT_OK.
     */
    protected void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_my_videos;
    }

    @Override
    public void initViews() {
        //初始化布局
        adLayout = (LinearLayout) findViewById(R.id.activity_my_videos_ad);

        //添加广告
        AdUtils.addBannerAd(this,AdUtils.MY_VIDEO_AD_ID,adLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK reloads, and only while the local page is current and
        // the fragment still exists.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (viewPager != null && viewPager.getCurrentItem() == TAB_VIDEO_LOCAL) {
                //重新加载本地视频
                if(localVideoFragment != null)
                localVideoFragment.reloadData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (viewPager != null && viewPager.getCurrentItem() == TAB_VIDEO_LOCAL) {
            // The fragment gets first chance at back; if it returns true the press is consumed and
            // the activity stays.
            if(localVideoFragment != null && localVideoFragment.consumeBackPressed()){
                return;
            }else {
                finishWithResult();
                return;
            }
        }
        finishWithResult();
    }

    @Override
    public void onClick(View view) {
        // Every click handled here returns the pager to the local page.
        viewPager.setCurrentItem(TAB_VIDEO_LOCAL);
    }

    /**
     * 设置页面名称
     *
     * @return
     */
    @Override
    public String setPageName() {
        return "我的视频界面";
    }

    @Override
    public void setSelected(boolean isSelected, int position) {
        // The page's data is loaded lazily on selection, before the pager moves to it; deselection
        // does nothing.
        if (isSelected) {
            fragments.get(position).lazyLoadData();
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab is read after super.onCreate has run, then passed to selectPage.
        int cur = getIntent().getIntExtra(CURRENT_TAB, TAB_VIDEO_LOCAL);
        selectPage(cur);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives new intents here, so the requested tab is applied again.
        if (intent != null) {
            int cur = intent.getIntExtra(CURRENT_TAB, TAB_VIDEO_LOCAL);
            selectPage(cur);
        }
    }
}
