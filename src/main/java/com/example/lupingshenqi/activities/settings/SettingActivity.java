/*
 * Settings screen that loads stored preferences into switches and summary labels and writes each
 * user choice back through the same PreferenceHelper. initViews sets up every row. The volume
 * switch and three lazily built choice dialogs each store a key and update their label in the same
 * click. The touch-track switch reads and writes a system setting whose name is fetched by
 * reflection. A row copies the member code to the clipboard. A listener on the "local_file"
 * preference store keeps the video path label current, and clearContentView undoes all of this
 * before the base class clears.
 */
package com.example.lupingshenqi.activities.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.base.BaseTitleActivity;
import com.example.lupingshenqi.activities.usercenter.UserPermissionActivity;
import com.example.lupingshenqi.dialog.UpdateVideoPathDialog;
import com.example.lupingshenqi.jpush.MemberUtils;
import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.ActivityNavigator;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.ReflectUtils;
import com.example.lupingshenqi.utils.ToastUtils;
import com.example.lupingshenqi.views.SwitchButton;

public class SettingActivity extends BaseTitleActivity implements OnSharedPreferenceChangeListener {

    private PreferenceHelper preferences;
    private SwitchButton recordVolumnSwitch;
    private SwitchButton touchTrackSwitch;
    private View autoStartLayout, videoClearLayout, screenLayout, videoMethodLayout;
    private TextView videoSettingText, screenSettingText, videoMethodText;
    private Dialog clearDialog, methodDialog, screenDialog;
    
    private TextView markText;//会员识别码 Member identification code
    private View memberCodeLayout;
    
    /**
     * Written in initViews and again by onSharedPreferenceChanged whenever the "local_video" key
     * changes.
     */
    private TextView localVideoPathText;
    
	@Override
	public String setPagerName() {
		return "设置界面";
	}

    @Override
    protected void clearContentView() {
        // Uses the same store name as the registration in initViews; a different name would leave
        // this activity registered as a listener after it is cleared.
        ActivityDataUtils.unregisterOnSharedPreferenceChangeListener(this, "local_file", this);
        if (recordVolumnSwitch != null) {
            recordVolumnSwitch.setOnClickListener(null);
            recordVolumnSwitch.setOnClickListener2(null);
            recordVolumnSwitch = null;
        }
        if (touchTrackSwitch != null) {
            touchTrackSwitch.setOnClickListener(null);
            touchTrackSwitch.setOnClickListener2(null);
            touchTrackSwitch = null;
        }
        autoStartLayout = null;
        videoClearLayout = null;
        screenLayout = null;
        videoMethodLayout = null;
        videoSettingText = null;
        screenSettingText = null;
        videoMethodText = null;
        // Each dialog is built only on its row's first tap, so it may still be null here;
        // dismissing a showing dialog keeps its window from outliving the activity.
        if (clearDialog != null) {
            clearDialog.dismiss();
            clearDialog = null;
        }
        if (methodDialog != null) {
            methodDialog.dismiss();
            methodDialog = null;
        }
        if (screenDialog != null) {
            screenDialog.dismiss();
            screenDialog = null;
        }
        dismissPathDialog();
        preferences = null;
        // The base class clears last, after this screen has released its own listeners and
        // dialogs.
        super.clearContentView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.settings;
    }

    @Override
    protected void onTitleBarReady() {
        setTitle(R.string.text_setting);
    }

