/*
 * Exercises the shared widgets one by one inside a MainActivity. Each test feeds a widget touches,
 * clicks or looper time and checks what it shows or reports back. The cases cover the letter bar's
 * touch-to-letter mapping, the loading layout's states and retry, and the delete and root
 * permission dialogs. They also cover the progress button's layered drawables, a title bar without
 * a back listener and the recycler adapter's bind call.
 */
package com.example.lupingshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.lupingshenqi.activities.MainActivity;
import com.example.lupingshenqi.adapter.BaseRecyclerAdapter;
import com.example.lupingshenqi.dialog.DeleteNoticeDialog;
import com.example.lupingshenqi.dialog.RootPermissionDialog;
import com.example.lupingshenqi.views.LetterListView;
import com.example.lupingshenqi.widget.LoadingLayout;
import com.example.lupingshenqi.widget.StatefulButtonBase;
import com.example.lupingshenqi.widget.actionbar.ActionBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The views, widgets and dialogs the screens are built from. */
@RunWith(RobolectricTestRunner.class)
public class UiKitTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own freshly set up activity.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void letterBarTellsTheTouchedLetter() {
        LetterListView bar = new LetterListView(activity, null);
        // Laid out 270 px tall; the results show slots of 10 px, so y 5 falls in A, y 25 in C and
        // y 265 in the last slot, #, and the listener hears each change once.
        bar.layout(0, 0, 20, 270);
        final List<String> letters = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 265, 0));
        assertEquals("[A, C, #]", letters.toString());
    }

    @Test
    public void loadingLayoutShowsLoadingThenMessageThenRetriesOnError() {
        LoadingLayout loading = new LoadingLayout(activity, null);
        // A one-element array lets the anonymous listener count retries.
        final int[] retries = {0};
        loading.setOnLoadingAction(new LoadingLayout.OnLoadingAction() {
            @Override
            public void onRetry() {
                retries[0]++;
            }
        });
        // Child 0 is the progress view and child 1 the message, in the layout's own order.
        View progress = loading.getChildAt(0);
        TextView message = (TextView) loading.getChildAt(1);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The message state hides progress, and a tap on the message does not retry.
        loading.showState("没有数据", LoadingLayout.STATE_MESSAGE);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("没有数据", message.getText().toString());
        message.performClick();
        assertEquals(0, retries[0]);

        // In the error state a tap retries once and brings the progress view back.
        loading.showState("出错了", LoadingLayout.STATE_ERROR);
        message.performClick();
        assertEquals(1, retries[0]);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // hideLoading hides the whole layout, not just the progress view.
        loading.hideLoading();
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void messageDialogConfirmRunsTheActionAndCancelOnlyCloses() {
        final int[] confirmed = {0};
        View.OnClickListener onConfirm = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed[0]++;
            }
        };
        DeleteNoticeDialog dialog = new DeleteNoticeDialog(activity, "删除这个文件?", onConfirm);
        dialog.show();
        TextView confirm = (TextView) dialog.findViewById(R.id.layout_floating_permission_dialog_opend);
        assertEquals("删除", confirm.getText().toString());
        assertEquals("删除这个文件?", ((TextView) dialog.findViewById(R.id.base_dialog_content_text)).getText().toString());
        // Confirm runs the action once and dismisses; cancel on a second dialog only dismisses,
        // leaving the count at 1.
        confirm.performClick();
        assertEquals(1, confirmed[0]);
        assertFalse(dialog.isShowing());

        DeleteNoticeDialog other = new DeleteNoticeDialog(activity, "删除?", onConfirm);
        other.show();
        other.findViewById(R.id.layout_floating_permission_dialog_cancel).performClick();
        assertEquals(1, confirmed[0]);
        assertFalse(other.isShowing());
    }

    @Test
    public void rootDialogCountsDownToTheFailureState() {
        final int[] continued = {0};
        RootPermissionDialog dialog = new RootPermissionDialog(activity, new RootPermissionDialog.RootPermissionListener() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onOpenContinue() {
                continued[0]++;
            }

            @Override
            public void onGoRoot() {
            }
        }).showSelf();
        // Runs the posted start of the countdown, which shows 30 with the retry area hidden.
        shadowOf(Looper.getMainLooper()).idle();
        TextView countDown = (TextView) dialog.findViewById(R.id.tv_count_down);
        assertEquals(activity.getString(R.string.text_count_down, 30), countDown.getText().toString());
        View retryLayout = dialog.findViewById(R.id.layout_retry);
        assertEquals(View.GONE, retryLayout.getVisibility());

        // Thirty seconds of looper time run the countdown to its end: the failure text shows,
        // retry appears and the button reads continue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(activity.getString(R.string.text_root_fail), countDown.getText().toString());
        assertEquals(View.VISIBLE, retryLayout.getVisibility());
        TextView button = (TextView) dialog.findViewById(R.id.dialog_sure);
        assertEquals(activity.getString(R.string.text_open_continue), button.getText().toString());
        // Continue calls onOpenContinue, and no other dialog replaces this one.
        button.performClick();
        assertEquals(1, continued[0]);
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void progressButtonKeepsItsStylesAndTitleBarWithoutBackTakesAListener() {
        StatefulButtonBase button = new StatefulButtonBase(activity, null) {
            {
                // The initializer runs after the base constructor; the later setProgressStyle
                // wins, leaving the progress shape blue, and the radius reaches both shapes.
                setBackgroundStyle(Color.RED, 2, Color.BLUE);
                resetStyle(Color.WHITE, Color.RED, 2, Color.BLUE);
                setProgressStyle(Color.GREEN, 2, Color.BLUE);
                setProgressStyle(Color.BLUE, 2, Color.BLUE);
                setCornerRadius(7f);
            }
        };
        // Layer 0 is the background shape and layer 1 a clip that wraps the progress shape.
        LayerDrawable layers = (LayerDrawable) button.getProgressDrawable();
        GradientDrawable background = (GradientDrawable) layers.getDrawable(0);
        GradientDrawable progress = (GradientDrawable) ((ClipDrawable) layers.getDrawable(1)).getDrawable();
        assertEquals(Color.RED, background.getColor().getDefaultColor());
        assertEquals(Color.BLUE, progress.getColor().getDefaultColor());
        assertEquals(7f, background.getCornerRadius(), 0f);
        assertEquals(7f, progress.getCornerRadius(), 0f);
        // A title bar must accept a null back listener without throwing.
        new ActionBarLayout(activity, null).setOnBackListener(null);
    }

    @Test
    public void recyclerAdapterBindsItemsWithTheirTypeAndIndex() {
        final List<Integer> bound = new ArrayList<>();
        // Binding position 1 of two items must pass type 2 and index 1 on; a null holder works
        // because the override never touches it.
        new BaseRecyclerAdapter<String>(activity, new ArrayList<>(Arrays.asList("a", "b"))) {
            @Override
            protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
                return null;
            }

            @Override
            protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int type, int pos, String data) {
                bound.addAll(Arrays.asList(type, pos));
            }
        }.onBindViewHolder(null, 1);
        assertEquals(Arrays.asList(2, 1), bound);
    }
}
