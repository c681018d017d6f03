/*
 * Routes download-record changes to listeners by URL. Each notify method skips an empty URL, asks
 * every registered listener whether it contains that URL, and calls onAdd, onDelete or onUpdate
 * only on the listeners that do, so each listener sees only changes for its own URLs. getInstance
 * creates one shared instance under a class lock, and registration ignores null and duplicates.
 */
package com.example.lupingshenqi.observer;

import android.text.TextUtils;

import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;

import java.util.ArrayList;
import java.util.List;

public class ShuoWanSqliteObserver {

    public static ShuoWanSqliteObserver mShuoWanSqliteObserver = null;
    private List<DbChangeListener> listeners = new ArrayList<>();

    public interface DbChangeListener {
        public void onAdd(DownloadGameInfoBean bean);

        public void onDelete(String url, int downloadStatus);

        public void onUpdate(DownloadGameInfoBean bean);

        public boolean contains(String url);

    }

    public static ShuoWanSqliteObserver getInstance() {
        if (mShuoWanSqliteObserver == null) {
            synchronized (ShuoWanSqliteObserver.class) {
                if (mShuoWanSqliteObserver == null) {
                    mShuoWanSqliteObserver = new ShuoWanSqliteObserver();
                }
            }
        }
        return mShuoWanSqliteObserver;
    }

    public void notifyAdd(DownloadGameInfoBean bean) {
        // A null or empty download URL means no listener is asked or notified.
        if (!TextUtils.isEmpty(bean.getGameDownloadUrl())) {
            // These loops have no try/catch, so an exception from one listener stops delivery to
            // the rest and reaches the caller.
            for (DbChangeListener mDbChangeListener : listeners) {
                // Example: if listener A contains url1 and listener B contains url2, adding a bean
                // with url1 calls only A.onAdd.
                if (mDbChangeListener.contains(bean.getGameDownloadUrl())) {
                    mDbChangeListener.onAdd(bean);
                }
            }
        }

    }

    /**
     * Takes the URL and status instead of a bean, so listeners are matched on the URL alone.
     */
    public void notifyDelete(String url, int downloadStatus) {
        if (!TextUtils.isEmpty(url)) {
            for (DbChangeListener mDbChangeListener : listeners) {
                if (mDbChangeListener.contains(url)) {
                    mDbChangeListener.onDelete(url, downloadStatus);
                }
            }
        }

    }

    /**
     * Same URL filter as notifyAdd, calling onUpdate on each matching listener.
     */
    public void notifyUpdate(DownloadGameInfoBean bean) {
        if (!TextUtils.isEmpty(bean.getGameDownloadUrl())) {
            for (DbChangeListener mDbChangeListener : listeners) {
                if (mDbChangeListener.contains(bean.getGameDownloadUrl())) {
                    mDbChangeListener.onUpdate(bean);
                }
            }
        }
    }

    public void registerLitePalChangeListener(DbChangeListener mDbChangeListener) {
        if (mDbChangeListener != null) {
            if (!listeners.contains(mDbChangeListener)) {
                listeners.add(mDbChangeListener);
            }
        }
    }

    public void unregisterLitePalChangeListener(DbChangeListener mDbChangeListener) {
        if (mDbChangeListener != null) {
            if (listeners.contains(mDbChangeListener)) {
                listeners.remove(mDbChangeListener);
            }
        }
    }

}
