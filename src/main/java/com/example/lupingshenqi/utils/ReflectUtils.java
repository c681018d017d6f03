/*
 * Looks up values that a given Android version may lack by name at run time: a public static field
 * through reflection, and a system service whose name constant is read from Context that way.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;
import android.provider.Settings;

import com.example.lupingshenqi.application.LuPingShenQiApplication;

/**
 * 反射读取各 API 版本不一定存在的常量和服务
 */
public class ReflectUtils {

    public static String getAndroidId() {
        return Settings.Secure.getString(LuPingShenQiApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static Object getStaticField(String className, String fieldName) throws Exception {
        // Throws if the class or field does not exist; get(null) works only for static fields.
        return Class.forName(className).getField(fieldName).get(null);
    }

    /** fieldName 为 Context 中服务名常量的字段名，如 MEDIA_PROJECTION_SERVICE */
    public static Object getSystemService(Context context, String fieldName) throws Exception {
        return context.getSystemService((String) getStaticField(Context.class.getName(), fieldName));
    }
}
