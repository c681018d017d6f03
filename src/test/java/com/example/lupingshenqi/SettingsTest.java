/*
 * Drives the settings screens through Robolectric. Each test launches the app with StartApp.launch
 * and clicks the main screen's settings entry. It then turns each activity the app asks for into a
 * live one by taking its intent from the shadow application. Each test checks what a choice
 * writes, such as PreferenceHelper keys, a system setting, the clipboard or the stored video path,
 * and what the screen then shows. The helpers keep one order: click, let the main looper run
 * queued work with idle, then read the next started activity or the latest dialog. One test drives
 * IdentifyService's worker looper by hand, and the last calls PinyinData and InputClearHelper
 * directly.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lupingshenqi.activities.settings.AutoStartActivity;
import com.example.lupingshenqi.activities.settings.LocalFileActivity;
import com.example.lupingshenqi.activities.settings.SettingActivity;
import com.example.lupingshenqi.activities.usercenter.UserPermissionActivity;
import com.example.lupingshenqi.jpush.MemberUtils;
import com.example.lupingshenqi.services.DesktopService;
import com.example.lupingshenqi.services.IdentifyService;
import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.ConfigUtils;
import com.example.lupingshenqi.utils.InputClearHelper;
import com.example.lupingshenqi.utils.PinyinData;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.views.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Settings, the storage-folder picker, auto-start and the user permission screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs the tasks due on the main looper, so posted UI updates and click results land before
     * the test reads views or preferences.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the app last started. */
    private static Activity next(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the oldest activity start the test has not read yet, so calling this once per
        // expected screen keeps starts and checks in step.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Checks the app asked for the expected class before building it, so a different screen
        // fails here rather than later in a cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the activity from the app's own intent so its extras reach onCreate; setup moves
        // it through create, start and resume until it is visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static SettingActivity openSettings() throws Exception {
        // Follows the launcher chain to the main screen, where the click only records an intent
        // that next turns into a live SettingActivity.
        StartApp.launch().findViewById(R.id.activity_main_settings).performClick();
        return (SettingActivity) next(SettingActivity.class);
    }

    private static String text(Activity activity, int id) {
        // Reads a view's current text by id; the cast fails if the id belongs to a view that is
        // not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a settings row, then the item at index of the list it opens. */
    private static void choose(Activity activity, int row, int index) {
        activity.findViewById(row).performClick();
        // Takes the list dialog the row click just showed; clickOnItem picks by zero-based index,
        // and idle lets the stored choice and its label update land.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    @Test
    public void settingsScreenStoresEachChoice() throws Exception {
        // Turns the system show_touches flag on before the screen opens, so the touch track switch
        // must start on and the click below must turn it off.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "show_touches", 1);
        SettingActivity settings = openSettings();
        PreferenceHelper prefs = new PreferenceHelper();
        List<String> texts = StartApp.visibleTexts(settings.getWindow().getDecorView());
        assertTrue(texts.contains("设置"));

        settings.findViewById(R.id.switch_record_volumn).performClick();
        // The read defaults to true, so this passes only if the volume switch click actually wrote
        // false.
        assertFalse(prefs.getBoolean("video_volumn_switch", true));

        SwitchButton touches = (SwitchButton) settings.findViewById(R.id.switch_touch_track);
        assertTrue(touches.isOn());
        touches.performClick();
        // Reads the setting back with default 1, so it passes only if the click wrote 0.
        assertEquals(0, Settings.System.getInt(settings.getContentResolver(), "show_touches", 1));

        // Index 2 of the recording method list must store video_cpu2 and change the label shown
        // beside the row.
        choose(settings, R.id.layout_video_method, 2);
        assertEquals("video_cpu2", prefs.getString("video_rec_way", ""));
        assertEquals("CPU录制(兼容)", text(settings, R.id.txt_video_current_method));
        // Index 0 of the clarity list maps to very_clear and the label 高清; below, index 1 of the
        // screenshot list maps to front and the preview label.
        choose(settings, R.id.layout_video_clear, 0);
        assertEquals("very_clear", prefs.getString("video_clear_level", ""));
        assertEquals("高清", text(settings, R.id.txt_video_current_setting));
        choose(settings, R.id.layout_screen, 1);
        assertEquals("front", prefs.getString("screen_popup_method", ""));
        assertEquals("弹出截图预览", text(settings, R.id.txt_screen_current_setting));

        // The member code row copies the shown mark to the clipboard and confirms the copy with a
        // toast.
        String mark = MemberUtils.getMemerMark(settings);
        assertEquals(mark, text(settings, R.id.setting_my_mark));
        settings.findViewById(R.id.activity_setting_member_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mark, clipboard.getText().toString());
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());
        // The storage row shows the path ActivityDataUtils currently holds.
        assertEquals(ActivityDataUtils.getLocalVideoPath(settings), text(settings, R.id.settings_localvideo_path));
    }

    @Test
    public void storageDialogRestoresDefaultOrOpensPicker() throws Exception {
        SettingActivity settings = openSettings();
        String defaultPath = CommonHelper.getDefaultVideoPath(settings);
        // The assert right after shows the row follows the stored path without reopening the
        // screen.
        ActivityDataUtils.setLocalVideoPath(settings, "/tmp/other/");
        assertEquals("/tmp/other/", text(settings, R.id.settings_localvideo_path));

        settings.findViewById(R.id.settings_local_video_change).performClick();
        // The change button shows a dialog naming both the current and the default location.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = StartApp.visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.contains("当前存储位置:/tmp/other/"));
        assertTrue(texts.contains("(默认存储位置:" + defaultPath + ")"));
        // Confirming restores the default path, updates the row and dismisses the dialog.
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals(defaultPath, ActivityDataUtils.getLocalVideoPath(settings));
        assertEquals(defaultPath, text(settings, R.id.settings_localvideo_path));
        assertFalse(dialog.isShowing());

        settings.findViewById(R.id.settings_local_video_change).performClick();
        // The close button of the same dialog instead starts the folder picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close).performClick();
        next(LocalFileActivity.class);
    }

    @Test
    public void folderPickerBrowsesCreatesAndStoresFolders() throws Exception {
        // The canonical form keeps the expected path strings free of symbolic links in the temp
        // location.
        File root = Files.createTempDirectory("picker").toFile().getCanonicalFile();
        // A mix of folders, a hidden folder, a plain file and a non-English folder; the list below
        // keeps only the visible folders, after a parent row, with A sorted before b.
        new File(root, "b").mkdir();
        new File(root, "A").mkdir();
        new File(root, ".hidden").mkdir();
        new File(root, "file.txt").createNewFile();
        new File(root, "视频").mkdir();
        SettingActivity settings = openSettings();
        // Stored with a trailing slash, the form the picker also writes back when it confirms.
        ActivityDataUtils.setLocalVideoPath(settings, root.getPath() + "/");
        settings.findViewById(R.id.settings_local_video_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close).performClick();
        Activity picker = next(LocalFileActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.layout_listview);
        assertEquals(Arrays.asList("..(上一级目录)", "A", "b", "视频"), rows(list));

        // Position 3 is 视频; entering it and confirming is refused with a toast, since only English
        // paths are accepted.
        list.performItemClick(null, 3, 3);
        picker.findViewById(R.id.actvitiy_local_video_path_sure).performClick();
        assertEquals("暂时只支持英文文件目录~", ShadowToast.getTextOfLatestToast());
        // Row 0 goes up from 视频 back to the root, whose list again has four rows.
        list.performItemClick(null, 0, 0);
        assertEquals(4, list.getCount());

        // An empty folder name is refused with a toast, and the list keeps four rows.
        picker.findViewById(R.id.actvitiy_local_video_path_mkdir).performClick();
        Dialog mkdir = ShadowDialog.getLatestDialog();
        mkdir.findViewById(R.id.dialog_sure).performClick();
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getCount());
        picker.findViewById(R.id.actvitiy_local_video_path_mkdir).performClick();
        mkdir = ShadowDialog.getLatestDialog();
        ((EditText) mkdir.findViewById(R.id.dialog_input_directory_name)).setText("file.txt");
        mkdir.findViewById(R.id.dialog_sure).performClick();
        assertEquals("文件夹创建失败", ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getCount());
        picker.findViewById(R.id.actvitiy_local_video_path_mkdir).performClick();
        mkdir = ShadowDialog.getLatestDialog();
        ((EditText) mkdir.findViewById(R.id.dialog_input_directory_name)).setText("clips");
        mkdir.findViewById(R.id.dialog_sure).performClick();
        assertTrue(new File(root, "clips").isDirectory());
        assertTrue(text(picker, R.id.actvitiy_local_video_path).endsWith("/clips"));

        // Confirming stores the folder with a trailing slash and finishes the picker; idle then
        // lets the settings row show the new path.
        picker.findViewById(R.id.actvitiy_local_video_path_sure).performClick();
        assertEquals(root.getPath() + "/clips/", ActivityDataUtils.getLocalVideoPath(picker));
        assertTrue(picker.isFinishing());
        idle();
        assertEquals(root.getPath() + "/clips/", text(settings, R.id.settings_localvideo_path));

        // With the stored path at the root, the parent row has nowhere to go and shows a toast;
        // cancel finishes the picker.
        ActivityDataUtils.setLocalVideoPath(picker, "/");
        settings.findViewById(R.id.settings_local_video_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close).performClick();
        picker = next(LocalFileActivity.class);
        ((ListView) picker.findViewById(R.id.layout_listview)).performItemClick(null, 0, 0);
        assertEquals("当前目录为顶级目录~", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.actvitiy_local_video_path_cancel).performClick();
        assertTrue(picker.isFinishing());
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Renders each row without a recycled view and casts it to a TextView, so this fits
            // only lists whose rows are plain TextViews.
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    @Test
    public void autoStartListsAppsByFirstLetterAndStoresSwitches() throws Exception {
        // Labels mix Latin, Chinese and digits in no order; the list must group them by first
        // letter, with a header on each letter's first row and the digits under # at the end.
        String[] labels = {"Zebra", "百度", "123", "Cat", "阿里", "Dog", "Egg", "Fox", "Go", "Hat", "Ink"};
        for (int i = 0; i < labels.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "pkg.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = labels[i];
            // Each fake package becomes visible to the package manager that the auto start screen
            // queries.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        openSettings().findViewById(R.id.layout_autostart).performClick();
        Activity autoStart = next(AutoStartActivity.class);
        ListView list = (ListView) autoStart.findViewById(R.id.list_game);
        // The adapter is set only after background loading, so the test polls up to 1000 times at
        // 10 ms, idling the main looper each round to run the posted result.
        for (int i = 0; i < 1000 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.txt_game_name)).getText().toString();
            // A row counts as a header when its letter bar is visible, and is then recorded as
            // letter:name.
            boolean header = row.findViewById(R.id.layout_letter).getVisibility() == View.VISIBLE;
            rows.add(header ? ((TextView) row.findViewById(R.id.tv_letter_text)).getText() + ":" + name : name);
        }
        assertEquals(Arrays.asList("A:阿里", "B:百度", "C:Cat", "D:Dog", "E:Egg", "F:Fox", "G:Go", "H:Hat",
                "I:Ink", "Z:Zebra", "#:123"), rows);

        View letters = autoStart.findViewById(R.id.custom_letter_view);
        // The middle of slot index 3 of 27 equal slots, D on a bar running A to Z then #; the list
        // must scroll so Dog at position 3 is first.
        float y = letters.getHeight() * 3.5f / 27;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle();
        assertEquals(3, list.getFirstVisiblePosition());

        // Row 2 is Cat from pkg.app3; its switch click must store that package name under
        // auto_start_apps.
        list.getAdapter().getView(2, null, list).findViewById(R.id.switch_button).performClick();
        assertEquals("pkg.app3", new PreferenceHelper().getString("auto_start_apps", ""));
    }

    @Test
    public void identifyServiceOpensToolsOverAutoStartApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // App start is expected to have asked for IdentifyService; creating it by hand then gives
        // it a worker looper the test can drive.
        assertEquals(IdentifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(IdentifyService.class).create();
        Looper worker = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The newest worker thread: services of earlier tests keep theirs.
            if (looper.getThread().getName().equals("identify")
                    && (worker == null || looper.getThread().getId() > worker.getThread().getId())) worker = looper;
        }
        // Marks pkg.game for auto start and reports it as a foreground process beside the app's
        // own.
        new PreferenceHelper().putString("auto_start_apps", "pkg.game");
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(
                "pkg.game", 1234, new String[]{"pkg.game"});
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(self, game));
        ActivityManager.RunningServiceInfo tools = new ActivityManager.RunningServiceInfo();
        tools.service = new ComponentName(app, DesktopService.class);
        shadowOf(am).setServices(Collections.singletonList(tools));
        // idleFor advances the worker's clock, so its delayed checks run without real waiting;
        // while DesktopService is listed as running, nothing new is started.
        shadowOf(worker).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedService());

        // With no running service listed, the worker starts DesktopService; three more seconds
        // must not stop it while the game stays in front.
        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        shadowOf(worker).idleFor(Duration.ofSeconds(3));
        assertEquals(DesktopService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(worker).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStoppedService());

        // Once the game process is gone, the next checks stop DesktopService.
        shadowOf(am).setProcesses(Collections.singletonList(self));
        shadowOf(worker).idleFor(Duration.ofSeconds(3));
        assertEquals(DesktopService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void userPermissionScreenShowsShippedText() throws Exception {
        openSettings().findViewById(R.id.layout_user_permission).performClick();
        Activity activity = next(UserPermissionActivity.class);
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.contains("用户权限"));
        // The screen text must equal the config value user_permission exactly.
        String permission = ConfigUtils.getValue(activity, "user_permission");
        assertTrue(permission.startsWith("本应用需要以下权限"));
        assertEquals(permission, text(activity, R.id.activity_user_permission));
        // getActivityInfo throws for an activity the manifest does not declare, so this checks the
        // declaration.
        assertEquals(activity.getComponentName().getClassName(),
                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).name);
    }

    @Test
    public void firstLettersAndEnglishPaths() {
        // Leading spaces are skipped, Chinese names map to their pinyin initial, and digits or an
        // empty string fall back to #.
        assertEquals('A', PinyinData.findFirstLetter("apple"));
        assertEquals('Z', PinyinData.findFirstLetter(" Zoo"));
        assertEquals('A', PinyinData.findFirstLetter("阿里"));
        assertEquals('B', PinyinData.findFirstLetter("百度"));
        assertEquals('Z', PinyinData.findFirstLetter("中文"));
        assertEquals('#', PinyinData.findFirstLetter("123"));
        assertEquals('#', PinyinData.findFirstLetter(""));
        // Letters, digits, underscores, hyphens and slashes pass as an English path; a Chinese
        // folder name or null does not.
        assertTrue(InputClearHelper.isEnglishPath("/storage/emulated/0/my_videos-1/"));
        assertFalse(InputClearHelper.isEnglishPath("/sdcard/视频/"));
        assertFalse(InputClearHelper.isEnglishPath(null));
    }
}
