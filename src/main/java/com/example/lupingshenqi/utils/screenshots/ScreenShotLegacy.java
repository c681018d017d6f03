package com.example.lupingshenqi.utils.screenshots;

import android.content.Context;
import android.os.Handler;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.FileUtils;

/**
 * Pre-Lollipop path: the temp file is produced by FileUtils.prepareFile rather than a projection.
 */
public class ScreenShotLegacy extends ScreenShot {
    public ScreenShotLegacy(Context context, Handler handler, ScreenShot.ScreenShotCallback callback) {
        super(context, handler, callback);
    }

    @Override
    public void startScreenShot(int widthPixels, int heightPixels, int densityDpi) {
        // Saving only goes ahead when the temp file could be prepared; otherwise the root-denied
        // callback and a failure toast report it.
        if (FileUtils.prepareFile(context, tempPath)) {
            saveScreenshot();
        } else {
            if (callback != null) {
                callback.onRootDenied();
            }
            showToast(context.getString(R.string.toast_screenshot_fail));
        }
    }
}
