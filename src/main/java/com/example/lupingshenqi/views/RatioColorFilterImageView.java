/*
 * Ratio-sized image view that tints its image while pressed or focused and removes the tint
 * otherwise.
 */
package com.example.lupingshenqi.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

/**
 * 带有状态色彩变换能力的图片控件
 */
public class RatioColorFilterImageView extends RatioImageView {

    public RatioColorFilterImageView(Context context) {
        super(context);
    }

    public RatioColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refreshDrawableState() {
        // The base class updates the states first, so isPressed and isFocused already reflect the
        // new state.
        super.refreshDrawableState();
        if (getDrawable() != null) {
            if (isPressed() || isFocused()) {
                // SRC_ATOP tints only the image's own non-transparent pixels with the given ARGB
                // color; clearColorFilter below restores the original.
                getDrawable().setColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
            } else {
                getDrawable().clearColorFilter();
            }
        }
    }

}
