/*
 * Holds static state for a native library and a helper binary. setup records the context, builds
 * two paths under the app's files directory and calls native init on its first call only.
 * clearDbFile uses the root command runner from RootChecker, so setup must run first for its paths
 * to be set.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;

import com.example.lupingshenqi.root.RootChecker;

import java.io.File;

public class Speed {
    private static boolean initialized = false;
    static Context appContext;
    static String libraryPath;
    static String speedBinPath;

    /**
     * When a context is set, first removes the "db_" file for this value if it exists, then runs
     * the speedman binary with the value and the library path as arguments.
     */
    public static boolean clearDbFile(int gameValue) {
        if(appContext != null) {
            File dbFile = new File(appContext.getFilesDir(), "db_" + gameValue);
            if(dbFile.exists())
                RootChecker.getInstance().execCommand("rm " + dbFile.getPath());
        }

        String command = speedBinPath + " " + gameValue + " " + libraryPath;
        RootChecker.getInstance().execCommand(command);
        // Always returns true, whatever the commands did.
        return true;
    }

    public static native void changeSpeed(int gameValue, float speed);

    public static native void init(Object object);

    public static boolean setup(Context context) {
        appContext = context;
        // Only the first call derives the paths and calls init; later calls only replace
        // appContext and return false.
        if(!initialized) {
            // "/../lib" goes up from the files directory to its sibling lib directory.
            libraryPath = context.getFilesDir().getPath() + "/../lib/libdbsq.so";
            speedBinPath = context.getFilesDir().getPath() + "/speedman";
            init(context);
            initialized = true;
            return true;
        }

        return false;
    }
}
