/*
 * Checks under Robolectric that launching the app ends on the main activity with its tool and mode
 * entries showing, and that the welcome screen ignores the back key.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.example.lupingshenqi.activities.MainActivity;
import com.example.lupingshenqi.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app starts from the launcher: welcome screen, then the main tools screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesTheToolsPage() throws Exception {
        Activity main = StartApp.launch();
        assertTrue(main instanceof MainActivity);
        // Collects the texts visible in the window, so the checks below look for the open-tools
        // string, both mode labels and the three shortcut labels.
        List<String> texts = StartApp.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.text_open_tools)));
        assertTrue(texts.contains("悬浮窗模式") && texts.contains("通知栏模式"));
        assertTrue(texts.contains("我的视频") && texts.contains("我的截图") && texts.contains("使用教程"));
    }

    @Test
    public void backKeyOnTheWelcomeScreenDoesNothing() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        // The back press must return false and must leave the activity unfinished.
        assertFalse(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(welcome.isFinishing());
    }
}
