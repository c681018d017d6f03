/*
 * Builds the PendingIntents that notification buttons fire: each one starts DesktopService with an
 * int extra "notice_flag", and NoticeMain.updateFlag switches on that extra to pick an action.
 * Flags are grouped by screen: 1 returns to the menu, 10 cleans, 20 to 25 drive the speed screen,
 * 30 to 32 the record screen, 40 takes a picture and 50 opens the tools activity.
 */
package com.example.lupingshenqi.tools.notice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.example.lupingshenqi.services.DesktopService;

public class NoticeIntents {
    /**
     * Flag 1 is also the default that updateFlag uses when the extra is missing, so a plain
     * service start shows the menu.
     */
    public static PendingIntent getReturnIntent(Context mContext) {
        return buildIntent(mContext, 1);
    }

    /**
     * A changed flag value must match its case in NoticeMain.updateFlag. Flag 33 has no
     * PendingIntent here; NoticeRecord sends it through ActivityNavigator.
     */
    private static PendingIntent buildIntent(Context mContext, int flag) {
        Intent intent = new Intent(mContext, DesktopService.class);
        intent.putExtra("notice_flag", flag);
        // The flag doubles as request code, since intents that differ only in extras would
        // otherwise share one PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras.
        return PendingIntent.getService(mContext, flag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getCleanIntent(Context mContext) {
        return buildIntent(mContext, 10);
    }

    public static PendingIntent getSpeedIntent(Context mContext) {
        return buildIntent(mContext, 20);
    }

    public static PendingIntent getSpeedSubIntent(Context mContext) {
        return buildIntent(mContext, 21);
    }

    public static PendingIntent getSpeedNumIntent(Context mContext) {
        return buildIntent(mContext, 22);
    }

    public static PendingIntent getSpeedAddIntent(Context mContext) {
        return buildIntent(mContext, 23);
    }

    public static PendingIntent getSpeedStartIntent(Context mContext) {
        return buildIntent(mContext, 24);
    }

    public static PendingIntent getSpeedStopIntent(Context mContext) {
        return buildIntent(mContext, 25);
    }

    public static PendingIntent getRecordIntent(Context mContext) {
        return buildIntent(mContext, 30);
    }

    public static PendingIntent getRecordStartIntent(Context mContext) {
        return buildIntent(mContext, 31);
    }

    public static PendingIntent getRecordStopIntent(Context mContext) {
        return buildIntent(mContext, 32);
    }

    public static PendingIntent getPicIntent(Context mContext) {
        return buildIntent(mContext, 40);
    }

    public static PendingIntent getHomeIntent(Context mContext) {
        return buildIntent(mContext, 50);
    }
}
