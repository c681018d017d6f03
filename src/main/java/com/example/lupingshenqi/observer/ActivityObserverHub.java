/*
 * A singleton that keeps listeners keyed by the Activity behind a Context. register unwraps the
 * context to that Activity and adds a listener only once. unregister removes the Activity's whole
 * list and calls onActivityDestory on each listener in the order they were added. The map is a
 * plain HashMap and neither method is synchronized.
 */
package com.example.lupingshenqi.observer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按 Activity 保存监听者，Activity 销毁(unregister)时通知并移除
 */
public class ActivityObserverHub {

    public interface ActivityDestroyListener {
        void onActivityDestory();
    }

    private static ActivityObserverHub instance = null;
    private HashMap<Context, List<ActivityDestroyListener>> listeners = new HashMap<Context, List<ActivityDestroyListener>>();

    public static synchronized ActivityObserverHub getInstance() {
        if (instance == null) {
            instance = new ActivityObserverHub();
        }
        return instance;
    }

    /** 对话框等的 Context 是包装过的，取出其中的 Activity */
    private static Context findActivity(Context context) {
        // Unwraps layers until it reaches an Activity; a ContextThemeWrapper around an Activity
        // yields the Activity. If the chain ends at a context that is neither, that context
        // becomes the key.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    public void register(Context context, ActivityDestroyListener listener) {
        Context key = findActivity(context);
        List<ActivityDestroyListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<ActivityDestroyListener>();
            listeners.put(key, list);
        }
        // A repeated register with the same listener for the same Activity is ignored.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(Context context) {
        // The list is removed before listeners run, so one that registers again during its
        // callback goes into a fresh list.
        List<ActivityDestroyListener> list = listeners.remove(findActivity(context));
        if (list != null) {
            for (ActivityDestroyListener listener : list) {
                listener.onActivityDestory();
            }
        }
    }
}
