/*
 * Inflates a layout resource with a null parent, so the view comes back unattached and its root
 * layout_ attributes are not applied against any parent.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 *生成视图
 */
public class ViewInflater {
    public static View inflateView(Context context, int layout){
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layout, null);
    }
}
