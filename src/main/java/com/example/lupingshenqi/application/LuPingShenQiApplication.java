/*
 * Application class that loads the "jni" native library when the class loads and keeps the
 * application context and a Handler in static fields for global access. At start it sets a push
 * alias from the member mark, starts IdentifyService, pauses interrupted downloads in the database
 * and turns off activity duration tracking in analytics.
 */
package com.example.lupingshenqi.application;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.example.lupingshenqi.db.DownloadGameDao;
import com.example.lupingshenqi.jpush.MemberUtils;
import com.example.lupingshenqi.services.IdentifyService;
import com.umeng.analytics.MobclickAgent;

import org.litepal.LitePalApplication;

public class LuPingShenQiApplication extends LitePalApplication {
    private static Context context;
    public static Handler getHandler() {
        return handler;
    }

    private static Handler handler;
    public static Context getContext() {
        return context;
    }

    static {
        System.loadLibrary("jni");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        context = getApplicationContext();
        //设置别名
        MemberUtils.setAlias(MemberUtils.getMemerMark(context));
        startService(new Intent(this, IdentifyService.class));
        //重置数据库中的下载状态
        DownloadGameDao.pauseInterruptedDownloads();
        // Created on the main thread during onCreate; getHandler returns null for any caller that
        // runs before this line.
        handler = new Handler();
        //关闭统计Acticity 加载的耗时
        MobclickAgent.openActivityDurationTrack(false);
    }
}
