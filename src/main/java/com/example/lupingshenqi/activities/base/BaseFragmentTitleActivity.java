/*
 * Title-bar variant of the fragment activity. setContentView inflates layout_title, puts the
 * subclass view into its layout_title_layout container and binds that container as the
 * ActionBarLayout. The back action calls finishActivity. onTitleBarReady and onRootAttached run
 * before the tree is passed to the parent's setContentView. clearViews empties the title bar
 * before the parent's cleanup.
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
public abstract class BaseFragmentTitleActivity extends BaseFragmentActivity {

	private ActionBarLayout titleBar;

	private void bindTitleBar(View titleLayout) {
		// titleLayout already has id layout_title_layout, and findViewById matches the view
		// itself, so the title bar is the same view that holds the content.
		titleBar = (ActionBarLayout)titleLayout.findViewById(R.id.layout_title_layout);

		titleBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finishActivity();
			}
		});

	}


	/**
	 * 在标题栏绑定后调用
	 *
	 */
	protected void onTitleBarReady() {

	}

	/**
	 * 在根view被加载后调用
	 *
	 */
	protected void onRootAttached(ViewGroup rootView) {

	}

	@Override
	protected void clearViews() {
		if (titleBar != null) {
			// Because the title bar also holds the content view, this removes the content as well.
			titleBar.removeAllViews();
			titleBar = null;
		}
		super.clearViews();
	}


	/**
	 *
	 * 设置title栏不显示
	 */
	public void hideActionBarView() {
		// Hides only the child layout_title inside the bar; the content stays visible.
		if (titleBar != null) {
			titleBar.findViewById(R.id.layout_title).setVisibility(View.GONE);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(ViewInflater.inflateView(this, layoutResID));
	}

	@Override
	public void setContentView(View view) {
		// Order: add content, bind the title bar, call both hooks, then attach. The hooks
		// therefore see a complete tree that is not yet on the window.
		ViewGroup rootView = (ViewGroup) ViewInflater.inflateView(this, R.layout.layout_title);

		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.layout_title_layout);
		layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		bindTitleBar(layout);
		onTitleBarReady();
		onRootAttached(rootView);
		super.setContentView(rootView);
	}

	@Override
	public void setTitle(int titleId) {
		// titleBar is null until setContentView has run, so calling this earlier throws.
		titleBar.setTitle(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleBar.setTitle(title);
	}

}
