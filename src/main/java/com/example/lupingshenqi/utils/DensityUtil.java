/*
 * Converts density-independent pixels to pixels with the current display density.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸换算
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 1.35 is 13.5, plus 0.5
        // gives 14.
        return (int) (dpValue * getDisplayMetrics(context).density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
