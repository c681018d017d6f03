/*
 * CheckBox whose left compound padding is its own left padding plus the intrinsic width of the
 * button image, not the platform's default value. It reaches framework members through reflection:
 * View.isLayoutRtl to detect layout direction and CompoundButton.mButtonDrawable to read the
 * button image. In right-to-left layouts only the padding is returned. When any reflective step
 * throws, the exception is logged and the plain left padding is returned.
 */
package com.example.lupingshenqi.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CheckBox;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @Description: 左侧内边距只计算自身padding与按钮图片宽度的CheckBox
 */
public class NoMarginCheckBox extends CheckBox {
    private static final String TAG = NoMarginCheckBox.class.getName();

    public NoMarginCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The framework calls this during layout and drawing, so the result decides where the label
     * text starts.
     */
    public int getCompoundPaddingLeft() {
        int paddLeft = getPaddingLeft();
        try {
            String methodName = "isLayoutRtl";
            Class viewClass = Class.forName("android.view.View");
            // getDeclaredMethod finds it only because it is declared on View itself; if it is
            // absent, the NoSuchMethodException branch leaves paddLeft unchanged.
            Method checkMethod = viewClass.getDeclaredMethod(methodName);
            Object result = checkMethod.invoke(this);
            // The boxed Boolean from invoke is turned back into a primitive through its string
            // form.
            boolean isRtl = Boolean.parseBoolean(result.toString());
            if (!isRtl) {
                // 通过反射读取按钮图片，把它的宽度加到左侧内边距上
                String fieldName = "mButtonDrawable";
                Class buttonClass = Class.forName("android.widget.CompoundButton");
                Field field = buttonClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(this);
                Drawable buttonDrawable = null;
                if (value != null) {
                    buttonDrawable = (Drawable) value;
                }
                final int drawableWidth = buttonDrawable != null ? buttonDrawable
                        .getIntrinsicWidth() : 0;
                paddLeft = paddLeft + drawableWidth;
            }
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.i(TAG, "NoSuchMethodException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.i(TAG, "IllegalAccessException:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "IllegalArgumentException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.i(TAG, "InvocationTargetException:" + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "NoSuchFieldException:" + e.getMessage());
        }
        // Logged on every call, including each layout pass.
        Log.i(TAG, "paddLeft:" + paddLeft);
        return paddLeft;
    }
}
