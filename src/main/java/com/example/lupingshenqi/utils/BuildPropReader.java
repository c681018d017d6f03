/*
 * Loads the system build.prop into a Properties object once, at construction, then answers key
 * lookups from that snapshot, using the given default for missing keys.
 */
package com.example.lupingshenqi.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildPropReader {
    private final Properties props = new Properties();

    /**
     * Reads build.prop from the system directory; the stream is closed also when loading fails.
     */
    private BuildPropReader() throws IOException {
        FileInputStream in = new FileInputStream(
                new File(Environment.getRootDirectory(), "build.prop"));
        try {
            props.load(in);
        } finally {
            in.close();
        }
    }

    public String getProperty(String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }

    /**
     * Throws IOException when the file is missing or unreadable, so a half-loaded instance is
     * never handed out.
     */
    public static BuildPropReader createInstance() throws IOException{
        return new BuildPropReader();
    }
}
