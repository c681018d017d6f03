package com.example.lupingshenqi.activities.base;

import com.example.lupingshenqi.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用ViewPage和存在Loading页面的Activity基类
 *
 */
public abstract class BaseFragPagerLoadingActivity extends
		BaseFragmentLoadingActivity {

	// fragment列表
	protected List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	// title列表
	protected List<String> titles = new ArrayList<String>();
	
	// 当前选中View
	protected int currentPage = -1;

}
