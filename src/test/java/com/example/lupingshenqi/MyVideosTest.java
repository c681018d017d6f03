/*
 * Checks the My Videos screen against real files written to the local video folder: only .mp4
 * files are listed, newest first, each row named without its extension and shown with a formatted
 * size. The screen is opened from the main screen's video button, built from the intent that click
 * produced, and its rows are read back after the main looper idles. A tap on a row reveals that
 * row's menu, whose play, share and delete buttons are followed to the intents they start and the
 * delete dialog they open. Back first folds an open menu and only finishes the screen when none is
 * open.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lupingshenqi.activities.usercenter.MyVideosActivity;
import com.example.lupingshenqi.dialog.DeleteFileDialog;
import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.CommonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My Videos: the local video folder's .mp4 files, their menu, delete and back. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes size zero bytes and then sets the modified time, which the list uses to order its
     * files.
     */
    private static File file(File dir, String name, int size, long modified) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        file.setLastModified(modified);
        return file;
    }

    /**
     * Reads each laid-out row as "name size", so only rows the ListView has created are seen.
     */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) row.findViewById(R.id.fragment_local_video_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.fragment_local_video_item_size)).getText());
        }
        return texts;
    }

    @Test
    public void myVideosListsPlaysSharesDeletesAndGoesBack() throws Exception {
        File dir = new File(ActivityDataUtils.getLocalVideoPath(app));
        dir.mkdirs();
        // Modified times of 1000000 and 3000000 make new.mp4 the newer of the two videos;
        // notes.txt is newer still but is not a video.
        File old = file(dir, "old.mp4", 100, 1000000L);
        File recent = file(dir, "new.mp4", 2048, 3000000L);
        file(dir, "notes.txt", 10, 4000000L);
        StartApp.launch().findViewById(R.id.activity_main_video).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The activity is built from the intent the video button asked for, so any extras it
        // carries reach the screen.
        Activity screen = Robolectric.buildActivity(MyVideosActivity.class, intent).setup().get();
        // The list is filled after the main looper runs, so rows are read only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.fragment_local_video_list);
        // 100 bytes is expected to print as 100B, while 2048 bytes is compared with
        // CommonHelper.formatSize rather than a fixed string.
        assertEquals(Arrays.asList("new " + CommonHelper.formatSize(2048), "old 100B"), rows(list));

        View row = list.getChildAt(0);
        View menu = row.findViewById(R.id.fragment_local_video_item_menu_layout);
        row.findViewById(R.id.fragment_local_video_item_content_layout).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        row.findViewById(R.id.fragment_local_video_item_play).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(recent), play.getData());
        assertEquals("video/mp4", play.getType());
        row.findViewById(R.id.fragment_local_video_item_share).performClick();
        // Sharing goes through a chooser, so the send intent is the chooser's EXTRA_INTENT and
        // carries the file as EXTRA_STREAM.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(recent), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The first back only folds the open menu and leaves the screen running.
        screen.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(screen.isFinishing());

        row.findViewById(R.id.fragment_local_video_item_content_layout).performClick();
        row.findViewById(R.id.fragment_local_video_item_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeleteFileDialog && dialog.isShowing());
        // The dialog names the file with its extension, unlike the list row.
        assertEquals("new.mp4", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        assertTrue(recent.exists());
        dialog.findViewById(R.id.dialog_sure).performClick();
        // The file is removed and the list reloaded only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(recent.exists());
        assertEquals(Arrays.asList("old 100B"), rows(list));

        // The delete button is pressed directly on the remaining row without opening its menu
        // first.
        list.getChildAt(0).findViewById(R.id.fragment_local_video_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(old.exists());
        assertEquals(0, list.getChildCount());
        // Deleting the last video leaves no rows, and the empty view takes their place.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_local_video_empty).getVisibility());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // With no menu open, back finishes the screen and returns RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
