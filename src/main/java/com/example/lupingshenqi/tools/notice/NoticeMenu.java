/*
 * Top-level notification menu: each of the five buttons in its layout fires a NoticeIntents
 * PendingIntent (home, clean, speed, record, picture), which NoticeMain.updateFlag turns into an
 * action or a screen switch.
 */
package com.example.lupingshenqi.tools.notice;

import android.content.Context;
import android.os.Handler;
import android.widget.RemoteViews;

import com.example.lupingshenqi.R;

public class NoticeMenu extends NoticeBase {
    public NoticeMenu(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void bindViews(RemoteViews remoteViews) {
        // Runs from the NoticeBase constructor, where this.context is already set.
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_home, NoticeIntents.getHomeIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_clean, NoticeIntents.getCleanIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_speed, NoticeIntents.getSpeedIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_record, NoticeIntents.getRecordIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notice_menu_pic, NoticeIntents.getPicIntent(this.context));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notice_menu;
    }
}
