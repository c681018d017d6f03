/*
 * Event names for usage counting, one string per counted action; the Chinese comment above each
 * one names the action.
 */
package com.example.lupingshenqi.utils;

public class CountConstants {
    //打开工具
    public static final String OPEN_TOOL = "open_tool";
    //录屏列表
    public static final String MY_VIDEO = "my_video";
    //截屏列表
    public static final String MY_SCREEN_SHOOT = "my_screen_shoot";
    //使用教程
    public static final String USING_TEACH = "using_teach";
    //通知栏显示次数
    public static final String NOTIFICATION_SHOW = "notification";
    //悬浮窗点击
    public static final String FLOATING_CLICK = "floating";
    //设置页点击
    public static final String SETTING_CLICK = "setting_click";
}