    @Override
    protected void initViews() {
        // Must exist before any read below and before any click handler writes through it.
        preferences = new PreferenceHelper();

        recordVolumnSwitch = (SwitchButton) findViewById(R.id.switch_record_volumn);
        touchTrackSwitch = (SwitchButton) findViewById(R.id.switch_touch_track);
        
        videoSettingText = (TextView) findViewById(R.id.txt_video_current_setting);
        screenSettingText = (TextView) findViewById(R.id.txt_screen_current_setting);
        videoMethodText = (TextView) findViewById(R.id.txt_video_current_method);
        autoStartLayout = findViewById(R.id.layout_autostart);
        videoClearLayout = findViewById(R.id.layout_video_clear);
        videoMethodLayout = findViewById(R.id.layout_video_method);
        screenLayout = findViewById(R.id.layout_screen);
        
        // 会员识别码 Member identification code
        markText = (TextView)findViewById(R.id.setting_my_mark);
        memberCodeLayout = findViewById(R.id.activity_setting_member_code);
        // Copies the same value markText displays, both taken from MemberUtils.getMemerMark.
        memberCodeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
        		cmb.setText(MemberUtils.getMemerMark(SettingActivity.this));
        		ToastUtils.show(SettingActivity.this, "复制成功!");
			}
        });

        // Defaults to on when the key has never been stored; the click handler stores whatever
        // isOn() reports at click time.
        recordVolumnSwitch.setOnAndOff(preferences.getBoolean("video_volumn_switch", true));
        recordVolumnSwitch.setOnClickListener2(new OnClickListener() {

            @Override
            public void onClick(View v) {
                preferences.putBoolean("video_volumn_switch", recordVolumnSwitch.isOn());
            }
        });
        
        markText.setText(MemberUtils.getMemerMark(this));
        // The setting name is read by reflection from Settings.System; any failure is swallowed
        // and the switch keeps its default state.
        try {
            String SHOW_TOUCHES = ReflectUtils.getStaticField(Settings.System.class.getName(), "SHOW_TOUCHES").toString();
            // A missing setting reads as 0 and shows as off; only the value 1 shows as on.
            int isShow = Settings.System.getInt(getContentResolver(), SHOW_TOUCHES, 0);
            touchTrackSwitch.setOnAndOff(isShow == 1);
        } catch (Exception e) {
        }
        touchTrackSwitch.setOnClickListener2(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String SHOW_TOUCHES = ReflectUtils.getStaticField(Settings.System.class.getName(), "SHOW_TOUCHES")
                            .toString();
                    // Writes the new switch state back to system settings; if the write throws,
                    // the switch turns back to the state the system value still has.
                    Settings.System.putInt(getContentResolver(), SHOW_TOUCHES, touchTrackSwitch.isOn() ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    touchTrackSwitch.setOnAndOff(!touchTrackSwitch.isOn());
                }
            }
        });

        autoStartLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AutoStartActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.layout_user_permission).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, UserPermissionActivity.class);
                startActivity(intent);
            }
        });

        String videoMethod;
        // The API level only chooses the default when no value is stored: level 18 or above gives
        // "video_gpu", below gives "video_cpu".
        if (Build.VERSION.SDK_INT >= 18) {
            videoMethod = preferences.getString("video_rec_way", "video_gpu");
        } else
            videoMethod = preferences.getString("video_rec_way", "video_cpu");

        // A non-empty rsName changes the GPU label to text_video_record_gpu_1; the dialog below
        // repeats the same check to choose its item array.
        final String rsName = CommonHelper.getRsName(this);
        if (videoMethod.equals("video_cpu2")) {
            videoMethodText.setText(R.string.text_video_record_cpu2);
        } else if (videoMethod.equals("video_cpu")) {
            videoMethodText.setText(R.string.text_video_record_cpu);
        } else if (videoMethod.equals("video_gpu_2")) {
            videoMethodText.setText(R.string.text_video_record_gpu_2);
        } else {
            if (!TextUtils.isEmpty(rsName))
                videoMethodText.setText(R.string.text_video_record_gpu_1);
            else
                videoMethodText.setText(R.string.text_video_record_gpu);
        }
        videoMethodLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Built once, so the item array and itemCount are fixed at the first tap and
                // reused on every later tap.
                if (methodDialog == null) {
                    int resId;
                    if (!TextUtils.isEmpty(CommonHelper.getRsName(SettingActivity.this)))
                        resId = R.array.hardware_acceleration_2;
                    else
                        resId = R.array.hardware_acceleration;

                    final String[] items = getResources().getStringArray(resId);
                    // The handler reads itemCount as the layout: 3 items map to gpu, cpu, cpu2 and
                    // 4 items to gpu, gpu_2, cpu, cpu2. For example, with 4 items which=2 stores
                    // "video_cpu", while with 3 items which=2 reaches the final else and stores
                    // "video_cpu2".
                    final int itemCount = items.length;
                    methodDialog = new AlertDialog.Builder(SettingActivity.this).setItems(items,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        preferences.putString("video_rec_way", "video_gpu");
                                        // Three items means the array without the gpu_2 entry, so
                                        // the plain GPU label is shown; any other count shows the
                                        // _1 variant.
                                        if (itemCount == 3)
                                            videoMethodText.setText(R.string.text_video_record_gpu);
                                        else
                                            videoMethodText.setText(R.string.text_video_record_gpu_1);
                                    } else if (itemCount == 4 && which == 1) {
                                        preferences.putString("video_rec_way", "video_gpu_2");
                                        videoMethodText.setText(R.string.text_video_record_gpu_2);
                                    } else if ((itemCount == 3 && which == 1) || (itemCount == 4 && which == 2)) {
                                        preferences.putString("video_rec_way", "video_cpu");
                                        videoMethodText.setText(R.string.text_video_record_cpu);
                                    } else {
                                        preferences.putString("video_rec_way", "video_cpu2");
                                        videoMethodText.setText(R.string.text_video_record_cpu2);
                                    }
                                }
                            }).create();
                }
                methodDialog.show();
            }
        });

        // Defaults to "clear"; any other unmatched value, such as "very_clear", shows
        // text_choice_hd.
        String value = preferences.getString("video_clear_level", "clear");
        if (value.equals("clear")) {
            videoSettingText.setText(R.string.text_choice_video_level_clear);
        } else if (value.equals("normal")) {
            videoSettingText.setText(R.string.text_choice_video_level_normal);
        } else {
            videoSettingText.setText(R.string.text_choice_hd);
        }
        videoClearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clearDialog == null) {
                    clearDialog = new AlertDialog.Builder(SettingActivity.this).setItems(
                            getResources().getStringArray(R.array.sharpness_setting),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Index 0 stores "very_clear", not "clear"; an index above 2
                                    // stores and shows nothing.
                                    if (which == 0) {
                                        preferences.putString("video_clear_level", "very_clear");
                                        videoSettingText.setText(R.string.text_choice_hd);
                                    } else if (which == 1) {
                                        preferences.putString("video_clear_level", "clear");
                                        videoSettingText.setText(R.string.text_choice_video_level_clear);
                                    } else if (which == 2) {
                                        preferences.putString("video_clear_level", "normal");
                                        videoSettingText.setText(R.string.text_choice_video_level_normal);
                                    }
                                }
                            }).create();
                }
                clearDialog.show();
            }
        });

        // Defaults to "back"; any other stored value shows the dialog label. The handler writes
        // "back" only for index 0 and "front" for every other index.
        if (preferences.getString("screen_popup_method", "back").equals("back")) {
            screenSettingText.setText(R.string.text_choice_background_notification_display);
        } else {
            screenSettingText.setText(R.string.text_choice_show_screenshot_dialog);
        }
        screenLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (screenDialog == null) {
                    screenDialog = new AlertDialog.Builder(SettingActivity.this).setItems(
                            getResources().getStringArray(R.array.screenshot_display_mode),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        preferences.putString("screen_popup_method", "back");
                                        screenSettingText.setText(R.string.text_choice_background_notification_display);
                                    } else {
                                        preferences.putString("screen_popup_method", "front");
                                        screenSettingText.setText(R.string.text_choice_show_screenshot_dialog);
                                    }
                                }
                            }).create();
                }
                screenDialog.show();
            }
        });
        
        // Registered before the path is read, so later writes to the "local_file" store reach
        // onSharedPreferenceChanged; only the "local_video" key updates the label.
        ActivityDataUtils.registerOnSharedPreferenceChangeListener(this, "local_file", this);
		localVideoPathText = (TextView)findViewById(R.id.settings_localvideo_path);
		String localPath = ActivityDataUtils.getLocalVideoPath(this);
		localVideoPathText.setText(localPath);

		findViewById(R.id.settings_local_video_change).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPathDialog();
			}
		});
    }
    
  //store select dialog
    private UpdateVideoPathDialog pathDialog;

    /**
     * Clearing the reference after dismissing lets both showPathDialog and clearContentView call
     * this whether or not a dialog was ever opened.
     */
    private void dismissPathDialog() {
        if (pathDialog != null) {
            pathDialog.dismiss();
            pathDialog = null;
        }
    }

    private void showPathDialog() {
        // Replaces any dialog still open, so at most one path dialog exists.
        dismissPathDialog();
        pathDialog = new UpdateVideoPathDialog(this, new UpdateVideoPathDialog.StoragePathListener() {

            @Override
            public void onCustomPath() {
            	// Opens the file browser; the label changes only when the "local_video" key
            	// changes in the listened store.
            	ActivityNavigator.openLocalFiles(SettingActivity.this);
            }
        });
        pathDialog.show();
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Putting the constant first keeps a null key from throwing; other keys in the store are
		// ignored.
		if("local_video".equals(key )){
			String localPath = ActivityDataUtils.getLocalVideoPath(this);
			localVideoPathText.setText(localPath);
		}
	}

}
