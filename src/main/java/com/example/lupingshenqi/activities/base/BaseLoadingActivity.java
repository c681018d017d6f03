/*
 * Adds a LoadingLayout state view on top of the title-bar activity. When the root is built, it
 * inflates layout_loading into the FrameLayout the subclass names by id and registers itself for
 * retry. showLoadingState and hideLoading do nothing when that view is absent. onRetry reruns
 * loadData.
 */
package com.example.lupingshenqi.activities.base;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.ViewInflater;
import com.example.lupingshenqi.widget.LoadingLayout;

/**
 * 存在Loading页面的Activity基类
 *
 */
public abstract class BaseLoadingActivity extends BaseTitleActivity implements
		LoadingLayout.OnLoadingAction {

	/**
	 * Set during setContentView through onRootAttached and set to null in clearContentView.
	 */
	protected LoadingLayout loadingLayout;

	@Override
	protected void clearContentView() {
		if (loadingLayout != null) {
			loadingLayout.removeAllViews();
			loadingLayout = null;
		}
		super.clearContentView();
	}

	@Override
	protected void onRootAttached(ViewGroup rootView) {
		super.onRootAttached(rootView);
		// Runs before the root is attached to the window, so getLoadingContainerId must name a
		// FrameLayout inside this root or the cast and addView fail.
		loadingLayout = (LoadingLayout) ViewInflater.inflateView(this, R.layout.layout_loading);

		FrameLayout framelayout = (FrameLayout) rootView.findViewById(getLoadingContainerId());
		framelayout.addView(loadingLayout);

		loadingLayout.setOnLoadingAction(this);

	}

	/**
	 * 显示loading的状态
	 *
	 *
	 * @param content
	 *            状态提示内容
	 * @param state
	 *            loading的状态
	 */
	protected void showLoadingState(String content, int state) {
		// Calls before setContentView or after teardown are silently ignored.
		if (loadingLayout != null) {
			loadingLayout.showState(content, state);
		}
	}

	public abstract int getLoadingContainerId();

	protected void hideLoading() {
		if (loadingLayout != null) {
			loadingLayout.hideLoading();
		}
	}

	@Override
	public void onRetry() {
		// Repeats the same load path that onCreate started.
		loadData();
	}

}
