/*
 * Base for ListView adapters over a shared list of items. getView reuses the recycled row when one
 * is given and calls the subclass's newView only when it is null, then always calls bindView, so
 * subclasses inflate in newView and must set every field in bindView. Count and lookup read the
 * list directly, so the caller changes that list and then calls notifyDataSetChanged to refresh.
 */
package com.example.lupingshenqi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用item
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> items;
	protected boolean selectMode;
	protected Context context;

	/**
	 * 构造方法参数
	 * @param context 上下文
	 * @param items 集合
	 */
	public BaseListAdapter(Context context, List<T> items) {
		this.items = items;
		this.context = context;
	}

	/**
	 * 处理模式选择
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	/**
	 * 创建初始视图
	 */
	public abstract View newView(Context context, int position, View convertView);

	/**
	 * 绑定视图
	 */
	public abstract void bindView(Context context,int position, View view);
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			view = newView(context,position,convertView);
		}
		bindView(context,position, view);
		return view;
	}

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
