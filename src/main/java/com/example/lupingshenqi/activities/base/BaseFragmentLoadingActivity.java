package com.example.lupingshenqi.activities.base;

import com.example.lupingshenqi.widget.LoadingLayout;

/**
 * 由Fragment和存在Loading页面组成的Activity的基类
 *
 */
public abstract class BaseFragmentLoadingActivity extends BaseFragmentTitleActivity implements
		LoadingLayout.OnLoadingAction {


}
