/*
 * Shows short toasts from a string resource or from text, or posts a toast with a chosen duration
 * to a handler's thread so that background code can show one.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtils {

    /**
     * Resolves the resource to text and passes it to the text overload.
     */
    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** 在 handler 的线程上显示，后台线程也可调用 */
    public static void show(Handler handler, final Context context, final String text, final int duration) {
        HandlerUtils.post(handler, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
