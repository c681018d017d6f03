/*
 * A singleton that keeps a list of network observers. The first register creates a
 * CONNECTIVITY_ACTION receiver on the application context, and the unregister that empties the
 * list removes it. register and unregister are synchronized on the instance. For each broadcast
 * after the initial sticky one, connectivity and Wi-Fi state are read once, and every observer in
 * a copy of the list taken under the lock is notified.
 */
package com.example.lupingshenqi.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.example.lupingshenqi.application.LuPingShenQiApplication;
import com.example.lupingshenqi.utils.CommonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态观察者：有观察者时以应用Context注册网络变化广播，网络变化时把是否连接、是否wifi通知给各观察者
 */
public class NetStateObserver {

    public interface EventObserver {
        void onNetChange(boolean isConnected, boolean isWifi);
    }

    private static NetStateObserver instance = null;
    private List<EventObserver> observers = new ArrayList<EventObserver>();
    private BroadcastReceiver receiver;

    private NetStateObserver() {
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static NetStateObserver getInstance() {
        if (instance == null) {
            synchronized (NetStateObserver.class) {
                if (instance == null) {
                    instance = new NetStateObserver();
                }
            }
        }
        return instance;
    }

    public synchronized void register(EventObserver observer) {
        // An observer registered twice is kept once, and a single unregister removes it.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        // At most one receiver exists, shared by all observers.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 注册时收到的粘性广播不是网络变化
                    if (!isInitialStickyBroadcast()) {
                        notifyChange(context);
                    }
                }
            };
            // The application context keeps the receiver independent of any Activity's lifetime.
            LuPingShenQiApplication.getContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregister(EventObserver observer) {
        observers.remove(observer);
        // The receiver is released only when the list becomes empty, so the next register creates
        // a new one.
        if (receiver != null && observers.isEmpty()) {
            LuPingShenQiApplication.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void notifyChange(Context context) {
        // Both values are read once per broadcast, so every observer gets the same pair.
        boolean isConnected = CommonHelper.isNetworkAvailable(context);
        boolean isWifi = CommonHelper.isWifi(context);
        List<EventObserver> list;
        synchronized (this) {
            // Observers are called outside the lock on this snapshot, so they may register or
            // unregister during onNetChange.
            list = new ArrayList<EventObserver>(observers);
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onNetChange(isConnected, isWifi);
        }
    }
}
