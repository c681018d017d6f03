/*
 * Shows a captured screenshot in a window sized from the screen's portrait width and offers to
 * share it. initViews reads the rotation angle and the source and destination paths from the
 * intent, decodes the source, writes a rotated JPEG copy to the destination and shows that copy.
 * Share sends the original source file through a chooser, and close finishes. clearContentView
 * detaches listeners and drops view references before the base cleanup.
 */
package com.example.lupingshenqi.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.base.BaseActivity;
import com.example.lupingshenqi.utils.DensityUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述：截图页面
 **/
public class ScreenshotActivity extends BaseActivity {

    /**
     * Log tag for the bitmap decode and save messages.
     */
    private static final String TAG = ScreenshotActivity.class.getName();

    private LinearLayout topContainer, bottomContainer;
    //关闭button
    private ImageView closeButton, screenshotView;
    private Button shareButton;
    /**
     * 旋转后图片的保存路径
     */
    private String desPath;
    /**
     * 原始截图路径，分享时使用
     */
    private String srcPath;

    /**
     * shareState 为 0 时显示分享按钮；rotation 为截图旋转角度
     */
    private int shareState = 0, rotation;

    private int screenHeight;

    /**
     * Copies src through a matrix that rotates by angle only below API 21; on 21 and above the
     * copy is unrotated. Example: a 1080x1920 bitmap with angle 90 on API 19 yields 1920x1080. The
     * copy is written as JPEG at quality 80; a write error is only logged and the bitmap is still
     * returned, so the caller cannot tell if the file was saved.
     */
    public static Bitmap saveRotatedBitmap(Bitmap src, String dest, int angle) {

        Matrix m = new Matrix();
        if (Build.VERSION.SDK_INT < 21) {
            m.preRotate(angle);
        }
        Bitmap desBM = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            desBM.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            Log.v(TAG, "act saveBitmapToFile Exception");
        } finally {
            // The stream is closed in finally whether or not compress threw; a close error is
            // ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                }
            }
        }

        return desBM;
    }

    @Override
    protected void clearContentView() {
        // Listeners are removed and references nulled before super.clearContentView runs.
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
            closeButton = null;
        }
        screenshotView = null;
        if (shareButton != null) {
            shareButton.setOnClickListener(null);
            shareButton = null;
        }
        if (topContainer != null) {
            topContainer.setOnClickListener(null);
            topContainer.removeAllViews();
            topContainer = null;
        }
        if (bottomContainer != null) {
            bottomContainer.setOnClickListener(null);
            bottomContainer.removeAllViews();
            bottomContainer = null;
        }
        super.clearContentView();
    }

    @Override
    protected void initViews() {
        //获取当前截屏图片的当前旋转角度
        rotation = getIntent().getIntExtra("rotation", 0);
        //获得屏幕的宽和高，方向敏感
        DisplayMetrics metrics = DensityUtil.getDisplayMetrics(this);
        int viewWidth = metrics.widthPixels;
        int viewHeight = metrics.heightPixels;

        // Display metrics follow orientation; the swap keeps viewWidth as the short side, e.g. a
        // 1920x1080 landscape reading gives width 1080 and height 1920.
        if (metrics.widthPixels > metrics.heightPixels) {
            //避免如果初始为横屏的情况，手机的宽和高互换
            viewWidth = metrics.heightPixels;
            viewHeight = metrics.widthPixels;
        }
        // screenHeight keeps the long side, used later to cap a portrait image's height.
        screenHeight = viewHeight;
        // 截图对话框的大小按照手机竖屏的宽度减去 60dp 计算
        if (rotation == 90 || rotation == 270) {
            // For 90 or 270 the fixed size goes on the height instead of the width; if the short
            // side is 1080 px and 60dp converts to 180 px, that side is 900 px.
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, viewWidth - DensityUtil.dip2px(this, 60));
        } else {
            getWindow().setLayout(viewWidth - DensityUtil.dip2px(this, 60), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // srcPath is both decoded here and shared later; desPath receives the rotated copy.
        srcPath = getIntent().getStringExtra("src_path");

        desPath = getIntent().getStringExtra("des_path");

        closeButton = (ImageView) findViewById(R.id.img_close);
        screenshotView = (ImageView) findViewById(R.id.img_screenshot);
        shareButton = (Button) findViewById(R.id.btn_share);

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享选项
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The original source file is shared by file URI, not the rotated copy.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + srcPath));
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.text_share_to)));
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Nothing is shown unless des_path was given and the source decodes; a failed decode only
        // logs.
        if (desPath != null) {
            Bitmap srcbitmap = BitmapFactory.decodeFile(srcPath);
            if (srcbitmap != null) {
                //用截取的srcPath中的图片生成 desPath文件中保存矫正的图片。
                Bitmap desbitmap = saveRotatedBitmap(srcbitmap, desPath, rotation);
                // A taller-than-wide result gets a fixed height of screenHeight minus 200dp with
                // 10dp margins; a wide result keeps its layout params.
                if (desbitmap.getWidth() < desbitmap.getHeight()) {
                    //需要降低屏幕显示的高度
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight - DensityUtil.dip2px(getApplicationContext(), 200));
                    params.topMargin = DensityUtil.dip2px(getApplicationContext(), 10);
                    params.leftMargin = DensityUtil.dip2px(getApplicationContext(), 10);
                    params.rightMargin = DensityUtil.dip2px(getApplicationContext(), 10);
                    params.bottomMargin = DensityUtil.dip2px(getApplicationContext(), 10);
                    screenshotView.setLayoutParams(params);
                }

                // The copy is shown as the view's background, and its path is stored as the view's
                // tag.
                screenshotView.setBackgroundDrawable(new BitmapDrawable(desbitmap));
                screenshotView.setTag(desPath);
                Log.v(TAG, "srcbitmap is not null");
            } else {
                Log.v(TAG, "srcbitmap is null");
            }
        }

    }


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_screenshot;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        // shareState starts at 0 and this class never changes it, so this branch makes the share
        // button visible.
        if (shareState == 0) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.INVISIBLE);
        }
        super.onResume();
    }

    @Override
    public String setPagerName() {
        return "我的截图界面";
    }

}
