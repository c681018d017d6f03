/*
 * Previews a captured screenshot bitmap and lets the user close it or share the image file at path
 * through the system chooser. Before the image is set, setupViews sizes the window from the screen
 * orientation and the bitmap's shape.
 */
package com.example.lupingshenqi.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.DensityUtil;

public class ScreenshotDialog extends BaseDialog {


    private Context context;
    private ImageView screenshotView;
    private ImageView closeView;
    private Button shareButton;
    private Bitmap bitmap;
    private String path;

    public ScreenshotDialog(Context context, String path, Bitmap bitmap) {
        super(context);
        this.context = context;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_screenshots;
    }

    @Override
    public void setupViews(View contentView) {
        //解决图片显示大小限制
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A landscape screen is detected by widthPixels > heightPixels. There, a wider-than-tall
        // bitmap lets the window width wrap its content. A tall or square bitmap fixes the width
        // at 280 dp, converted to pixels.
        if (dm.widthPixels > dm.heightPixels) {//横屏
            if (bitmap.getWidth() > bitmap.getHeight()) {
                getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                getWindow().getAttributes().width = DensityUtil.dip2px(context, 280);
            }
            // Height wraps content in both orientations, and in portrait the width wraps content
            // as well.
            getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {//竖屏
            getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        Log.i("TAG", getWindow().getAttributes().width + "---" + getWindow().getAttributes()
                .height);
        // The bitmap from the constructor is shown as given. Its width and height were already
        // read above, so it must not be null when setupViews runs.
        screenshotView = (ImageView) contentView.findViewById(R.id.img_screenshot);
        screenshotView.setImageBitmap(bitmap);

        closeView = (ImageView) contentView.findViewById(R.id.dialog_screenshots_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenshotDialog.this.dismiss();
            }
        });

        shareButton = (Button) contentView.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                intent.setType("image/*");
                getContext().startActivity(Intent.createChooser(intent,
                        getContext().getResources().getString(R.string.text_share_to)));
            }
        });
    }
}
