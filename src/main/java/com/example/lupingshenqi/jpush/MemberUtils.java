/*
 * Builds and caches a per-device mark, keeps a membership flag in preferences, and binds a push
 * alias with limited retries. getMemerMark creates the mark once through generateMemberMark,
 * stores it under "member_mark" and reports it through StatisticUtil; later calls return the
 * stored value. setIsMember and getIsMember share the "is_member" preference.
 */
package com.example.lupingshenqi.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.lupingshenqi.application.LuPingShenQiApplication;
import com.example.lupingshenqi.utils.MachineInfoUtil;
import com.example.lupingshenqi.utils.StatisticUtil;
import com.example.lupingshenqi.utils.PreferenceHelper;

import java.util.Set;

public class MemberUtils {
    /**
     * Counts failed alias bindings across all setAlias calls together; it is static and only
     * increased here, so once it reaches 4 no further retries happen.
     */
    public static int mBindCount = 0;

    public static String generateMemberMark(Context mContext) {
        String markString = "";
        // When the IMEI equals this fixed string, the mark joins manufacturer, model, device type,
        // SDK version, Android ID, CPU platform and current IP; otherwise the IMEI alone is the
        // mark. Because the IP is included, getMemerMark keeps the first result so later IP
        // changes do not alter the returned mark.
        if (MachineInfoUtil.getInstance().IMEI.equals("0000000000000000")) {
            markString = MachineInfoUtil.getInstance().MANUFACTURER
                    + MachineInfoUtil.getInstance().MODEL
                    + MachineInfoUtil.getInstance().DEVICE_TYPE
                    + MachineInfoUtil.getInstance().SDK_VERSION
                    + MachineInfoUtil.getInstance().ANDROID_ID
                    + MachineInfoUtil.getInstance().CPU_PLATFORM
                    + MachineInfoUtil.getInstance().getIpAddress(mContext);
        } else {
            markString = MachineInfoUtil.getInstance().IMEI;
        }
        return markString;
    }

    public static boolean getIsMember() {
        return new PreferenceHelper().getBoolean("is_member", false);
    }

    public static String getMemerMark(Context mContext) {
        PreferenceHelper p = new PreferenceHelper();
        // Only an empty stored mark triggers generation and the statistics report, so the report
        // is sent once per stored mark.
        if (TextUtils.isEmpty(p
                .getString("member_mark", ""))) {
            p.putString(
                    "member_mark",
                    generateMemberMark(mContext));
            StatisticUtil.recordGenerateMark(mContext, p
                    .getString("member_mark", ""));
        }
        return p.getString("member_mark", "");
    }

    public static void setAlias(final String alias) {
        JPushInterface.setAlias(LuPingShenQiApplication.getContext(), alias, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String resultAlias, Set<String> tags) {
                // Any non-zero response code counts as a failure; from a counter of 0, failures 1
                // to 3 retry with the same alias and the fourth stops. Each retry starts from the
                // previous callback, so attempts are chained, not parallel.
                if (responseCode != 0) {
                    mBindCount++;
                    if (mBindCount < 4) {
                        setAlias(alias);
                    }
                }
            }
        });
    }

    public static void setIsMember(int setMember) {
        PreferenceHelper p = new PreferenceHelper();
        // Any value other than 1, including the 0 that a missing "setMember" key gives, stores
        // false.
        p.putBoolean("is_member", setMember == 1);
    }
}
