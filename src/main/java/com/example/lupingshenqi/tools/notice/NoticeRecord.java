/*
 * Record-screen notification wrapping a ScreenRecorder. Button taps reach startRecord and
 * stopRecord through NoticeMain. The recorder reports back through the RecordListener callbacks,
 * which swap the start and stop buttons and start or stop the MSG_COUNTER loop on the shared
 * handler. Each tick adds one to the recorder's elapsed seconds and, while notifyEnabled is set,
 * asks DesktopService for flag 33 so updateTimeText redraws mm:ss. NoticeMain calls prepare once,
 * right after construction.
 */
package com.example.lupingshenqi.tools.notice;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.tools.ScreenRecorder;
import com.example.lupingshenqi.utils.ActivityNavigator;
import com.example.lupingshenqi.utils.HandlerUtils;

public class NoticeRecord extends NoticeBase implements ScreenRecorder.RecordListener {
    /**
     * NoticeMain clears this while the menu is shown and sets it again on entering the record
     * screen.
     */
    private boolean notifyEnabled = true;
    private ScreenRecorder recorder;

    public NoticeRecord(Context context, Handler handler) {
        super(context, handler);
        // Created after super, so the recorder is still null while bindViews runs; the null checks
        // below also cover the time after release.
        this.recorder = new ScreenRecorder(this.context, this.handler);
        this.recorder.setListener(this);
    }

    private long getRecordSeconds() {
        return this.recorder != null ? this.recorder.getElapsedSeconds() : 0;
    }

    @Override
    protected void bindViews(RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_record_return, NoticeIntents.getReturnIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_start_record, NoticeIntents.getRecordStartIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_stop_record, NoticeIntents.getRecordStopIntent(this.context));
    }

    public void setNotifyEnabled(boolean enabled) {
        this.notifyEnabled = enabled;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notice_record;
    }

    @Override
    public void release() {
        // Only a recording in progress is stopped. The listener is removed first so that
        // stopRecordResult does not touch the views or post flag 1 afterwards.
        if (this.recorder != null && this.recorder.isRecordingNow()) {
            this.recorder.setListener(null);
            this.recorder.stopRecord();
        }
        this.recorder = null;
    }

    public void prepare() {
        if (this.recorder != null) {
            this.recorder.initRecorder();
        }
    }

    public void startRecord() {
        // Guarded by isRecordingNow, and ScreenRecorder ignores a start while one is pending, so
        // repeated taps never start or stop twice.
        if (this.recorder != null && !this.recorder.isRecordingNow()) {
            this.recorder.startRecord();
        }
    }

    public void stopRecord() {
        if (this.recorder != null && this.recorder.isRecordingNow()) {
            this.recorder.stopRecord();
        }
    }

    public void onCounterTick() {
        if (this.recorder != null) {
            this.recorder.incrementElapsed();
        }
        if (this.notifyEnabled) {
            // Ask the service to refresh the time shown in the notification
            ActivityNavigator.startDesktopService(this.context, 33);
        }
    }

    public void updateTimeText() {
        // Example: 125 seconds gives 125/60 = 2 and 125%60 = 5, shown as 02:05. Minutes are not
        // wrapped, so 3600 seconds shows 60:00.
        this.views.setTextViewText(R.id.notice_menu_record_time, String.format("%02d:%02d", getRecordSeconds() / 60, getRecordSeconds() % 60));
    }

    public void updateButtons() {
        if (this.recorder != null) {
            if (this.recorder.isRecordingNow()) {
                // Exactly one of start and stop shows. Without a recorder the views stay as they are.
                this.views.setViewVisibility(R.id.notice_menu_start_record, View.GONE);
                this.views.setViewVisibility(R.id.notice_menu_stop_record, View.VISIBLE);
                return;
            }
            this.views.setViewVisibility(R.id.notice_menu_start_record, View.VISIBLE);
            this.views.setViewVisibility(R.id.notice_menu_stop_record, View.GONE);
        }
    }

    @Override
    public void onPreStartRecord() {
    }

    @Override
    public void startRecordResult(boolean isSuccess) {
        updateButtons();
        // On success the first tick is sent at once, so the first increment happens immediately;
        // NoticeMain then reposts it each second. On failure any pending tick is removed.
        if (isSuccess) {
            HandlerUtils.sendEmptyMessage(this.handler, NoticeMain.MSG_COUNTER);
        } else {
            HandlerUtils.removeMessages(this.handler, NoticeMain.MSG_COUNTER);
        }
    }

    @Override
    public void stopRecordResult(boolean isSuccess) {
        updateButtons();
        // Stops the tick loop, draws the final time, then starts the service with flag 1 to switch
        // back to the menu, which also turns off refresh requests.
        HandlerUtils.removeMessages(this.handler, NoticeMain.MSG_COUNTER);
        updateTimeText();
        ActivityNavigator.startDesktopService(this.context, 1);
    }
}
