/*
 * Loads images into ImageViews through Glide, tying each request to the given Context's lifecycle.
 * The default, error and placeholder getters all return the same rectangular drawable.
 * loadResourceImage pairs that error drawable with the caller's placeholder, while the URL loaders
 * decode to a static bitmap.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.lupingshenqi.R;

/**
 * 图片加载
 */
public class ImageLoader {

    public static int getDefaultRes() {
        return R.drawable.shape_rectangular_image;
    }

    public static int getErrorRes() {
        return R.drawable.shape_rectangular_image;
    }

    public static int getPlaceholderRes() {
        return R.drawable.shape_rectangular_image;
    }

    public static int getRoundedCornerRes() {
        return R.drawable.shape_square_corner_image;
    }

    public static void loadResourceImage(Context context, int resId, ImageView imageView, int placeholder) {

        // RESULT caches the decoded, resized image on disk rather than the source data.
        Glide.with(context)
                .load(resId)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(getErrorRes())
                .placeholder(placeholder)
                .into(imageView);
    }

    public static void loadBitmap(Context context, String url, ImageView imageView) {
        // No placeholder, error image or cache strategy is set here, so Glide's defaults apply.
        Glide.with(context).load(url).asBitmap().into(imageView);
    }

    public static void loadBitmapWithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
        // The same drawable serves as placeholder and error image, so a failed load looks the same
        // as a load that is still pending.
        Glide.with(context).load(url).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }
}
