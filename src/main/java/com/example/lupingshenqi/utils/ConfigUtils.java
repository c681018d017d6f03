/*
 * Looks up one key in the bundled config.properties, read as UTF-8, loading the file again on
 * every call.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取随应用发布的配置文件 assets/config.properties
 */
public class ConfigUtils {
    private static final String CONFIG_FILE = "config.properties";

    public static String getValue(Context context, String key) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            properties.load(new InputStreamReader(in, "utf-8"));
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If loading fails the properties stay empty, and an absent key gives "" as well.
        return properties.getProperty(key, "");
    }
}
