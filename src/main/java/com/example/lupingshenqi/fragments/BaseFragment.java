/*
 * Base for fragments: it inflates getLayoutRes without attaching, hands the view to initViews, and
 * runs loadData at most once per view lifetime. A load is asked for through lazyLoadData, either
 * by the page owner or by onResume when mIsAllowedPreload is set. If no view exists yet, the
 * request is remembered and replayed in onViewCreated. onResume and onPause report page start and
 * end to Umeng analytics under setPagerName. onDestroyView calls releaseRes and clears the loaded
 * flag, so a recreated view loads again.
 */
package com.example.lupingshenqi.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

/**
 * Fragment基类：加载布局、懒加载数据、释放资源
 */
public abstract class BaseFragment extends Fragment {

    // 主线程Handler
    protected Handler mHandler;
    // 为true时在onResume中加载数据
    protected boolean mIsAllowedPreload = false;
    /**
     * Once set it stays true, so every later view creation after onDestroyView triggers loadData
     * again.
     */
    private boolean mLoadRequested = false;
    /**
     * True while the current view's data has been loaded; onDestroyView resets it.
     */
    private boolean mDataLoaded = false;

    /** 布局文件 */
    protected abstract int getLayoutRes();

    /** 初始化view */
    protected abstract void initViews(View view);

    /** 友盟页面统计名称 */
    public abstract String setPagerName();

    /** 加载数据 */
    public void loadData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built without a Looper binds to the calling thread, which is the main thread
        // in onCreate, so subclasses can post UI work to it. It is null before onCreate.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutRes(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays a lazyLoadData call that arrived before the view existed.
        if (mLoadRequested) {
            lazyLoadData();
        }
    }

    /** 页面被选中时加载数据，只加载一次；视图还没创建时等创建后再加载 */
    public void lazyLoadData() {
        mLoadRequested = true;
        if (getView() != null && !mDataLoaded) {
            mDataLoaded = true;
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsAllowedPreload) {
            lazyLoadData();
        }
        // An empty or null page name skips analytics, and onPause applies the same check, so start
        // and end stay paired.
        if (!TextUtils.isEmpty(setPagerName())) {
            MobclickAgent.onPageStart(setPagerName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(setPagerName())) {
            MobclickAgent.onPageEnd(setPagerName());
        }
    }

    /** 释放资源 */
    protected void releaseRes() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subclass cleanup runs before the flag reset, while the fragment still counts as loaded.
        releaseRes();
        // Cleared so the next onViewCreated or lazyLoadData reloads into the new view.
        mDataLoaded = false;
    }
}
