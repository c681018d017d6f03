/*
 * Wraps each subclass layout in layout_title and binds the container as an ActionBarLayout, with
 * back wired to finishActivity and an empty menu listener. setContentView runs onTitleBarReady and
 * onRootAttached before the parent attaches the tree. Setting a title also shows or hides the back
 * button according to isTitleVisible. clearContentView empties the title bar before BaseActivity
 * dismisses the dialog and empties the content frame.
 */
package com.example.lupingshenqi.activities.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.ViewInflater;
import com.example.lupingshenqi.widget.actionbar.ActionBarLayout;

/**
 * 存在Title的Activity基类
 *
 */
public abstract class BaseTitleActivity extends BaseActivity {

	private ActionBarLayout titleBar;

	private void bindTitleBar(View titleLayout) {
		// The lookup returns titleLayout itself, since it has this id, so the bar and the content
		// container are one view.
		titleBar = (ActionBarLayout) titleLayout
				.findViewById(R.id.layout_title_layout);

		titleBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finishActivity();
			}
		});

		// Registers a listener with no overridden behaviour.
		titleBar.setOnActionBarMenuAction(new ActionBarLayout.ActionMenuListener() {
		});
	}

	/**
	 * 在标题栏绑定后调用
	 */
	protected abstract void onTitleBarReady();

	/**
	 * 在根view被加载后调用
	 */
	protected void onRootAttached(ViewGroup rootView) {

	}

	/**
	 * 清空视图
	 */
	@Override
	protected void clearContentView() {
		// The title bar also holds the content, so this removes the subclass views as well.
		if (titleBar != null) {
			titleBar.removeAllViews();
			titleBar = null;
		}
		super.clearContentView();
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(ViewInflater.inflateView(this, layoutResID));
	}

	@Override
	public void setContentView(View view) {
		// BaseActivity.onCreate calls setContentView only when getLayoutRes is above 0, so with no
		// layout this wrapper, and the title bar with it, is never built.
		ViewGroup rootView = (ViewGroup) ViewInflater.inflateView(this,
				R.layout.layout_title);

		LinearLayout layout = (LinearLayout) rootView
				.findViewById(R.id.layout_title_layout);
		layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		bindTitleBar(layout);
		onTitleBarReady();
		onRootAttached(rootView);
		super.setContentView(rootView);
	}

	@Override
	public void setTitle(int titleId) {
		// Back visibility is refreshed only here. With the default isTitleVisible of true it
		// becomes VISIBLE, and an override returning false gives GONE. titleBar must already be
		// bound.
		titleBar.setTitle(titleId);
		if (isTitleVisible()) {
			titleBar.setBackVisibility(View.VISIBLE);
		} else {
			titleBar.setBackVisibility(View.GONE);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		titleBar.setTitle(title);
		if (isTitleVisible()) {
			titleBar.setBackVisibility(View.VISIBLE);
		} else {
			titleBar.setBackVisibility(View.GONE);
		}
	}

	/**
	 * 是否显示标题栏返回
	 * 
	 * @return true时显示返回按钮
	 */
	protected boolean isTitleVisible() {
		return true;
	}

	/**
	 * 结束当前Activity
	 */
	@Override
	protected void finishActivity() {
		finish();
	}
}
