/*
 * Lists downloads whose state is DownloadManager.DOWNLOADED in a RecyclerView. initViews seeds the
 * list from DownloadGameDao, binds the adapter and registers with ShuoWanSqliteObserver. Add,
 * update and delete callbacks are posted to mHandler, which runs them on the main thread. Each
 * callback adds or removes rows matched by download URL, so the list keeps only downloaded
 * entries. notifyChanged refreshes the adapter and reports the row count to the
 * DownloadedListener. releaseRes unregisters from the observer and drops the adapter, after which
 * changes still update the list and the count.
 */
package com.example.lupingshenqi.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.adapter.DownloadCompleteAdapter;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.db.DownloadGameDao;
import com.example.lupingshenqi.download.DownloadManager;
import com.example.lupingshenqi.observer.ShuoWanSqliteObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理中已下载(状态3)的列表
 */
public class DownloadedFragment extends BaseFragment implements ShuoWanSqliteObserver.DbChangeListener
{
    private RecyclerView recyclerView;
    private DownloadCompleteAdapter adapter;
    /**
     * The adapter is built on this same list object, so changes made here show after
     * notifyDataSetChanged.
     */
    private ArrayList<DownloadGameInfoBean> downloadedList = new ArrayList<>();
    private DownloadedListener listener;

    @Override
    protected int getLayoutRes()
    {
        return R.layout.download_fragment_downloaded;
    }

    @Override
    public String setPagerName()
    {
        return "已下载界面";
    }

    @Override
    protected void initViews(View view)
    {
        recyclerView = (RecyclerView) view.findViewById(R.id.download_fragment_downloaded_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A null result from the query is treated as no downloaded entries.
        List<DownloadGameInfoBean> tempList = DownloadGameDao.queryByState(DownloadManager.DOWNLOADED);
        if (null != tempList) {
            downloadedList.addAll(tempList);
        }
        adapter = new DownloadCompleteAdapter(getActivity(), downloadedList);
        recyclerView.setAdapter(adapter);
        notifyChanged();
        // Paired with the unregister call in releaseRes, which runs from onDestroyView.
        ShuoWanSqliteObserver.getInstance().registerLitePalChangeListener(this);
    }

    @Override
    public boolean contains(String url)
    {
        // Answers true for any URL, so nothing is filtered here; onUpdate and onDelete decide what
        // changes.
        return true;
    }

    /**
     * Linear scan comparing download URLs; returns the first matching index, or -1 when no row has
     * that URL.
     */
    private int indexOfUrl(String url)
    {
        for (int i = 0 ; i < downloadedList.size() ; i ++) {
            if (downloadedList.get(i).getGameDownloadUrl().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onAdd(DownloadGameInfoBean info)
    {
        // A new record takes the same path as an update, so it is listed only if its state is
        // already DOWNLOADED.
        onUpdate(info);
    }

    @Override
    public void onDelete(final String gameDownloadUrl, int gameState)
    {
        // The list and adapter are touched only inside the posted Runnable, on the handler's
        // main-thread looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // -1 means the row is already gone, and only the refresh below runs.
                int removePos = indexOfUrl(gameDownloadUrl);
                if (-1 != removePos) {
                    downloadedList.remove(removePos);
                }
                // the adapter may have removed the row itself already
                notifyChanged();
            }
        });
    }

    @Override
    public void onUpdate(final DownloadGameInfoBean info)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int pos = indexOfUrl(info.getGameDownloadUrl());
                // Two cases change the list. A record now DOWNLOADED with no row is appended at
                // the end. A listed record whose state is no longer DOWNLOADED is removed. In the
                // other two combinations nothing changes and no refresh is sent.
                if (info.getState() == DownloadManager.DOWNLOADED && -1 == pos) {
                    downloadedList.add(info);
                    notifyChanged();
                } else if (info.getState() != DownloadManager.DOWNLOADED && -1 != pos) {
                    downloadedList.remove(pos);
                    notifyChanged();
                }
            }
        });
    }

    private void notifyChanged()
    {
        // The adapter is null after releaseRes, so late callbacks skip the redraw but still report
        // the count.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        if (null != listener) {
            listener.onDownloadedChange(downloadedList.size());
        }
    }

    @Override
    protected void releaseRes()
    {
        super.releaseRes();
        ShuoWanSqliteObserver.getInstance().unregisterLitePalChangeListener(this);
        if (null != recyclerView) {
            // Detaching the adapter lets the RecyclerView drop its reference before the fragment
            // nulls its own.
            recyclerView.setAdapter(null);
        }
        adapter = null;
    }

    public void setDownloadedListener(DownloadedListener listener)
    {
        this.listener = listener;
        // Reports the current count at once, so the listener starts in step. A null listener
        // throws NullPointerException here.
        this.listener.onDownloadedChange(downloadedList.size());
    }

    public interface DownloadedListener
    {
        void onDownloadedChange(int count);
    }
}
