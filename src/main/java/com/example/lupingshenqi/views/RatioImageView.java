/*
 * ImageView that can keep a fixed width-to-height ratio read from the ratioWidth and ratioHeight
 * XML attributes. During measurement, when one side has an exact size, the other side is derived
 * from the ratio and made exact before the base class measures. Exceptions thrown while drawing or
 * setting an image are caught and ignored, so a failing image does not end the draw or set call
 * with an error.
 */
package com.example.lupingshenqi.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.lupingshenqi.R;

/**
 * 能够按比例调整宽度和高度的ImageView
 */
@SuppressLint("NewApi")
public class RatioImageView extends ImageView {

    /**
     * -1 means no ratio; onMeasure applies one only when both values are positive.
     */
    protected int ratioWidth = -1;
    protected int ratioHeight = -1;

    /**
     * Created in code, the view keeps both ratios at -1 and measures like a plain ImageView.
     */
    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratioWidth = a.getInt(R.styleable.RatioImageView_ratioWidth, -1);
        ratioHeight = a.getInt(R.styleable.RatioImageView_ratioHeight, -1);
        a.recycle();
    }

    protected void onDraw(Canvas canvas) {
        try {
            // Any exception from the base draw is swallowed, and that frame is left without the
            // image.
            super.onDraw(canvas);
        } catch (Exception e) {
            // 忽略绘制时的异常
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact width wins: at 16:9 a width of 320 gives height 320 * 9 / 16 = 180. Integer
        // division truncates, so 100 px at 16:9 gives 56.
        if (ratioHeight > 0 && ratioWidth > 0) {
            if (widthMode == MeasureSpec.EXACTLY) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * ratioHeight / ratioWidth,
                        MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.EXACTLY) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(height * ratioWidth / ratioHeight,
                        MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        try {
            super.setImageDrawable(drawable);
        } catch (Exception e) {
            // 忽略设置图片时的异常
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        try {
            super.setImageURI(uri);
        } catch (Exception e) {
            // 忽略设置图片时的异常
        }
    }

}
