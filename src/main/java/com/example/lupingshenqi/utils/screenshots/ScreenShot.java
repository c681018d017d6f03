/*
 * Takes a screenshot through one of two subclasses. createScreenshot picks ScreenShotFor21 from
 * Lollipop on and ScreenShotLegacy below it. doScreenshot reads display metrics on a new thread
 * and calls the subclass's startScreenShot, which produces an image at tempPath and then calls
 * saveScreenshot. saveScreenshot either hands the temp file to a screenshot activity or waits for
 * it, writes it to a timestamped JPEG and reports through a toast and a notification; the handler
 * carries toasts and the callback reports root denial.
 */
package com.example.lupingshenqi.utils.screenshots;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.ActivityNavigator;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.ToastUtils;
import com.example.lupingshenqi.utils.notification.RecordNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ScreenShot {
    // Debug Tag
    protected static final String TAG = ScreenShot.class.getName();

    protected Context context;
    protected Handler handler;
    /**
     * One fixed temp file per instance, reused by every shot: subclasses write it and
     * saveScreenshot reads it.
     */
    protected String tempPath;
    private PreferenceHelper preferences;
    protected ScreenShotCallback callback;


    /**
     * Subclasses call this when the permission or the temp file cannot be obtained.
     */
    public interface ScreenShotCallback {
        void onRootDenied();
    }

    public ScreenShot(Context context, Handler handler, ScreenShotCallback callback) {
        this.context = context;
        this.handler = handler;
        tempPath = CommonHelper.getAdaptivePath(this.context, ".tmp.jpg", false);
        this.preferences = new PreferenceHelper();
        this.callback = callback;
    }

    protected static void logText(String text) {
        Log.i(TAG, "text:" + text);
    }

    /**
     * Decodes source, writes the image to target and then deletes source; rotation is applied only
     * below Lollipop. Returns whether target was written.
     */
    private static boolean saveRotatedBitmap(final String source, final String target, final int orientation) {
        boolean saved = false;
        Bitmap bp = BitmapFactory.decodeFile(source);
        if (bp == null) {
            logText("bp is null");
        } else {
            File file = new File(source);
            Matrix matrix = new Matrix();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                matrix.preRotate(orientation);
            }
            // On Lollipop and later the matrix is identity, so this only copies; below it
            // preRotate treats orientation as degrees, so 90 turns a 480x800 image into 800x480.
            bp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true);
            FileOutputStream bos = null;
            try {
                bos = new FileOutputStream(target);
                // JPEG at quality 80; saved stays false if the stream cannot be opened, because
                // the exception is swallowed, or if compress fails.
                saved = bp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            } catch (Exception e) {
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
            // The source is deleted only once the new file is written, so a failed write keeps
            // the image.
            if (saved) {
                file.delete();
            }
        }
        return saved;
    }

    public static ScreenShot createScreenshot(Context context, Handler handler, ScreenShotCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ScreenShotFor21(context, handler, callback);
        } else {
            return new ScreenShotLegacy(context, handler, callback);
        }
    }

    /**
     * A zero-length file also counts as missing, so a file that exists but has no data yet keeps
     * saveScreenshot waiting.
     */
    private boolean isTempFileMissing(String tmpFile) {
        File file = new File(tmpFile);
        return !file.exists() || file.length() <= 0;
    }

    private void notifySuccess(final String target) {
        String title = context.getString(R.string.text_screenshot_success);
        String text = context.getString(R.string.toast_screenshot_success_and_save, target);
        String subText = context.getString(R.string.text_screenshot_success_to_click);
        RecordNotifier.showScreenshotNotification(context, title, text, subText);
    }

    void saveScreenshot() {
        // The timestamp names the final file, so each shot gets its own file while the temp path
        // is reused.
        final String timestamp = CommonHelper.getCurrentTimeStamp();
        String screenshotPath = CommonHelper.getAdaptivePath(context, timestamp + ".jpg", false);
        int rotation = CommonHelper.getDisplayRotation(context);
        Log.v("TAG1", "rotation:" + rotation + " mTempPath: " + tempPath);
        // Only the exact value "front" routes to the screenshot activity, which gets both paths
        // and the rotation; this method then neither waits nor reports anything.
        boolean popupExists = preferences.getString("screen_popup_method", "back").equals("front");
        if (popupExists) {
            ActivityNavigator.openScreenshot(context, screenshotPath, tempPath, rotation);
        } else {
            // Polls every 500 ms with no time limit, blocking the calling thread until the temp
            // file has content.
            while (isTempFileMissing(tempPath)) {
                //Wait until the temporary screenshot file has been written, then save it with the current rotation
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // On failure only a toast is shown and no notification is posted.
            if (!saveRotatedBitmap(tempPath, screenshotPath, rotation)) {
                showToast(context.getString(R.string.toast_screenshot_fail));
                return;
            }
            // The toast goes through the handler; the notification then carries the saved path.
            ToastUtils.show(handler, context, context.getString(R.string.toast_screenshot_success_and_save, screenshotPath), Toast.LENGTH_LONG);
            notifySuccess(screenshotPath);
        }
    }

    void showToast(String content) {
        ToastUtils.show(handler, context, content, Toast.LENGTH_LONG);
    }

    public void doScreenshot() {
        // Each call starts its own thread, so the width and height passed on are those at that
        // moment, swapped when the screen is rotated.
        new Thread(new Runnable() {
            public void run() {
                // With a null context nothing happens and the callback is not called.
                if (context != null) {
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    startScreenShot(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
                }
            }
        }).start();
    }

    public abstract void startScreenShot(int widthPixels, int heightPixels, int densityDpi);
}
