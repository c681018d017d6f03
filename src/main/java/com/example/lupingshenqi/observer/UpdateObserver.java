package com.example.lupingshenqi.observer;

import com.example.lupingshenqi.jpush.JPushMessage;

import java.util.ArrayList;

/**
 * Singleton that forwards pushed app-update messages to its listeners in registration order;
 * getInstance creates it lazily under a class lock.
 */
public class UpdateObserver {
    public interface UpdateListener {
        public void onUpdate(JPushMessage.UpdateMessage message);
    }

    private ArrayList<UpdateListener> listeners = new ArrayList<UpdateListener>();
    public static UpdateObserver mUpdateObserver = null;

    public static UpdateObserver getInstance() {
        if (mUpdateObserver == null) {
            synchronized (UpdateObserver.class) {
                if (mUpdateObserver == null) {
                    mUpdateObserver = new UpdateObserver();
                }
            }
        }
        return mUpdateObserver;
    }

    public void notifyUpdate(JPushMessage.UpdateMessage message) {
        // A null listener, which registration does not reject, is skipped here; an exception from
        // any listener stops the loop and reaches the caller.
        for (UpdateListener mUpdateListener : listeners) {
            if (mUpdateListener != null) {
                mUpdateListener.onUpdate(message);
            }
        }
    }

    public void registerUpdateObserver(UpdateListener mUpdateListener) {
        // The equals-based duplicate check keeps each listener to one call per message.
        if (!listeners.contains(mUpdateListener)) {
            listeners.add(mUpdateListener);
        }
    }

    public void unregisterUpdateObserver(UpdateListener mUpdateListener) {
        if (listeners.contains(mUpdateListener)) {
            listeners.remove(mUpdateListener);
        }
    }
}
