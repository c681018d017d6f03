/*
 * Inflates a RemoteViews from the subclass layout, lets the subclass run onInit and wire its
 * button intents in bindViews, then wraps the views in a Notification that the service can post.
 * Subclasses later change this.views in place, and callers fetch getNotification again to show the
 * result.
 */
package com.example.lupingshenqi.tools.notice;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.example.lupingshenqi.R;

public abstract class NoticeBase {
    protected Context context;
    protected Notification notification;
    protected Handler handler;
    protected RemoteViews views;

    protected abstract void bindViews(RemoteViews remoteViews);

    protected abstract int getLayoutId();

    public NoticeBase(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // getLayoutId and bindViews run here, before the subclass constructor body and field
        // initializers, so overrides can use only the fields set above and not fields of their own
        // class.
        this.views = new RemoteViews(context.getPackageName(), getLayoutId());
        onInit();
        bindViews(this.views);
        this.notification = new NotificationCompat.Builder(context).build();
        this.notification.contentView = this.views;
        this.notification.icon = R.mipmap.icon;
    }

    protected void onInit() {
    }

    public Notification getNotification() {
        return this.notification;
    }

    protected void release() {
        this.notification = null;
        this.context = null;
        this.handler = null;
        this.views = null;
    }
}
