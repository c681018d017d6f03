/*
 * Null-tolerant wrappers around an android.os.Handler: each method does nothing when the handler
 * is null. The immediate variants delegate to their delayed forms with a delay of 0, so immediate
 * and delayed calls share one code path.
 */
package com.example.lupingshenqi.utils;

import android.os.Handler;

public class HandlerUtils {
    /** 取消所有上未执行的任务和消息. */
    public static final void removeAllCallbacks(Handler handler) {
        if (handler != null) {
            // A null token matches every pending callback and message, so this handler's whole
            // queue is cleared.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /** 立即发送一个空消息 */
    public static final void sendEmptyMessage(Handler handler, int what) {
        sendEmptyMessageDelayed(handler, what, 0);
    }

    /** 在指定的延迟时间后发送一个空消息 */
    public static final void sendEmptyMessageDelayed(Handler handler, int what, long delayMs) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMs);
        }
    }

    /** 推送一个新的<code>Runnable</code> handler */
    public static final void post(Handler handler, Runnable task) {
        postDelayed(handler, task, 0);
    }

    /** 使该Runnable在指定延迟后被调用 到handler线程 */
    public static final void postDelayed(Handler handler, Runnable task, long delayMs) {
        if (handler != null) {
            handler.postDelayed(task, delayMs);
        }
    }

    /** 同removeAllCallbacks，取消所有未执行的任务和消息 */
    public static final void clearCallbacks(Handler handler) {
        removeAllCallbacks(handler);
    }

    /** 删除任何仍在等待处理排队的特定消息的<what> */
    public static final void removeMessages(Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }
}
