package com.example.lupingshenqi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears ACTION_CLOSE_SYSTEM_DIALOGS (registered by DesktopService while it runs) and, when the
 * reason is the Home or recent-apps key, tells the registered tools.
 */
public class HomeButtonPressReceiver extends BroadcastReceiver {
    private static final String KEY_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    /**
     * Static and shared by every receiver instance. A listener stays until removeListener is
     * called.
     */
    private static List<HomePressListener> listeners = new ArrayList<HomePressListener>();

    public interface HomePressListener {
        void onHomePressed();
    }

    public static void addListener(HomePressListener listener) {
        // A listener is added once, however often it registers.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(HomePressListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(KEY_REASON);
            // Any other reason, or none at all, is ignored. Calling equals on the constants keeps
            // a missing reason from throwing.
            if (REASON_HOME_KEY.equals(reason) || REASON_RECENT_APPS.equals(reason)) {
                // A copy, so a listener may unregister while being told.
                for (HomePressListener listener : new ArrayList<HomePressListener>(listeners)) {
                    listener.onHomePressed();
                }
            }
        }
    }
}
