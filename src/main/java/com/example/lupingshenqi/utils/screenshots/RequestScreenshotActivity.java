/*
 * Shows a dialog-style activity that, half a second after creation, asks the media projection
 * service for a screen-capture intent and launches it for a result, then passes that result to
 * ProjectionHelper to build the projection. ScreenShotFor21.startScreenShot increments a start
 * count in ProjectionHelper, registers a listener and starts this activity. The delayed runnable
 * launches the prompt only when ProjectionHelper.decrementStartCount returns true. The activity
 * finishes as soon as any result arrives, whatever the outcome.
 */
package com.example.lupingshenqi.utils.screenshots;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.DensityUtil;
import com.example.lupingshenqi.utils.ReflectUtils;
import com.example.lupingshenqi.utils.ToastUtils;
import com.example.lupingshenqi.utils.mediarecorder.ProjectionHelper;

import java.lang.reflect.Method;

public class RequestScreenshotActivity extends Activity {
    private static final String TAG = RequestScreenshotActivity.class.getName();
    /**
     * Held as a plain Object and called only through reflection; set in onCreate and read later by
     * the delayed runnable.
     */
    private Object projectionManager;
    private Handler handler = new Handler();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishing first closes the dialog on success, refusal or cancel alike; the code after it
        // uses only the application context.
        finish();
        // Any request code other than the one used when launching the capture intent counts as
        // failure.
        if (requestCode != ScreenShotFor21.RECORDER_REQUEST_CODE) {
            ProjectionHelper.notifyFailed();
            return;
        }
        // resultCode and data are passed on unchanged, so a cancelled prompt also reaches
        // createProjection, whose boolean chooses the log line and whether the success toast
        // shows.
        boolean isSucs = ProjectionHelper.createProjection(this.getApplicationContext(), resultCode, data);
        if (isSucs) {
            Log.i(TAG, "projection create Succeed");
            ToastUtils.show(this, R.string.toast_get_screenshot_permission_success);
        } else {
            Log.i(TAG, "projection create Failed");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.i(TAG, "onConfigurationChanged");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = DensityUtil.getDisplayMetrics(this);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The dialog width follows the shorter screen side, so on a 1920x1080 landscape screen at
        // density 2 it is 1080 minus 120 px, i.e. 960 px wide.
        if (width > height) {
            width = height;
        }
        getWindow().setLayout(width - DensityUtil.dip2px(this, 60.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.request_screenshot_permission);
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(R.string.text_request_scr_permission);
        try {
            Log.i(TAG, "RequestScreenshotActivity onCreate...");
            // If this lookup throws, the outer catch only logs, and the delayed request is never
            // posted.
            projectionManager = ReflectUtils.getSystemService(this, "MEDIA_PROJECTION_SERVICE");
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The capture prompt is launched only when decrementStartCount returns true;
                    // otherwise the runnable does nothing.
                    if (ProjectionHelper.decrementStartCount()) {
                        Log.i(TAG, "startActivityForResult go here");
                        try {
                            // A null projectionManager makes getClass throw, which is caught and
                            // logged here like any reflective failure.
                            Method method = projectionManager.getClass().getMethod("createScreenCaptureIntent");
                            Intent captureIntent = (Intent) method.invoke(projectionManager);
                            // This request code is what onActivityResult checks before building
                            // the projection.
                            startActivityForResult(captureIntent, ScreenShotFor21.RECORDER_REQUEST_CODE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, "Exception: " + e.getMessage());
                        }
                    }
                }
            }, 500);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Exception: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "SCR Activity onDestroyed...");
    }
}
