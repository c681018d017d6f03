/*
 * Takes a screenshot on Lollipop and later through MediaProjection, VirtualDisplay and
 * ImageReader, all reached by reflection. startScreenShot stores the display size, registers a
 * ProjectionHelper listener and starts RequestScreenshotActivity to get permission. When a
 * projection arrives, setupVirtualDisplay mirrors the screen into an ImageReader; a second later
 * captureImage reads one frame, writes it to tempPath and calls saveScreenshot. The reader,
 * projection and display fields are shared by these steps and released after each capture; a
 * projection failure goes to onRootDenied and a toast.
 */
package com.example.lupingshenqi.utils.screenshots;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Surface;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.HandlerUtils;
import com.example.lupingshenqi.utils.ReflectUtils;
import com.example.lupingshenqi.utils.mediarecorder.ProjectionHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class ScreenShotFor21 extends ScreenShot {
    /**
     * RequestScreenshotActivity uses this both to launch the capture prompt and to check the
     * result.
     */
    public static final int RECORDER_REQUEST_CODE = 1;
    private Object imageReader;
    private Object mediaProjection = null;
    private Object virtualDisplay = null;
    private int screenWidth;
    private int screenHeight;
    private int screenDensity;

    public ScreenShotFor21(Context context, Handler handler, ScreenShotCallback callback) {
        super(context, handler, callback);
    }

    private boolean setupVirtualDisplay() {
        boolean result = false;
        try {
            Class<?> imageReaderClass = Class.forName("android.media.ImageReader");
            // An RGBA_8888 reader at screen size that holds at most one image; captureImage takes
            // the newest frame from it.
            imageReader = imageReaderClass.getDeclaredMethod("newInstance", int.class, int.class, int.class, int.class).invoke(imageReaderClass, screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);

            Method getSurface = imageReaderClass.getMethod("getSurface");
            Surface surface = (Surface) getSurface.invoke(imageReader);

            Class<?> callbackClass = Class.forName("android.hardware.display.VirtualDisplay$Callback");
            Method createVirtualDisplay = this.mediaProjection.getClass().getMethod("createVirtualDisplay", String.class, int.class, int.class, int.class, int.class, Surface.class, callbackClass, Handler.class);

            // The flag's value is read as a string and parsed back to an int; only the auto-mirror
            // flag is set, with no display callback or handler.
            String autoMirrorFlag = ReflectUtils.getStaticField("android.hardware.display.DisplayManager", "VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR").toString();
            virtualDisplay = createVirtualDisplay.invoke(this.mediaProjection, "dbsq",
                    screenWidth, screenHeight, screenDensity,
                    Integer.parseInt(autoMirrorFlag), surface, null, null);

            // Reached only if every reflective step succeeded; any exception leaves result false.
            result = true;
        } catch (Exception e) {
            // The granted projection is stopped and a reader already made is closed, as a
            // finished capture does.
            try {
                this.mediaProjection.getClass().getMethod("stop").invoke(this.mediaProjection);
                if (imageReader != null) {
                    imageReader.getClass().getMethod("close").invoke(imageReader);
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Grabs one frame, writes it to tempPath as JPEG, then releases the image, display,
     * projection and reader, so every capture needs a fresh projection.
     */
    private void captureImage() {
        Object image = null;
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try {
            // Runs one second after the display is set up; if no frame is ready yet, image is
            // null, nothing is saved and no toast is shown, but the finally block still releases
            // everything.
            Method acquireLatestImage = imageReader.getClass().getMethod("acquireLatestImage");
            image = acquireLatestImage.invoke(imageReader);
            if (image != null) {
                Method getPlanes = image.getClass().getMethod("getPlanes");
                Object[] planes = (Object[]) getPlanes.invoke(image);

                Class<?> planeClass = Class.forName("android.media.Image$Plane");
                // Only the first plane is read, as RGBA_8888 data comes in a single plane.
                Object plane = planes[0];
                Method getBuffer = planeClass.getMethod("getBuffer");
                ByteBuffer buffer = (ByteBuffer) getBuffer.invoke(plane);


                Method getPixelStride = planeClass.getMethod("getPixelStride");
                int pixelStride = Integer.parseInt(getPixelStride.invoke(plane).toString());

                Method getRowStride = planeClass.getMethod("getRowStride");
                int rowStride = Integer.parseInt(getRowStride.invoke(plane).toString());

                // Rows can be padded: width 1080, pixel stride 4 and row stride 4352 give 4352 -
                // 4320 = 32 bytes, so the bitmap below is 1080 + 8 = 1088 px wide.
                int rowPadding = rowStride - pixelStride * screenWidth;

                bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight,
                        Bitmap.Config.ARGB_8888);
                // With the padded width each bitmap row spans exactly one row stride, so the
                // buffer copy lines up; the next line crops back to screen width.
                bitmap.copyPixelsFromBuffer(buffer);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight, null, true);
                fos = new FileOutputStream(tempPath);
                // saveScreenshot runs on this thread after compress returns, before finally closes
                // the stream and releases the capture objects.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                saveScreenshot();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflective or file error ends in the generic failure toast.
            showToast(context.getString(R.string.toast_screenshot_fail));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            if (bitmap != null) {
                bitmap.recycle();
            }

            if (image != null) {
                try {
                    Method close = image.getClass().getMethod("close");
                    close.invoke(image);
                } catch (Exception e) {
                }
            }

            // The fields are not cleared after release; the next capture replaces them when a new
            // projection arrives and setupVirtualDisplay runs.
            if (virtualDisplay != null) {
                try {
                    Method release = virtualDisplay.getClass().getMethod("release");
                    release.invoke(virtualDisplay);
                } catch (Exception e) {
                }
            }

            if (this.mediaProjection != null) {
                try {
                    Method stop = this.mediaProjection.getClass().getMethod("stop");
                    stop.invoke(this.mediaProjection);
                } catch (Exception e) {
                }
            }

            if (imageReader != null) {
                try {
                    imageReader.getClass().getMethod("close").invoke(imageReader);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void startScreenShot(int widthPixels, int heightPixels, int densityDpi) {
        // Stored now because setupVirtualDisplay and captureImage read these fields later, after
        // permission is granted.
        this.screenHeight = heightPixels;
        this.screenWidth = widthPixels;
        this.screenDensity = densityDpi;

        // Paired with decrementStartCount in RequestScreenshotActivity, which launches the prompt
        // only when that returns true.
        ProjectionHelper.incrementStartCount();
        // The listener receives the outcome of the activity's result: a ready projection or a
        // failure.
        ProjectionHelper.setListener(new ProjectionHelper.ProjectionListener() {
            public void onFailed() {
                if (callback != null) {
                    callback.onRootDenied();
                }
                showToast(context.getString(R.string.toast_screenshot_fail_root));
            }

            public void onProjectionReady(Object projection) {
                mediaProjection = projection;
                if (setupVirtualDisplay()) {
                    // The one-second delay on the handler gives the mirrored display time to
                    // deliver a frame before captureImage reads it.
                    HandlerUtils.postDelayed(handler, new Runnable() {
                        @Override
                        public void run() {
                            captureImage();
                        }
                    }, 1000L);
                } else {
                    showToast(context.getString(R.string.toast_screenshot_fail));
                }
            }
        });
        Intent intent = new Intent(context, RequestScreenshotActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
