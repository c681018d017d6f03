/*
 * Holds shared preference keys, their allowed values and fixed settings, grouped by feature: first
 * use, membership, video quality and recording, the floating tool, dubbing files, popup style,
 * notifications, login scopes and output file type. Changing a key string makes values already
 * saved under the old key unreadable.
 */
package com.example.lupingshenqi.utils;

public class Constants {

    /**
     * Renaming this string makes every install read the flag as unset again, because the old entry
     * is no longer looked up.
     */
    public static final String IS_FIRST_USED = "is_first_used_1_2";

    public static final String RS43 = "rs43";
    public static final String RS444 = "rs444";
    public static final String RS442 = "rs442";

    public static final String HAS_SHOW_360 = "has_show_360";

    public static final String IS_MEMBER = "is_member";

    public static final String MEMBER_MARK = "member_mark";

    public static final String UPDATE_MESSAGE = "update_msg";

    public static final String IS_ALERT_INSTALL = "is_alert_install";

    public static final int BARRAGE_SIZE = 20;

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * VIDEO_CLEAR_LEVEL is the key, and the three constants after it are the values it may hold.
     */
    public static final String VIDEO_CLEAR_LEVEL = "video_clear_level";
    public static final String VIDEO_LEVEL_CLEAR = "clear";
    public static final String VIDEO_LEVEL_VERY_CLEAR = "very_clear";
    public static final String VIDEO_LEVEL_NORMAL = "normal";

    public static final String DIRECT_SERVICE = "direct_service";
    public static final String VIDEO_VOLUMN_SWITCH = "video_volumn_switch";
    public static final String VIDEO_REC_WAY = "video_rec_way";
    public static final String HAS_RECORD_SDK_VERSION = "has_record_sdk_version";

    public static final String VIDEO_CPU = "video_cpu";
    public static final String VIDEO_CPU2 = "video_cpu2";
    public static final String VIDEO_GPU = "video_gpu";
    public static final String VIDEO_GPU_2 = "video_gpu_2";
    public static final String VIDEO_CONFIG_CURRENT_SYS = "video_config_current_sys";

    /*****************************FloatingCiew************************************/
    public static final String FLOAT_SETTING = "float_setting";
    public static final String TOOL_POSITION = "tool_position";
    public static final String AUTO_START_APPS = "auto_start_apps";


    public static final String DUB_VIDEO_VOICE = "dub_video_voice";         // 配音文件名字
    public static final String DUB_FILE_MD5 = "dub_file_md5";         // 配音文件MD5
    public static final String GAME_DATA_LOCAL = "game_data_local";
    public static final String DUB_FILE_NAME = "libsuplayer.so";
    public static final String EMOJI_TXT = "emoji.txt";

    /*后台弹屏样式*/
    public static final String SCREEN_POPUP_METHOD = "screen_popup_method";
    /**
     * FRONT and BACK are the two values for the SCREEN_POPUP_METHOD key.
     */
    public static final String SCREEN_POPUP_FRONT = "front";
    public static final String SCREEN_POPUP_BACK = "back";


    /**
     * These small ids sit far below the 9999998 and 100000000+ ids built in NotificationIdUtil, so
     * they do not overlap with those ranges for non-negative offsets.
     */
    public static final int NOTIFICATION_ID_FOREGROUND = 1;
    public static final int NOTIFICATION_ID_UPDATE = 2;
    public static final int NOTIFICATION_ID_SCREENSHOT = 3;

    public static final String IS_FIRST_CLICKED = "is_first_clicked";

    public static final String SCOPE = "all";
    /**
     * Comma-separated permission list built from pieces. Every piece except the last ends with a
     * comma, so keep that pattern when adding a scope.
     */
    public static final String WEIBO_SCOPE = "email,direct_messages_read,"
            + "direct_messages_write," + "friendships_groups_read,"
            + "friendships_groups_write," + "statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    public static final String SinaWeibo = "sina";
    public static final String QQ = "qq";

    /**
     * Includes the leading dot, so it can be appended directly to a base file name.
     */
    public static final String TYPE_MP4 = ".mp4";

    public static final String WILL_PROMPT_ROOT_PER = "will_prompt_root_permission";
    public static final int TIME = 1000;
    public static final int SIZE = 10;
    public static final int REQURY = 1;
}
