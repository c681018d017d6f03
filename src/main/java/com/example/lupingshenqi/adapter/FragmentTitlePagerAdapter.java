/*
 * ViewPager adapter that serves fragments from a fixed list by position and titles each page from
 * a parallel list of strings.
 */
package com.example.lupingshenqi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.lupingshenqi.fragments.BaseFragment;

import java.util.List;

public class FragmentTitlePagerAdapter extends FragmentPagerAdapter {
	private List<BaseFragment> fragments;
	private List<String> titles;

	public FragmentTitlePagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Falls back to the superclass title when there is no title list or the list is too short;
		// for example, with 3 fragments and 2 titles, page 2 gets the default.
		if (titles != null && titles.size() > position) {
			return titles.get(position);
		}
		return super.getPageTitle(position);
	}
}
