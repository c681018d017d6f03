/*
 * Turns each DesktopService start into a notification action. updateFlag reads the notice_flag
 * extra, creates the menu, speed or record notice on first use, applies the requested change, and
 * returns the Notification to show, or null when nothing should be posted. The handler loop in
 * handleMessage drives the recording timer by calling NoticeRecord.onCounterTick, which asks the
 * service for flag 33 so the elapsed time is redrawn. closeTools releases the record and speed
 * notices and clears the handler; the menu notice is not released.
 */
package com.example.lupingshenqi.tools.notice;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.tools.ToolsBase;
import com.example.lupingshenqi.utils.HandlerUtils;
import com.example.lupingshenqi.utils.ToastUtils;

public class NoticeMain extends ToolsBase {
    /**
     * The what code of the one-second recording tick; NoticeRecord sends and removes it on this
     * shared handler.
     */
    public static final int MSG_COUNTER = 0;
    private NoticeMenu menuNotice;
    private NoticeRecord recordNotice;
    private NoticeSpeed speedNotice;

    public NoticeMain(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void closeTools() {
        if (this.recordNotice != null) {
            this.recordNotice.release();
            this.recordNotice = null;
        }
        if (this.speedNotice != null) {
            this.speedNotice.release();
            this.speedNotice = null;
        }
        // Both fields are already null here, so a tick that is already being handled skips
        // onCounterTick.
        HandlerUtils.clearCallbacks(this.handler);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Reposts itself on every run, whether or not recordNotice exists, so only removing
            // MSG_COUNTER ends the loop.
            case MSG_COUNTER:
                // Counter tick: repeats every second while recording
                if (this.recordNotice != null) {
                    this.recordNotice.onCounterTick();
                }
                HandlerUtils.sendEmptyMessageDelayed(this.handler, MSG_COUNTER, 1000L);
                return;
            default:
                return;
        }
    }

    @Override
    public Notification updateFlag(Intent intent) {
        NoticeBase notice = null;
        // A missing extra defaults to 1. Going back to the menu turns off the record screen's
        // refresh requests, while its timer keeps counting.
        switch (intent.getIntExtra("notice_flag", 1)) {
            case 1:
                if (this.menuNotice == null) {
                    this.menuNotice = new NoticeMenu(this.context, this.handler);
                }
                if (this.recordNotice != null) {
                    this.recordNotice.setNotifyEnabled(false);
                }
                notice = this.menuNotice;
                break;
            // Clean and the other action-only flags leave notice null, so the method returns null.
            case 10:
                StatusBarHelper.collapseStatusBar(this.context);
                clearMemory();
                break;
            case 20:
                // Without root the method returns null and shows no toast, unlike the record case.
                if (isRoot()) {
                    if (this.speedNotice == null) {
                        this.speedNotice = new NoticeSpeed(this.context, this.handler);
                    }
                    notice = this.speedNotice;
                    break;
                }
                return null;
            // Flags 21 to 23 act only on an existing speed notice; after closeTools has released
            // it they return null.
            case 21:
                if (this.speedNotice != null) {
                    this.speedNotice.slowDown();
                    notice = this.speedNotice;
                    break;
                }
                break;
            case 22:
                if (this.speedNotice != null) {
                    this.speedNotice.toggleGradualMode();
                    notice = this.speedNotice;
                    break;
                }
                break;
            case 23:
                if (this.speedNotice != null) {
                    this.speedNotice.speedUp();
                    notice = this.speedNotice;
                    break;
                }
                break;
            case 24:
                StatusBarHelper.collapseStatusBar(this.context);
                if (this.speedNotice != null) {
                    this.speedNotice.setRunning(true);
                    notice = this.speedNotice;
                    break;
                }
                break;
            case 25:
                StatusBarHelper.collapseStatusBar(this.context);
                if (this.speedNotice != null) {
                    this.speedNotice.setRunning(false);
                    notice = this.speedNotice;
                    break;
                }
                break;
            case 30:
                // A new NoticeRecord is prepared once, on first entry; later entries reuse it and
                // only turn refresh requests back on.
                if (canRecord()) {
                    if (this.recordNotice == null) {
                        this.recordNotice = new NoticeRecord(this.context, this.handler);
                        this.recordNotice.prepare();
                    }
                    if (this.recordNotice != null) {
                        this.recordNotice.setNotifyEnabled(true);
                    }
                    notice = this.recordNotice;
                    break;
                }
                ToastUtils.show(this.handler, this.context, this.context.getString(R.string.toast_only_root_function), Toast.LENGTH_LONG);
                return null;
            case 31:
                StatusBarHelper.collapseStatusBar(this.context);
                if (this.recordNotice != null) {
                    this.recordNotice.startRecord();
                    notice = this.recordNotice;
                    break;
                }
                break;
            case 32:
                StatusBarHelper.collapseStatusBar(this.context);
                if (this.recordNotice != null) {
                    this.recordNotice.stopRecord();
                    notice = this.recordNotice;
                    break;
                }
                break;
            // Requested once a second by NoticeRecord.onCounterTick while notifications are
            // enabled.
            case 33:
                if (this.recordNotice != null) {
                    this.recordNotice.updateTimeText();
                    notice = this.recordNotice;
                    break;
                }
                break;
            case 40:
                StatusBarHelper.collapseStatusBar(this.context);
                // takePic runs 1000 ms later on the handler, after the collapse call above; this
                // case returns null.
                HandlerUtils.postDelayed(this.handler, new Runnable() {
                    @Override
                    public void run() {
                        NoticeMain.this.takePic();
                    }
                }, 1000L);
                break;
            case 50:
                StatusBarHelper.collapseStatusBar(this.context);
                startToolsActivity();
                break;
        }
        // For a given notice the same Notification object comes back on each call, with its
        // contentView carrying every change made above.
        return notice != null ? notice.getNotification() : null;
    }
}
