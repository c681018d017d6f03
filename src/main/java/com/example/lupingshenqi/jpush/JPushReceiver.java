/*
 * Handles JPush custom messages. Any other broadcast action is ignored, and the message extra is
 * parsed as JSON and dispatched on its "type" field. Type 1 is saved to preferences and passed to
 * UpdateObserver. Type 3 changes member status and posts a notification, but only when the
 * message's user mark matches this device's. Any exception during parsing or handling is caught
 * and printed, so a malformed message is dropped.
 */
package com.example.lupingshenqi.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.lupingshenqi.observer.UpdateObserver;
import com.example.lupingshenqi.utils.Constants;
import com.example.lupingshenqi.utils.NotificationIdUtil;
import com.example.lupingshenqi.utils.PreferenceHelper;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送的自定义消息：消息体是 JSON，其 "type" 决定交给哪个 JPushMessage 类：
 * 1 更新(UpdateMessage)，2 游戏更新(GameUpdate)，3 会员(MemberMessage)
 */
public class JPushReceiver extends BroadcastReceiver {
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_MEMBER = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            // optInt gives 0 when "type" is missing or not a number, which falls through to
            // default.
            switch (obj.optInt("type")) {
                case TYPE_UPDATE:
                    // 先存起来，主页面在时弹框并清掉，不在时下次进入再弹
                    new PreferenceHelper().putString(Constants.UPDATE_MESSAGE, obj.toString());
                    UpdateObserver.getInstance().notifyUpdate(new JPushMessage.UpdateMessage(obj));
                    break;
                case TYPE_MEMBER:
                    JPushMessage.MemberMessage member = new JPushMessage.MemberMessage(obj);
                    // A null userMark throws here, and the catch below drops the message.
                    if (member.userMark.equals(MemberUtils.getMemerMark(context))) {
                        MemberUtils.setIsMember(member.setMember);
                        NotificationIdUtil.noticeJPushMessage(context, member.title, member.des,
                                NotificationIdUtil.getJPushNotifyId(member.id));
                    }
                    break;
                default:
                    // 2 是游戏更新(GameUpdate)，应用里没有用到它的地方
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
