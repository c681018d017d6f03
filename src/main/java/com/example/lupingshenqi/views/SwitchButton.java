/*
 * On/off toggle drawn as an image view: each click flips the state, swaps in the on or off image,
 * then calls an optional outside listener. The view is its own click listener, so outside code
 * registers through setOnClickListener2 instead. The initializing flag lets the constructor's own
 * setOnClickListener call pass without the warning log. When the activity is destroyed, both
 * listeners are dropped.
 */
package com.example.lupingshenqi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.observer.ActivityObserverHub;

/**
 * 开关
 */
public class SwitchButton extends ImageView implements View.OnClickListener,
        ActivityObserverHub.ActivityDestroyListener {
    private static final String TAG = SwitchButton.class.getName();
    private boolean on = false;
    /**
     * 构造过程中为true，构造完成后为false
     */
    private boolean initializing = true;

    private View.OnClickListener clickListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 默认为关闭
        setClickable(true);
        setImageResource(R.mipmap.img_switch_off);
        setOnClickListener(this);
        initializing = false;
    }

    public SwitchButton(Context context) {
        super(context);
        setClickable(true);
        setImageResource(R.mipmap.img_switch_off);

        setOnClickListener(this);
        initializing = false;
        // Of the three constructors, only this one registers for the activity destroy callback.
        ActivityObserverHub.getInstance().register(context, this);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        setImageResource(R.mipmap.img_switch_off);

        setOnClickListener(this);
        initializing = false;
    }

    @Override
    public void onClick(View view) {
        // The state changes before the outside listener runs, so isOn() inside it already returns
        // the new value.
        setOnAndOff(!on);
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * Changes only the state and the image; the outside listener is not called, so changes made in
     * code do not trigger it.
     */
    public void setOnAndOff(boolean on) {
        this.on = on;
        if (this.on) {
            setImageResource(R.mipmap.img_switch_on);
        } else {
            setImageResource(R.mipmap.img_switch_off);
        }
    }

    /**
     * Register a callback to be invoked when this view is clicked. If this view
     * is not clickable, it becomes clickable.
     * 
     * @param listener
     *            The callback that will run
     * @see #setClickable(boolean)
     */
    public void setOnClickListener(OnClickListener listener) {
        // A listener set from outside replaces the self-listener, and clicks would then stop
        // toggling the switch.
        super.setOnClickListener(listener);
        if (!initializing) {
            Log.i(TAG, "error! please call setOnClickListener2!");
        }
    }

    /**
     * 设置点击回调，在Activity销毁时释放
     */
    public void setOnClickListener2(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 开关是否打开
     */
    public boolean isOn() {
        return on;
    }

    @Override
    public void onActivityDestory() {
        // Clears both the framework listener and the outside callback, so the view holds neither
        // after the activity is destroyed.
        setOnClickListener(null);
        clickListener = null;
    }
}
