/*
 * Singleton list of lifecycle listeners; notifyStart and notifyStop call every listener in
 * registration order, and the instance is created lazily with double-checked locking.
 */
package com.example.lupingshenqi.observer;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    public interface LifecycleListener {
        public void onStart();
        public void onStop();
    }

    private static ListenerRegistry instance = null;
    private static Object lock = new Object();
    private List<LifecycleListener> listeners;

    private ListenerRegistry() {
        listeners = new ArrayList<LifecycleListener>();
    }

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    public void addListener(LifecycleListener listener) {
        // contains uses equals, so a listener equal to one already present is not added again and
        // gets one call per notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyStart() {
        // The loop rereads the size on each pass; an exception from a listener is printed and the
        // remaining listeners still run.
        for (int i = 0; i < listeners.size(); ++i) {
            try {
                listeners.get(i).onStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    /**
     * Same delivery rules as notifyStart.
     */
    public void notifyStop() {
        for (int i = 0; i < listeners.size(); ++i) {
            try {
                listeners.get(i).onStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
