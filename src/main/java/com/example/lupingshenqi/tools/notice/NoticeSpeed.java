package com.example.lupingshenqi.tools.notice;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.RemoteViews;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.tools.SpeedController;

/**
 * Notice for the root-only speed tool; mirrors SpeedController state in the notification views.
 */
public class NoticeSpeed extends NoticeBase implements SpeedController.SpeedListener {
    private SpeedController speedMeter;

    public NoticeSpeed(Context context, Handler handler) {
        super(context, handler);
        this.speedMeter = new SpeedController(context);
        // The starting speed is set before the listener is attached, so its text is pushed by hand
        // just below.
        this.speedMeter.setCurrentSpeed(0.0f);
        this.speedMeter.setListener(this);
        onSpeedValueChanged(String.valueOf(this.speedMeter.getCurrentSpeed()));
    }

    @Override
    protected void bindViews(RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_speed_return, NoticeIntents.getReturnIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_speed_sub, NoticeIntents.getSpeedSubIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_speed_num, NoticeIntents.getSpeedNumIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_speed_add, NoticeIntents.getSpeedAddIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_speed_start, NoticeIntents.getSpeedStartIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_speed_stop, NoticeIntents.getSpeedStopIntent(this.context));
    }

    @Override
    public void onSpeedValueChanged(String value) {
        this.views.setTextViewText(R.id.notice_menu_speed_num, value);
    }

    @Override
    public void onSpeedUpChanged(boolean isSpeedUp) {
        // While running only the stop button is visible; otherwise only start.
        if (isSpeedUp) {
            this.views.setViewVisibility(R.id.notice_menu_speed_stop, 0);
            this.views.setViewVisibility(R.id.notice_menu_speed_start, 8);
            return;
        }
        this.views.setViewVisibility(R.id.notice_menu_speed_stop, 8);
        this.views.setViewVisibility(R.id.notice_menu_speed_start, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notice_speed;
    }

    public void setRunning(boolean running) {
        if (this.speedMeter != null) {
            this.speedMeter.setSpeedUpEnabled(running);
        }
    }

    @Override
    public void release() {
        if (this.speedMeter != null) {
            // The listener is detached first, so disabling speed-up does not write into the views
            // of a released notice.
            this.speedMeter.setListener(null);
            this.speedMeter.setSpeedUpEnabled(false);
        }
        this.speedMeter = null;
    }

    public void refreshDisplay() {
        if (this.speedMeter != null) {
            // Each tap flips the mode, and the number's colour follows the value toggleGradualMode
            // returns.
            if (this.speedMeter.toggleGradualMode()) {
                this.views.setTextColor(R.id.notice_menu_speed_num, Color.rgb(6, 157, 213));
            } else {
                this.views.setTextColor(R.id.notice_menu_speed_num, Color.rgb(231, 231, 231));
            }
            this.speedMeter.applyCurrentSpeed();
        }
    }

    public void resetSpeed() {
        if (this.speedMeter != null) {
            // Bound to the sub button, flag 21; the changed speed is applied at once.
            this.speedMeter.slowDown();
            this.speedMeter.applyCurrentSpeed();
        }
    }

    public void finishSpeed() {
        if (this.speedMeter != null) {
            // Bound to the add button, flag 23; the changed speed is applied at once.
            this.speedMeter.speedUp();
            this.speedMeter.applyCurrentSpeed();
        }
    }
}
