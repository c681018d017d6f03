/*
 * Keeps process-wide static state for getting a screen-capture projection: one listener slot,
 * where each setListener replaces the previous listener, and a start counter guarded by lock. A
 * recorder increments the counter and sets its listener before it launches RequestSRCPerActivity.
 * That activity decrements the counter to decide whether to ask for capture permission. It then
 * passes the result to createProjection, which calls back onProjectionReady or onFailed.
 */
package com.example.lupingshenqi.utils.mediarecorder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.lupingshenqi.utils.ReflectUtils;

public class ProjectionHelper {

    private static final String TAG = ProjectionHelper.class.getName();
    private static Object projection = null;
    private static Object projectionService = null;
    private static int startCount = 0;
    private static Object lock = new Object();
    private static ProjectionListener listener = null;

    public static void notifyFailed() {
        if (listener != null)
            listener.onFailed();
    }

    public static void setListener(ProjectionListener l) {
        listener = l;
    }

    /**
     * Gets the projection service and calls getMediaProjection by reflection; a null projection
     * and any thrown exception both reach the listener as onFailed, and both return false.
     */
    public static boolean createProjection(Context context, int resultCode, Intent data) {
        boolean createSucc = false;
        try {
            projectionService = ReflectUtils.getSystemService(context, "MEDIA_PROJECTION_SERVICE");
            projection = projectionService.getClass().
                    getMethod("getMediaProjection", int.class, Intent.class).
                    invoke(projectionService, resultCode, data);
            if (projection != null) {
                createSucc = true;
            }
            if (listener != null) {
                if (createSucc) {
                    listener.onProjectionReady(projection);
                } else {
                    listener.onFailed();
                }
            }
        } catch (Exception e) {
            notifyFailed();
        }
        return createSucc;
    }

    public static void incrementStartCount() {
        synchronized (lock) {
            startCount++;
            Log.v(TAG, "mStartCount :" + startCount);
        }
    }

    /**
     * Returns false and leaves the count at zero when no start is pending; for example, two
     * increments allow two true results, and the third call returns false.
     */
    public static boolean decrementStartCount() {
        boolean shouldStart = true;
        synchronized (lock) {
            if (startCount == 0) {
                shouldStart = false;
            } else {
                startCount--;
            }
            Log.v(TAG, "mStartCount :" + startCount);
        }
        return shouldStart;
    }

    public interface ProjectionListener {
        void onProjectionReady(Object projection);
        void onFailed();
    }
}
