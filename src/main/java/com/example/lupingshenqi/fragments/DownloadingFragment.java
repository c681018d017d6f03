/*
 * Shows the list of unfinished downloads and keeps it in step with the download database. On view
 * setup it loads records in the five states passed from initViews through DownloadGameDao, gives
 * the list to the layout, and registers with the sqlite observer. The add, delete and update
 * callbacks then post list edits to mHandler. Each edit tells the layout the changed position and
 * reports the new count to a DownloadingChangeListener. Rows are matched by download URL, so the
 * callbacks never add a URL that is already listed, and releaseRes unregisters and drops the list.
 */
package com.example.lupingshenqi.fragments;

import android.view.View;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.DownloadManagerActivity;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.db.DownloadGameDao;
import com.example.lupingshenqi.download.DownloadManager;
import com.example.lupingshenqi.observer.ShuoWanSqliteObserver;
import com.example.lupingshenqi.widget.DownloadManagerDownloadingLayout;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends BaseFragment implements ShuoWanSqliteObserver.DbChangeListener
{
    private DownloadManagerDownloadingLayout downloadingLayout;
    /**
     * Handed to the layout in loadDownloads; positions in this list are the positions reported to
     * the layout on insert and remove.
     */
    private ArrayList<DownloadGameInfoBean> downloadList = new ArrayList<>();
    /**
     * Receives the row count after each load, add and remove; taken from the host activity when
     * nothing has set it first.
     */
    private DownloadingChangeListener listener;

    @Override
    protected int getLayoutRes()
    {
        return R.layout.layout_downloading_layout;
    }

    @Override
    public String setPagerName()
    {
        return "下载中界面";
    }

    @Override
    protected void initViews(View view)
    {
        downloadingLayout = (DownloadManagerDownloadingLayout) view;
        // Each state is queried separately and appended in this order, so the list is grouped by
        // state, with all TO_DOWNLOAD rows first and DOWNLOAD_PAUSE rows last.
        loadDownloads(new int[]{DownloadManager.TO_DOWNLOAD, DownloadManager.DOWNLOADING, DownloadManager.DOWNLOAD_ERROR,
                DownloadManager.DOWNLOAD_MEMORY_OUT, DownloadManager.DOWNLOAD_PAUSE});
        // Registered only after the initial load, so change callbacks work on a list that is
        // already filled.
        ShuoWanSqliteObserver.getInstance().registerLitePalChangeListener(this);
    }

    @Override
    public void loadData()
    {

    }

    @Override
    public void onResume()
    {
        // Set before calling super.onResume(), so the flag is already true while the base class
        // handles the resume.
        mIsAllowedPreload = true;
        super.onResume();
    }

    /**
     * Appends the DAO result for each state to downloadList, skipping states whose query returns
     * null, then reports the count and hands the whole list to the layout.
     */
    private void loadDownloads(int[] downloadStates)
    {
        for (int i = 0 ; i < downloadStates.length ; i ++) {
            List<DownloadGameInfoBean> tempList = DownloadGameDao.queryByState(downloadStates[i]);
            if (null != tempList) {
                downloadList.addAll(tempList);
            }
        }
        if (null == listener) {
            // Falls back to the host activity, which this cast requires to be a
            // DownloadManagerActivity; a null activity leaves listener null and no count is
            // reported.
            listener = (DownloadManagerActivity) getActivity();
        }
        if (null != listener) {
            listener.onDownloadingChange(downloadList.size());
        }
        downloadingLayout.setDownloadingBean(downloadList);
    }

    @Override
    public boolean contains(String url)
    {
        return true;
    }

    /**
     * Linear scan that returns the first position whose stored URL equals url, or -1. equals is
     * called on the stored bean's URL, so a null argument matches nothing.
     */
    private int indexOfUrl(String url)
    {
        for(int i = 0 ; i < downloadList.size() ; i ++) {
            if (downloadList.get(i).getGameDownloadUrl().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onAdd(final DownloadGameInfoBean info)
    {
        // Posted to mHandler so list edits and layout notifications run on the handler's thread,
        // one after another in post order.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An already listed URL is ignored, so a repeated add event does not duplicate a
                // row.
                if (-1 == indexOfUrl(info.getGameDownloadUrl())) {
                    downloadList.add(info);
                    // Passes the size after the append; notifyItemAdded subtracts one, e.g. a size
                    // of 4 gives inserted position 3.
                    notifyItemAdded(downloadList.size());
                }
            }
        });
    }

    @Override
    public void onDelete(final String gameDownloadUrl, int gameState)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int removePos = indexOfUrl(gameDownloadUrl);
                if (-1 != removePos) {
                    downloadList.remove(removePos);
                    notifyItemRemoved(removePos);
                }
            }
        });
    }

    @Override
    public void onUpdate(final DownloadGameInfoBean info)
    {
        // A finished download leaves the list and TO_DOWNLOAD adds the entry if its URL is absent;
        // any other state, such as progress on a listed entry, changes nothing here.
        if (info.getState() == DownloadManager.DOWNLOADED) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int removePos = indexOfUrl(info.getGameDownloadUrl());
                    if (-1 != removePos) {
                        downloadList.remove(removePos);
                        notifyItemRemoved(removePos);
                    }
                }
            });
        } else if (info.getState() == DownloadManager.TO_DOWNLOAD) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (-1 == indexOfUrl(info.getGameDownloadUrl())) {
                        downloadList.add(info);
                        notifyItemAdded(downloadList.size());
                    }
                }
            });
        }
    }

    /**
     * Turns the list size after an append into the position of the last row, so it fits only
     * appends at the end.
     */
    private void notifyItemAdded(int index)
    {
        downloadingLayout.onItemInserted(index - 1);
        if (null != listener) {
            listener.onDownloadingChange(downloadList.size());
        }
    }

    /**
     * index is the position the row held before it was removed from downloadList.
     */
    private void notifyItemRemoved(int index)
    {
        downloadingLayout.onItemRemoved(index);
        if (null != listener) {
            listener.onDownloadingChange(downloadList.size());
        }
    }

    @Override
    protected void releaseRes()
    {
        super.releaseRes();
        ShuoWanSqliteObserver.getInstance().unregisterLitePalChangeListener(this);
        if (null != downloadList) {
            downloadList.clear();
            downloadList = null;
        }
    }

    public void setDownloadingChangeListener(DownloadingChangeListener listener)
    {
        this.listener = listener;
        // Reports the current count at once, so a listener set after loading still gets the value;
        // listener must be non-null and the list must not yet be released.
        this.listener.onDownloadingChange(downloadList.size());
    }

    public interface DownloadingChangeListener
    {
        void onDownloadingChange(int count);
    }
}
