/*
 * Hosts a RecyclerView of download records shown through a DownloadingAdapter, which is rebuilt
 * each time setDownloadingBean supplies a list. The caller owns that list. onItemInserted and
 * onItemRemoved only forward positions to the adapter, so setDownloadingBean must be called first
 * and the list changed before notifying. When the activity is destroyed, the adapter is detached
 * and both references dropped.
 */
package com.example.lupingshenqi.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.adapter.DownloadingAdapter;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.observer.ActivityObserverHub;

import java.util.ArrayList;

public class DownloadManagerDownloadingLayout extends RelativeLayout implements ActivityObserverHub.ActivityDestroyListener{

    private RecyclerView recyclerView;
    private DownloadingAdapter adapter;

    public DownloadManagerDownloadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ActivityObserverHub.getInstance().register(context, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires a child with this id in the inflated layout. The layout manager is set here so
        // setDownloadingBean only needs to attach an adapter.
        recyclerView = (RecyclerView) findViewById(R.id.layout_download_manager_downloading_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setDownloadingBean(ArrayList<DownloadGameInfoBean> downloadDatas){
        // Every call replaces the adapter, and the RecyclerView redraws from the new list.
        adapter = new DownloadingAdapter(getContext(),downloadDatas);
        recyclerView.setAdapter(adapter);
    }

    public void onItemInserted(int position) {
        adapter.notifyItemInserted(position);
    }

    public void onItemRemoved(int pos) {
        adapter.notifyItemRemoved(pos);
    }

    @Override
    public void onActivityDestory() {
        if(recyclerView != null){
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        adapter = null;
    }
}
