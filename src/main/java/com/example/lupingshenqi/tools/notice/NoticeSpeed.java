/*
 * Speed-screen notification driving a SpeedController. The sub, add and number buttons change the
 * controller's speed or mode and apply it at once, while start and stop turn speed-up on or off
 * through setRunning. The controller reports back through SpeedListener, whose callbacks rewrite
 * the speed text and swap the start and stop buttons in this.views. NoticeMain then returns the
 * refreshed Notification.
 */
package com.example.lupingshenqi.tools.notice;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.tools.SpeedController;

public class NoticeSpeed extends NoticeBase implements SpeedController.SpeedListener {
    private SpeedController speedController;

    public NoticeSpeed(Context context, Handler handler) {
        super(context, handler);
        // Each new instance starts at 0.0. setCurrentSpeed runs before a listener exists, so the
        // first text update is pushed by hand below.
        this.speedController = new SpeedController(context);
        this.speedController.setCurrentSpeed(0.0f);
        this.speedController.setListener(this);
        onSpeedValueChanged(String.valueOf(this.speedController.getCurrentSpeed()));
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
        if (isSpeedUp) {
            this.views.setViewVisibility(R.id.notice_menu_speed_stop, View.VISIBLE);
            this.views.setViewVisibility(R.id.notice_menu_speed_start, View.GONE);
            return;
        }
        this.views.setViewVisibility(R.id.notice_menu_speed_stop, View.GONE);
        this.views.setViewVisibility(R.id.notice_menu_speed_start, View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notice_speed;
    }

    /**
     * Start passes true and stop passes false. This method changes no views itself; the buttons
     * change only in onSpeedUpChanged.
     */
    public void setRunning(boolean running) {
        if (this.speedController != null) {
            this.speedController.setSpeedUpEnabled(running);
        }
    }

    @Override
    public void release() {
        if (this.speedController != null) {
            this.speedController.setListener(null);
            // The listener is removed before speed-up is switched off, so that call cannot reach
            // the views of a released notice.
            this.speedController.setSpeedUpEnabled(false);
        }
        this.speedController = null;
    }

    public void toggleGradualMode() {
        if (this.speedController != null) {
            // The boolean returned by the toggle picks one of two text colours. The speed is then
            // reapplied so the mode takes effect.
            if (this.speedController.toggleGradualMode()) {
                this.views.setTextColor(R.id.notice_menu_speed_num, Color.rgb(6, 157, 213));
            } else {
                this.views.setTextColor(R.id.notice_menu_speed_num, Color.rgb(231, 231, 231));
            }
            this.speedController.applyCurrentSpeed();
        }
    }

    public void slowDown() {
        if (this.speedController != null) {
            this.speedController.slowDown();
            this.speedController.applyCurrentSpeed();
        }
    }

    public void speedUp() {
        if (this.speedController != null) {
            this.speedController.speedUp();
            this.speedController.applyCurrentSpeed();
        }
    }
}
